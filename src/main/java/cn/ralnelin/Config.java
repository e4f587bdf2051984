/*
 * Stores and reads values in the app's default SharedPreferences, always as strings, and parses
 * stored text back into JSON objects or arrays.
 */
package cn.ralnelin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config {
	private Activity _context;
	Dialog Dialog;

	public Config(Activity context) {
		_context = context;
		Dialog = new Dialog(_context);
	}

	public void set(String key, Object Value) {
		SharedPreferences spf = PreferenceManager
				.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor edit = spf.edit();
		// Every value is stored through toString, so a JSONObject or JSONArray round-trips through
		// getObject or getArray. A null Value throws.
		edit.putString(key, Value.toString());
		// commit writes synchronously on the calling thread.
		edit.commit();
	}

	public String getString(String key) {
		return PreferenceManager.getDefaultSharedPreferences(_context)
				.getString(key, null);

	}

	/**
	 * A missing key gives null.
	 */
	public JSONObject getObject(String key) {
		JSONObject object;
		String value = getString(key);
		if (value == null)
			return null;
		try {
			object = new JSONObject(value);
		} catch (JSONException e) {
			Dialog.warning(true, e);
			object = null;
		}
		return object;
	}

	public JSONArray getArray(String key) {
		JSONArray array;
		String value = getString(key);
		if (value == null)
			return null;
		try {
			// Text that cannot be parsed gives null after a warning, just as a missing key does.
			array = new JSONArray(value);
		} catch (JSONException e) {
			Dialog.warning(e);
			array = null;
		}
		return array;
	}
}
