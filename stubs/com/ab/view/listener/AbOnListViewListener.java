// Replacement of andbase's AbOnListViewListener, written for this project: what AbPullListView
// calls (on the main thread) when the user pulls to refresh or reaches the end of the list.
package com.ab.view.listener;

public interface AbOnListViewListener {

	/** 下拉刷新 */
	void onRefresh();

	/** 加载更多 */
	void onLoadMore();
}
