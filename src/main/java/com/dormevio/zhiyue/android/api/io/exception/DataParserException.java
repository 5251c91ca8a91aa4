/*
 * Wraps a failure of JsonParser.getValue, keeping message and cause.
 */
package com.dormevio.zhiyue.android.api.io.exception;

public class DataParserException extends Exception {

	public DataParserException(String message, Throwable cause) {
		super(message, cause);
	}

}
