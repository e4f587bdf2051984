/*
 * Holds the chat message bound to one list row, so click and long-click listeners can reach that
 * message through the holder.
 */
package com.chat.util;

import com.chat.model.MChatMessage;

/**
 * Item for ListView 类似于footview和headview中参数的设置
 * 
 * 
 */
public class ChatMessageViewHolder {
	private MChatMessage chatMessageEntity;
	public MChatMessage getChatMessageEntity() {
		return chatMessageEntity;
	}
	public void setChatMessageEntity(MChatMessage chatMessageEntity) {
		this.chatMessageEntity = chatMessageEntity;
	}
	
}
