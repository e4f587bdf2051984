/*
 * Output stream wrapper that counts the bytes passed to the underlying stream and reports progress
 * to a listener. Each write override forwards the data, adds its length to transferred, then calls
 * notifyFileCountChange. That method limits callbacks to when the total is reached or when more
 * than 100 bytes have passed since the last report. CustomMultipartEntity uses it to track upload
 * progress.
 */
package com.chat.chat;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends FilterOutputStream {

	private long totalLength;
	private long transferred;
	private FileCountListener fileCountListener = null;
	/**
	 * Byte count at the last listener call, used as the baseline for the 100-byte threshold.
	 */
	private long oldTotalLength = 0;

	public CountingOutputStream(final OutputStream output,
			final long contentLength, final FileCountListener fileCountListener) {
		super(output);
		this.transferred = 0;
		this.totalLength = contentLength;
		this.fileCountListener = fileCountListener;
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		out.write(buffer);
		this.transferred += buffer.length;
		this.notifyFileCountChange();
	}

	@Override
	public void write(byte[] buffer, int offset, int length)
			throws IOException {
		out.write(buffer, offset, length);
		this.transferred += length;
		this.notifyFileCountChange();
	}

	@Override
	public void write(int oneByte) throws IOException {
		// FilterOutputStream.write(int) writes to out, so the single byte is counted here exactly
		// once.
		super.write(oneByte);
		this.transferred += 1;
		this.notifyFileCountChange();
	}

	/**
	 * 传输完成或已传长度比上次通知时增加超过100字节时刷新
	 */
	public void notifyFileCountChange() {
		// Example: with totalLength 1000 and 60-byte writes, reports happen at 120 (120-0>100) and
		// at 240, not at 60 or 180. The write that reaches exactly 1000 always reports, even when
		// fewer than 100 bytes have passed.
		if (totalLength == transferred
				|| (transferred - oldTotalLength > 100)) {
			fileCountListener.onFileCountChange(totalLength, transferred);
			oldTotalLength = transferred;
		}
	}

	public interface FileCountListener {
		/**
		 * Receives the content length first and the transferred byte count second, in the order
		 * notifyFileCountChange passes them.
		 */
		public void onFileCountChange(long count, long total);
	}

}
