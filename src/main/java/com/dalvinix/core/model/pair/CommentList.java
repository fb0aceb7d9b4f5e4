/*
 * Binds JSONData to Comment elements with no added members.
 */
package com.dalvinix.core.model.pair;

import com.dalvinix.core.model.common.JSONData;

public class CommentList extends JSONData<Comment> {

}
