/*
 * A local contact with a display name, a user id and a photo, stored as given through setters and
 * read back through getters; nothing is checked or defaulted.
 */
package com.chat.data;

/**
 * 本地联系人
 */
public class ImUser {
	private String name;
	private String user_id;
	private String photo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
