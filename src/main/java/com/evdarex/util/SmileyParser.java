/*
 * The constructor loads both arrays once. addSmileySpans then searches the text for each symbol
 * and covers every occurrence with an ImageSpan showing the drawable named at the same index, at
 * two thirds of its size. The characters stay unchanged; only spans are added.
 */
package com.evdarex.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.evdarex.R;

/**
 * 把文字中的表情符号（如"[呵呵]"）换回表情图片：符号见R.array.default_smiley_texts，同一位置的图片名见
 * R.array.default_smiley_names
 */
public class SmileyParser {
	private Context context;
	private String[] texts;
	private String[] names;

	public SmileyParser(Context context) {
		this.context = context;
		texts = context.getResources().getStringArray(R.array.default_smiley_texts);
		names = context.getResources().getStringArray(R.array.default_smiley_names);
	}

	public CharSequence addSmileySpans(String text, boolean canClick) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		for (int i = 0; i < texts.length; i++) {
			// Each name must match a drawable resource in this package; getIdentifier returns 0
			// when none does.
			int id = context.getResources().getIdentifier(names[i], "drawable", context.getPackageName());
			// Resuming the search at start + 1 finds every occurrence of the symbol, not just the
			// first.
			for (int start = text.indexOf(texts[i]); start >= 0; start = text.indexOf(texts[i], start + 1)) {
				// Each occurrence gets its own Drawable, so setting its bounds does not affect the
				// other spans.
				Drawable d = context.getResources().getDrawable(id);
				// Dividing by 1.5 shrinks the image, so a 30×30 drawable is drawn at 20×20.
				d.setBounds(0, 0, (int) (d.getIntrinsicWidth() / 1.5), (int) (d.getIntrinsicHeight() / 1.5));
				builder.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), start, start + texts[i].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}
}
