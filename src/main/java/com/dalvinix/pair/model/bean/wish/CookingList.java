/*
 * Typed response wrapper whose JSONData payload is Cooking; adds no members.
 */
package com.dalvinix.pair.model.bean.wish;

import com.dalvinix.core.model.common.JSONData;

public class CookingList extends JSONData<Cooking>{

}
