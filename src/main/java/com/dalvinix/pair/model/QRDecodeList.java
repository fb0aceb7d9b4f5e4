/*
 * Typed JSONData container whose element type is QRDecode; it adds no members.
 */
package com.dalvinix.pair.model;

import com.dalvinix.core.model.common.JSONData;

public class QRDecodeList extends JSONData<QRDecode> {
}
