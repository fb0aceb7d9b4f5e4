/*
 * Server result wrapper whose data list holds Group entries.
 */
package com.dalvinix.core.model.common;

public class GroupList extends JSONData<Group> {

}
