package com.dalvinix.core.model.common;

/**
 * One entry of a wish's "titles". No code reads its fields, so none are mapped.
 */
public class WishVerb {

}
