/*
 * Serializable entry tying a login user and a peer to an MChatMessage, a GroupChatMessage, a group
 * string, a head URL, a name and an unread count.
 */
package com.chat.model;

import java.io.Serializable;

public class PersonChatMessage implements Serializable {
	private static final long serialVersionUID = -8383839198191211L;
	public String loginUserId;
	public String toUserId;
	public MChatMessage chatMessage;
	public GroupChatMessage groupMsg;
	public String group;
	public String headUrl;
	public String name;
	public int unReadNum;
	
}
