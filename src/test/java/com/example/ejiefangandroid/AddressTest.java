/*
 * Robolectric tests of the address screens against the local server from AppTestBase. They cover
 * adding an address picked on the map, editing from a row, moving the default mark and the form's
 * check order. They also cover list behaviour while the refresh on return gets no answer. Screens
 * are driven as Android would drive them: the one that starts another is paused, then restarted
 * when that one finishes.
 */
package com.example.ejiefangandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.example.ejiefangandroid.application.ToolApplication;
import com.example.ejiefangandroid.ui.address.AddressGlActivity;
import com.example.ejiefangandroid.ui.address.ChooseAddressActivity;
import com.example.ejiefangandroid.ui.address.Public_Address_Activity;
import com.example.ejiefangandroid.ui.measure.SettingHomeActivity;

import java.net.ServerSocket;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AddressTest extends AppTestBase {

	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> start(Intent i) throws Exception {
		// Builds and sets up the activity class the intent names, with that intent, without going
		// through the system.
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup();
	}

	/** The list screen opened from the 我的 page's row, waiting for n rows. */
	private ActivityController<AddressGlActivity> openList(int n) throws Exception {
		// Logs in, then taps the address row on the 我的 page and starts the activity that the tap
		// requested.
		loginReadyUser();
		click(launch(SettingHomeActivity.class), R.id.addressedit_layout);
		ActivityController<AddressGlActivity> c = start(awaitStarted());
		awaitRows(c.get(), n);
		return c;
	}

	private static ListView awaitRows(Activity a, int n) {
		ListView lv = a.findViewById(R.id.lv_address);
		// Both counts must match: the adapter can hold the rows before the ListView has laid them
		// out as children.
		idleMainUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n && lv.getChildCount() == n);
		return lv;
	}

	/** Leaves the list for the form that v's click opens. */
	private ActivityController<Public_Address_Activity> openForm(ActivityController<AddressGlActivity> list, View v) throws Exception {
		v.performClick();
		Intent i = awaitStarted();
		// The list is paused and stopped as if covered, so saveAndReturn can restart it and its
		// refresh runs.
		list.pause().stop();
		return start(i);
	}

	/** 完成 on the form; once it closes the list starts again. */
	private void saveAndReturn(ActivityController<AddressGlActivity> list, Activity form) {
		click(form, R.id.buttonNavRight);
		idleMainUntil(form::isFinishing);
		// Restarting the list is what makes it reload, so the saved address appears only after
		// this.
		list.restart().resume();
	}

	@Test
	public void addsAnAddressPickedOnTheMapWithTheTypedDetail() throws Exception {
		ActivityController<AddressGlActivity> list = openList(1);
		ListView lv = (ListView) list.get().findViewById(R.id.lv_address);
		assertEquals("北京市北京市朝阳区建国路88号1号楼101", text(lv.getChildAt(0), R.id.address));
		ActivityController<Public_Address_Activity> formC = openForm(list, list.get().findViewById(R.id.buttonNavRight));
		Public_Address_Activity form = formC.get();
		// The region field reacts to a press, so a down event rather than a click opens the map
		// picker.
		touch(form.findViewById(R.id.addsheng), MotionEvent.ACTION_DOWN, 5, 5);
		Intent pick = awaitStarted();
		formC.pause().stop();
		Activity map = start(pick).get();
		View mv = map.findViewById(R.id.map);
		// Given a fixed 400x400 box, so the touch at (80, 80) lands at 0.2 of each side.
		mv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		mv.layout(0, 0, 400, 400);
		// (0.2, 0.2) of the map box lies nearest to 海淀区
		touch(mv, MotionEvent.ACTION_DOWN, 80, 80);
		touch(mv, MotionEvent.ACTION_UP, 80, 80);
		assertTrue(map.isFinishing());
		// Back on the form, the region comes from the map pick and the detail field holds the
		// picked place's street, which the typed detail then replaces.
		formC.restart().resume();
		idleMainUntil(() -> text(form, R.id.addsheng).equals("北京市北京市海淀区"));
		assertEquals("中关村街道中关村", text(form, R.id.adddetail));
		type(form, R.id.adddetail, "中关村大街27号");
		type(form, R.id.addname, "小王");
		type(form, R.id.addphones, "13911112222");
		saveAndReturn(list, form);
		// The seeded address stays first and the new one is the second row.
		lv = awaitRows(list.get(), 2);
		assertEquals("小王", text(lv.getChildAt(1), R.id.name));
		assertEquals("13911112222", text(lv.getChildAt(1), R.id.phone));
		assertEquals("北京市北京市海淀区中关村大街27号", text(lv.getChildAt(1), R.id.address));
	}

	@Test
	public void editsAnAddressFromItsRow() throws Exception {
		ActivityController<AddressGlActivity> list = openList(1);
		View row = ((ListView) list.get().findViewById(R.id.lv_address)).getChildAt(0);
		// The bianji button opens the form filled with the row's saved name and region.
		Public_Address_Activity form = openForm(list, row.findViewById(R.id.bianji)).get();
		assertEquals("洁洁", text(form, R.id.addname));
		assertEquals("北京市北京市朝阳区", text(form, R.id.addsheng));
		type(form, R.id.adddetail, "建国路99号");
		saveAndReturn(list, form);
		ListView lv = list.get().findViewById(R.id.lv_address);
		// Still one row after saving, so the form updated the address rather than adding one.
		idleMainUntil(() -> lv.getChildCount() == 1 && text(lv.getChildAt(0), R.id.address).equals("北京市北京市朝阳区建国路99号"));
	}

	@Test
	public void setDefaultMovesTheMark() throws Exception {
		// Adds a second, non-default address for user 1 straight on the server, so the list shows
		// two rows.
		call("App/User/AddressPublish.aspx?userID=1&name=Bob&phone=13900000009&province=P&city=C&district=D&detailAddress=X1&longitude=116.3&latitude=39.9");
		ListView lv = awaitRows(openList(2).get(), 2);
		CheckBox first = lv.getChildAt(0).findViewById(R.id.radio), second = lv.getChildAt(1).findViewById(R.id.radio);
		assertTrue(first.isChecked());
		assertFalse(second.isChecked());
		second.performClick();
		idleMainUntil(() -> {
			CheckBox a = lv.getChildAt(0).findViewById(R.id.radio), b = lv.getChildAt(1).findViewById(R.id.radio);
			return !a.isChecked() && b.isChecked() && "默认地址".equals(b.getText().toString());
		});
		// The server must agree: the default address it lists is now Bob's.
		assertEquals("设置成功", lastToast());
		assertEquals("Bob", call("App/User/AddressList.aspx?userID=1&isDefault=1").getJSONArray("info").getJSONObject(0).getString("name"));
	}

	@Test
	public void addressFormChecksNamePhoneRegionDetailInOrder() throws Exception {
		loginReadyUser();
		// "xinzeng" opens the form for a new address.
		ActivityController<Public_Address_Activity> c = start(new Intent(RuntimeEnvironment.getApplication(), Public_Address_Activity.class).putExtra("kinds", "xinzeng"));
		Public_Address_Activity form = c.get();
		click(form, R.id.buttonNavRight);
		assertEquals("请输入姓名", lastToast());
		type(form, R.id.addname, "小王");
		click(form, R.id.buttonNavRight);
		assertEquals("请输入联系电话", lastToast());
		type(form, R.id.addphones, "13911112222");
		type(form, R.id.adddetail, "1号");
		click(form, R.id.buttonNavRight);
		assertEquals("请选择省市区", lastToast());
		// Giving the app a location and cycling the form through a restart lets it fill the region
		// itself.
		ToolApplication.setLatLng(new LatLng(39.93, 116.42));
		c.pause().stop().restart().resume();
		idleMainUntil(() -> text(form, R.id.addsheng).length() > 0);
		// Clearing the detail once the region is filled isolates the last check.
		type(form, R.id.adddetail, "");
		click(form, R.id.buttonNavRight);
		assertEquals("请输入详细地址", lastToast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void longListScrolledWhileTheReturnRefreshIsPendingKeepsItsRows() throws Exception {
		// Eleven more plus the seeded one make 12 rows, enough for the list to scroll.
		for (int i = 0; i < 11; i++) {
			call("App/User/AddressPublish.aspx?userID=1&name=N" + i + "&phone=139&province=P&city=C&district=D&detailAddress=X&longitude=116.3&latitude=39.9");
		}
		loginReadyUser();
		ActivityController<AddressGlActivity> list = Robolectric.buildActivity(AddressGlActivity.class).setup();
		ListView lv = list.get().findViewById(R.id.lv_address);
		idleMainUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12);
		// A bound socket that never accepts takes the connection but never answers, so the refresh
		// stays pending while this block runs.
		try (ServerSocket hold = new ServerSocket(0)) {
			// back on the screen: the refresh gets no answer until the socket closes
			System.setProperty("http.proxyPort", String.valueOf(hold.getLocalPort()));
			list.pause().stop().restart().resume();
			touch(lv, MotionEvent.ACTION_DOWN, 10, lv.getHeight() - 10);
			touch(lv, MotionEvent.ACTION_MOVE, 10, lv.getHeight() / 2);
			touch(lv, MotionEvent.ACTION_MOVE, 10, 10);
			touch(lv, MotionEvent.ACTION_UP, 10, 10);
			shadowOf(Looper.getMainLooper()).idle();
			// The drag from bottom to top moved the list, so its rows stayed usable while the
			// refresh was pending.
			assertTrue(lv.getFirstVisiblePosition() > 0);
		}
		// Once the socket closes, the refresh fails and the app shows its network error toast.
		awaitToast(list.get().getString(R.string.http));
	}

	@Test
	public void choiceListRowTappedWhileTheReturnRefreshIsPendingIsChosen() throws Exception {
		loginReadyUser();
		ActivityController<ChooseAddressActivity> c = Robolectric.buildActivity(ChooseAddressActivity.class).setup();
		ListView lv = awaitRows(c.get(), 1);
		try (ServerSocket hold = new ServerSocket(0)) {
			// back from the management screen: the refresh gets no answer until the socket closes
			System.setProperty("http.proxyPort", String.valueOf(hold.getLocalPort()));
			c.pause().stop().restart().resume();
			touch(lv, MotionEvent.ACTION_DOWN, 10, 10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			touch(lv, MotionEvent.ACTION_UP, 10, 10);
			shadowOf(Looper.getMainLooper()).idle();
			// The tap chose the row even with the refresh pending: the screen finishes and returns
			// that row's name.
			assertTrue(c.get().isFinishing());
			assertEquals("洁洁", shadowOf(c.get()).getResultIntent().getStringExtra("name"));
		}
		awaitToast(c.get().getString(R.string.http));
	}

	@Test
	public void savedAddressKeepsAmpersandAndHash() throws Exception {
		loginReadyUser();
		ToolApplication.setLatLng(new LatLng(39.93, 116.42));
		// The location is set first so the region fills in and the checks pass.
		Public_Address_Activity form = AddressTest.<Public_Address_Activity>start(new Intent(RuntimeEnvironment.getApplication(), Public_Address_Activity.class).putExtra("kinds", "xinzeng")).get();
		idleMainUntil(() -> text(form, R.id.addsheng).length() > 0);
		type(form, R.id.addname, "Li & Wang");
		type(form, R.id.addphones, "13911112222");
		type(form, R.id.adddetail, "Room 5#2");
		click(form, R.id.buttonNavRight);
		idleMainUntil(form::isFinishing);
		// Index 1 is the new address, after the seeded one; both characters must survive the
		// request to the server.
		JSONObject ad = call("App/User/AddressList.aspx?userID=1").getJSONArray("info").getJSONObject(1);
		assertEquals("Li & Wang", ad.getString("name"));
		assertEquals("Room 5#2", ad.getString("detailAddress"));
	}
}
