/*
 * Treats null and zero-length strings as empty; whitespace counts as content.
 */
package cn.ralnelin;

public class String_ {
	public static boolean isEmpty(String str) {
		return str == null || str.equalsIgnoreCase("");
	}
}
