/*
 * Callback with no arguments, for a change in message state.
 */
package com.chat.chat;

/**
 * 消息状态改变监听器
 * 
 */
public interface MessageStateListener {

	public void messageStateChange();
}
