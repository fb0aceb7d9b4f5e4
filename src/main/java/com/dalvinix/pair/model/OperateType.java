/*
 * Lists message operations, each with a fixed Chinese label returned by getText.
 */
package com.dalvinix.pair.model;

public enum OperateType {
    COPY("复制"),
    DELETE("删除"),
    FORWARD("转发"),
    RESEND("重发"),
    HIDE("隐藏"),
    ;

    String text;

    OperateType(String text) {

        this.text = text;
    }

    public String getText() {
        return text;
    }
}
