/*
 * A scrolling picker over a WheelAdapter: onDraw paints the current item in the middle band and
 * its neighbours above and below, shifted by scrollingOffset. onTouchEvent turns vertical drags
 * into doScroll calls, which move currentItem whenever the offset passes half an item; on release
 * it clears the offset so the nearest item sits in the middle. Listeners hear onScrollingStarted
 * once a drag passes the touch slop and onScrollingFinished after the snap.
 */
package com.example.ejiefangandroid.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：画出当前项和上下各几项（当前项在中间高亮），
 * 手指上下拖动时跟着滚动，松手后停在离中间最近的一项。
 * 拖动开始时通知 onScrollingStarted，停好以后通知 onScrollingFinished。
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * Item height and measured size derive from this, so it is kept at least 1.
	 */
	private int textSize;

	// 拖动中偏离当前项的像素，正数表示往后面的项滚
	private float scrollingOffset = 0;
	private boolean isScrolling = false;
	private float downY, lastTouchY;
	/**
	 * Movement smaller than this many pixels from the press point does not yet count as a drag.
	 */
	private int touchSlop;

	private Paint itemPaint, valuePaint, centerPaint, linePaint;
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setColor(0xFF999999);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(0xFF000000);
		valuePaint.setFakeBoldText(true);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		centerPaint = new Paint();
		centerPaint.setColor(0xFFEEEEEE);
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				16, context.getResources().getDisplayMetrics()));
	}

	/**
	 * 文字大小（像素）
	 */
	public void setTextSize(int size) {
		// Item height and width both follow the text size, hence a new layout as well as a redraw.
		textSize = size > 0 ? size : 1;
		itemPaint.setTextSize(textSize);
		valuePaint.setTextSize(textSize);
		requestLayout();
		invalidate();
	}

	/**
	 * 一次显示多少项
	 */
	public void setVisibleItems(int count) {
		visibleItems = count > 0 ? count : 1;
		requestLayout();
		invalidate();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		// Keeps currentItem inside the new adapter's range; an empty adapter leaves it at 0.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Clamps into range: with 10 items, 12 becomes 9 and -3 becomes 0.
		index = Math.max(0, Math.min(count - 1, index));
		currentItem = index;
		scrollingOffset = 0;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		// Each row is twice the text size, e.g. 42 px text gives 84 px rows.
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxWidth = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String text = adapter.getItem(i);
			if (text != null) {
				maxWidth = Math.max(maxWidth, valuePaint.measureText(text));
			}
		}
		// The widest item plus one text size of margin, half on each side.
		int width = (int) maxWidth + textSize * 2 + getPaddingLeft()
				+ getPaddingRight();
		// visibleItems rows tall, e.g. 5 rows of 84 px give 420 px plus padding.
		int height = getItemHeight() * visibleItems + getPaddingTop()
				+ getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// 中间选中项的底色和上下两条线
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY
				+ itemHeight / 2f, centerPaint);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY
				- itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY
				+ itemHeight / 2f, linePaint);

		int count = getItemsCount();
		// One extra item past each edge so that rows sliding in during a drag are drawn; 5 visible
		// items give i from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			Paint paint = i == 0 ? valuePaint : itemPaint;
			float y = centerY + i * itemHeight - scrollingOffset;
			// Subtracting the mean of ascent and descent centres the glyphs vertically on y.
			canvas.drawText(text, centerX,
					y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastTouchY = event.getY();
			if (getParent() != null) {
				// Stops an enclosing scroll container from taking the drag away.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			if (!isScrolling) {
				// 移动超过 touchSlop 才算开始拖动
				if (Math.abs(y - downY) < touchSlop) {
					break;
				}
				isScrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			// lastTouchY - y is positive when the finger moves up, which scrolls toward later
			// items.
			doScroll(lastTouchY - y);
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isScrolling) {
				// 停在离中间最近的一项
				isScrolling = false;
				// doScroll already keeps the nearest item as current, so snapping only needs the
				// offset cleared.
				scrollingOffset = 0;
				invalidate();
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		// Returning true for every action keeps the following move and up events coming to this
		// view.
		return true;
	}

	/**
	 * 手指往上移 delta 像素，列表跟着往后滚；当前项始终是离中间最近的一项
	 */
	private void doScroll(float delta) {
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		// With 80 px rows, offset 0 and delta 50, the offset becomes 50 and passes 40, so
		// currentItem advances and the offset becomes -30, drawing the new item 30 px below the
		// middle.
		scrollingOffset += delta;
		while (scrollingOffset > itemHeight / 2f && currentItem < count - 1) {
			currentItem++;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -itemHeight / 2f && currentItem > 0) {
			currentItem--;
			scrollingOffset += itemHeight;
		}
		// 两头不能再滚
		if ((currentItem == 0 && scrollingOffset < 0)
				|| (currentItem == count - 1 && scrollingOffset > 0)) {
			// At either end the offset may not push past the first or last item, so it is zeroed
			// there.
			scrollingOffset = 0;
		}
		invalidate();
	}
}
