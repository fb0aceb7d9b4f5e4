/*
 * Binds JSONData to Potluck elements; the class adds nothing else.
 */
package com.dalvinix.core.model.pair;

import com.dalvinix.core.model.common.JSONData;

public class PotluckList extends JSONData<Potluck> {

}
