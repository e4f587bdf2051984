/*
 * Reads bundled asset files by name and extension as text, JSON or bitmaps, and yields null on
 * errors.
 */
package cn.ralnelin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class File {

	public static String COOKIE;

	Context _context;
	Dialog Dialog;

	int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	

	public File(Context context) {
		_context = context;
		Dialog = new Dialog(_context);
	}

	/**
	 * External storage root with a trailing slash, for building file paths.
	 */
	static String SDPATH() {
		return Environment.getExternalStorageDirectory() + "/";
	}

	public JSONObject loadJSON(String name) {
		String string = loadString(name, "json");
		// Missing, unreadable or empty assets give null rather than reaching the parser.
		return String_.isEmpty(string) ? null : new JSON(_context)
				.parse(string);
	}

	public JSONArray loadJSONs(String name) {
		String string = loadString(name, "json");
		return String_.isEmpty(string) ? null : new JSON(_context)
				.parses(string);
	}

	public String loadString(String name) {
		return loadString(name, "txt");
	}

	/**
	 * Opens assets/name.ext, so name "data" with ext "json" opens data.json. Lines are joined
	 * without separators, which drops line breaks, and an IOException such as a missing asset
	 * returns null silently.
	 */
	String loadString(String name, String ext) {
		String RESULT = null;
		try {
			StringBuffer strBuffer = new StringBuffer();
			InputStream in;
			in = _context.getAssets().open(
					String.format("%1$s.%2$s", name, ext));
			// Decodes with the platform default charset.
			InputStreamReader inputStreamReader = new InputStreamReader(in);
			BufferedReader buffreader = new BufferedReader(inputStreamReader);
			String temp;
			while ((temp = buffreader.readLine()) != null) {
				strBuffer.append(temp);
			}
			buffreader.close();
			inputStreamReader.close();
			in.close();
			RESULT = strBuffer.toString();
		} catch (IOException e) {
		}
		return RESULT;
	}

	public Bitmap loadImage(String name, boolean isMini,
			String ext) {
		Bitmap bmp;
		try {
			InputStream in;
			BitmapFactory.Options options;
			in = _context.getAssets().open(
					String.format("%1$s.%2$s", name, ext));
			options = new BitmapFactory.Options();
			// Purgeable, shareable decoding lets the system reclaim pixel memory under pressure.
			options.inPurgeable = true;
			options.inInputShareable = true;
			if (isMini) {
				// A sample size of 2 halves each dimension, so an 800x600 image decodes as 400x300
				// with a quarter of the pixels.
				options.inSampleSize = 2;
			}
			bmp = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e) {
			bmp = null;

			Dialog.warning(true, e);
		}
		return bmp;
	}

	/**
	 * Defaults to the jpg extension.
	 */
	public Bitmap loadImage(String name, boolean isMini) {
		return loadImage(name, isMini, "jpg");
	}
}
