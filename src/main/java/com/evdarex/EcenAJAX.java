/*
 * Wraps a second AJAX instance to fetch JSON from a PHP URL built from URL_SERVICES and the api
 * name. Each method turns the server's "code" field into the error flag: a failed request or a
 * non-zero code gives true with null data. On success, getJson forwards the "data" object and
 * getVoid forwards null.
 */
package com.evdarex;

import android.content.Context;

import cn.ralnelin.AJAX;
import cn.ralnelin.CallBack;

import java.util.Map;

import org.json.JSONObject;

public class EcenAJAX extends AJAX {
	/**
	 * Must be set before any request, because it forms the base of every URL.
	 */
	public static String URL_SERVICES;
	AJAX ajax;
	
	public EcenAJAX(Context context) {
		super(context);
		ajax = new AJAX(context);
	}
	
	private String getUrlI(String api, String method) {
		// Only api is placed in the path, so api "index" gives URL_SERVICES + "/index.php".
		return String.format("%1$s/%2$s.php", EcenAJAX.URL_SERVICES, api, method);
	}
	
	public void getVoid(String api, String method, Map<String, Object> parameters, final CallBack callback, boolean isSilence) {
		this.ajax.getJSON(this.getUrlI(api, method), parameters, isSilence, new CallBack(){
			public void run(boolean isError, Object data) {
				if (isError) {
					callback.run(isError, null);
				} else {
					JSONObject json = (JSONObject)data;
					// optInt reads a missing code as 0, so a reply without it counts as success.
					if (json.optInt("code") != 0) {
						callback.run(true, null);
					} else {
						callback.run(isError, null);
					}
				}
			}
		});
	}
	
	public void getJson(String api, String method, Map<String, Object> parameters, boolean isSilence, final CallBack callback) {
		this.ajax.getJSON(this.getUrlI(api, method), parameters, isSilence, new CallBack(){
			public void run(boolean isError, Object data) {
				if (isError) {
					callback.run(isError, null);
				} else {
					JSONObject json = (JSONObject)data;
					if (json.optInt("code") != 0) {
						callback.run(true, null);
					} else {
						callback.run(isError, json.optJSONObject("data"));
					}
				}
			}
		});
	}
	
}
