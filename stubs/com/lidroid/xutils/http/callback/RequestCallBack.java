// Replacement of xUtils 2's RequestCallBack, written for this project: HttpUtils calls one of
// the two methods on the main thread once a request has ended.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Lacks xUtils' onStart and onLoading hooks.
 */
public abstract class RequestCallBack<T> {

	/** 请求成功 (2xx)，内容在 responseInfo.result */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** 连接失败或状态码不是 2xx */
	public abstract void onFailure(HttpException error, String msg);
}
