package com.lordavel.smite.builds.russia;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * Calls onLoadMore once each time the end of the list comes into view after the list has grown.
 */
public abstract class EndlessScrollListener implements OnScrollListener {

	private int currentPage = 0;
	private int previousTotalItemCount = 0;
	/**
	 * True from a request until the list grows; no further request is made meanwhile.
	 */
	private boolean loading = true;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
			previousTotalItemCount = totalItemCount;
			currentPage++;
		}
		if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = true;
			onLoadMore(currentPage + 1, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public abstract void onLoadMore(int page, int totalItemsCount);
}
