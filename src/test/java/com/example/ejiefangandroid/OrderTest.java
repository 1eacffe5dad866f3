/*
 * Robolectric tests cover the order list tabs and the label and buttons each order state shows,
 * both on rows and on the detail screen. They also cover the unpaid countdown, cancelling,
 * reviewing and its length limit, refunds, deleting, and the customer-service call. Every test
 * logs in first. STATES is indexed by order state minus one and drives the row and detail checks.
 * Results are confirmed by reading orders back from the server. Dialog buttons are pressed and
 * then the main looper is idled, so the work they post runs before the next check.
 */
package com.example.ejiefangandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.view.pullview.AbPullListView;
import com.example.ejiefangandroid.model.OrderFormModel;
import com.example.ejiefangandroid.ui.measure.UseHomeActivity;
import com.example.ejiefangandroid.ui.orderform.CancelFormActivity;
import com.example.ejiefangandroid.ui.orderform.OrderFormActivity;
import com.example.ejiefangandroid.ui.orderform.OrderFormDetialActivity;
import com.example.ejiefangandroid.ui.orderform.OrderPingjiaActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The order list, its rows' buttons, the detail screen, cancel, review, refund and delete. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends AppTestBase {
	// state 1..8: label, right button, left button (null = hidden), detail closetime
	private static final String[][] STATES = {
			{ "待付款", "去付款", "取消订单", "订单超时自动关闭" },
			{ "待取货", "申请退款", "联系客服", "付款已完成，等待取货" },
			{ "待送货", "联系客服", null, "衣服正在送还" },
			{ "待评价", "去评价", "删除订单", "" },
			{ "已评价", "删除订单", null, "" },
			{ "已取消", "删除订单", null, "订单取消" },
			{ "退款中", "联系客服", null, "正在退款中" },
			{ "已退款", "删除订单", null, "退款完成" } };

	@Before
	public void login() throws Exception {
		loginReadyUser();
	}

	/** Opens the order list, picks the tab and waits until its first row shows firstState. */
	private AbPullListView list(int tab, String firstState) {
		// The list opens on the unpaid tab, so its first row must show the unpaid label before
		// another tab is picked.
		Activity a = launch(OrderFormActivity.class);
		AbPullListView lv = a.findViewById(R.id.form_listview);
		idleMainUntil(() -> rows(lv) > 0 && "待付款".equals(text(row(lv, 0), R.id.state)));
		if (tab != R.id.unpayment) {
			a.findViewById(tab).performClick();
			idleMainUntil(() -> rows(lv) > 0 && firstState.equals(text(row(lv, 0), R.id.state)));
		}
		return lv;
	}

	/**
	 * Data rows are the total count less the header and footer views.
	 */
	private static int rows(AbPullListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/**
	 * Builds row i afresh past the headers, with no view to recycle.
	 */
	private static View row(AbPullListView lv, int i) {
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/**
	 * Presses a button of the newest dialog and runs the main looper's pending work, so its
	 * effects are in place on return.
	 */
	private static void press(int which) {
		((AlertDialog) latestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view and follows the activity that it starts. */
	private static <T extends Activity> T open(View v) throws Exception {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return follow(nextStarted());
	}

	/**
	 * The detail screen has loaded once its state label has text.
	 */
	private static OrderFormDetialActivity loaded(OrderFormDetialActivity d) {
		idleMainUntil(() -> text(d.getWindow().getDecorView(), R.id.form_state).length() > 0);
		return d;
	}

	private static OrderFormDetialActivity detail(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderFormDetialActivity.class).putExtra("id", id);
		return loaded(launch(OrderFormDetialActivity.class, i));
	}

	private static String state(String id) throws Exception {
		return call("App/Order/Detail.aspx?id=" + id).getJSONObject("info").getString("orderState");
	}

	/**
	 * Creates a one-item unpaid order for user 1 on the server and returns its id.
	 */
	private static String newOrder() throws Exception {
		return call("App/Order/Create.aspx?userID=1&name=a&phone=13800000000&detailAddress=x&takeTime=t&sendTime=s"
				+ "&categoryId=14&productCount=1").getJSONObject("info").getString("id");
	}

	@Test
	public void tabsListTheirStatesRefreshAndLoadMore() throws Exception {
		AbPullListView lv = list(R.id.unpayment, "待付款");
		assertEquals(1, rows(lv));
		String created = newOrder();
		// A pull-down gesture refreshes the tab. Adapter items run one ahead of row indexes, so
		// the new order appears as item 1, the first row.
		touch(lv, MotionEvent.ACTION_DOWN, 50, 5);
		touch(lv, MotionEvent.ACTION_MOVE, 50, 200);
		touch(lv, MotionEvent.ACTION_UP, 50, 400);
		idleMainUntil(() -> rows(lv) == 2);
		assertEquals(created, ((OrderFormModel) lv.getAdapter().getItem(1)).getId());
		RadioGroup g = ((Activity) lv.getContext()).findViewById(R.id.order_radio);
		int[] tabs = { R.id.paymented, R.id.paymentsend, R.id.successmit };
		// The next three tabs each list one order, labelled with STATES entries 2 to 4.
		for (int t = 0; t < 3; t++) {
			String want = STATES[t + 1][0];
			g.findViewById(tabs[t]).performClick();
			idleMainUntil(() -> want.equals(text(row(lv, 0), R.id.state)));
			assertEquals(1, rows(lv));
		}
		g.findViewById(R.id.all_form).performClick();
		idleMainUntil(() -> rows(lv) == 10);
		// On the all tab, row 1 is order 11, shown with its server order number and a 31.0 total.
		View r = row(lv, 1);
		assertEquals(call("App/Order/Detail.aspx?id=11").getJSONObject("info").getString("orderNumber"),
				text(r, R.id.danhao_value));
		assertEquals("￥31.0", text(r, R.id.zongjia_value));
		// The footer loads the next page, giving 10 + 2 = 12 rows that end with order 1; the wait
		// allows up to 15000 ms.
		lv.getAdapter().getView(lv.getCount() - 1, null, lv).performClick();
		idleMainUntil(() -> rows(lv) == 12, 15000);
		assertEquals("1", ((OrderFormModel) lv.getAdapter().getItem(12)).getId());
	}

	/** Checks a state's label and buttons on a row (state, bianji, delete) or the detail (form_state, fukuan, quxiao). */
	private static void assertShows(String[] want, View v, int label, int right, int left) {
		assertEquals(want[0], text(v, label));
		assertEquals(want[1], text(v, right));
		TextView l = v.findViewById(left);
		// The left button is visible exactly when the state has one, and its text is checked only
		// then.
		assertEquals(want[2] != null, l.getVisibility() == View.VISIBLE);
		if (want[2] != null) {
			assertEquals(want[2], l.getText().toString());
		}
	}

	@Test
	public void rowsAndDetailShowEachStatesLabelAndButtons() throws Exception {
		AbPullListView lv = list(R.id.all_form, "待付款");
		idleMainUntil(() -> rows(lv) == 10);
		boolean[] seen = new boolean[8];
		for (int i = 0; i < 10; i++) {
			// Adapter item i + 1 is row i, and its state selects the expected STATES entry.
			int s = Integer.parseInt(((OrderFormModel) lv.getAdapter().getItem(i + 1)).getOrderState());
			String[] want = STATES[s - 1];
			// also on a row view recycled from each other row
			for (int j = 0; j <= 10; j++) {
				// When j is 10 no old view is passed, so each row is also checked when built
				// fresh.
				View old = j < 10 ? row(lv, j) : null;
				assertShows(want, lv.getAdapter().getView(i + 1, old, lv), R.id.state, R.id.bianji, R.id.delete);
			}
			// Each state's detail screen is opened once, from the first row holding that state.
			// After the loop, all eight states must have been seen.
			if (!seen[s - 1]) {
				seen[s - 1] = true;
				OrderFormDetialActivity d = loaded(open(row(lv, i)));
				View v = d.getWindow().getDecorView();
				assertShows(want, v, R.id.form_state, R.id.fukuan, R.id.quxiao);
				assertEquals(want[3], text(v, R.id.closetime));
			}
		}
		for (boolean b : seen) {
			assertTrue(b);
		}
	}

	@Test
	public void freshUnpaidOrderCountsDownItsHour() throws Exception {
		OrderFormDetialActivity d = detail(newOrder());
		assertEquals("待付款", ((TextView) d.findViewById(R.id.form_state)).getText().toString());
		// After 1.5 s of main-looper time, a fresh order's hour has started counting down, so the
		// minutes read 59.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		String t = ((TextView) d.findViewById(R.id.closetime)).getText().toString();
		assertTrue(t, t.startsWith("距交易关闭还剩:59分"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.time_linear).getVisibility());
	}

	@Test
	public void cancelNeedsAReasonThenCancelsAndOpensTheOrdersTab() throws Exception {
		CancelFormActivity c = open(detail("11").findViewById(R.id.quxiao));
		// Without a reason nothing is sent, and order 11 stays in state 1.
		click(c, R.id.cancel_ok);
		assertEquals("请选择一个取消理由", lastToast());
		assertEquals("1", state("11"));
		click(c, R.id.reason5);
		click(c, R.id.cancel_ok);
		// Confirming with the dialog's negative button cancels the order: home opens with type
		// 1000, and the order is in state 6, 已取消.
		press(DialogInterface.BUTTON_NEGATIVE);
		Intent home = awaitStarted();
		assertEquals(UseHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(1000, home.getIntExtra("type", 0));
		assertEquals("6", state("11"));
	}

	@Test
	public void reviewFromListRowAndDetailLandsOnThatOrder() throws Exception {
		AbPullListView lv = list(R.id.successmit, "待评价");
		row(lv, 0).findViewById(R.id.bianji).performClick();
		Intent fromRow = nextStarted();
		assertEquals(OrderPingjiaActivity.class.getName(), fromRow.getComponent().getClassName());
		// The row's review button passes the order id, and the detail's right button opens the
		// same review screen.
		assertEquals("8", fromRow.getStringExtra("id"));
		OrderPingjiaActivity p = open(detail("8").findViewById(R.id.fukuan));
		((EditText) p.findViewById(R.id.input_text)).setText("洗得很干净");
		click(p, R.id.feedback_send_btn);
		awaitToast("评价成功");
		assertTrue(p.isFinishing());
		// A new detail screen for order 8 shows it as reviewed.
		assertEquals("已评价", ((TextView) detail("8").findViewById(R.id.form_state)).getText().toString());
	}

	@Test
	public void reviewTextIsTrimmedTo500Units() throws Exception {
		OrderPingjiaActivity p = launch(OrderPingjiaActivity.class);
		EditText in = p.findViewById(R.id.input_text);
		TextView count = p.findViewById(R.id.according_number);
		assertEquals("0", count.getText().toString());
		// The counter counts two ASCII characters as one unit and a CJK character as one unit, so
		// "ab中" is 1 + 1 = 2.
		in.getText().insert(0, "ab中");
		assertEquals("2", count.getText().toString());
		in.setText("");
		// 1003 ASCII characters are cut to 1000, which is 500 units.
		in.getText().insert(0, "a".repeat(1003));
		assertEquals(1000, in.length());
		assertEquals("500", count.getText().toString());
		in.setText("");
		// 499 CJK characters plus "ab" make 499 + 1 = 500 units, so the further insert is refused
		// whole.
		in.getText().insert(0, "洗".repeat(499) + "ab");
		in.getText().insert(in.length(), "中");
		assertEquals("洗".repeat(499) + "ab", in.getText().toString());
		assertEquals("500", count.getText().toString());
	}

	@Test
	public void refundRequestMovesThePickUpOrderToRefunding() throws Exception {
		AbPullListView lv = list(R.id.paymented, "待取货");
		// The pickup tab's right button asks for a refund. Once confirmed, the order leaves the
		// tab and order 10 is in state 7.
		row(lv, 0).findViewById(R.id.bianji).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		awaitToast("退款申请已提交");
		assertEquals(0, rows(lv));
		assertEquals("7", state("10"));
	}

	@Test
	public void deleteRemovesTheRowAndTheServerHidesIt() throws Exception {
		AbPullListView lv = list(R.id.all_form, "待付款");
		idleMainUntil(() -> rows(lv) == 10);
		// 待评价: the left button deletes
		assertEquals("8", ((OrderFormModel) lv.getAdapter().getItem(4)).getId());
		row(lv, 3).findViewById(R.id.delete).performClick();
		awaitToast("删除成功");
		assertNull(nextStarted());
		assertEquals(9, rows(lv));
		assertEquals("fail", call("App/Order/Detail.aspx?id=8").getString("result"));
		// 已评价: the right button deletes
		assertEquals("6", ((OrderFormModel) lv.getAdapter().getItem(5)).getId());
		row(lv, 4).findViewById(R.id.bianji).performClick();
		idleMainUntil(() -> rows(lv) == 8);
		assertEquals("5", ((OrderFormModel) lv.getAdapter().getItem(5)).getId());
		String listed = call("App/Order/List.aspx?userID=1&page=1").getJSONArray("info").toString();
		assertFalse(listed.contains("\"id\":\"6\""));
	}

	@Test
	public void customerServiceDialogCallsTheHotline() throws Exception {
		AbPullListView lv = list(R.id.paymentsend, "待送货");
		// The delivery tab's right button opens the service dialog, whose negative button dials
		// the hotline. The right button on order 7's detail screen does the same.
		row(lv, 0).findViewById(R.id.bianji).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		press(DialogInterface.BUTTON_NEGATIVE);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
		detail("7").findViewById(R.id.fukuan).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Intent.ACTION_CALL, nextStarted().getAction());
	}
}
