/*
 * Shared result constants: integer status codes running from -1 for a parameter error through 3,
 * and Chinese message strings for login, password-change, parameter, lock and activation outcomes.
 */
package com.chat.constants;

/**
 * The integer codes and the message strings are separate sets, and nothing here maps one to the
 * other.
 */
public class ResultCode {
	/**
	 * 参数错误
	 */
	public static final int PARAM_ERROR = -1;
	
	/**
	 * 操作失败
	 */
	public static final int OPERATION_ERROR = 0;
	
	/**
	 * 操作成功
	 */
	public static final int OPERATION_OK = 1;
	
	/**
	 * Codes 2 and 3 have no descriptive name or comment here, so check their callers before
	 * changing them.
	 */
	public static final int RESULT_CODE_2 = 2;
	
	public static final int RESULT_CODE_3 = 3;
	
	/**
     * 登陆成功
     */
	public static final String SUCCESS_LOGIN="登陆成功";
	
	/**
     * 登陆失败
     */
	public static final String FAILED_LOGIN="登陆失败";
	
	/**
     * 密码修改成功
     */
	public static final String SUCCESS_MODIFYPWD="密码修改成功";
	
	/**
     * 参数错误
     */
	public static final String ERROR_PARAMETER="参数错误";
	
	/**
     * 旧密码错误
     */
	public static final String ERROR_OLDPWD="旧密码错误";
	
	/**
     * 账号被锁定
     */
	public static final String LOCKED="账户被锁定";
	
	/**
     * 账号未激活
     */
	public static final String NOT_ACTIVATED="账号未激活";
}
