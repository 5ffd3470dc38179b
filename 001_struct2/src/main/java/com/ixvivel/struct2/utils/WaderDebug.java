package com.ixvivel.struct2.utils;

import android.content.Context;
import android.util.Log;

public class WaderDebug {
	
	public static boolean showUrlMsg;

	/**
	 * 系统日志（空实现）
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void sys(String tag, String msg) {
	}

	/**
	 * 信息日志（空实现）
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void i(String tag, String msg) {
	}

	/**
	 * 调试日志（空实现）
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {
	}

	/**
	 * 错误日志（空实现）
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg) {
	}

	/**
	 * 显示URL连接
	 * @param tag
	 * @param msg
	 */
	 public static void showUrl(String tag,String msg){
		 // Only this method logs anything, and only while showUrlMsg is true, which defaults to
		 // false.
		 if (showUrlMsg) {
			 // Appending "" turns a null message into the text "null" before it reaches Log.d.
			 Log.d(tag, msg+"");
		}
	 }
	
	/**
	 * 显示toast消息（空实现）
	 * @param context
	 * @param msg
	 */
	 public static void toast(Context context,String msg){
	 }
}
