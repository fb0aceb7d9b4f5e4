/*
 * Binds JSONData to Like elements; nothing is added.
 */
package com.dalvinix.core.model.pair;

import com.dalvinix.core.model.common.JSONData;

public class LikeList extends JSONData<Like> {

}
