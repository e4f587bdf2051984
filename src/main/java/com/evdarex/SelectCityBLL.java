/*
 * Asks the index endpoint for the city at a coordinate, and for the full city list. It unwraps the
 * "city" object or the "city_list" array from the reply data. Each method reports an error with
 * null data when the request fails or the expected key is absent.
 */
package com.evdarex;

import android.content.Context;

import cn.ralnelin.BLL;
import cn.ralnelin.CallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCityBLL extends BLL {
	
	EcenAJAX ajax;
	
	public SelectCityBLL(Context context) {
		super(context);
		this.ajax = new EcenAJAX(context);
	}
	
	public void getJson(String slat, String slng,final CallBack callBack){
		
		// String.valueOf returns a non-null String unchanged, so this compares the text with
		// "4.9E-324", the string form of Double.MIN_VALUE, and swaps in a fixed default latitude;
		// the longitude check below works the same way.
		if(String.valueOf(slat).equals("4.9E-324"))
		{
			slat="30.67";
		}
		if(String.valueOf(slng).equals("4.9E-324"))
		{
			slng="104.06";
		}
		
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("m", "index");
		parameters.put("a", "city");
		parameters.put("slat", slat);
		parameters.put("slng", slng);
		ajax.getJson("index", "", parameters, false, new CallBack(){
			public void run(boolean isError, Object data) {
				// A request error reaches the caller as an error with no data.
				if (!isError) {
					// data is the "data" object that EcenAJAX.getJson has already unwrapped.
					JSONObject jobject=((JSONObject)data);
					JSONObject city = jobject.optJSONObject("city");
					if(city==null)
					{
						callBack.run(true, null);
					}
					else {
						callBack.run(isError, city);
					}
				} else {
					callBack.run(true, null);
				}
			}
		});
	}
	/**
	 * 获取城市列表
	 * @param callBack
	 */
	public void getCityList(final CallBack callBack){
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("m", "index");
		parameters.put("a", "launch");
		// Unlike getJson above, this request passes true for the silence flag.
		ajax.getJson("index", "", parameters, true, new CallBack(){
			public void run(boolean isError, Object data) {
				System.out.println("-citylist--"+data);
				// A request error or a missing "city_list" reaches the caller as an error.
				if (!isError) {
					JSONObject jobject=((JSONObject)data);
					JSONArray cityarray = jobject.optJSONArray("city_list");
					if(cityarray==null)
					{
						callBack.run(true, null);
					}
					else {
						callBack.run(isError, cityarray);
					}
				} else {
					callBack.run(true, null);
				}
			}
		});
	}
	
}
