/*
 * Posts UTF-8 forms and fetches images over HTTP. The static Cookie is shared by every instance:
 * each post sends it and replaces it with the response's first Set-Cookie, so later posts carry
 * whatever the server set last. Each request builds its own DefaultHttpClient.
 */
package com.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 聊天账号服务器的请求：表单POST，保存并带上服务器的Cookie
 */
public class HttpUtils {
	/**
	 * Static, so the last response that sets a cookie decides it for all instances and threads.
	 */
	public static String Cookie;

	/**
	 * The context is not kept.
	 */
	public HttpUtils(Context context) {
	}

	/**
	 * 返回应答正文，失败时返回null
	 */
	public String getURLData(String url, List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			if (Cookie != null)
				post.setHeader("Cookie", Cookie);
			HttpResponse response = new DefaultHttpClient().execute(post);
			// Read before the status check, so even a non-200 response can replace the cookie.
			if (response.containsHeader("Set-Cookie"))
				Cookie = response.getFirstHeader("Set-Cookie").getValue();
			// Any status other than 200 returns null, just as a network error does.
			if (response.getStatusLine().getStatusCode() != 200)
				return null;
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap getNetBitmap(String url) {
		try {
			byte[] data = EntityUtils.toByteArray(new DefaultHttpClient().execute(new HttpGet(url)).getEntity());
			// decodeByteArray returns null when the bytes are not a decodable image.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
