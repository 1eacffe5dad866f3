// Stand-in of the Alipay SDK's PayTask, written for this project: no Alipay app or server is
// asked. payV2 answers resultStatus "6001" (cancelled, unpaid) unless a test's own call
// setResultStatus(String) set another (e.g. "9000"; reset with setResultStatus("6001")).
// Callers call payV2 on a worker thread, as with the real SDK.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	private static volatile String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** 测试用：下一次支付的 resultStatus */
	public static void setResultStatus(String status) {
		resultStatus = status == null ? "6001" : status;
	}

	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		String status = resultStatus;
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", status);
		result.put("memo", memo(status));
		result.put("result", "");
		return result;
	}

	private static String memo(String status) {
		switch (status) {
		case "9000":
			return "支付成功";
		case "8000":
			return "正在处理中";
		case "4000":
			return "支付失败";
		case "6001":
			return "用户取消";
		case "6002":
			return "网络连接出错";
		default:
			return "";
		}
	}
}
