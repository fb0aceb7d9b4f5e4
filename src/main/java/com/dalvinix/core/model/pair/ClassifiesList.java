/*
 * Binds JSONData to Classifies elements and adds nothing else.
 */
package com.dalvinix.core.model.pair;

import com.dalvinix.core.model.common.JSONData;

public class ClassifiesList extends JSONData<Classifies> {

}
