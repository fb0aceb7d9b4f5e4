/*
 * Binds the generic JSONData container to EventQRCode as its element type.
 */
package com.dalvinix.pair.model;

import com.dalvinix.core.model.common.JSONData;

public class EventQRCodeList extends JSONData<EventQRCode>{
}
