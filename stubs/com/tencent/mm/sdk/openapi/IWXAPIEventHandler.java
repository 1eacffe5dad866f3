// Stand-in of the WeChat SDK's IWXAPIEventHandler, written for this project: what
// IWXAPI.handleIntent calls back (WXPayEntryActivity implements it).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
