package com.dalvinix.pair.model;

public enum LikeType {
    /**
     * Single marker constant with no data.
     */
    MYSELF      //自己是不是喜欢过
}
