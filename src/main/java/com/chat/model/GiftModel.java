/*
 * Fills five public share strings from a JSONObject. optString turns absent keys into empty
 * strings, and input that is not a JSONObject leaves every field null.
 */
package com.chat.model;

import com.evdarex.models.BaseModel;

import org.json.JSONObject;

public class GiftModel extends BaseModel {
	private static final long serialVersionUID = 1L;
	public String msg;
	public String pageUrl;
	public String shareUrl;
	public String shareTitle;
	public String shareContent;

	public GiftModel(Object obj) {
		super(obj);
		createModel(obj);
	}

	/**
	 * Runs from the constructor after BaseModel's constructor has received the same object.
	 */
	@Override
	protected void createModel(Object obj) {
		if (obj instanceof JSONObject) {
			JSONObject jObject = (JSONObject) obj;
			msg = jObject.optString("msg");
			pageUrl = jObject.optString("pageUrl");
			shareUrl =jObject.optString("shareUrl");
			shareTitle = jObject.optString("shareTitle");
			shareContent=jObject.optString("shareContent");
		}
	}
}
