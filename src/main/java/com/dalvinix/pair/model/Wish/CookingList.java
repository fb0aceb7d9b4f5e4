/*
 * Binds the generic JSONData container to the wish Cooking bean as its element type.
 */
package com.dalvinix.pair.model.Wish;

import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.pair.model.bean.wish.Cooking;

public class CookingList extends JSONData<Cooking>{
}
