/*
 * Saves an HTTP response body to the file at a given path and reports progress after each chunk.
 * handleEntity opens the file and passes it to copy, which StringEntityHandler also uses with an
 * in-memory stream; copy closes the body stream and handleEntity closes the file even when a read
 * or write throws.
 */
package com.ixvivel.struct2.http.entityhandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;

/**
 * 把响应体保存到文件
 */
public class FileEntityHandler {

	/**
	 * @return 保存好的文件
	 */
	public Object handleEntity(HttpEntity entity, EntityCallBack callback, String target) throws IOException {
		File file = new File(target);
		// An existing file at target is truncated and overwritten.
		FileOutputStream out = new FileOutputStream(file);
		try {
			copy(entity, out, callback);
		} finally {
			out.close();
		}
		return file;
	}

	/**
	 * 把响应体写入 out，每读一段回调一次进度
	 */
	static void copy(HttpEntity entity, OutputStream out, EntityCallBack callback) throws IOException {
		// count is whatever getContentLength gives, so it is negative when the length is unknown,
		// and every callback receives it unchanged.
		long count = entity.getContentLength(), current = 0;
		InputStream in = entity.getContent();
		try {
			byte[] buffer = new byte[4096];
			for (int len; (len = in.read(buffer)) != -1;) {
				out.write(buffer, 0, len);
				current += len;
				// callback must not be null, because it is called once for every chunk read.
				callback.callback(count, current);
			}
		} finally {
			in.close();
		}
	}
}
