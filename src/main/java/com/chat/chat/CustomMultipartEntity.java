/*
 * Multipart HTTP entity that reports upload progress. writeTo wraps the target stream in a
 * CountingOutputStream sized by this entity's content length, so everything the parent writes is
 * counted for the listener.
 */
package com.chat.chat;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 *         上传监听类
 */
public class CustomMultipartEntity extends MultipartEntity {

	private CountingOutputStream.FileCountListener fileCountListener = null;

	public CustomMultipartEntity(
			CountingOutputStream.FileCountListener fileCountListener) {
		super();
		this.fileCountListener = fileCountListener;
	}

	@Override
	public void writeTo(OutputStream outputStream) throws IOException {
		super.writeTo(new CountingOutputStream(outputStream, this
				.getContentLength(), this.fileCountListener));
	}

}
