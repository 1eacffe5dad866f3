// Stand-in of the WeChat SDK's ConstantsAPI, written for this project: the type of a pay
// request and of its response.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
	public static final int COMMAND_PAY_BY_WX = 5;

	private ConstantsAPI() {
	}
}
