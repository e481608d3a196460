/*
 * Extends ListView with a header row and a footer row. The header is hidden by a negative top
 * padding equal to its height and is revealed as the user drags down from the top; the footer
 * starts a load on tap. onTouchEvent drives the pull: ACTION_DOWN decides whether a pull may
 * start, MOVE grows the padding, and UP or CANCEL either starts a refresh or hides the header
 * again. refreshing and loading block repeats until onRefreshComplete or onLoadMoreComplete is
 * called.
 */
package com.galvibex.warehouse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvibex.warehouse.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A list with a pull-to-refresh header row (position 0, which is why item clicks subtract 1) and a
 * "load more" footer row, shown once a load listener is set. Pulling the header down past its height and letting go refreshes; a tap
 * on the footer loads more. The screens end each with onRefreshComplete or onLoadMoreComplete.
 */
public class CustomListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/** The header moves a third of the finger's way. */
	private static final int RATIO = 3;
	private final View headView;
	private final TextView tipsTextView;
	private final TextView lastUpdatedTextView;
	private final ProgressBar headProgressBar;
	private final TextView loadMoreView;
	private final ProgressBar footProgressBar;
	private final int headHeight;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadListener;
	/**
	 * Finger's y at ACTION_DOWN while a pull may be tracked; -1 means none, which MOVE and UP test
	 * with >= 0.
	 */
	private float startY = -1;
	/**
	 * How far the header is revealed, in pixels: finger travel divided by RATIO, never negative.
	 */
	private int pulled;
	private boolean refreshing;
	private boolean loading;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = inflate(context, R.layout.list_head, null);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		// measure(0, 0) gives the header's natural height before any layout. The floor of 1 means
		// a tap with no drag (pulled 0) never counts as a full pull.
		headView.measure(0, 0);
		headHeight = Math.max(headView.getMeasuredHeight(), 1);
		headView.setPadding(0, -headHeight, 0, 0);
		// Added as a non-selectable header, so the header takes list position 0.
		addHeaderView(headView, null, false);

		View footView = inflate(context, R.layout.listfooter_more, null);
		loadMoreView = (TextView) footView.findViewById(R.id.load_more);
		footProgressBar = (ProgressBar) footView.findViewById(R.id.pull_to_refresh_progress);
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while a load is running or no listener is set; loading stays true until
				// onLoadMoreComplete.
				if (loadListener != null && !loading) {
					loading = true;
					loadMoreView.setText(R.string.p2refresh_doing_end_refresh);
					footProgressBar.setVisibility(View.VISIBLE);
					loadListener.onLoadMore();
				}
			}
		});
		addFooterView(footView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		loadListener = listener;
		loadMoreView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// at the top also when a relayout left the hidden (zero-height) header out of the children
			boolean atTop = getChildCount() == 0
					|| getFirstVisiblePosition() <= getHeaderViewsCount() && getChildAt(0).getTop() >= getListPaddingTop();
			// Scrolls back to position 0 so the header, not a row, is the first child while the
			// pull runs.
			if (atTop && getFirstVisiblePosition() > 0) {
				setSelection(0);
			}
			// A pull is tracked only from the top of the list and only while no refresh is
			// running.
			startY = atTop && !refreshing ? ev.getY() : -1;
			pulled = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0 && refreshListener != null) {
				// For example, a finger 300 px below startY gives pulled 100. With a 100 px header
				// the padding becomes 0, the header shows fully and the tip switches to release.
				pulled = (int) Math.max(0, (ev.getY() - startY) / RATIO);
				headView.setPadding(0, pulled - headHeight, 0, 0);
				tipsTextView.setText(pulled >= headHeight ? R.string.p2refresh_release_refresh
						: R.string.p2refresh_pull_to_refresh);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is treated like a release. A pull of at least the header's height
			// starts a refresh and leaves the header fully open; a shorter pull snaps it back,
			// unless a running refresh keeps it open.
			if (startY >= 0 && refreshListener != null && pulled >= headHeight) {
				refreshing = true;
				headView.setPadding(0, 0, 0, 0);
				tipsTextView.setText(R.string.p2refresh_doing_head_refresh);
				headProgressBar.setVisibility(View.VISIBLE);
				refreshListener.onRefresh();
			} else if (!refreshing) {
				headView.setPadding(0, -headHeight, 0, 0);
			}
			startY = -1;
			break;
		}
		// The event is always passed on, so ordinary scrolling and row clicks keep working.
		return super.onTouchEvent(ev);
	}

	public void onRefreshComplete() {
		refreshing = false;
		headProgressBar.setVisibility(View.GONE);
		tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
		// Stamps the finish time as month-day hour:minute.
		lastUpdatedTextView.setText(getResources().getString(R.string.p2refresh_refresh_lasttime)
				+ new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
		headView.setPadding(0, -headHeight, 0, 0);
	}

	public void onLoadMoreComplete() {
		loading = false;
		footProgressBar.setVisibility(View.GONE);
		loadMoreView.setText(R.string.p2refresh_end_click_load_more);
	}
}
