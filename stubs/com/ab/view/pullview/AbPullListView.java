// Replacement of andbase's AbPullListView, written for this project: a ListView with
// pull-to-refresh (a pull down from the top, released past ~60dp, calls onRefresh) and
// load-more (the footer "加载更多" clicked, or a scroll that settles with the last row
// visible, calls onLoadMore). While one of them runs neither starts again until the caller
// calls stopRefresh() / stopLoadMore().
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;

public class AbPullListView extends ListView {
	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_RELEASE = "松开刷新";
	private static final String TEXT_REFRESHING = "正在刷新...";
	private static final String TEXT_MORE = "加载更多";
	private static final String TEXT_LOADING = "正在加载...";

	private final TextView headerText;
	private final TextView footer;
	private final int pullDistance;// 下拉超过此距离松开即刷新 (60dp)
	private final int barHeight;// 刷新提示条的高度 (48dp)

	private volatile AbOnListViewListener listViewListener;
	private OnScrollListener userScrollListener;
	private boolean refreshing = false;
	private boolean loading = false;
	private boolean tracking = false;
	private float downY;

	public AbPullListView(Context context) {
		this(context, null);
	}

	public AbPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		pullDistance = (int) (60 * density);
		barHeight = (int) (48 * density);

		// 头部：高度随下拉变化，平时为 0
		LinearLayout header = new LinearLayout(context);
		headerText = newBar(context, TEXT_PULL);
		header.addView(headerText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		// 底部：点击加载更多
		footer = newBar(context, TEXT_MORE);
		footer.setMinHeight(barHeight);
		footer.setOnClickListener(v -> startLoadMore());
		addFooterView(footer, null, false);

		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && hasRows()
						&& getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
				if (userScrollListener != null) {
					userScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (userScrollListener != null) {
					userScrollListener.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
			}
		});
	}

	public void setAbOnListViewListener(AbOnListViewListener listener) {
		this.listViewListener = listener;
	}

	/** 刷新结束：收起头部，可再次刷新或加载 */
	public void stopRefresh() {
		refreshing = false;
		headerText.setText(TEXT_PULL);
		setHeaderHeight(0);
	}

	/** 加载结束：底部恢复 "加载更多" */
	public void stopLoadMore() {
		loading = false;
		footer.setText(TEXT_MORE);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		userScrollListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			tracking = !refreshing && !loading && atTop();
			break;
		case MotionEvent.ACTION_MOVE:
			if (tracking) {
				float dy = ev.getY() - downY;
				setHeaderHeight((int) Math.max(0, Math.min(dy / 2, barHeight * 2)));
				headerText.setText(dy > pullDistance ? TEXT_RELEASE : TEXT_PULL);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tracking) {
				tracking = false;
				if (ev.getY() - downY > pullDistance) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (tracking) {
				tracking = false;
				setHeaderHeight(0);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startRefresh() {
		AbOnListViewListener l = listViewListener;
		if (refreshing || loading || l == null) {
			setHeaderHeight(0);
			return;
		}
		refreshing = true;
		headerText.setText(TEXT_REFRESHING);
		setHeaderHeight(barHeight);
		l.onRefresh();
	}

	private void startLoadMore() {
		AbOnListViewListener l = listViewListener;
		if (refreshing || loading || l == null) {
			return;
		}
		loading = true;
		footer.setText(TEXT_LOADING);
		l.onLoadMore();
	}

	// 第一行 (头部) 在顶端
	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	// 除头部和底部外还有数据行
	private boolean hasRows() {
		return getCount() > getHeaderViewsCount() + getFooterViewsCount();
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			headerText.setLayoutParams(lp);
		}
	}

	private static TextView newBar(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(0xFF666666);
		return tv;
	}
}
