/*
 * Robolectric tests drive the balance screen, gift-ticket top-up, Alipay and WeChat top-up, the
 * paged statement list and the coupon screens against the server the tests share. Each test logs
 * in first. balance() waits for the shown amount, so later steps see loaded data. Payment outcomes
 * set on PayTask and WXAPIFactory and the static fields of FukuanStypeActivity keep their values
 * between tests, so the test that uses them resets them.
 */
package com.example.ejiefangandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ab.view.pullview.AbPullListView;
import com.alipay.sdk.app.PayTask;
import com.example.ejiefangandroid.ui.money.AlipyCZActivity;
import com.example.ejiefangandroid.ui.money.BJYouHuiquanActicity;
import com.example.ejiefangandroid.ui.money.FukuanStypeActivity;
import com.example.ejiefangandroid.ui.money.LiquanCzActivity;
import com.example.ejiefangandroid.ui.myselfsetting.MyBalanceActicity;
import com.example.ejiefangandroid.ui.myselfsetting.MyYouHuiquanActicity;
import com.example.ejiefangandroid.util.LinearLayoutForListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class BalanceTest extends AppTestBase {

	/**
	 * Logs in, opens the balance screen and idles the main looper until the free-balance text
	 * equals shown, so the caller gets a screen whose data has arrived.
	 */
	private MyBalanceActicity balance(String shown) throws Exception {
		loginReadyUser();
		MyBalanceActicity mb = launch(MyBalanceActicity.class);
		idleMainUntil(() -> text(mb, R.id.moneyfree).equals(shown));
		return mb;
	}

	/**
	 * Fills the gift-ticket field and presses submit. An empty code is a valid input here and is
	 * used to reach the empty-field check.
	 */
	private static void submit(Activity a, String code) {
		((EditText) a.findViewById(R.id.liquannumber)).setText(code);
		click(a, R.id.submit_btn);
	}

	/**
	 * Counts data rows only by taking header and footer views off the adapter count. A list with
	 * no adapter yet counts as 0, so polling can start before the first load.
	 */
	private static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/**
	 * Builds row i afresh through the adapter, past the headers and with no view to recycle, so
	 * rows that are not on screen can be read too.
	 */
	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	@Test
	public void balanceScreenAndGiftTicketTopUp() throws Exception {
		// The account starts at 200.00, and its newest statement entry is an order payment of
		// 57.00.
		MyBalanceActicity mb = balance("200.00");
		LinearLayoutForListView list = mb.findViewById(R.id.balance_list);
		idleMainUntil(() -> list.getChildCount() == 10);
		assertEquals("订单支付", text(list.getChildAt(0), R.id.describe));
		assertEquals("-57.00", text(list.getChildAt(0), R.id.moneyvalue));
		click(mb, R.id.liquan);
		LiquanCzActivity lq = follow(nextStarted());
		// The empty-code toast is read without waiting, so that check happens before any request.
		submit(lq, "");
		assertEquals("请先输入礼券号码", lastToast());
		submit(lq, "NOPE");
		awaitToast("礼券不存在");
		// A valid ticket adds 100.00 and closes the ticket screen. A fresh balance screen must
		// then read 200.00 + 100.00 = 300.00, with the credit as its newest entry.
		submit(lq, "EJ100");
		awaitToast("充值成功");
		assertTrue(lq.isFinishing());
		MyBalanceActicity again = balance("300.00");
		LinearLayoutForListView l2 = again.findViewById(R.id.balance_list);
		idleMainUntil(() -> l2.getChildCount() > 0 && text(l2.getChildAt(0), R.id.moneyvalue).equals("+100.00"));
		// Using the same ticket a second time is refused by the server.
		click(again, R.id.liquan);
		submit(follow(nextStarted()), "EJ100");
		awaitToast("礼券已使用");
	}

	/** Pays the top-up screen's amount by Alipay, which pays, and waits for the balance to read shown. */
	private static void alipayTopUp(Activity cz, String shown) throws Exception {
		click(cz, R.id.submit_btn);
		Intent i = awaitStarted();
		assertEquals(AlipyCZActivity.class.getName(), i.getComponent().getClassName());
		// The code extra reaching the result screen is the status PayTask was set to return, so
		// this checks that it is passed on unchanged.
		assertEquals("9000", i.getStringExtra("code"));
		assertEquals("支付成功", text(follow(i), R.id.result));
		// The result screen moves on to a new balance screen, whose amount is then awaited.
		Activity next = follow(awaitStarted());
		assertTrue(next instanceof MyBalanceActicity);
		idleMainUntil(() -> text(next, R.id.moneyfree).equals(shown));
	}

	@Test
	public void alipayTopUpCreditsAndWeChatTopUpSucceeds() throws Exception {
		// These static fields keep whatever earlier tests left in them, so they are cleared before
		// the payment screens run.
		FukuanStypeActivity.yueer_radio = null;
		FukuanStypeActivity.isUesYH = 0;
		MyBalanceActicity mb = balance("200.00");
		click(mb, R.id.xianjin);
		Activity cz = follow(nextStarted());
		// With no amount picked or typed, submit only toasts and no dialog opens.
		click(cz, R.id.submit_btn);
		assertEquals("请选择或输入充值金额", lastToast());
		assertNull(latestDialog());
		// A preset is picked and then an amount is typed. The balance check 200.00 + 37.50 =
		// 237.50 shows that the typed value is the one paid.
		click(cz, R.id.radio_200);
		type(cz, R.id.moneyvalue, "37.5");
		assertEquals("37.5", text(cz, R.id.moneyvalue));
		click(cz, R.id.zhifubao_layout);
		try {
			PayTask.setResultStatus("9000");
			alipayTopUp(cz, "237.50");
			// The second payment uses the 1000 preset. The expected 1387.50 lies 1150.00 above
			// 237.50.
			click(cz, R.id.radio_200);
			click(cz, R.id.radio_1000);
			assertTrue(((RadioButton) cz.findViewById(R.id.radio_1000)).isChecked());
			alipayTopUp(cz, "1387.50");
			// The WeChat success is checked only as far as the result screen; the balance is not
			// read.
			WXAPIFactory.setPayOutcome(0);
			click(cz, R.id.weixin_layout);
			click(cz, R.id.submit_btn);
			assertEquals("支付成功", text(follow(awaitStarted()), R.id.result));
		} finally {
			// The static outcomes are restored even when an assertion fails, so later tests do not
			// inherit a successful payment.
			PayTask.setResultStatus(null);
			WXAPIFactory.setPayOutcome(-2);
		}
	}

	@Test
	public void statementPagesLoadsMoreAndRefreshes() throws Exception {
		click(balance("200.00"), R.id.more_zhangdan);
		Activity z = follow(nextStarted());
		AbPullListView lv = z.findViewById(R.id.form_listview);
		idleMainUntil(() -> rows(lv) == 10);
		assertEquals("-57.00", text(row(lv, 0), R.id.moneyvalue));
		// a load-more that cannot connect says so, and the next one asks for the same page
		TextView more = (TextView) lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		server.stop();
		more.performClick();
		awaitToast("链接失败");
		idleMainUntil(() -> more.getText().toString().equals("加载更多"));
		// Port 0 lets the server take any free port. Requests follow the http.proxyPort property,
		// so it is pointed at the new port.
		server = AppServer.start(0);
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		more.performClick();
		// The retried page adds 3 entries to the first 10. The last of them is a 100.00 credit.
		idleMainUntil(() -> rows(lv) == 13);
		assertEquals("+100.00", text(row(lv, 12), R.id.moneyvalue));
		// This is a pull-down of 100 dp; at density 1.5 that is 150 px, from y 5 to y 155.
		// Releasing it refreshes the list, which drops the second page and leaves the first 10
		// rows.
		float y = 100 * lv.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 5, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 5 + y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 5 + y, 0));
		idleMainUntil(() -> rows(lv) == 10);
	}

	@Test
	public void couponListAndPickerTabs() throws Exception {
		loginReadyUser();
		ListView my = launch(MyYouHuiquanActicity.class).findViewById(R.id.listview);
		// The coupon list shows two coupons, each with its validity range as two yyyy-MM-dd dates
		// joined by 至.
		idleMainUntil(() -> rows(my) == 2);
		for (int i = 0; i < 2; i++) {
			assertTrue(text(row(my, i), R.id.starttime).matches("\\d{4}-\\d\\d-\\d\\d 至 \\d{4}-\\d\\d-\\d\\d"));
		}
		// The picker is given an order price of 60.00. Its usable tab lists only the 满50减10
		// coupon.
		BJYouHuiquanActicity bj = launch(BJYouHuiquanActicity.class,
				new Intent(RuntimeEnvironment.getApplication(), BJYouHuiquanActicity.class).putExtra("price", "60.00"));
		ListView lv = bj.findViewById(R.id.listview);
		idleMainUntil(() -> rows(lv) == 1 && text(row(lv, 0), R.id.typename).equals("满50减10"));
		// there and back at once: the other tab's late reply adds nothing
		bj.findViewById(R.id.bukeyongyh).performClick();
		click(bj, R.id.keyongyh);
		// Idling through more than a second of wall-clock time gives the unusable tab's reply time
		// to arrive. The usable list must still hold just its one coupon.
		long t = System.currentTimeMillis();
		idleMainUntil(() -> System.currentTimeMillis() > t + 1000);
		assertEquals(1, rows(lv));
		assertEquals("满50减10", text(row(lv, 0), R.id.typename));
		click(bj, R.id.bukeyongyh);
		idleMainUntil(() -> rows(lv) == 1 && text(row(lv, 0), R.id.typename).equals("满300减30"));
		// Tapping an unusable coupon only toasts, and the picker stays open.
		lv.performItemClick(row(lv, 0), 0, 0);
		assertEquals("当前优惠券不可用", lastToast());
		assertFalse(bj.isFinishing());
		// the list is emptied as the tab changes, and the shown list knows it
		server.stop();
		click(bj, R.id.keyongyh);
		awaitToast("网络连接失败，请检查网络");
		assertEquals(0, lv.getChildCount());
	}
}
