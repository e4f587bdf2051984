/*
 * Implements the JSON request API by running each HTTP call on a shared thread pool and handing
 * the parsed result back through a Handler to the thread that built the object. Each worker
 * fetches a configured endpoint with HttpUtils, parses the body with org.json, picks a status and
 * a result object, and posts callback.receive(status, result). Status starts at -1 and the result
 * at null, so a null body, an empty body or a JSON parse failure reports -1 with no data. Guest
 * registration builds its own parameters and reuses the login path.
 */
package com.chat.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.chat.config.Config;
import com.chat.model.GiftModel;
import com.chat.model.LoginResultModel;
import com.chat.model.UsersModel;
import com.chat.util.HttpUtils;
import com.evdarex.util.Md5;
import com.evdarex.util.UIData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonServiceImpl implements JsonService {

	/**
	 * Passed to every HttpUtils that the workers create.
	 */
	private Context context;

	/**
	 * Bound to the Looper of the constructing thread, so that thread must have one; every callback
	 * is posted here, making receive run on that thread rather than on a pool thread.
	 */
	private Handler handler = new Handler();

	/**
	 * 构造函数 请传入所属的上下文
	 * 
	 * @param context
	 *            上下文
	 */
	public JsonServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	public void validateAuth(final List<NameValuePair> params,
	                         final CallBack callBack) {
	}

	@Override
	public void userLogin(final List<NameValuePair> list, final CallBack callback) {
		ThreadManager.getPool().execute(new Runnable() {
			@Override
			public void run() {
				HttpUtils httpUtils = new HttpUtils(context);
				LoginResultModel jb = null;
				// Stays -1 unless the server's top-level code is 0 and the login data parses; then
				// the login model's own code becomes the status.
				int status = -1;
				String result = httpUtils.getURLData(Config.USERLOGIN, list);
				if (result != null && !"".equals(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.optInt("code");
						if (code == 0) {
							jsonObject = jsonObject.optJSONObject("data");
							jb = new LoginResultModel(jsonObject.optJSONObject("loginData"));
							status = jb.code;
						} else {
							status = -1;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Copied into finals because the anonymous Runnable can capture only final locals.
				final int code = status;
				final LoginResultModel obj = jb;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.receive(code, obj);
					}
				});
			}
		});
	}

	@Override
	public void userFriends(final List<NameValuePair> list, final CallBack callback) {
	}

	@Override
	public void userRegist(List<NameValuePair> list, CallBack callback) {
		doWithNoData(Config.REGISTER, list, callback);
	}
	
	private void doWithNoData(final String api, final List<NameValuePair> list,
			final CallBack callback) {
		ThreadManager.getPool().execute(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public void userRegistAndLogin(final CallBack callback) {
		// Date part of the guest display name: for 15 March the name becomes the visitor prefix
		// followed by 0315.
		SimpleDateFormat formatter = new SimpleDateFormat("MMdd",
				Locale.CHINA);
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		String deviceString = UIData.getDeviceString();
		// The password is the MD5 value of the device string, so repeat calls with the same device
		// string send the same password; a value longer than 32 characters is cut to its first 31.
		String USERPASSWORD = Md5.getMd5Value(deviceString);
		if (USERPASSWORD.length() > 32) {
			USERPASSWORD = USERPASSWORD.substring(0, 31);
		}
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		parms.add(new BasicNameValuePair("userName", deviceString));
		parms.add(new BasicNameValuePair("userPassword", USERPASSWORD));
		parms.add(new BasicNameValuePair("deviceInfo", UIData.deviceinfo));
		parms.add(new BasicNameValuePair("versionInfo", UIData.version));
		parms.add(new BasicNameValuePair("realName", "访客" + str));
		parms.add(new BasicNameValuePair("accountType", "G"));
		// Account type G and operation REG_AND_LOGIN go to the login endpoint, so registration and
		// login share one request and the result reaches callback through userLogin.
		parms.add(new BasicNameValuePair("operType", "REG_AND_LOGIN"));
		userLogin(parms, callback);
	}

	@Override
	public void userInfo(final List<NameValuePair> list,
			final CallBack callback) {
		ThreadManager.getPool().execute(new Runnable() {
			@Override
			public void run() {
				HttpUtils httpUtils = new HttpUtils(context);
				UsersModel um = null;
				int status = -1;
				String result = httpUtils.getURLData(Config.GETUSERDETAIL,
						list);
				Log.i("result", "result="+result);
				if (result != null && !"".equals(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Unlike login and gift, the whole response is handed to UsersModel
						// without checking a top-level code; the model's code field becomes the
						// status.
						um = new UsersModel(jsonObject);
						status = um.code;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				final int code = status;
				final UsersModel obj = um;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.receive(code, obj);
					}
				});
			}
		});
	}

	@Override
	public void gift(final List<NameValuePair> params,
			final CallBack callBack) {
		ThreadManager.getPool().execute(new Runnable() {
			@Override
			public void run() {
				HttpUtils httpUtils = new HttpUtils(context);
				GiftModel gm = null;
				int status = -1;
				String result = httpUtils.getURLData(Config.GIFT,
						params);
				if (result != null && !"".equals(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.optInt("code");
						// A non-zero server code reports -1 and null; on 0 the data object builds
						// the GiftModel, whose code becomes the status.
						if (code == 0) {
							jsonObject = jsonObject.optJSONObject("data");
							gm = new GiftModel(jsonObject);
							status = gm.code;
						} else {
							status = -1;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				final int code = status;
				final GiftModel obj = gm;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.receive(code, obj);
					}
				});
			}
		});
	}
	@Override
	public void feedback(final List<NameValuePair> params,
			final CallBack callBack) {
		ThreadManager.getPool().execute(new Runnable() {
			@Override
			public void run() {
				HttpUtils httpUtils = new HttpUtils(context);
				JSONObject jsonObj = null;
				int status = -1;
				String result = httpUtils.getURLData(Config.FEEDBACK,
						params);
				Log.e("result", "result="+result);
				if (result != null && !"".equals(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.optInt("code");
						if (code == 0) {
							jsonObject = jsonObject.optJSONObject("data");
							jsonObj = jsonObject;
							// The callback gets the raw data object, with data.result_code as
							// status; e.g. code 0 and result_code 1 yield status 1.
							status = jsonObj.optInt("result_code");
						} else {
							status = -1;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				final int code = status;
				final JSONObject obj = jsonObj;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.receive(code, obj);
					}
				});
			}
		});
	}
	@Override
	public void groupCall(final List<NameValuePair> params,
			final CallBack callBack) {
		ThreadManager.getPool().execute(new Runnable() {
			@Override
			public void run() {
				HttpUtils httpUtils = new HttpUtils(context);
				JSONObject jsonObj = null;
				int status = -1;
				String result = httpUtils.getURLData(Config.CALLGROUP,
						params);
				Log.e("result", "result="+result);
				if (result != null && !"".equals(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.optInt("code");
						if (code == 0) {
							jsonObject = jsonObject.optJSONObject("data");
							jsonObj = jsonObject;
							status = jsonObj.optInt("result_code");
						} else {
							// Unlike feedback, a non-zero server code is passed through: a
							// response with code 5 reaches the callback as status 5 with null
							// data.
							status = code;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				final int code = status;
				final JSONObject obj = jsonObj;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.receive(code, obj);
					}
				});
			}
		});
	}
}
