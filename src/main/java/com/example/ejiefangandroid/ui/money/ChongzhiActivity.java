/*
 * Top-up screen. The amount comes either from one of six fixed radio buttons split over two
 * RadioGroups or from a free-text field, and each source clears the other so only one is live.
 * money holds the radio choice, and getMoney prefers the typed value, returning empty for missing
 * or non-positive input. On submit the amount goes to the server for WeChat or Alipay. WeChat
 * hands off through FukuanStypeActivity.sendWeixin after that class's static coupon and balance
 * state is reset. Alipay passes an order string to FukuanStypeActivity.alipay with AlipyCZActivity
 * as the result page. getYouhui runs once at start to list the bonus tiers.
 */
package com.example.ejiefangandroid.ui.money;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.ejiefangandroid.R;
import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.navbar.NavBar;
import com.example.ejiefangandroid.util.AlertDialogUtil;
import com.example.ejiefangandroid.util.Consts;
import com.example.ejiefangandroid.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 现金充值界面
 * An amount from the radio buttons or the text field, paid by WeChat or Alipay.
 */
public class ChongzhiActivity extends Activity {
	/**
	 * Pay-type codes stored in paytype. They have the same values as FukuanStypeActivity's codes
	 * but are separate constants.
	 */
	private static final int PAY_WEIXIN = 1;
	private static final int PAY_ZHIFUBAO = 2;

