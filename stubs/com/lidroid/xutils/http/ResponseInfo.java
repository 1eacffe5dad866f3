// Replacement of xUtils 2's ResponseInfo, written for this project: the answer handed to
// RequestCallBack.onSuccess, the body in the public field result.
package com.lidroid.xutils.http;

/**
 * Only result; xUtils adds statusCode.
 */
public class ResponseInfo<T> {
	// 响应内容 (UTF-8 文本)
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
