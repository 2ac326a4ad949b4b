/*
 * A ListView that adds one text row as a header and one as a footer. onTouchEvent follows a
 * downward drag that starts at the top of the list and grows the header's top padding with it. As
 * the drag goes on, state moves from PULL to RELEASE to REFRESHING, and OnRefreshListener is
 * called when a drag longer than the header is let go. onScroll calls OnLoadListener when the last
 * row shows, unless isLoading or isLoadFull blocks it. The caller must end each cycle:
 * onRefreshComplete puts state back to DONE, onLoadComplete clears isLoading, and setResultSize
 * decides whether more pages are asked for.
 */
package com.eldeno.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滚到底部自动加载的ListView。第一行是显示下拉状态的表头，最后一行是显示加载状态的表尾。
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
	// 一页的条数，返回少于一页表示已全部加载
	private static final int PAGE_SIZE = 10;
	// 下拉状态
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private TextView header, footer;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	private int state = DONE;
	private boolean isRecorded, isLoading, isLoadFull;
	private float startY;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts 16 dp to pixels, so at density 2.0 every side of the header and footer gets 32
		// px of padding.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setPadding(pad, pad, pad, pad);
		footer = new TextView(context);
		footer.setPadding(pad, pad, pad, pad);
		addHeaderView(header);
		addFooterView(footer);
		// With state still DONE, this sets the idle text and makes the header's top padding equal
		// to its bottom padding.
		refreshHeader();
		footer.setText("加载更多");
		setOnScrollListener(this);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadListener {
		public void onLoad();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	// 刷新结束
	public void onRefreshComplete() {
		state = DONE;
		refreshHeader();
	}

	// 加载结束
	public void onLoadComplete() {
		isLoading = false;
	}

	// 根据返回的条数判断是否已全部加载
	public void setResultSize(int resultSize) {
		// A short page, for example 7 rows, sets isLoadFull and stops onScroll from asking for
		// pages. A later call with 10 or more rows clears it again.
		isLoadFull = resultSize < PAGE_SIZE;
		footer.setText(isLoadFull ? "已加载全部" : "加载更多");
	}

	private void refreshHeader() {
		switch (state) {
		case PULL:
			header.setText("下拉刷新");
			break;
		case RELEASE:
			header.setText("松开刷新");
			break;
		case REFRESHING:
			header.setText("正在刷新...");
			break;
		default:
			header.setText("下拉刷新");
			// Only the top padding grows while dragging and the bottom padding keeps its first
			// value, so copying bottom into top removes the extra drag height.
			header.setPadding(header.getPaddingLeft(), header.getPaddingBottom(), header.getPaddingRight(), header.getPaddingBottom());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 只有在顶部开始下拉才记录
			if (getFirstVisiblePosition() == 0) {
				// isRecorded gates ACTION_MOVE, so a drag that starts lower in the list never
				// moves the header.
				isRecorded = true;
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRecorded && state != REFRESHING) {
				// The distance is measured from the ACTION_DOWN point, and only a downward drag
				// (space > 0) has any effect.
				float space = ev.getY() - startY;
				if (space > 0) {
					// 表头随手指拉开，拉过表头的高度后松开即刷新
					header.setPadding(header.getPaddingLeft(), header.getPaddingBottom() + (int) space / 2, header.getPaddingRight(), header.getPaddingBottom());
					// Half the finger travel counts as the pull. With a header laid out 80 px
					// tall, a 200 px drag gives 100, which is over 80, so the state is RELEASE; a
					// 120 px drag gives 60, so it is PULL.
					state = space / 2 > header.getHeight() ? RELEASE : PULL;
					refreshHeader();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// When the finger lifts or the gesture is cancelled, RELEASE starts a refresh and PULL
			// falls back to DONE. REFRESHING then stays until onRefreshComplete, and while it
			// lasts it blocks both drags and page loads.
			if (state == RELEASE) {
				state = REFRESHING;
				refreshHeader();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (state == PULL) {
				state = DONE;
				refreshHeader();
			}
			isRecorded = false;
			break;
		}
		// The event is still passed to ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滚到最后一行，且有数据、还有更多、没有正在加载或刷新时加载下一页
		boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
		// hasRows leaves out the header and footer rows, so a list holding only those two rows
		// never loads. isLoading is set before onLoad runs, so repeated onScroll calls while a
		// page is on its way do nothing until onLoadComplete.
		if (hasRows && firstVisibleItem + visibleItemCount == totalItemCount && !isLoading && !isLoadFull
				&& state != REFRESHING && onLoadListener != null) {
			isLoading = true;
			footer.setText("正在加载...");
			onLoadListener.onLoad();
		}
	}
}
