// Stand-in of the WeChat pay SDK's WXAPIFactory, written for this project: no WeChat app is
// asked. sendReq(PayReq) does what WeChat does on return: it starts the app's
// <package>.wxapi.WXPayEntryActivity (FLAG_ACTIVITY_NEW_TASK, from the context given to
// createWXAPI) with the outcome in the intent's extras; handleIntent reads that outcome and
// calls onResp with a PayResp. The outcome is -2 (cancelled, unpaid) unless a test's own call
// setPayOutcome(int) set another (reset with setPayOutcome(-2)).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {
	private static final String EXTRA_COMMAND = "wxstandin.command";
	private static final String EXTRA_ERRCODE = "wxstandin.errCode";

	// 支付结果：0 成功，-1 失败，-2 取消
	private static volatile int payOutcome = -2;

	private WXAPIFactory() {
	}

	/**
	 * The appId argument is ignored in this stub.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context);
	}

	/** 测试用：下一次支付的结果 (errCode) */
	public static void setPayOutcome(int errCode) {
		payOutcome = errCode;
	}

	private static final class StandInApi implements IWXAPI {
		private final Context context;

		StandInApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			// Always true in this stub; the SDK can return false when WeChat is missing.
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// Any request other than a complete PayReq returns false here; the SDK also sends
			// other request types.
			if (!(req instanceof PayReq) || !complete((PayReq) req)) {
				return false;
			}
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(),
					context.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX);
			intent.putExtra(EXTRA_ERRCODE, payOutcome);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null
					|| intent.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -2);
			handler.onResp(resp);
			return true;
		}

		// 与微信一样，缺字段的支付请求不发出
		private static boolean complete(PayReq req) {
			return !TextUtils.isEmpty(req.appId) && !TextUtils.isEmpty(req.partnerId)
					&& !TextUtils.isEmpty(req.prepayId) && !TextUtils.isEmpty(req.nonceStr)
					&& !TextUtils.isEmpty(req.timeStamp) && !TextUtils.isEmpty(req.packageValue)
					&& !TextUtils.isEmpty(req.sign);
		}
	}
}
