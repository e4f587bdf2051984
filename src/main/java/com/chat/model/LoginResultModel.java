/*
 * Parses a login reply whose "data" field holds the user's profile JSON, given either as a string
 * or as a nested object, into six strings with bean-style accessors. Any parse failure sets code
 * to -1.
 */
package com.chat.model;

import com.evdarex.models.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResultModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	public String userId;
	public String userDescription;
	public String userBirthday;
	public String userHead;
	public String userNickname;
	public String xmppPwd;

	public LoginResultModel(Object obj) {
		super(obj);
		createModel(obj);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Accessor names drop the "user" prefix that the field and its JSON key both carry.
	 */
	public String getDescription() {
		return userDescription;
	}

	public void setDescription(String description) {
		this.userDescription = description;
	}

	public String getBirthday() {
		return userBirthday;
	}

	public void setBirthday(String birthday) {
		this.userBirthday = birthday;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public String getNickname() {
		return userNickname;
	}

	public void setNickname(String nickname) {
		this.userNickname = nickname;
	}

	public String getXmppPwd() {
		return xmppPwd;
	}

	public void setXmppPwd(String xmppPwd) {
		this.xmppPwd = xmppPwd;
	}

	@Override
	public void createModel(Object obj) {
		if (obj instanceof JSONObject) {
			JSONObject jObject = (JSONObject) obj;
			String data;
			try {
				// optString returns an empty string when "data" is missing, and new JSONObject("")
				// then throws, so that case also ends with code -1.
				data = jObject.optString("data");
				JSONObject jdata = new JSONObject(data);

				// getString throws at the first absent key and skips the rest. With no "userHead",
				// for example, userId, description and birthday are set, while head, nickname and
				// xmppPwd stay null.
				setUserId(jdata.getString("userId"));
				setDescription(jdata.getString("userDescription"));
				setBirthday(jdata.getString("userBirthday"));
				setUserHead(jdata.getString("userHead"));
				setNickname(jdata.getString("userNickname"));
				setXmppPwd(jdata.getString("xmppPwd"));
			} catch (JSONException e) {
				e.printStackTrace();
				code = -1;
			}

		}
	}
}
