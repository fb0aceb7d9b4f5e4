package com.dalvinix.core.model.common;

/**
 * Typed result list of User entries.
 */
public class UserList extends JSONData<User> {

}
