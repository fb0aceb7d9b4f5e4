/*
 * Concrete subclass of JSONData whose type argument is fixed to Tag.
 */
package com.dalvinix.core.model.pair;

import com.dalvinix.core.model.common.JSONData;

public class TagList extends JSONData<Tag> {

}
