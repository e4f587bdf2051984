/*
 * A chat partner identified by the user id fixed at construction, with nickname, head and
 * description set afterwards. The fixed serialVersionUID keeps serialized copies readable across
 * builds while the fields stay compatible.
 */
package com.chat.db;

import java.io.Serializable;

/**
 * 聊天对象：用户ID、昵称、头像和简介
 */
public class UserEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String nickName;
	private String head;
	private String description;

	public UserEntity(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
