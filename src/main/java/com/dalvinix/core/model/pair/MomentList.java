/*
 * Binds JSONData to Moment elements, adding no members.
 */
package com.dalvinix.core.model.pair;

import com.dalvinix.core.model.common.JSONData;

public class MomentList extends JSONData<Moment> {

}
