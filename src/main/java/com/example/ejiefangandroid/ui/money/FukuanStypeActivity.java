/*
 * Payment screen for one order. It reads the order id, amount and number from the Intent, loads
 * the user's balance, and lets the user add a coupon and choose whether to spend the balance.
 * getLeft subtracts the coupon from the total, and getShiji also subtracts the balance when its
 * box is ticked; both stop at 0. showShiji redraws that figure after every change. On submit, a
 * zero remainder is settled on the server, coupon first via SYyouhuiquan and then Yumoney;
 * otherwise WeChat or Alipay is asked for the remainder. The public static fields are reset in
 * onCreate, and ChongzhiActivity also writes some of them before its WeChat hand-off.
 */
package com.example.ejiefangandroid.ui.money;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.navbar.NavBar;
import com.example.ejiefangandroid.ui.measure.UseHomeActivity;
import com.example.ejiefangandroid.util.AlertDialogUtil;
import com.example.ejiefangandroid.util.Consts;
import com.example.ejiefangandroid.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付款方式界面
 * Pays one order: a coupon and the balance first, WeChat or Alipay for what they leave.
 * WXPayEntryActivity reads the static fields below once WeChat answers.
 */
public class FukuanStypeActivity extends Activity {
	/** 1 once a coupon is chosen */
	public static int isUesYH = 0;
	/**
	 * Coupon id from the picker's result. It is sent to the server only while isUesYH is 1.
	 */
	public static String couponId = "";
	/**
	 * Order id from the Intent extra "id"; every payment request carries it.
	 */
	public static String orderID = "";
	/** 使用余额 */
	public static CheckBox yueer_radio;

	/**
	 * Request code for the coupon picker, checked in onActivityResult.
	 */
	private static final int REQUEST_YOUHUI = 1;
	private static final int PAY_WEIXIN = 1;
	private static final int PAY_ZHIFUBAO = 2;

