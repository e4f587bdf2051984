package com.chat.service;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * In JsonServiceImpl every method returns at once and delivers its result later through the
 * CallBack.
 */
public interface JsonService {
	/**
	 * 用户登录
	 * @param params
	 * @param callBack
	 */
	public void userLogin(List<NameValuePair> params, CallBack callBack);
	
	/**
	 * 注册并登陆（访客模式）
	 * @param callBack
	 */
	public void userRegistAndLogin(CallBack callBack);
	/**
	 * 注册
	 * @param params
	 * @param callBack
	 */
	public void userRegist(List<NameValuePair> params, CallBack callBack);
	/**
	 * 用户详情
	 * @param params
	 * @param callBack
	 */
	public void userInfo(List<NameValuePair> params, CallBack callBack);
	/**
	 * 好友列表
	 * @param params
	 * @param callBack
	 */
	public void userFriends(List<NameValuePair> params, CallBack callBack);
	/**
	 * 验证授权
	 *
	 * @param params
	 * @param callBack
	 */
	public void validateAuth(List<NameValuePair> params,
	                         CallBack callBack);
	
	public void gift(List<NameValuePair> params,
			CallBack callBack);
	
	public void feedback(List<NameValuePair> params,
			CallBack callBack);
	/**
	 * Unlike the other calls, a non-zero server code is passed through as the callback status.
	 */
	public void groupCall(List<NameValuePair> params,
			CallBack callBack);
}
