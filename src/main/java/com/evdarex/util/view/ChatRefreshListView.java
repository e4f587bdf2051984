/*
 * A header view is hidden by a negative top padding equal to its height. A downward drag that
 * starts while the first row is visible turns into header padding, and releasing once the padding
 * is above 0 calls the listener. onScroll records the first visible index for the next
 * ACTION_DOWN. Callers call onRefreshComplete when loading ends, which hides the header again.
 */
package com.evdarex.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdarex.R;

/**
 * 聊天记录列表：在顶部下拉并松开时加载更早的消息
 */
public class ChatRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private View headView;
	private TextView tipsTextView;
	/**
	 * Measured once in init and used as the hidden offset in all padding calculations.
	 */
	private int headHeight;
	private int firstItemIndex;
	/**
	 * -1 means the current gesture did not start at the top, so its moves and its release are
	 * ignored.
	 */
	private float startY = -1;
	/**
	 * Header top padding from the last move; a value above 0 means releasing will trigger a load.
	 */
	private int pull;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public ChatRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChatRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.chat_pull_to_refresh_head, null);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		// measure(0, 0) passes UNSPECIFIED specs, so the header's natural height is known before
		// any layout.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		showHead(-headHeight, R.string.pull_to_refresh_pull_label);
		// Added as not selectable, so the header row cannot be clicked or selected.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	private void showHead(int padding, int tips) {
		headView.setPadding(0, padding, 0, 0);
		tipsTextView.setText(tips);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		showHead(-headHeight, R.string.pull_to_refresh_pull_label);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// firstItemIndex 0 means the header row is at the top; a gesture that starts lower
			// never pulls.
			startY = firstItemIndex == 0 ? event.getY() : -1;
			pull = -headHeight;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0) {
				// Half the drag distance minus the header height. With a 60 px header, a 200 px
				// drag gives 40 (release to load), while a 100 px drag gives -10 (still pulling).
				pull = (int) (event.getY() - startY) / 2 - headHeight;
				// Clamped so an upward drag never pushes the header further out than its own
				// height.
				showHead(Math.max(pull, -headHeight), pull > 0 ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			}
			break;
		case MotionEvent.ACTION_UP:
			// With no listener set, releasing only hides the header again.
			if (startY >= 0 && pull > 0 && refreshListener != null) {
				showHead(0, R.string.pull_to_refresh_refreshing_label);
				refreshListener.onRefresh();
			} else {
				onRefreshComplete();
			}
			startY = -1;
			break;
		}
		// Still passed to ListView so normal scrolling keeps working.
		return super.onTouchEvent(event);
	}
}
