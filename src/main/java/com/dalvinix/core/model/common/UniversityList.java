/*
 * Server result wrapper whose data list holds University entries.
 */
package com.dalvinix.core.model.common;

public class UniversityList extends JSONData<University> {

}
