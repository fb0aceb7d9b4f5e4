package com.dalvinix.core.model.common;

/**
 * Typed result list of Forum entries.
 */
public class ForumList extends JSONData<Forum> {

}
