/*
 * Pairs a raw JSON response with the int or String identifier given to its constructor; no
 * constructor sets code.
 */
package com.ixvivel.struct2.http.entityhandle;

public class HttpResult {
	
	public String baseJson;
	public String tag;
	public int which;
	public int code;
	public HttpResult(){}
	
	public HttpResult(int _which,String _baseJson){
		this.which = _which;
		this.baseJson = _baseJson;
	}
	
	public HttpResult(String _tag,String _baseJson){
		this.tag = _tag;
		this.baseJson = _baseJson;
	}
	
}
