package com.ixvivel.struct2.http.entityhandle;

/**
 * 读取响应体时的进度回调
 */
public interface EntityCallBack {

	/**
	 * @param count 总长度，未知时为 -1
	 * @param current 已读取的长度
	 */
	void callback(long count, long current);
}
