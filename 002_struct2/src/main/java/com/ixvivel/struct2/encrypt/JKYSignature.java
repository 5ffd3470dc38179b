/*
 * Builds MD5 request signatures from a parameter list in two formats. Both sort the parameter
 * names, join each name with its value in that order, append the secret and hash the result. They
 * differ in separators, in the leading app key and in letter case.
 */
package com.ixvivel.struct2.encrypt;

import android.annotation.SuppressLint;

import com.ixvivel.struct2.http.core.AjaxParams;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 签名创建方法
 */
@SuppressLint("DefaultLocale")
public class JKYSignature
{
	public static String getSignature(String app_key,String app_secret,AjaxParams params)
	{
		List<BasicNameValuePair> paramsList = params.getParamsList();
		int length=paramsList.size();
		//app_key已经在参数中,不用手动添加	md5(key1=value1&key2=value2&app_secret)
		String[] keys=new String[length];
		Map<String, String> keyAValue=new HashMap<String, String>();
		for (int i=0;i<length;i++)
		{
			BasicNameValuePair temp=paramsList.get(i);
			keys[i]=temp.getName();
			keyAValue.put(keys[i], temp.getValue());
		}
		// Sorting uses String natural order, so upper-case names come before lower-case ones; a
		// name sent twice appears twice, both times with its last value.
		Arrays.sort(keys);// 对key值字典排序
		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++)
		{
			// For a=1 and b=2 with secret S this hashes "a=1&b=2&S"; a null value is appended as
			// the text null.
			sb.append(keys[i]).append("=").append(keyAValue.get(keys[i])).append("&");
		}
		sb.append(app_secret);
		String s=sb.toString();
		return JKYMD5Util.getMD5(s).toLowerCase();
	}

	/**
	 * 生成签名的方法
	 * 
	 * @param app_key  应用的key
	 * @param app_secret	应用的secret
	 * @param params	AjaxParams接口填充的参数
	 * @return 大写的MD5签名
	 */
	public static String getSignature2(String app_key,String app_secret,AjaxParams params)
	{
		List<BasicNameValuePair> paramsList = params.getParamsList();
		int length=paramsList.size();
		//app_key手动添加	md5(app_key+key1value1key2value2+app_secret)
		String[] keys=new String[length];
		Map<String, String> keyAValue=new HashMap<String, String>();
		for (int i=0;i<length;i++)
		{
			BasicNameValuePair temp=paramsList.get(i);
			keys[i]=temp.getName();
			keyAValue.put(keys[i], temp.getValue());
		}
		Arrays.sort(keys);// 对key值字典排序
		
		StringBuilder sb = new StringBuilder();
		// With key K, a=1, b=2 and secret S the hashed text is "Ka1b2S".
		sb.append(app_key);//开头添加appkey
		for (int i = 0; i < length; i++)
		{
			sb.append(keys[i]).append(keyAValue.get(keys[i]));
		}
		sb.append(app_secret);
		String s=sb.toString();
		return JKYMD5Util.getMD5(s).toUpperCase();
	}
}
