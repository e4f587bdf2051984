/*
 * Receives tap and long-press events on a message row's holder.
 */
package com.chat.util;

/**
 * 消息点击和长按的监听接口
 * 
 * 
 */
public interface OnMessageEventListener {
	public void onClickMessage(ChatMessageViewHolder viewHolder);
	public void onLongClickMessage(ChatMessageViewHolder viewHolder);
}
