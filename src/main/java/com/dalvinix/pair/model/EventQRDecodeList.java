/*
 * Binds the generic JSONData container to EventQRDecode as its element type.
 */
package com.dalvinix.pair.model;

import com.dalvinix.core.model.common.JSONData;

public class EventQRDecodeList extends JSONData<EventQRDecode>{
}
