// Replacement of xUtils 2's HttpException, written for this project: what
// RequestCallBack.onFailure receives (a failed connection, or an answer that is not 2xx).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
