/*
 * Image view that draws a level bitmap over its normal image, showing only the bottom share given
 * by the percent. Either setter stores its value and triggers a redraw.
 */
package com.evdarex.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 录音时的话筒：按音量从下往上画出相应比例的音量图
 */
public class MicrophoneImageView extends ImageView {
	private Bitmap voiceBitmap;
	private double percent;

	public MicrophoneImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVoiceBitmapResource(int id) {
		voiceBitmap = BitmapFactory.decodeResource(getResources(), id);
		invalidate();
	}

	public void setVoicePercent(double percent) {
		this.percent = percent;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (voiceBitmap == null)
			return;
		int w = voiceBitmap.getWidth(), h = voiceBitmap.getHeight();
		// With percent 0.3 and a 100-pixel-high bitmap, top is 70, so source rows 70 to 100 are
		// drawn; in a 200-pixel-high view they fill rows 140 to 200, the same share.
		int top = (int) (h * (1 - percent));
		int viewTop = (int) (getHeight() * (1 - percent));
		canvas.drawBitmap(voiceBitmap, new Rect(0, top, w, h), new Rect(0, viewTop, getWidth(), getHeight()), null);
	}
}
