/*
 * ZhiyueApi throws it for refused connections and unknown hosts.
 */
package com.dormevio.zhiyue.android.api.io.exception;

public class NetworkUnusableException extends Exception {

	public NetworkUnusableException(String message, Throwable cause) {
		super(message, cause);
	}

}
