/*
 * Callback for authentication state changes, using three codes: not authenticated, in progress and
 * succeeded.
 */
package com.chat.chat;

/**
 * 认证状态改变监听器
 * 
 */
public interface AuthStateChangeListener {
	public static final int AUTH_STATE_NOT = 1;
	public static final int AUTH_STATE_ING = 2;
	public static final int AUTH_STATE_SUCCESS = 3;

	/**
	 * @param state
	 *            认证状态标记
	 */
	public void onAuthStateChange(int state);
}
