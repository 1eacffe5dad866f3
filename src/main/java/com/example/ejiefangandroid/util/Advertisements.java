/*
 * Builds the ad carousel view from a JSON array. initView makes a page and a dot for each ad
 * object, puts the pages in a ViewPager through AdvertisementAdapter, and wires the listeners.
 * Auto paging runs on a main-looper handler: startPlay arms autoPlay, and autoPlay advances one
 * page and calls startPlay again. It runs only while the view is attached and not being dragged.
 * initView appends to views and dots, so call it once per instance.
 */
package com.example.ejiefangandroid.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.ejiefangandroid.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页的广告轮播：每个广告一页，图片地址在广告的 "image" 里；
 * 下面一排圆点标出当前页，每隔 timeDratioin 毫秒自动翻到下一页。
 */
public class Advertisements {

	private Context context;
	/**
	 * Chooses between the fitxy and fitcenter page layouts.
	 */
	private boolean fitXY;
	private LayoutInflater inflater;
	private int timeDratioin;// 自动翻页的间隔（毫秒）

	private ViewPager vpAdvertise;
	private List<View> views = new ArrayList<View>();
	private List<ImageView> dots = new ArrayList<ImageView>();
	/**
	 * Main looper, so autoPlay runs on the UI thread where setCurrentItem must be called.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set by the attach listener; startPlay checks it so the timer is not re-armed while the view
	 * is off screen.
	 */
	private boolean attached = false;

	public Advertisements(Context context, boolean fitXY,
			LayoutInflater inflater, int timeDratioin) {
		this.context = context;
		this.fitXY = fitXY;
		this.inflater = inflater;
		this.timeDratioin = timeDratioin;
	}

	public View initView(JSONArray advertiseArray) {
		View view = inflater.inflate(R.layout.layout_ad_play, null);
		vpAdvertise = (ViewPager) view.findViewById(R.id.vpAdvertise);
		LinearLayout dotRow = (LinearLayout) view.findViewById(R.id.ll);

		// RequestManager is initialised before getBitmapUtils is used in the loop.
		RequestManager.init(context);
		for (int i = 0; i < advertiseArray.length(); i++) {
			JSONObject json = advertiseArray.optJSONObject(i);
			// Entries that are not JSON objects are skipped for both lists, so page i always
			// matches dot i.
			if (json == null) {
				continue;
			}
			// 一页
			View page = inflater.inflate(fitXY ? R.layout.layout_ad_item_fitxy
					: R.layout.layout_ad_item_fitcenter, null);
			ImageView ivAdvertise = (ImageView) page.findViewById(R.id.ivAdvertise);
			String image = json.optString("image", "");
			// An ad without an image still gets a page and a dot, just with no picture loaded.
			if (image.length() > 0) {
				RequestManager.getBitmapUtils().display(ivAdvertise, image);
			}
			views.add(page);
			// 一个圆点
			ImageView dot = (ImageView) inflater.inflate(R.layout.layout_ad_dot,
					dotRow, false);
			dotRow.addView(dot);
			dots.add(dot);
		}

		vpAdvertise.setAdapter(new AdvertisementAdapter());
		vpAdvertise.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// 手指拖动时停止自动翻页，放手后重新计时
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					handler.removeCallbacks(autoPlay);
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					startPlay();
				}
			}
		});
		// The pager starts on page 0, so the first dot is marked before any swipe.
		showDot(0);

		// 显示在窗口上时才自动翻页
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

			@Override
			public void onViewAttachedToWindow(View v) {
				attached = true;
				startPlay();
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				attached = false;
				handler.removeCallbacks(autoPlay);
			}
		});
		return view;
	}

	/**
	 * 标出当前页的圆点
	 */
	private void showDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			ImageView dot = dots.get(i);
			// Both the selected state and the drawable are set, so either can drive the dot's
			// look.
			dot.setSelected(i == position);
			dot.setImageResource(i == position ? R.drawable.white_dot
					: R.drawable.dark_dot);
		}
	}

	private void startPlay() {
		// Removing first keeps at most one autoPlay queued, however often startPlay is called.
		handler.removeCallbacks(autoPlay);
		// With zero or one page, or an interval of 0 or less, no timer is armed.
		if (attached && views.size() > 1 && timeDratioin > 0) {
			handler.postDelayed(autoPlay, timeDratioin);
		}
	}

	private Runnable autoPlay = new Runnable() {

		@Override
		public void run() {
			if (views.size() > 1) {
				// Wraps around: with 3 pages, from index 2 it goes to (2+1)%3 = 0 with a smooth
				// scroll.
				vpAdvertise.setCurrentItem((vpAdvertise.getCurrentItem() + 1)
						% views.size(), true);
			}
			// Re-arms for the next tick; startPlay does nothing once the view is detached.
			startPlay();
		}
	};

	class AdvertisementAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page views themselves serve as the adapter's keys.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same View objects are reused; destroyItem removes each page before it can be
			// added again.
			View page = views.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
