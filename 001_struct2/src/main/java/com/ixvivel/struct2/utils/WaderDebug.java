package com.ixvivel.struct2.utils;

import android.content.Context;
import android.util.Log;

public class WaderDebug {
	
	public static boolean showUrlMsg;

	/**
	 * 系统日志（空实现）
	 * 
	 * @param tempTag
	 * @param tempMsg
	 */
	public static void sys(String tempTag, String tempMsg) {
	}

	/**
	 * 信息日志（空实现）
	 * 
	 * @param tempTag
	 * @param tempMsg
	 */
	public static void i(String tempTag, String tempMsg) {
	}

	/**
	 * 调试日志（空实现）
	 * 
	 * @param tempTag
	 * @param tempMsg
	 */
	public static void d(String tempTag, String tempMsg) {
	}

	/**
	 * 错误日志（空实现）
	 * 
	 * @param tempTag
	 * @param tempMsg
	 */
	public static void e(String tempTag, String tempMsg) {
	}

	/**
	 * 显示URL连接
	 * @param tempTag
	 * @param tempMsg
	 */
	 public static void showUrl(String tempTag,String tempMsg){
		 // Only this method logs anything, and only while showUrlMsg is true, which defaults to
		 // false.
		 if (showUrlMsg) {
			 // Appending "" turns a null message into the text "null" before it reaches Log.d.
			 Log.d(tempTag, tempMsg+"");
		}
	 }
	
	/**
	 * 显示toast消息（空实现）
	 * @param context
	 * @param tempMsg
	 */
	 public static void toast(Context context,String tempMsg){
	 }
}
