package com.ixvivel.struct2.http.entityhandle;

/**
 * Pairs a status code with a message; the TASK_RESULT_* constants define codes 0 to 5.
 */
public class HttpExceptionResult {
	// 状态
	public int code;
	//信息
	public String msg;
	//0.任务失败 1.文件流错误 2.网络未连接 3.网络不可用 4.请求超时 5.网络连接异常
	public final static int TASK_RESULT_FAILED = 0;// 0.任务失败
	public final static int TASK_RESULT_IO_ERROR = 1;// 1.文件流错误
	public final static int TASK_RESULT_NET_UNCONNECT = 2;// 2.网络未连接
	public final static int TASK_RESULT_NET_UNAVILABLE = 3;// 3.网络不可用
	public final static int TASK_RESULT_TIMEOUT = 4;// 4.请求超时
	public final static int TASK_RESULT_UNKNOWNHOST = 5;// 5.网络连接问题
}
