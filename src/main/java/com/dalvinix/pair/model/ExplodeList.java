/*
 * Binds the generic JSONData container to RequestResult.Explode as its element type.
 */
package com.dalvinix.pair.model;

import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.pair.model.RequestResult.Explode;

public class ExplodeList extends JSONData<Explode>{
    
}
