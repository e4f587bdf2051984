/*
 * Plays one audio file with MediaPlayer and counts the seconds played. play builds a fresh player
 * and wires its completion and error callbacks, both of which tear down through keepStop. The
 * once-a-second ticker starts only after start succeeds. The listener must be set before play,
 * since the callbacks, the ticker and stop call it without a null check.
 */
package com.chat.chat;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * 播放语音消息，播放中每秒报告已播放的秒数
 */
public class VoicePlayer {
	private MediaPlayer player;
	private OnMediaStateChange listener;
	private int seconds;
	/**
	 * Bound to the main looper, so ticks and the onSecondsChange calls run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable ticker = new Runnable() {
		@Override
		public void run() {
			seconds++;
			listener.onSecondsChange(seconds);
			// Reschedules itself until keepStop removes it.
			handler.postDelayed(this, 1000);
		}
	};

	public interface OnMediaStateChange {
		void onFinishPlay(MediaPlayer mediaPlayer);

		void onErrorPlay();

		void onSecondsChange(int seconds);
	}

	public void setOnMediaStateChangeListener(OnMediaStateChange listener) {
		this.listener = listener;
	}

	public void play(String path) throws Exception {
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				keepStop();
				listener.onFinishPlay(mp);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				keepStop();
				listener.onErrorPlay();
				// Returning true marks the error as handled, so MediaPlayer does not also call
				// onCompletion.
				return true;
			}
		});
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			keepStop();
			listener.onErrorPlay();
			throw e;
		}
		// Reset only after a successful start, so the first tick, about one second in, reports 1.
		seconds = 0;
		handler.postDelayed(ticker, 1000);
	}

	/**
	 * 停止播放并通知播放结束
	 */
	public void stop() {
		// Captured before keepStop clears the field, so the listener gets the player that was
		// stopped; nothing is reported when nothing was playing.
		MediaPlayer stopped = player;
		keepStop();
		if (stopped != null)
			listener.onFinishPlay(stopped);
	}

	/**
	 * 停止播放，不通知
	 */
	public void keepStop() {
		handler.removeCallbacks(ticker);
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
