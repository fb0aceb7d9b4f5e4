/*
 * Enum with one constant, MYSELF; nothing else is defined here.
 */
package com.dalvinix.pair.model;

public enum CommentType {
    MYSELF      //自己是不是评论过
}
