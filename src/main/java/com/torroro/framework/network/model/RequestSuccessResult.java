/*
 * Holds one successful response as settable fields; each setter returns this, so a result can be
 * built in one chained expression. The typed getters check the runtime class of data instead of
 * converting it.
 */
package com.torroro.framework.network.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 요청 성공 결과. RequestReturnType 에 따라 data 는 String, JSONObject, JSONArray 또는 byte[] 이다.
 * additionalParams 에는 요청 쪽에서 결과에 붙여두는 값(예: BatchRequest 의 sectionId)이 들어간다.
 */
public class RequestSuccessResult
implements RequestResult {

	private int responseCode;
	private Map<String, List<String>> headers;
	private Object data;
	private HashMap<String, Object> additionalParams;

	public RequestSuccessResult() {
		// -1 marks a result whose code was never set.
		responseCode = -1;
		headers = null;
		data = null;
		// Created here and never replaced, so callers can put into getAdditionalParams without a
		// null check.
		additionalParams = new HashMap<>();
	}

	public int getResponseCode() {
		return responseCode;
	}

	public RequestSuccessResult setResponseCode(int responseCode) {
		this.responseCode = responseCode;
		return this;
	}

	public Map<String, List<String>> getHeaders() {
		return headers;
	}

	public RequestSuccessResult setHeaders(Map<String, List<String>> headers) {
		this.headers = headers;
		return this;
	}

	public Object getData() {
		return data;
	}

	public RequestSuccessResult setData(Object data) {
		this.data = data;
		return this;
	}

	public String getStringData() {
		// Gives null, not a string form, when data holds another type, for example a JSONObject.
		return data instanceof String ? (String) data : null;
	}

	public JSONObject getJsonObjectData() {
		return data instanceof JSONObject ? (JSONObject) data : null;
	}

	public JSONArray getJsonArrayData() {
		return data instanceof JSONArray ? (JSONArray) data : null;
	}

	public HashMap<String, Object> getAdditionalParams() {
		return additionalParams;
	}

	@Override
	public String toString() {
		// additionalParams is left out of this text.
		return "ResponseCode: " + responseCode + "\nHeaders: " + headers + "\nData: " + data + "\n";
	}
}
