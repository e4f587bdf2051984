/*
 * The constructor fills code and msg when it is given a JSONObject, then always passes the same
 * object to the subclass's createModel.
 */
package com.evdarex.models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 服务器应答：code和msg，其余字段由子类的createModel读取
 */
public abstract class BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public int code;
	public String msg;

	public BaseModel(Object obj) {
		if (obj instanceof JSONObject) {
			code = ((JSONObject) obj).optInt("code");
			msg = ((JSONObject) obj).optString("msg");
		}
		// This runs inside the superclass constructor, so a subclass's field initializers have not
		// run yet when createModel executes.
		createModel(obj);
	}

	protected abstract void createModel(Object obj);
}
