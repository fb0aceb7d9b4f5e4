/*
 * Binds JSONData to Channel elements; this subclass declares nothing of its own.
 */
package com.dalvinix.core.model.pair;

import com.dalvinix.core.model.common.JSONData;

public class ChannelList extends JSONData<Channel> {

}
