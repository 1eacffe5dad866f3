/*
 * Drives the payment screen against the server and checks what each payment leaves behind. pay()
 * creates an unpaid order of a chosen total and opens FukuanStypeActivity once the 200.00 balance
 * has loaded, and chooseCoupon() applies the one usable coupon through the picker. Each test then
 * pays by balance, Alipay or WeChat and reads back the order state, the unused coupons and the
 * balance through server calls. pay() sets the id that state() reads, so it must run first in
 * every test. Tests that switch a payment outcome put it back in finally.
 */
package com.example.ejiefangandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.ejiefangandroid.ui.measure.UseHomeActivity;
import com.example.ejiefangandroid.ui.money.AlipyActivity;
import com.example.ejiefangandroid.ui.money.BJYouHuiquanActicity;
import com.example.ejiefangandroid.ui.money.FukuanStypeActivity;
import com.example.ejiefangandroid.ui.myselfsetting.MyBalanceActicity;
import com.example.ejiefangandroid.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends AppTestBase {
	/**
	 * Id of the order pay() last created; it is null until pay() has run, and state() reads it.
	 */
	private String id;

	/** A fresh unpaid order of total, opened as OrderAdapter opens it, once the balance shows. */
	private FukuanStypeActivity pay(String total) throws Exception {
		loginReadyUser();
		// totalPrice fixes the order total to the given string; the server sums category prices
		// only when totalPrice is missing or negative, so the totals do not depend on the
		// category's price.
		JSONObject o = call("App/Order/Create.aspx?userID=1&name=a&phone=1&province=p&city=c&district=d&detailAddress=x"
				+ "&longitude=1&latitude=1&takeTime=t&sendTime=t&categoryId=24&productCount=1&totalPrice=" + total).getJSONObject("info");
		id = o.getString("id");
		FukuanStypeActivity a = launch(FukuanStypeActivity.class, new Intent(RuntimeEnvironment.getApplication(), FukuanStypeActivity.class)
				.putExtra("id", id).putExtra("sumvalue", total).putExtra("orderNumber", o.getString("orderNumber")));
		// The balance loads asynchronously; waiting for ¥200.00 gives the balance option a figure
		// before a test clicks it.
		idleMainUntil(() -> text(a, R.id.keyong_txt).equals("¥200.00"));
		return a;
	}

	private String state() throws Exception {
		// orderState is 1 while the order is unpaid and 2 once it is paid, as the server sets it
		// on creation and on payment.
		return call("App/Order/Detail.aspx?id=" + id).getJSONObject("info").getString("orderState");
	}

	/**
	 * Every successful payment ends by starting UseHomeActivity with type 1000, so both are
	 * checked together.
	 */
	private static void assertHome(Intent i) {
		assertEquals(UseHomeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1000, i.getIntExtra("type", 0));
	}

	/** Picks the one usable coupon (满50减10) in the coupon picker and hands it back to the payment screen. */
	private static void chooseCoupon(FukuanStypeActivity a) throws Exception {
		click(a, R.id.youhui_layout);
		Intent toBj = nextStarted();
		BJYouHuiquanActicity bj = follow(toBj);
		ListView lv = bj.findViewById(R.id.listview);
		// The picker fills its list asynchronously; waiting for exactly one row ensures the click
		// below hits that row.
		idleMainUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertTrue(bj.isFinishing());
		// Robolectric does not hand a finished activity's result back by itself, so the picker's
		// result code and intent are delivered to the payment screen here.
		shadowOf(a).receiveResult(toBj, shadowOf(bj).getResultCode(), shadowOf(bj).getResultIntent());
	}

	/** The user's unused coupons, as 我的优惠券 lists them. */
	private static String coupons() throws Exception {
		// With no priceLimit or limitType the server lists every unused coupon of the user, so a
		// coupon missing from this list has been spent.
		return call("App/Coupons.aspx?userID=1").getJSONArray("info").toString();
	}

	@Test
	public void balanceWithCouponPaysTheOrder() throws Exception {
		FukuanStypeActivity a = pay("60.00");
		chooseCoupon(a);
		assertEquals("满50减10 -¥10", text(a, R.id.youhuikind));
		// 60.00 − 10 = 50.00 is left after the coupon.
		assertEquals("¥50.00", text(a, R.id.shijizhifu));
		click(a, R.id.yueer);
		// The 200.00 balance covers all 50.00, so nothing is left for another payment method.
		assertEquals("¥0.00", text(a, R.id.shijizhifu));
		click(a, R.id.submit_btn);
		assertHome(awaitStarted());
		assertEquals("2", state());
		MyBalanceActicity mb = launch(MyBalanceActicity.class);
		// 200.00 − 50.00 = 150.00 remains once the order is paid from the balance.
		idleMainUntil(() -> text(mb, R.id.moneyfree).equals("150.00"));
	}

	@Test
	public void shortBalanceGoesToAlipayAndPaidOutcomeNotifiesServer() throws Exception {
		// 260.00 − 10 = 250.00 is owed, which is 50.00 more than the 200.00 balance, so Alipay
		// must pay that part.
		FukuanStypeActivity a = pay("260.00");
		chooseCoupon(a);
		click(a, R.id.yueer);
		assertEquals("¥50.00", text(a, R.id.shijizhifu));
		click(a, R.id.zhifubao_layout);
		click(a, R.id.submit_btn);
		Intent i = awaitStarted();
		assertEquals(AlipyActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(id, i.getStringExtra("id"));
		assertEquals("支付被取消", text(follow(i), R.id.result));
		// A cancelled Alipay attempt leaves the order unpaid.
		assertEquals("1", state());
		// a cancelled payment leaves the coupon unused
		assertTrue(coupons().contains("满50减10"));
		try {
			// With this status the next Alipay attempt ends in 支付成功; finally sets it back to null
			// so later tests again get the cancelled outcome seen above.
			PayTask.setResultStatus("9000");
			click(a, R.id.submit_btn);
			assertEquals("支付成功", text(follow(awaitStarted()), R.id.result));
			assertHome(awaitStarted());
			assertEquals("2", state());
			// The coupon is spent only once the Alipay payment completes.
			assertFalse(coupons().contains("满50减10"));
			// the balance pays what Alipay and the coupon didn't
			assertEquals("0.00", call("App/UserBalance.aspx?userID=1").getJSONObject("info").getString("balance"));
		} finally {
			PayTask.setResultStatus(null);
		}
	}

	@Test
	public void weChatCancelledThenPaidSettlesTheBalancePart() throws Exception {
		// There is no coupon here: 260.00 is owed against 200.00, and without choosing Alipay the
		// 60.00 shortfall goes to WeChat.
		FukuanStypeActivity a = pay("260.00");
		click(a, R.id.yueer);
		click(a, R.id.submit_btn);
		Intent i = awaitStarted();
		assertEquals(WXPayEntryActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("支付被取消", text(follow(i), R.id.result));
		assertEquals("1", state());
		try {
			WXAPIFactory.setPayOutcome(0);
			click(a, R.id.submit_btn);
			assertEquals("支付成功", text(follow(awaitStarted()), R.id.result));
			assertHome(awaitStarted());
			assertEquals("2", state());
			// If WeChat pays the 60.00, the server's balance payment takes min(200.00, 260.00 −
			// 60.00) = 200.00, which empties the balance.
			assertEquals("0.00", call("App/UserBalance.aspx?userID=1").getJSONObject("info").getString("balance"));
		} finally {
			// Restored in finally so the success outcome set above never carries into other tests.
			WXAPIFactory.setPayOutcome(-2);
		}
	}
}
