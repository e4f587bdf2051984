/*
 * Static helpers with no shared state. They read and write images by file name in the app's
 * private files directory, and make a rounded-corner copy of a bitmap.
 */
package com.evdarex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用私有目录中的图片文件，和圆角处理
 */
public class BitmapProvider {

	public static Bitmap getBitmap(Context context, String filename) {
		// decodeFile returns null when the file is missing or cannot be decoded, so callers must
		// check the result.
		return BitmapFactory.decodeFile(new File(context.getFilesDir(), filename).getPath());
	}

	public static void saveImage(Context context, String filename, Bitmap bitmap) throws IOException {
		// Overwrites any existing file of that name; the finally closes the stream even if
		// compress throws.
		FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), filename));
		try {
			// PNG is lossless, so the quality value 100 does not affect the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// First paints an opaque rounded rectangle the size of the bitmap, with radius pixels.
		// SRC_IN then keeps source pixels only inside that shape, so the corners outside stay
		// transparent.
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
