/*
 * Converts between Base64 text and files for voice and image messages.
 */
package com.chat.util;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 语音、图片消息的文件与Base64文本互转
 */
public class Base64Util {

	public static File decode(String data, String path) throws IOException {
		File file = new File(path);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// DEFAULT tolerates line breaks in the input; any existing file at path is
			// overwritten.
			out.write(Base64.decode(data, Base64.DEFAULT));
		} finally {
			// Runs even when decode throws on malformed input, so the stream is always closed.
			out.close();
		}
		return file;
	}

	public static String encode(String path) throws IOException {
		// NO_WRAP produces a single line with no breaks.
		return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
	}

	public static String encodeImageFile(String path) throws IOException {
		return encode(path);
	}
}
