/*
 * Receives an asynchronous result as an error flag plus a payload whose type depends on the
 * caller.
 */
package cn.ralnelin;

public abstract class CallBack {
	public abstract void run(boolean isError, Object data);
}
