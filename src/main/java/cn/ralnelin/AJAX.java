/*
 * Runs HTTP requests off the UI thread and hands each result to a CallBack. Every public method
 * builds a request, executes it with a fresh DefaultHttpClient inside an AsyncTask's
 * doInBackground, and passes the outcome to onPostExecute, where a null result is reported as
 * isError true. getJSON is layered on getString, and getImage on getData. All instances share two
 * statics: COOKIE, which is captured from login responses and attached to POST requests, and an
 * LRU cache of decoded bitmaps keyed by URL.
 */
package cn.ralnelin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

import com.evdarex.util.UIData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AJAX {

	/**
	 * The cache is bounded by memory. The budget is 4*1024*1024 = 4194304 and sizeOf measures each
	 * bitmap in bytes, so a 100x100 bitmap with 400 row bytes costs 40000. About 104 such images
	 * fit before the least recently used ones are evicted.
	 */
	static LruCache<String, Bitmap> DATA = new LruCache<String, Bitmap>(
			4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	/**
	 * Session cookie. getString and getHTML set it after a successful login, and getHTML clears it
	 * on Code 900. It is sent only on POST requests built by initRequest.
	 */
	public static String COOKIE;

	Context _context;
	Dialog Dialog;

	public AJAX(Context context) {
		this._context = context;
		Dialog = new Dialog(_context);
	}

	/**
	 * A null parameter map yields a bare GET with no timeouts, headers or cookie. Any non-null
	 * map, even an empty one, yields a POST. Returns null, after a warning, when building the ecen
	 * header fails.
	 */
	HttpRequestBase initRequest(String url, Map<String, Object> parameters)
			throws UnsupportedEncodingException {
		final HttpRequestBase request;
		if (parameters == null)
			request = new HttpGet(url);
		else {
			HttpPost post = new HttpPost(url);
			request = post;
			// Connection and read timeouts are 20 seconds each and are applied only to POST
			// requests.
			post.getParams().setParameter("http.connection.timeout", 20 * 1000);
			post.getParams().setParameter("http.socket.timeout", 20 * 1000);
			try {
				JSONObject obj = new JSONObject();
				obj.put("os", "Android");
				obj.put("app", "1");
				obj.put("city_id", UIData.city_id);
				System.out.println("-header-" + obj.toString());
				// Every POST carries a JSON header naming the client platform and the current city
				// from UIData.
				post.setHeader("ecen", obj.toString());
			} catch (JSONException e) {
				Dialog.warning(true, e);
				return null;
			} catch (Exception e) {
				Dialog.warning(true, e);
				return null;
			}
			if (COOKIE != null)
				post.setHeader("Cookie", COOKIE);
			if (parameters != null) {
				final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				// Each entry becomes one form field, so {"ids": new int[]{1, 2}} is sent as
				// ids=[1,2] before URL encoding. Values must be non-null, because getClass is
				// called on each one.
				for (Map.Entry<String, Object> entry : parameters.entrySet()) {
					Object value = entry.getValue();
                    String json;
                    // Arrays are sent as JSON arrays and maps as JSON objects; other values as text.
                    if (value.getClass().isArray()) {
                        json = JSONObject.wrap(value).toString();
                    } else if(value instanceof Map){
                        json =  new JSONObject((Map) value).toString();
                    } else
                        json = value.toString();
					params.add(new BasicNameValuePair(entry.getKey(), json));
				}
				// The form body is URL-encoded as UTF-8, separately from the charset used to read
				// responses.
				final HttpEntity entity = new UrlEncodedFormEntity(params,
						"UTF-8");
				post.setEntity(entity);
			}
		}
		return request;
	}

	public void getVoid(final String url, Map<String, Object> parameters,
			final boolean isSilence, final CallBack callback) {
		try {
			// The request is always a GET built from url alone.
			final HttpGet request = new HttpGet(url);

			new AsyncTask<String, Integer, Object>() {
				@Override
				protected Object doInBackground(String... params) {
					try {
						final HttpClient client = new DefaultHttpClient();
						client.execute(request);
						return null;
					} catch (Exception e) {
						Dialog.warning(isSilence, e);
						return null;
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.run(result == null, result);
				}

			}.execute();
		} catch (final Exception e) {
			Dialog.warning(isSilence, e);
			callback.run(true, null);
		}
	}

	/**
	 * Delivers the raw response text as data. A non-200 status or any exception gives isError true
	 * with null data. A 200 body whose Code is non-zero is shown as a warning but is still
	 * delivered with isError false, and a missing Code counts as 0.
	 */
	public void getString(final String url, Map<String, Object> parameters,
			final boolean isSilence, final CallBack callback) {
		try {
			final HttpRequestBase request = initRequest(url, parameters);

			new AsyncTask<String, Integer, Object>() {
				@Override
				protected void onPreExecute() {
				}

				@Override
				protected Object doInBackground(String... params) {
					try {
						final HttpClient client = new DefaultHttpClient();
						final HttpResponse response = client.execute(request);
						if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
							Dialog.warning(isSilence, new Exception(response
									.getStatusLine().toString()));
							return null;
						}
						// UTF-8 is the fallback charset when the response declares none.
						String string = EntityUtils.toString(
								response.getEntity(), "utf-8");

						System.out.println("------" + string);
						// The body must be a JSON object; anything else throws here and is
						// reported as an error.
						JSONObject json = new JSONObject(string);
						int code = json.optInt("Code");
						if (code == 0) {
							// keep the session cookie from a successful login
							if (url
									.endsWith("AuthenticationService.asmx/Login")
									&& response.containsHeader("Set-Cookie")) {
								// Only the first Set-Cookie header is kept, and it replaces any
								// earlier value.
								Header header = response
										.getFirstHeader("Set-Cookie");
								COOKIE = header.getValue();
							}
						} else
							Dialog.warning(isSilence, json.optString("Message"));
						return string;
					} catch (Exception e) {
						Dialog.warning(isSilence, e);
						return null;
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.run(result == null, result);
				}

			}.execute();
		} catch (final Exception e) {
			Dialog.warning(isSilence, e);
			callback.run(true, null);
		}
	}

	/**
	 * Follows the same flow as getString but does not require JSON: any 200 body is returned, and
	 * only a URL ending in /guest/login is parsed to update COOKIE.
	 */
	public void getHTML(final String url, Map<String, Object> parameters,
			final boolean isSilence, final CallBack callback) {
		try {
			final HttpRequestBase request = initRequest(url, parameters);

			new AsyncTask<String, Integer, Object>() {
				@Override
				protected void onPreExecute() {
				}

				@Override
				protected Object doInBackground(String... params) {
					try {
						final HttpClient client = new DefaultHttpClient();
						final HttpResponse response = client.execute(request);
						if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
							Dialog.warning(isSilence, new Exception(response
									.getStatusLine().toString()));
							return null;
						}
						// GBK is the fallback charset when the response declares none.
						String string = EntityUtils.toString(
								response.getEntity(), "GBK");
						if (url.endsWith("/guest/login")) {
							JSONObject json = new JSONObject(string);
							int code = json.optInt("Code");
							// Code 0 stores the new cookie and Code 900 drops the stored one, so
							// later POSTs go without it. Other codes leave it unchanged.
							if (code == 0) {
								if (response.containsHeader("Set-Cookie")) {
									Header header = response
											.getFirstHeader("Set-Cookie");
									COOKIE = header.getValue();
								}
							} else if (code == 900) {
								COOKIE = null;
							}
						}
						return string;
					} catch (Exception e) {
						Dialog.warning(isSilence, e);
						return null;
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.run(result == null, result);
				}

			}.execute();
		} catch (final Exception e) {
			Dialog.warning(isSilence, e);
			callback.run(true, null);
		}
	}

	/**
	 * Parses getString's text into a JSONObject before calling back. A parse failure becomes
	 * isError true after a warning.
	 */
	public void getJSON(final String url, Map<String, Object> parameters,
			final boolean isSilence, final CallBack callback) {
		getString(url, parameters, isSilence, new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				try {
					if (isError)
						callback.run(isError, null);
					else {
						String string = (String) data;
						JSONObject json = new JSONObject(string);
						callback.run(isError, json);
					}
				} catch (Exception e) {
					Dialog.warning(isSilence, e);
					callback.run(true, null);
				}
			}
		});
	}

	/**
	 * Returns the raw response bytes without checking the status code, so the body of any response
	 * is delivered as data.
	 */
	public void getData(final String url, Map<String, Object> parameters,
			final boolean isSilence, final CallBack callback) {
		try {
			final HttpGet request = new HttpGet(url);

			new AsyncTask<String, Integer, Object>() {
				@Override
				protected void onPreExecute() {
				}

				@Override
				protected Object doInBackground(String... params) {
					try {
						final HttpClient client = new DefaultHttpClient();
						final HttpResponse response = client.execute(request);
						final HttpEntity entity = response.getEntity();
						return EntityUtils.toByteArray(entity);
					} catch (Exception e) {
						Dialog.warning(isSilence, e);
						return null;
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					callback.run(result == null, result);
				}

			}.execute();
		} catch (final Exception e) {
			Dialog.warning(isSilence, e);
			callback.run(true, null);
		}
	}

	/**
	 * On a cache hit, the callback runs synchronously on the calling thread before this method
	 * returns. On a miss, the image is downloaded through getData and the callback runs later on
	 * the UI thread.
	 */
	public void getImage(final String url, Map<String, Object> parameters,
			final boolean isSilence, final CallBack callback) {
		if (DATA.get(url) != null) {
			callback.run(false, DATA.get(url));
		} else
			getData(url, parameters, isSilence, new CallBack() {
				@Override
				public void run(boolean isError, Object data) {
					try {
						if (isError)
							callback.run(isError, null);
						else {
							byte[] bytes = (byte[]) data;
							// Bytes that BitmapFactory cannot decode give null, which LruCache.put
							// rejects with an exception, so the catch reports isError true.
							Bitmap bitmap = BitmapFactory.decodeByteArray(
									bytes, 0, bytes.length);
							// A bitmap is cached only after a successful decode, keyed by the full
							// URL including any query.
							DATA.put(url, bitmap);
							callback.run(isError, bitmap);
						}
					} catch (Exception e) {
						Dialog.warning(isSilence, e);
						Dialog.warning(isSilence, e);
						callback.run(true, null);
					}
				}
			});
	}
}
