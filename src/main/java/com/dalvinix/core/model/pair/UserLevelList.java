/*
 * Concrete subclass of JSONData whose type argument is fixed to UserLevel.
 */
package com.dalvinix.core.model.pair;

import com.dalvinix.core.model.common.JSONData;

public class UserLevelList extends JSONData<UserLevel> {

}
