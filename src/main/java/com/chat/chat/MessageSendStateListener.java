/*
 * Callback that reports a message's send state by id, using three codes: not sent, sending and
 * sent.
 */
package com.chat.chat;

/**
 * 消息发送状态监听器
 * 
 */
public interface MessageSendStateListener {
	public static final int MESSAGE_SEND_NOT = 1;
	public static final int MESSAGE_SEND_ING = 2;
	public static final int MESSAGE_SEND_SUC = 3;

	/**
	 * @param state
	 *            消息发送状态
	 */
	public void onMessageStateChange(int state, int id);
}
