/*
 * Builds a UserEntity from the "data" object of a user reply. user stays null when "data" is
 * absent or its userId is missing or empty.
 */
package com.chat.model;

import com.chat.db.UserEntity;
import com.evdarex.models.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	public UserEntity user = null;
	public UsersModel(Object obj) {
		super(obj);
		createModel(obj);
	}
	@Override
	public void createModel(Object obj) {
		if (obj instanceof JSONObject) {
			JSONObject jObject = (JSONObject) obj;
			JSONObject data;
			data = jObject.optJSONObject("data");
			if (data == null) {
				return;
			}
			try {
				String userid = data.optString("userId");
				if (userid != null && userid.length() > 0) {
					user = new UserEntity(userid);
					// The entity already exists before these getString calls, so a missing key
					// leaves user holding only the fields read before it; the exception is only
					// printed.
					user.setDescription(data.getString("userDescription"));
					user.setHead(data.getString("userHead"));
					user.setNickName(data.getString("userNickname"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
