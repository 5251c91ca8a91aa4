/*
 * Thrown when JsonWriter can't write a value; store then deletes the cache.
 */
package com.dormevio.zhiyue.android.api.io.exception;

public class JsonFormaterException extends Exception {

	public JsonFormaterException(String message, Throwable cause) {
		super(message, cause);
	}

}
