package com.dalvinix.core.model.common;

/**
 * Typed result list of Wish entries.
 */
public class WishList extends JSONData<Wish> {

}
