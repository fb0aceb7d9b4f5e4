/*
 * Binds JSONData to ExplodeChannel elements and declares nothing else.
 */
package com.dalvinix.core.model.pair;

import com.dalvinix.core.model.common.JSONData;

public class ExplodeChannelList extends JSONData<ExplodeChannel> {

}
