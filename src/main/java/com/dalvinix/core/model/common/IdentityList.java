/*
 * Binds JSONData to the Identity type without adding any members.
 */
package com.dalvinix.core.model.common;

public class IdentityList extends JSONData<Identity>
{
}
