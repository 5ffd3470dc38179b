/*
 * Keeps request parameters in insertion order as name-value pairs, and duplicate names are
 * allowed.
 */
package com.ixvivel.struct2.http.core;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数，按加入顺序保存，同名参数可重复
 */
public class AjaxParams {

	private final List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();

	public void put(String key, String value) {
		paramsList.add(new BasicNameValuePair(key, value));
	}

	public List<BasicNameValuePair> getParamsList() {
		// Returns the list itself and not a copy, so changes callers make to it change these
		// parameters.
		return paramsList;
	}
}
