/*
 * Integer codes naming the form a response body is returned in.
 */
package com.torroro.framework.network.model;

public class RequestReturnType {
	public static final int STRING = 0;
	public static final int JSON_OBJECT = 1;
	public static final int JSON_ARRAY = 2;
	public static final int BYTES = 3;
}
