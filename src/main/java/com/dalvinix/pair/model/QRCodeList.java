/*
 * Typed JSONData container whose element type is QRCode; it adds no members.
 */
package com.dalvinix.pair.model;

import com.dalvinix.core.model.common.JSONData;

public class QRCodeList extends JSONData<QRCode> {

}
