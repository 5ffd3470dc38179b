/*
 * Reads a whole response body into memory through FileEntityHandler.copy, decodes it with the
 * given charset, and returns it in an HttpResult together with which.
 */
package com.ixvivel.struct2.http.entityhandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * 把响应体按字符集读成字符串
 */
public class StringEntityHandler {

	/**
	 * @return 带 which 和响应文本的 HttpResult
	 */
	public Object handleEntity(HttpEntity entity, EntityCallBack callback, String charset, int which) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileEntityHandler.copy(entity, out, callback);
		// An unknown charset name makes toString throw UnsupportedEncodingException, which is an
		// IOException.
		return new HttpResult(which, out.toString(charset));
	}
}
