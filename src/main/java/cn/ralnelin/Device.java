/*
 * Asks the user to confirm before dialing a number. A dialog shows the number, and its positive
 * button starts a direct call through ACTION_CALL with a tel: URI.
 */
package cn.ralnelin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class Device {
	Context _context;

	public Device(Context context) {
		_context = context;
	}

	static android.app.ProgressDialog _loading;

	/**
	 * Button labels are static and must be set before callPhone is used.
	 */
	public static String common_calling;
	public static String common_cancel;

	public void callPhone(final String number) {
		new AlertDialog.Builder(_context)
				.setTitle(null)
				.setMessage(number)
				.setPositiveButton(common_calling,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + number));
								_context.startActivity(intent);
							}
						}).setNegativeButton(common_cancel, null).show();
	}

}
