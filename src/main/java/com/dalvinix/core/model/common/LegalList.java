/*
 * Server result wrapper whose data list holds Legal entries.
 */
package com.dalvinix.core.model.common;

public class LegalList extends JSONData<Legal> {

}
