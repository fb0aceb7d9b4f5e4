package com.dalvinix.core.model.pair;

/**
 * One entry of a channel's "admins". No code reads its fields, so none are mapped.
 */
public class Admins {

}