	NavBar navbar;
	private HttpUtils http = null;
	private TextView summoney, danhao_value, keyong_txt, youhuikind, shijizhifu;
	private LinearLayout youhui_layout, weixin_layout, zhifubao_layout;
	private RadioButton weixin, zhifubao;
	private Button submit_btn;
	/**
	 * Kept as the raw text so the coupon picker receives the amount exactly as it arrived.
	 */
	private String sumvalue;// 订单金额
	private String orderNumber;
	/**
	 * sumvalue parsed as a number; 0 when the extra is missing or is not a number.
	 */
	private double sum = 0;
	private double balance = 0;// 可用余额
	/**
	 * Whole-yuan coupon discount, which stays 0 until a coupon is picked.
	 */
	private int discount = 0;// 优惠金额
	private int paytype = PAY_WEIXIN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fukuanstype);
		// BespokeActivity passes the amount as a CharSequence, the others as a String.
		orderID = getIntent().getStringExtra("id");
		// textOf turns a missing extra into "" and trims it. With no amount, Double.valueOf below
		// throws and sum falls back to 0.
		sumvalue = textOf(getIntent().getCharSequenceExtra("sumvalue"));
		orderNumber = textOf(getIntent().getCharSequenceExtra("orderNumber"));
		// Static fields outlive the activity, so any coupon chosen on an earlier visit is dropped
		// here.
		isUesYH = 0;
		couponId = "";
		try {
			sum = Double.valueOf(sumvalue);
		} catch (NumberFormatException e) {
			sum = 0;
		}
		// init must run before getBalance, because the balance callback writes to keyong_txt and
		// calls showShiji.
		init();
		getBalance();
	}

	private void init() {
		navbar = new NavBar(this);
		navbar.setTitle("选择付款方式");
		summoney = (TextView) findViewById(R.id.summoney);
		danhao_value = (TextView) findViewById(R.id.danhao_value);
		keyong_txt = (TextView) findViewById(R.id.keyong_txt);
		youhuikind = (TextView) findViewById(R.id.youhuikind);
		shijizhifu = (TextView) findViewById(R.id.shijizhifu);
		// Stored in the static field rather than a member, so its state can be read outside this
		// instance after the WeChat hand-off.
		yueer_radio = (CheckBox) findViewById(R.id.yueer);
		youhui_layout = (LinearLayout) findViewById(R.id.youhui_layout);
		weixin_layout = (LinearLayout) findViewById(R.id.weixin_layout);
		zhifubao_layout = (LinearLayout) findViewById(R.id.zhifubao_layout);
		weixin = (RadioButton) findViewById(R.id.weixin);
		zhifubao = (RadioButton) findViewById(R.id.zhifubao);
		submit_btn = (Button) findViewById(R.id.submit_btn);

		summoney.setText("¥" + format(sum));
		danhao_value.setText(orderNumber);
		// Shows ¥0.00 until getBalance answers.
		keyong_txt.setText("¥" + format(balance));

		// Ticking or unticking the balance box only changes the displayed remainder; nothing is
		// sent until submit.
		yueer_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				showShiji();
			}
		});
		// 选择优惠券
		youhui_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FukuanStypeActivity.this, BJYouHuiquanActicity.class);
				// Sends the original amount text, not the discounted figure.
				intent.putExtra("price", sumvalue);
				startActivityForResult(intent, REQUEST_YOUHUI);
			}
		});
		View.OnClickListener weixinClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(PAY_WEIXIN);
			}
		};
		View.OnClickListener zhifubaoClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(PAY_ZHIFUBAO);
			}
		};
		weixin_layout.setOnClickListener(weixinClick);
		weixin.setOnClickListener(weixinClick);
		zhifubao_layout.setOnClickListener(zhifubaoClick);
		zhifubao.setOnClickListener(zhifubaoClick);
		// The screen opens with WeChat selected.
		choose(PAY_WEIXIN);
		submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// Draws the starting remainder. It equals the full amount because there is no coupon yet
		// and the balance is still 0.
		showShiji();
	}

	private void choose(int type) {
		paytype = type;
		weixin.setChecked(type == PAY_WEIXIN);
		zhifubao.setChecked(type == PAY_ZHIFUBAO);
	}

	/** 优惠后还需支付的金额 */
	private double getLeft() {
		// For example, a sum of 80 with a 100 coupon gives -20, which is floored to 0.
		double left = sum - discount;
		return left > 0 ? left : 0;
	}

	/** 余额之外还需微信或支付宝支付的金额 */
	private double getShiji() {
		double left = getLeft();
		// For example, a sum of 100 with a 20 coupon and a ticked balance of 50 gives 80 - 50 = 30
		// to pay by WeChat or Alipay. With a balance of 90 the result is floored to 0.
		if (yueer_radio.isChecked()) {
			left = left - balance;
		}
		return left > 0 ? left : 0;
	}

	private void showShiji() {
		shijizhifu.setText("¥" + format(getShiji()));
	}

	private void submit() {
		// A zero remainder also happens when a coupon alone covers the amount while the balance
		// box is unticked, and that case still ends in the balance-payment call.
		if (getShiji() <= 0) {
			// 余额足够（或无需再付）：先用优惠券，再余额支付
			if (isUesYH == 1) {
				// The coupon request chains into Yumoney on success, which fixes the order of the
				// two requests.
				SYyouhuiquan();
			} else {
				Yumoney();
			}
		} else if (paytype == PAY_WEIXIN) {
			weixinPay();
		} else {
			zhifubaoPay();
		}
	}

	// 获取用户的余额
	private void getBalance() {
		if (http == null) {
			http = new HttpUtils();
		}
		// getLoginUser() must not be null here.
		String url = Consts.MyBalance_Url + "?userID=" + ToolApplication.getLoginUser().getId();
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.show(FukuanStypeActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String success = json.getString("result");
					String message = json.getString("message");
					if ("success".equals(success)) {
						JSONObject info = new JSONObject(json.getString("info"));
						try {
							// The balance arrives as a string inside info, and unparsable text
							// counts as 0.
							balance = Double.valueOf(info.getString("balance"));
						} catch (NumberFormatException e) {
							balance = 0;
						}
						keyong_txt.setText("¥" + format(balance));
						// Redrawn because the remainder depends on the balance whenever its box is
						// ticked.
						showShiji();
					} else {
						ToastUtil.show(FukuanStypeActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 使用优惠券，成功后余额支付 */
	private void SYyouhuiquan() {
		if (http == null) {
			http = new HttpUtils();
		}
		new AlertDialogUtil(this).show();
		// Reached only while isUesYH is 1, so couponId holds the picked coupon.
		String url = Consts.SYYouhui_Url + "?couponId=" + couponId + "&orderId=" + orderID;
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				new AlertDialogUtil(FukuanStypeActivity.this).hide();
				ToastUtil.show(FukuanStypeActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(FukuanStypeActivity.this).hide();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String success = json.getString("result");
					String message = json.getString("message");
					if ("success".equals(success)) {
						// 优惠券已用，不再重复使用
						isUesYH = 0;
						// Balance payment runs only after the coupon is accepted. A rejected
						// coupon stops the flow and shows the server's message.
						Yumoney();
					} else {
						ToastUtil.show(FukuanStypeActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 余额支付 */
	private void Yumoney() {
		if (http == null) {
			http = new HttpUtils();
		}
		new AlertDialogUtil(this).show();
		// Only the order id is sent; this screen passes no amount on this path.
		String url = Consts.Yuemoney_Url + "?orderID=" + orderID;
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				new AlertDialogUtil(FukuanStypeActivity.this).hide();
				ToastUtil.show(FukuanStypeActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(FukuanStypeActivity.this).hide();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String success = json.getString("result");
					String message = json.getString("message");
					if ("success".equals(success)) {
						Intent intent = new Intent(FukuanStypeActivity.this, UseHomeActivity.class);
						intent.putExtra("type", 1000);
						startActivity(intent);
						// Finishing removes this screen, so Back from the home screen does not
						// return to the paid order.
						finish();
					} else {
						ToastUtil.show(FukuanStypeActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 微信支付：服务器签名后交给微信 */
	private void weixinPay() {
		if (http == null) {
			http = new HttpUtils();
		}
		new AlertDialogUtil(this).show();
		// The amount is the remainder after coupon and balance, with two decimals, for example
		// 30.00. The coupon id is not part of this request.
		String url = Consts.Weixin_Url + "?orderID=" + orderID + "&money=" + format(getShiji());
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				new AlertDialogUtil(FukuanStypeActivity.this).hide();
				ToastUtil.show(FukuanStypeActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(FukuanStypeActivity.this).hide();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String success = json.getString("result");
					String message = json.getString("message");
					if ("success".equals(success)) {
						// info is a JSON string, so it is parsed again before its fields are
						// copied.
						sendWeixin(FukuanStypeActivity.this, new JSONObject(json.getString("info")));
					} else {
						ToastUtil.show(FukuanStypeActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 支付宝支付：先记录支付记录（优惠券，支付宝付的部分，其余由余额付），再调用支付宝 */
	private void zhifubaoPay() {
		if (http == null) {
			http = new HttpUtils();
		}
		new AlertDialogUtil(this).show();
		// couponId is left empty when no coupon is in use. The money is the same remainder that is
		// then passed to Alipay, so the record and the payment agree.
		String url = Consts.JiluZhifu_Url + "?orderID=" + orderID + "&couponId="
				+ (isUesYH == 1 ? couponId : "") + "&money=" + format(getShiji());
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				new AlertDialogUtil(FukuanStypeActivity.this).hide();
				ToastUtil.show(FukuanStypeActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(FukuanStypeActivity.this).hide();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if ("success".equals(json.getString("result"))) {
						alipay();
					} else {
						ToastUtil.show(FukuanStypeActivity.this, json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 调用支付宝，结果交给AlipyActivity */
	private void alipay() {
		// When the order number is empty, the order id is used as the Alipay trade number.
		String no = orderNumber.equals("") ? orderID : orderNumber;
		alipay(this, "out_trade_no=" + no + "&subject=洗衣订单&total_amount=" + format(getShiji()),
				AlipyActivity.class, orderID);
	}

	/** 服务器给的微信支付字段交给微信 */
	static void sendWeixin(Activity from, JSONObject info) throws JSONException {
		// Copies the seven server-signed fields one to one. A missing key throws JSONException
		// before anything is sent to WeChat.
		PayReq req = new PayReq();
		req.appId = info.getString("appid");
		req.partnerId = info.getString("partnerid");
		req.prepayId = info.getString("prepayid");
		req.nonceStr = info.getString("noncestr");
		req.timeStamp = info.getString("timestamp");
		req.packageValue = info.getString("package");
		req.sign = info.getString("sign");
		// registerApp runs before every sendReq, each time with the same app id.
		IWXAPI api = WXAPIFactory.createWXAPI(from, Consts.APP_ID);
		api.registerApp(Consts.APP_ID);
		api.sendReq(req);
	}

	/** 在子线程里调用支付宝，结果 ("code") 和单号 ("id") 交给结果页 */
	static void alipay(final Activity from, final String orderInfo, final Class<?> resultPage, final String id) {
		// payV2 blocks until the user finishes in Alipay, so it cannot run on the UI thread. The
		// result page is started back on the UI thread through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, String> result = new PayTask(from).payV2(orderInfo, true);
				from.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(from, resultPage);
						intent.putExtra("code", result.get("resultStatus"));
						intent.putExtra("id", id);
						from.startActivity(intent);
					}
				});
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or missing data leaves any earlier coupon choice unchanged.
		if (requestCode == REQUEST_YOUHUI && resultCode == RESULT_OK && data != null) {
			couponId = data.getStringExtra("id");
			discount = data.getIntExtra("discountAmount", 0);
			isUesYH = 1;
			// For example, a discount of 20 shows as the type name followed by -¥20.
			youhuikind.setText(data.getStringExtra("typeName") + " -¥" + discount);
			showShiji();
		}
	}

	/**
	 * Turns a missing extra into "", so later code never sees null.
	 */
	private static String textOf(CharSequence c) {
		return c == null ? "" : c.toString().trim();
	}

	/**
	 * Locale.US keeps the decimal point a dot in every locale, since the value goes into URLs and
	 * payment strings. 30 gives 30.00 and 0.1 gives 0.10.
	 */
	private static String format(double d) {
		return String.format(Locale.US, "%.2f", d);
	}
}