	NavBar navbar;
	/**
	 * Created by whichever request runs first and reused by all later ones.
	 */
	private HttpUtils http = null;
	private RadioGroup radiogroup, radiogroup2;
	private EditText moneyvalue;
	private TextView discount;
	private LinearLayout weixin_layout, zhifubao_layout;
	private RadioButton weixin, zhifubao;
	private Button submit_btn;
	/**
	 * Set by checkMoney from the checked button and cleared when the text field gets input. It
	 * stays empty while nothing is selected.
	 */
	private String money = "";// 选中的金额
	/**
	 * Starts on WeChat; choose() keeps it in step with the two buttons.
	 */
	private int paytype = PAY_WEIXIN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chongzhi);
		init();
		getYouhui();
	}

	private void init() {
		navbar = new NavBar(this);
		navbar.setTitle("现金充值");
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radiogroup2 = (RadioGroup) findViewById(R.id.radiogroup2);
		moneyvalue = (EditText) findViewById(R.id.moneyvalue);
		discount = (TextView) findViewById(R.id.discount);
		weixin_layout = (LinearLayout) findViewById(R.id.weixin_layout);
		zhifubao_layout = (LinearLayout) findViewById(R.id.zhifubao_layout);
		weixin = (RadioButton) findViewById(R.id.weixin);
		zhifubao = (RadioButton) findViewById(R.id.zhifubao);
		submit_btn = (Button) findViewById(R.id.submit_btn);

		// 两行金额只能选一个；选金额时清空输入框。clearCheck()先报旧按钮（已不选中）再报-1，只认选中的按钮
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Clearing the partner group fires the partner's listener with an id that is no
				// longer checked and then with -1, and this test skips both. As a result, the two
				// listeners never clear each other in a loop.
				if (checkedId != -1 && ((RadioButton) group.findViewById(checkedId)).isChecked()) {
					radiogroup2.clearCheck();
					checkMoney(checkedId);
				}
			}
		});
		radiogroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId != -1 && ((RadioButton) group.findViewById(checkedId)).isChecked()) {
					radiogroup.clearCheck();
					checkMoney(checkedId);
				}
			}
		});
		// 输入其它金额时取消单选
		moneyvalue.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Only non-empty input clears the radios. When checkMoney empties the field with
				// setText(""), this watcher fires with length 0 and leaves the new selection
				// alone.
				if (s.length() > 0) {
					money = "";
					// clearCheck fires both group listeners, but with no checked button they do
					// nothing.
					radiogroup.clearCheck();
					radiogroup2.clearCheck();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// The same listener goes on the row and on its radio button, so a tap on either one
		// selects the pay type. choose() then sets both buttons explicitly.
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
		// Initial state: WeChat selected.
		choose(PAY_WEIXIN);

		submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = getMoney();
				// getMoney returns "" when there is no amount, or when it is zero, negative or
				// unparsable, for example "abc" or "-5".
				if (str.equals("")) {
					ToastUtil.show(ChongzhiActivity.this, "请选择或输入充值金额");
					return;
				}
				if (paytype == PAY_WEIXIN) {
					weixinPay(str);
				} else {
					zhifubaoPay(str);
				}
			}
		});
	}

	private void checkMoney(int checkedId) {
		// Maps each fixed-amount button id to its value. An id that is not listed leaves money
		// unchanged.
		switch (checkedId) {
		case R.id.radio_100:
			money = "100";
			break;
		case R.id.radio_200:
			money = "200";
			break;
		case R.id.radio_500:
			money = "500";
			break;
		case R.id.radio_1000:
			money = "1000";
			break;
		case R.id.radio_2000:
			money = "2000";
			break;
		case R.id.radio_5000:
			money = "5000";
			break;
		default:
			break;
		}
		// Clearing only when there is text avoids a needless watcher call; the watcher would
		// ignore the empty text anyway.
		if (moneyvalue.length() > 0) {
			moneyvalue.setText("");
		}
	}

	/** 输入的金额优先，其次是选中的金额；没有或不是正数时返回"" */
	private String getMoney() {
		// Typed text wins: with "300" typed and 100 selected, 300 is charged. Because the watcher
		// clears the selection on typing, both are rarely set at once.
		String str = moneyvalue.getText().toString().trim();
		if (str.equals("")) {
			str = money;
		}
		try {
			// Double.valueOf("") throws NumberFormatException, so having no amount at all also
			// ends in "".
			if (Double.valueOf(str) <= 0) {
				return "";
			}
		} catch (NumberFormatException e) {
			return "";
		}
		// The trimmed text is returned exactly as typed, not reformatted, so "50.5" stays "50.5".
		return str;
	}

	private void choose(int type) {
		// Stores the type and mirrors it on both buttons so that exactly one shows as checked.
		paytype = type;
		weixin.setChecked(type == PAY_WEIXIN);
		zhifubao.setChecked(type == PAY_ZHIFUBAO);
	}

	// 充值优惠
	private void getYouhui() {
		if (http == null) {
			http = new HttpUtils();
		}
		// A failure only shows a toast, and the bonus text keeps whatever the layout set.
		http.send(HttpRequest.HttpMethod.POST, Consts.Chongzhiyouhui_Url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.show(ChongzhiActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String success = json.getString("result");
					String message = json.getString("message");
					if ("success".equals(success)) {
						// info is a string that holds a JSON array, which is why it is parsed a
						// second time.
						JSONArray jsonArray = new JSONArray(json.getString("info"));
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject o = jsonArray.getJSONObject(i);
							// A newline goes before every tier except the first. For example,
							// tiers 100/10 and 500/80 give two lines: 充100元送10元 and 充500元送80元.
							if (sb.length() > 0) {
								sb.append("\n");
							}
							sb.append("充" + o.getString("money") + "元送" + o.getString("give") + "元");
						}
						discount.setText(sb.toString());
					} else {
						ToastUtil.show(ChongzhiActivity.this, message);
					}
				} catch (JSONException e) {
					// A malformed reply or a missing key, which makes getString throw, is only
					// logged, and the screen keeps its previous text.
					e.printStackTrace();
				}
			}
		});
	}

	/** 微信充值：服务器签名后交给微信 */
	private void weixinPay(String str) {
		if (http == null) {
			http = new HttpUtils();
		}
		// The progress dialog is shown before sending and hidden in both callbacks.
		new AlertDialogUtil(this).show();
		// getLoginUser() must not be null here. The amount is inserted exactly as getMoney
		// returned it.
		String url = Consts.WeixinCZ_Url + "?userID=" + ToolApplication.getLoginUser().getId()
				+ "&money=" + str;
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				new AlertDialogUtil(ChongzhiActivity.this).hide();
				ToastUtil.show(ChongzhiActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(ChongzhiActivity.this).hide();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String success = json.getString("result");
					String message = json.getString("message");
					if ("success".equals(success)) {
						// 充值不是订单付款：WXPayEntryActivity不应再用优惠券或余额
						FukuanStypeActivity.isUesYH = 0;
						FukuanStypeActivity.yueer_radio = null;
						// info is another JSON string. It carries the signed fields that
						// sendWeixin copies into the WeChat request.
						FukuanStypeActivity.sendWeixin(ChongzhiActivity.this, new JSONObject(json.getString("info")));
					} else {
						ToastUtil.show(ChongzhiActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 支付宝充值：先生成充值订单，再在子线程里支付，结果交给AlipyCZActivity */
	private void zhifubaoPay(final String str) {
		if (http == null) {
			http = new HttpUtils();
		}
		new AlertDialogUtil(this).show();
		// The server first creates the top-up order, and the id in its reply becomes the Alipay
		// trade number.
		String url = Consts.Baozhifu_Url + "?userID=" + ToolApplication.getLoginUser().getId()
				+ "&money=" + str;
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				new AlertDialogUtil(ChongzhiActivity.this).hide();
				ToastUtil.show(ChongzhiActivity.this, R.string.http);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				new AlertDialogUtil(ChongzhiActivity.this).hide();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String success = json.getString("result");
					String message = json.getString("message");
					if ("success".equals(success)) {
						JSONObject info = new JSONObject(json.getString("info"));
						String id = info.getString("id");
						// total_amount reuses the exact amount string that was sent to the server,
						// for example 100 or 50.5, so both requests carry the same value.
						FukuanStypeActivity.alipay(ChongzhiActivity.this,
								"out_trade_no=" + id + "&subject=余额充值&total_amount=" + str, AlipyCZActivity.class, id);
					} else {
						ToastUtil.show(ChongzhiActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
