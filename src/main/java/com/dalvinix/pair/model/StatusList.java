/*
 * Binds the generic JSONData container to RequestResult.Status as its element type.
 */
package com.dalvinix.pair.model;

import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.pair.model.RequestResult.Status;

public class StatusList extends JSONData<Status>{
}
