/*
 * Callback with no arguments for a single-login event.
 */
package com.chat.chat;

public interface SingleLoginListener {
	public void onSingleLogin();
}
