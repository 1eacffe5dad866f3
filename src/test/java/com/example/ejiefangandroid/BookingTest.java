/*
 * Robolectric tests drive the booking screen: the default address, the category wheels, per-row
 * counts and totals, the pickup and return time pickers, the submit checks, choosing an address,
 * and the order the server stores. Helpers open the picker dialogs, turn their wheels with raw
 * touch events and take the choice with the done button. tap() and choose() wait for the list or
 * dialog to settle before anything is read. open() sets the static UseHomeActivity.type to 0
 * first, so every screen starts from type 0 whatever an earlier test left there. Stored orders are
 * checked by reading them back from the server, using the id handed to the payment screen.
 */
package com.example.ejiefangandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.model.User;
import com.example.ejiefangandroid.ui.address.ChooseAddressActivity;
import com.example.ejiefangandroid.ui.measure.BespokeActivity;
import com.example.ejiefangandroid.ui.measure.UseHomeActivity;
import com.example.ejiefangandroid.ui.money.FukuanStypeActivity;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingTest extends AppTestBase {

	/** The 预约 tab's screen for the logged-in user, once categories and the default address are in. */
	private static BespokeActivity open(boolean addressed) {
		UseHomeActivity.type = 0;
		BespokeActivity a = launch(BespokeActivity.class);
		// Waits for exactly one category row, and for the name field to be filled when addressed
		// or empty when not, so the default-address request has settled either way.
		idleMainUntil(() -> list(a).getChildCount() == 1 && text(a, R.id.name).isEmpty() != addressed);
		return a;
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.listview);
	}

	private static View row(Activity a, int i) {
		return list(a).getChildAt(i);
	}

	private static String sum(Activity a) {
		return text(a, R.id.sumvalue);
	}

	private static String toastAfter(View v) {
		v.performClick();
		return lastToast();
	}

	/** Turns the open dialog's wheel id on by dy pixels (an item is twice the wheel's text size). */
	private static void turn(int id, int dy) {
		View w = latestDialog().findViewById(id);
		// Only a positive dy turns the wheel; zero or less leaves it where it is. The drag starts
		// at y 200 and moves up by dy.
		if (dy > 0) {
			touch(w, MotionEvent.ACTION_DOWN, 10, 200);
			touch(w, MotionEvent.ACTION_MOVE, 10, 200 - dy);
			touch(w, MotionEvent.ACTION_UP, 10, 200 - dy);
		}
	}

	/** Opens row i's category wheels, turns the second wheel k items on and takes the choice. */
	private static void choose(Activity a, int i, int k) {
		// The category field opens its dialog on touch-down, not on click. With items 24 px tall,
		// a drag of 24 * k turns the wheel k items.
		touch(row(a, i).findViewById(R.id.pinlei_et), MotionEvent.ACTION_DOWN, 5, 5);
		turn(R.id.wheelview2, 24 * k);
		latestDialog().findViewById(R.id.tv_done).performClick();
		// Waits for the dialog to close, so the next step sees the updated row and total.
		idleMainUntil(() -> !latestDialog().isShowing());
	}

	/**
	 * Opens a time picker and takes the value it first offers.
	 */
	private static void time(Activity a, int id) {
		click(a, id);
		latestDialog().findViewById(R.id.tv_done).performClick();
	}

	/**
	 * Clicks a row button, then polls until the list has rows again before anything is read from
	 * it.
	 */
	private static void tap(Activity a, int i, int id) {
		row(a, i).findViewById(id).performClick();
		idleMainUntil(() -> list(a).getChildCount() > 0);
	}

	private static Intent awaitPayment() {
		Intent i = awaitStarted();
		assertEquals(FukuanStypeActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void booksAnOrderWithTwoRows() throws Exception {
		loginReadyUser();
		BespokeActivity a = open(true);
		// The ready user's default address fills the header.
		assertEquals("洁洁", text(a, R.id.name));
		assertEquals("北京市北京市朝阳区建国路88号1号楼101", text(a, R.id.besaddress));
		// The second category item is T恤 at 6.0. Adding one more makes 2 × 6.0 = 12.0.
		choose(a, 0, 1);
		assertEquals("T恤", text(row(a, 0), R.id.pinlei_et));
		assertEquals("6.0", sum(a));
		tap(a, 0, R.id.add_num);
		assertEquals("2", text(row(a, 0), R.id.real_num));
		assertEquals("12.0", sum(a));
		// The added row comes first. Choosing 衬衫 on row 0 gives 12.0 + 8.0 = 20.0, and the T恤 row
		// keeps its count of 2.
		click(a, R.id.addadapter);
		idleMainUntil(() -> list(a).getChildCount() == 2);
		choose(a, 0, 0);
		assertEquals("衬衫", text(row(a, 0), R.id.pinlei_et));
		assertEquals("20.0", sum(a));
		time(a, R.id.besreceive);
		time(a, R.id.bessend);
		String take = text(a, R.id.besreceive);
		click(a, R.id.bessubmit);
		// The payment screen gets the total as shown. The stored order keeps both times, the total
		// with two decimals, and each category with its count.
		Intent pay = awaitPayment();
		assertEquals("20.0", pay.getCharSequenceExtra("sumvalue").toString());
		JSONObject o = call("App/Order/Detail.aspx?id=" + pay.getStringExtra("id")).getJSONObject("info");
		assertEquals(take, o.getString("takeTime"));
		assertEquals(text(a, R.id.bessend), o.getString("sendTime"));
		assertEquals("20.00", o.getString("totalPrice"));
		String items = o.getString("categoryInfo");
		assertTrue(items, items.contains("衬衫\",\"count\":\"1") && items.contains("T恤\",\"count\":\"2"));
	}

	@Test
	public void choosesAnotherAddressForTheBooking() throws Exception {
		loginReadyUser();
		// A second address for user 1 gives the chooser two rows.
		call("App/User/AddressPublish.aspx?userID=1&name=Bob&phone=13900000009&province=P&city=C&district=D&detailAddress=X1&longitude=116.3&latitude=39.9");
		BespokeActivity a = open(true);
		click(a, R.id.relative);
		// The chooser is started for a result with request code 100. Its reply is delivered to the
		// booking screen through receiveResult.
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		ChooseAddressActivity c = follow(started.intent);
		ListView lv = c.findViewById(R.id.lv_address);
		idleMainUntil(() -> lv.getChildCount() == 2);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		assertEquals("Bob", text(a, R.id.name));
		assertEquals("13900000009", text(a, R.id.phone));
		// The address line joins province, city, district and detail with no separators.
		assertEquals("PCDX1", text(a, R.id.besaddress));
	}

	@Test
	public void submitChecksInOrderThenUnderTenFeeDialogSends() throws Exception {
		// Registers a fresh number and logs in as a user holding only its id, so there is no saved
		// address.
		call("App/Code/Send.aspx?mobile=13900000001");
		JSONObject u = call("App/User/Register.aspx?mobile=13900000001&password=1&code=" + server.sentCode("13900000001")).getJSONObject("info");
		User nobody = new User();
		nobody.setId(u.getString("id"));
		ToolApplication.setUser(nobody);
		BespokeActivity a = open(false);
		// The no-address hint is shown, and submit asks for an address first.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tishi_txt).getVisibility());
		assertEquals("请选择地址", toastAfter(a.findViewById(R.id.bessubmit)));
		loginReadyUser();
		a = open(true);
		View submit = a.findViewById(R.id.bessubmit);
		// The checks then come in a fixed order: pickup time, return time, then categories. The
		// return picker itself refuses to open before a pickup time is set.
		assertEquals("请选择上门取衣时间", toastAfter(submit));
		assertEquals("请先选择取衣时间", toastAfter(a.findViewById(R.id.bessend)));
		time(a, R.id.besreceive);
		assertEquals("请选择送完送回时间", toastAfter(submit));
		time(a, R.id.bessend);
		assertEquals("请选择要洗的衣服种类", toastAfter(submit));
		// A 6.0 booking shows a fee dialog instead of going to payment. Only its negative button
		// moves on, carrying the same 6.0.
		choose(a, 0, 1);
		submit.performClick();
		AlertDialog fee = (AlertDialog) latestDialog();
		assertTrue(fee.isShowing());
		assertEquals("好的", fee.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertNull(nextStarted());
		fee.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("6.0", awaitPayment().getCharSequenceExtra("sumvalue").toString());
	}

	@Test
	public void rowTotalsOnAddReduceDeleteAndRechoose() throws Exception {
		loginReadyUser();
		BespokeActivity a = open(true);
		// 衬衫 costs 8.0, so one more makes 16.0 on both the total and the row.
		choose(a, 0, 0);
		assertEquals("8.0", sum(a));
		tap(a, 0, R.id.add_num);
		assertEquals("16.0", sum(a));
		assertEquals("16.0", text(row(a, 0), R.id.zongjia));
		tap(a, 0, R.id.reduce_num);
		assertEquals("8.0", sum(a));
		// A count of 1 is the floor, and the only row cannot be deleted. Both taps only toast and
		// change nothing.
		assertEquals("数量不可以在减少了", toastAfter(row(a, 0).findViewById(R.id.reduce_num)));
		assertEquals("1", text(row(a, 0), R.id.real_num));
		assertEquals("8.0", sum(a));
		assertEquals("亲，不可以在减少了", toastAfter(row(a, 0).findViewById(R.id.delete)));
		assertEquals(1, list(a).getAdapter().getCount());
		// Choosing another category resets the row's count to 1, so T恤 gives 6.0, not 12.0.
		tap(a, 0, R.id.add_num);
		choose(a, 0, 1);
		assertEquals("6.0", sum(a));
		assertEquals("1", text(row(a, 0), R.id.real_num));
		click(a, R.id.addadapter);
		idleMainUntil(() -> list(a).getChildCount() == 2);
		// The fifth wheel item, 西装, on the new first row makes 25.0 + 6.0 = 31.0. Deleting that
		// row leaves the T恤 row and 6.0.
		choose(a, 0, 4);
		assertEquals("西装", text(row(a, 0), R.id.pinlei_et));
		assertEquals("31.0", sum(a));
		tap(a, 0, R.id.delete);
		idleMainUntil(() -> list(a).getChildCount() == 1);
		assertEquals("T恤", text(row(a, 0), R.id.pinlei_et));
		assertEquals("6.0", sum(a));
	}

	@Test
	public void addRowTapAfterTheKindsFailedIsIgnored() throws Exception {
		loginReadyUser();
		// With the server down, the screen's requests fail and two toasts appear. The add-row
		// button then does nothing, and the list never gets an adapter.
		server.stop();
		BespokeActivity a = launch(BespokeActivity.class);
		idleMainUntil(() -> ShadowToast.shownToastCount() == 2);
		click(a, R.id.addadapter);
		assertNull(list(a).getAdapter());
	}

	@Test
	public void twoBookingScreensKeepTheirOwnTotals() throws Exception {
		loginReadyUser();
		// Each screen keeps its own total: choosing on the first screen leaves the second at 0.
		BespokeActivity first = open(true), second = open(true);
		choose(first, 0, 1);
		assertEquals("6.0", sum(first));
		assertEquals("0", sum(second));
	}

	/** Takes the first return time offered; it lies three days after the pickup day shown. */
	private static void assertReturnFollowsPickup(Activity a) {
		time(a, R.id.bessend);
		// The first ten characters are the yyyy-MM-dd date, so LocalDate checks the three-day
		// offset even across month ends.
		LocalDate take = LocalDate.parse(text(a, R.id.besreceive).substring(0, 10));
		assertEquals(take.plusDays(3).toString(), text(a, R.id.bessend).substring(0, 10));
	}

	@Test
	public void returnDaysFollowTheConfirmedPickupDay() throws Exception {
		loginReadyUser();
		BespokeActivity a = open(true);
		click(a, R.id.besreceive);
		// The time wheel's items are 32 px tall, so this turns it two days on and confirms.
		turn(R.id.wheelview, 32 * 2);
		latestDialog().findViewById(R.id.tv_done).performClick();
		assertReturnFollowsPickup(a);
		click(a, R.id.besreceive);
		// Turning one day and then dismissing must leave the confirmed pickup day in charge of the
		// return days.
		turn(R.id.wheelview, 32);
		latestDialog().findViewById(R.id.tv_dismiss).performClick();
		assertReturnFollowsPickup(a);
		// Confirming the default pickup again still gives a return three days later.
		time(a, R.id.besreceive);
		assertReturnFollowsPickup(a);
	}

	@Test
	public void bookedAddressKeepsAmpersandAndHash() throws Exception {
		// The address name and detail carry an encoded & and #. The stored order gets both back
		// intact, so the booking request must encode them too.
		call("App/User/AddressEdit.aspx?id=1&name=Li%20%26%20Wang&phone=13800000000&province=P&city=C&district=D&detailAddress=Room%205%232&longitude=116.4&latitude=39.9");
		loginReadyUser();
		BespokeActivity a = open(true);
		choose(a, 0, 2);
		time(a, R.id.besreceive);
		time(a, R.id.bessend);
		click(a, R.id.bessubmit);
		JSONObject o = call("App/Order/Detail.aspx?id=" + awaitPayment().getStringExtra("id")).getJSONObject("info");
		assertEquals("Li & Wang", o.getString("name"));
		assertEquals("Room 5#2", o.getString("detailAddress"));
	}
}
