package com.dalvinix.core.model.common;

/**
 * Typed result list of Team entries.
 */
public class TeamList extends JSONData<Team> {

}
