/*
 * Wraps org.json parsing and serialization so that failures show a warning and return null instead
 * of throwing. It also adds a linear lookup by key and a date-string converter.
 */
package cn.ralnelin;

import android.content.Context;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSON {
	Context _context;
	Dialog Dialog;

	public JSON(Context context) {
		_context = context;
		Dialog = new Dialog(_context);
	}

	public JSONObject parse(String string) {
		JSONObject json = null;
		if (string != null)
			try {
				json = new JSONObject(string);
			} catch (Exception e) {
				Dialog.warning(true, e);
			}
		return json;
	}

	public JSONArray parses(String string) {
		JSONArray array;
		try {
			array = new JSONArray(string);
		} catch (Exception e) {
			Dialog.warning(true, e);
			array = null;
		}
		return array;
	}

	public String stringify(JSONObject json) {
		String string;
		try {
			string = json.toString();
		} catch (Exception e) {
			Dialog.warning(e);
			string = null;
		}
		return string;
	}

	public String stringify(JSONArray json) {
		String string;
		try {
			string = json.toString();
		} catch (Exception e) {
			Dialog.warning(e);
			string = null;
		}
		return string;
	}

	/**
	 * Returns the first element whose value for key equals value, or null when none matches. The
	 * comparison uses equals, so the Integer 5 does not match the String "5".
	 */
	public JSONObject find(JSONArray array, Object value, String key) {
		JSONObject json;
		try {
			for (int i = 0; i < array.length(); i++) {
				json = array.getJSONObject(i);
				if (json.opt(key).equals(value))
					return json;
			}
			json = null;
		} catch (Exception e) {
			Dialog.warning(e);
			json = null;
		}
		return json;
	}

	/**
	 * Expects the form /Date(ms)/ with an optional +offset. For example, "/Date(1500+0800)/"
	 * becomes ms "1500+0800", then "1500", giving a Date 1500 ms after the epoch; the offset is
	 * discarded.
	 */
	public static Date toDate(String str) {
		String str1 = "/Date(";
		String str2 = ")/";
		String ms = str.substring(str1.length(), str.length() - str2.length());
		int p = ms.indexOf('+');
		if (p >= 0)
			ms = ms.substring(0, p);
		return new Date(Long.valueOf(ms));
	}
}
