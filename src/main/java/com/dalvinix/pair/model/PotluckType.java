package com.dalvinix.pair.model;

/**
 * 卡片类型
 */

public enum PotluckType {
    /**
     * Single constant with no data.
     */
    NORMAL      //普通卡片，没有表示类型
}
