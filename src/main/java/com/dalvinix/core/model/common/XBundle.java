package com.dalvinix.core.model.common;

import java.util.LinkedHashMap;

/**
 * Request parameters for HttpOne, kept in insertion order.
 */
public class XBundle extends LinkedHashMap<String, String> {

}
