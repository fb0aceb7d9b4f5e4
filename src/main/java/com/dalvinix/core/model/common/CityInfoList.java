/*
 * Server result wrapper whose data list holds CityInfo entries.
 */
package com.dalvinix.core.model.common;

public class CityInfoList extends JSONData<CityInfo> {

}
