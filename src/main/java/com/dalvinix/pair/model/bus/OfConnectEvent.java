/*
 * An event whose type is one of four connection and login state codes, stored through the
 * inherited setEventType.
 */
package com.dalvinix.pair.model.bus;

public class OfConnectEvent extends Event{
    /**
     * 0：正在登陆，1：登陆失败，2：断线重连时，3：登录成功
     */
    public static final String CONNECTING_LOGIN_ACTION = "0";
    public static final String CONNECTING_LOGIN_FAIL_ACTION = "1";
    public static final String RECONNECTING_LOGIN_ACTION = "2";
    public static final String CONNECTING_LOGIN_COMPLETE_ACTION = "3";

    public OfConnectEvent(String eventType) {
        this.setEventType(eventType);
    }
}
