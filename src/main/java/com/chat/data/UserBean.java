/*
 * One row of the local contact table: name, image address and talk id, which can be set but not
 * read back.
 */
package com.chat.data;

/**
 * 本地联系人表中的一行
 */
public class UserBean {
	private String name;
	private String imgUrl;
	private String talkId;

	public void setName(String name) {
		this.name = name;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setTalkId(String talkId) {
		this.talkId = talkId;
	}
}
