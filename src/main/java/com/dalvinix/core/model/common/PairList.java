/*
 * Server result wrapper whose data list holds Pair entries.
 */
package com.dalvinix.core.model.common;

public class PairList extends JSONData<Pair> {

}
