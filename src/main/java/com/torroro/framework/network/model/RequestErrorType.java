/*
 * Integer codes for the kinds of request failure, numbered 0 to 3.
 */
package com.torroro.framework.network.model;

public class RequestErrorType {
	public static final int NETWORK_ERROR = 0;
	public static final int REQUEST = 1;
	public static final int REQUEST_FILE_UPLOAD = 2;
	public static final int JSON_PARSE = 3;
}
