/*
 * Shows one reusable progress dialog per instance: the first show creates it, later calls show it
 * again, and hide dismisses it.
 */
package cn.ralnelin;

import android.content.Context;

public class Loading {
	Context _context;
	Dialog Dialog;

	public Loading(Context applicationContext) {
		_context = applicationContext;
		Dialog = new Dialog(applicationContext);
	}

	android.app.ProgressDialog _loading;

	public void show() {
		// Failures while creating the dialog raise a silent warning.
		try {
			if (_loading == null)
				_loading = android.app.ProgressDialog.show(_context, null,
						"加载中..");
			else if (_loading != null)
				_loading.show();
		} catch (Exception ex) {
			Dialog.warning(true, ex);
		}
	}

	public void hide() {
		if (_loading != null)
			_loading.dismiss();
	}
}
