/*
 * Callback for new messages and new group messages; each method returns a boolean.
 */
package com.chat.chat;

import com.chat.model.MChatMessage;

/**
 * 消息接听器
 * 
 */
public interface MessageListener {

	public boolean onNewMessage(MChatMessage mChatMessage);

	public boolean onNewGroupMessage(MChatMessage mChatMessage);
}
