/*
 * Stores a Context in a static field shared by all subclasses, which each construction overwrites.
 */
package cn.ralnelin;

import android.content.Context;

public abstract class BLL {
	protected static Context _context;

	public BLL(Context context) {
		_context = context;
	}
}
