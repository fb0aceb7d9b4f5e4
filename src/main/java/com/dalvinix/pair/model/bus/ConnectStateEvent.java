/*
 * Bus event that reports connection state; the string constants below are the type codes callers
 * pass to the constructor.
 */
package com.dalvinix.pair.model.bus;

public class ConnectStateEvent extends Event {
	/**
	 * 网络不可用
	 */
	public final static String NETWORK_UNAVAILABLE_ACTION = "0";

	/**
	 * 连接中断
	 */
	public final static String DISCONNECTED_ACTION = "1";

	/**
	 * 连接状态正在建立中
	 */
	public final static String CONNECTING_ACTION = "2";

	/**
	 * 连接已建立
	 */
	public final static String CONNECTED_ACTION = "3";

	/**
	 * 被其他客户端挤下线
	 */
	public final static String KICKED_OFFLINE_BY_OTHER_CLIENT_ACTION = "4";

	/**
	 * The type is stored as given, and nothing checks it against the constants above.
	 */
	public ConnectStateEvent(String eventType) {
		setEventType(eventType);
	}
}
