/*
 * Carries a request failure as a checked exception with an ErrorType. The status-code constructor
 * marks it SERVER and keeps the HTTP code and the message. The type constructor leaves statusCode
 * at -1 and responseMessage null. readFromJson does nothing.
 */
package com.tencent.qqpinyin.skinstore.http;

import org.json.JSONObject;

public class AppException extends Exception implements IEntity {
	private static final long serialVersionUID = 7256351921538666243L;
	public int statusCode = -1;
	public String responseMessage;
	public ErrorType type;

	public AppException(int statusCode, String responseMessage) {
		super(responseMessage);
		this.type = ErrorType.SERVER;
		this.statusCode = statusCode;
		this.responseMessage = responseMessage;
	}

	public AppException(ErrorType type, String message) {
		super(message);
		this.type = type;
		this.statusCode = -1;
	}

	public String toString() {
		return "AppException [statusCode=" + this.statusCode + ", responseMessage=" + this.responseMessage + ", type="
				+ this.type + "]";
	}

	public static enum ErrorType {
		TIMEOUT, SERVER, JSON, IO, FILE_NOT_FOUND, CANCEL, MANUAL, OFFLINE;
	}

	public void readFromJson(JSONObject json) throws AppException {
	}
}
