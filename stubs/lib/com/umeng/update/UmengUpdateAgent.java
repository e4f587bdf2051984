package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update service, which cannot be reached here: it finds no update.
 */
public class UmengUpdateAgent {
	/**
	 * Empty here, while Umeng's agent checks its server for updates.
	 */
	public static void update(Context context) {
	}
}
