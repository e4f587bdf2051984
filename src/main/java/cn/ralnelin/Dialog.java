package cn.ralnelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Messages for the user: warnings are always logged and, unless silent, shown as a toast on the
 * main thread (AJAX warns from its background threads); alert and choice are dialogs.
 */
public class Dialog {
	Context _context;

	public Dialog(Context context) {
		_context = context;
	}

	public void warning(Exception e) {
		warning(false, e);
	}

	/**
	 * Always logged, even when silent. A null exception message is toasted as the text "null",
	 * since String.valueOf turns null into "null".
	 */
	public void warning(boolean isSilence, Exception e) {
		Log.w("Dialog", e);
		if (!isSilence)
			toast(String.valueOf(e.getMessage()));
	}

	public void warning(boolean isSilence, final String message) {
		Log.w("Dialog", message);
		if (!isSilence)
			toast(message);
	}

	void toast(final String message) {
		// Posting to the main looper lets background threads call warning; the toast appears once
		// the main thread reaches it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Inside an ActivityGroup the child has no window of its own, so its parent shows the dialog.
	 */
	Context window() {
		if (_context instanceof Activity && ((Activity) _context).getParent() != null)
			return ((Activity) _context).getParent();
		return _context;
	}

	public void alert(String message) {
		new AlertDialog.Builder(window()).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	/**
	 * The tapped row is reported as cb.run(false, index), where index counts from 0 in items.
	 */
	public void choice(String[] items, final CallBack cb) {
		new AlertDialog.Builder(window()).setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cb.run(false, Integer.valueOf(which));
					}
				}).show();
	}
}
