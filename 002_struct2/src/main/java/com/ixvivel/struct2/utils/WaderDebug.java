/*
 * Wraps stdout, Log and Toast output behind the static showUrlMsg flag, which starts false, so
 * nothing appears until a caller sets it to true.
 */
package com.ixvivel.struct2.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class WaderDebug {
	public static boolean showUrlMsg;
	
	//常规打印
	public static void sys(String tag,String msg) {
		if(showUrlMsg)System.out.println(tag+"--->"+msg);
	}
	
	public static void i(String tag,String msg) {
		// Appending an empty string turns a null message into the text null before it reaches Log.
		if(showUrlMsg)Log.i(tag, msg+"");
	}
	
	public static void d(String tag,String msg) {
		if(showUrlMsg)Log.d(tag, msg+"");
	}
	
	public static void e(String tag,String msg) {
		if(showUrlMsg)Log.e(tag, msg+"");
	}
	public static void showUrl(String tag,String msg) {
		if(showUrlMsg)Log.d(tag, msg+"");
	}
	
	public static void toast(Context context,String msg) {
		if(showUrlMsg)Toast.makeText(context, msg+"", Toast.LENGTH_SHORT).show();
	}

}
