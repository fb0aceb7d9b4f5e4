package com.dalvinix.pair.model.Wish;

import com.dalvinix.core.model.common.JSONData;

/**
 * Binds JSONData to Cooking items; adds no members of its own.
 */
public class CookingList extends JSONData<Cooking>{
}
