/*
 * Registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS between startWatch and stopWatch, and maps
 * the broadcast's "reason" extra to the two listener callbacks. The watching flag makes repeated
 * starts register only once, and makes a stop without a start do nothing.
 */
package com.evdarex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the home key (short or long press, the recent-apps key) closes the
 * system dialogs while watching.
 */
public class HomeListener {
	private Context mContext;
	private OnHomePressedListener mListener;
	private BroadcastReceiver mRecevier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other reason, or none, is ignored, as is any broadcast that arrives before a
			// listener is set.
			String reason = intent.getStringExtra("reason");
			if (mListener == null || reason == null)
				return;
			if (reason.equals("homekey")) {
				mListener.onHomePressed();
			} else if (reason.equals("recentapps")) {
				mListener.onHomeLongPressed();
			}
		}
	};
	private boolean watching = false;

	public HomeListener(Context context) {
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	public void startWatch() {
		if (!watching) {
			// Pair with stopWatch on the same context. unregisterReceiver throws for a receiver
			// that was never registered, and the flag prevents that call.
			mContext.registerReceiver(mRecevier, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			watching = true;
		}
	}

	public void stopWatch() {
		if (watching) {
			mContext.unregisterReceiver(mRecevier);
			watching = false;
		}
	}

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}
}
