/*
 * Serializable wrapper pairing an MChatMessage with group fields: title, price, house type, num
 * and a group message id.
 */
package com.chat.model;

import java.io.Serializable;

public class GroupChatMessage implements Serializable{
	private static final long serialVersionUID = -8383839198191211L;
	public MChatMessage chatMessage;
	public String title;
	public String price;
	public String housetype;
	public int num;
	public String groupMsgId;
}
