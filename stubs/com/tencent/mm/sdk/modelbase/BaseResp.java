// Stand-in of the WeChat SDK's BaseResp, written for this project: the outcome that
// IWXAPI.handleIntent gives to IWXAPIEventHandler.onResp (errCode 0 paid, -1 failed,
// -2 cancelled).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	/**
	 * No errStr, unlike the SDK.
	 */
	public int errCode;

	public abstract int getType();
}
