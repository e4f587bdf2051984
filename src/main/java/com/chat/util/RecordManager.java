/*
 * Records AMR voice clips into Config.VOICES_FOLDER and reports progress to one listener.
 * startRecord names the file after the current millis, prepares and starts a MediaRecorder, then
 * starts a main-thread ticker that reports elapsed ms and peak amplitude every 100 ms. stopRecord
 * and cancel both stop the recorder and call release, which also removes the ticker. stopRecord
 * keeps the file only if it reached MIN_LENGTH; cancel always deletes it. A non-null recorder is
 * the running state, and the listener must be set before startRecord.
 */
package com.chat.util;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.chat.config.Config;

import java.io.File;

/**
 * 录音：AMR文件写到Config.VOICES_FOLDER，录音过程中每100毫秒报告时长和音量；回调都在主线程
 */
public class RecordManager {
	/** 短于1秒的录音不发送 */
	private static final int MIN_LENGTH = 1000;
	private MediaRecorder recorder;
	private RecordStateListener listener;
	private String path;
	private long startTime;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable ticker = new Runnable() {
		@Override
		public void run() {
			// A listener that stops recording inside onTimeChange nulls recorder, so the field is
			// checked again before the amplitude is read and the tick is rescheduled.
			if (recorder == null)
				return;
			// Counts from startTime, e.g. started at uptime 5000 and now at 6200 reports 1200.
			listener.onTimeChange((int) (SystemClock.uptimeMillis() - startTime));
			if (recorder != null) {
				// getMaxAmplitude returns the peak since its previous call, so each value covers
				// about the last 100 ms.
				listener.onRecordVoiceChange(recorder.getMaxAmplitude());
				handler.postDelayed(this, 100);
			}
		}
	};

	public interface RecordStateListener {
		void onRecordStartLoading();

		void onRecordStart();

		void onRecordFinish(String path);

		void onRecordCancel();

		void onRecordVoiceChange(int volume);

		void onTimeChange(int ms);

		void onRecordError();

		void onTooShoot();
	}

	public void setVoiceVolumeListener(RecordStateListener listener) {
		this.listener = listener;
	}

	public boolean isRunning() {
		return recorder != null;
	}

	public void startRecord() {
		listener.onRecordStartLoading();
		new File(Config.VOICES_FOLDER).mkdirs();
		// The folder string must end with a separator for the file to land inside the folder.
		path = Config.VOICES_FOLDER + System.currentTimeMillis() + ".amr";
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// release nulls recorder, so after a failed start isRunning is false and stopRecord
			// and cancel do nothing.
			release();
			listener.onRecordError();
			return;
		}
		// Timing starts only once the recorder has actually started.
		restartTime();
		listener.onRecordStart();
		handler.postDelayed(ticker, 100);
	}

	/**
	 * 结束录音：够长就交给onRecordFinish，太短则删除
	 */
	public void stopRecord() {
		if (recorder == null)
			return;
		// Measured before stopping: 800 ms is under MIN_LENGTH, so the file is deleted and
		// onTooShoot fires; 1500 ms goes to onRecordFinish.
		long length = SystemClock.uptimeMillis() - startTime;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		release();
		if (length < MIN_LENGTH) {
			new File(path).delete();
			listener.onTooShoot();
		} else {
			listener.onRecordFinish(path);
		}
	}

	public void cancel() {
		if (recorder == null)
			return;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		release();
		new File(path).delete();
		listener.onRecordCancel();
	}

	/**
	 * Moves the clock used by both the ticker and the MIN_LENGTH check without touching the
	 * recorder.
	 */
	public void restartTime() {
		startTime = SystemClock.uptimeMillis();
	}

	private void release() {
		// The ticker is removed first so that no queued tick reads a released recorder.
		handler.removeCallbacks(ticker);
		recorder.release();
		recorder = null;
	}
}
