/*
 * Turns message text into display text by stripping link and image markup and then letting
 * SmileyParser add smiley spans; two variants cut the result to 200 or 50 characters.
 */
package com.evdarex.util;

import android.content.Context;

public class HtmlUtils {

	public static CharSequence transformSpanString(Context context, String msg,boolean canClick) {
		return addSmileysToMessage(context, deleteHtml(msg),canClick);
	}

	private static String deleteHtml(String msg) {
		if(msg==null)msg = "";
		// Opening anchor tags and self-closing img tags are removed, "</a>" becomes a space and
		// newlines become CRLF; null is treated as empty.
		return msg.replaceAll("<a href[^>]*>", "").replaceAll("</a>", " ").replaceAll("<img[^>]*/>", "").replaceAll("\n", "\r\n");
	}

	public static CharSequence transform200SpanString(Context context, String msg,boolean canClick) {
		CharSequence sequence = transformSpanString(context, msg,canClick);
		// The cut is applied after span conversion, so it counts characters of the converted text.
		if (sequence.length() > 200) {
			sequence = sequence.subSequence(0, 200);
		}
		return sequence;
	}

	public static CharSequence transform50SpanString(Context context, String msg,boolean canClick) {
		CharSequence sequence = transformSpanString(context, msg,canClick);
		if (sequence.length() > 50) {
			sequence = sequence.subSequence(0, 50);
		}
		return sequence;
	}

	public static CharSequence addSmileysToMessage(Context context,String msg,boolean canClick) {
		SmileyParser parser = new SmileyParser(context);
		return parser.addSmileySpans(msg,canClick);
	}
}
