/*
 * Failure record for a request, built by chaining setters that each return the same instance.
 * responseCode and errorType start at -1, which matches no RequestErrorType constant and so marks
 * them as unset.
 */
package com.torroro.framework.network.model;

public class RequestFailResult
implements RequestResult{

	private int responseCode;
	private int errorType;
	private String error;
	private String data;
	
	/**
	 * The strings start as null, and toString then prints them as "null".
	 */
	public RequestFailResult() {
		responseCode = -1;
		errorType = -1;
		error = null;
		data = null;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public RequestFailResult setResponseCode(int responseCode) {
		this.responseCode = responseCode;
		return this;
	}

	public int getErrorType() {
		return errorType;
	}

	public RequestFailResult setErrorType(int errorType) {
		this.errorType = errorType;
		return this;
	}

	public String getError() {
		return error;
	}

	public RequestFailResult setError(String error) {
		this.error = error;
		return this;
	}

	public String getData() {
		return data;
	}

	public RequestFailResult setData(String data) {
		this.data = data;
		return this;
	}

	@Override
	public String toString() {
		return "ResponseCode: " + responseCode + "\nErrorType: "
				+ errorType + "\nError: " + error + "\nData: " + data + "\n";
	}
	
}
