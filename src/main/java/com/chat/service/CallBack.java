/*
 * Callback through which asynchronous requests report a status and result.
 */
package com.chat.service;

public interface CallBack {

	public void receive( int status, Object data);
	
}
