// Stand-in of the WeChat SDK's BaseReq, written for this project: a request that
// IWXAPI.sendReq hands to the (stand-in) WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
