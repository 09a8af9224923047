/*
 * Adds a pull-down header and a load-more footer to a ListView. onTouchEvent tracks the raw Y
 * between moves and resizes the header through setHeaderHeight; on release it either starts a
 * refresh or collapses the header. A tap on the footer, or an upward drag past the end, starts a
 * load. The refreshing and loading flags block repeat listener calls: refreshing is cleared only
 * by stopRefresh, and loading by stopLoadMore or setPullLoadEnable.
 */
package com.qx.carlease.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.carlease.R;

/**
 * 下拉刷新、点击(或上拉)加载更多的 ListView。头部占第 0 行,数据从第 1 行开始。
 */
public class XListView extends ListView {

	/**
	 * Damping for pull-down: the header grows by the drag distance divided by this, so a 180 px
	 * drag adds 100 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener listener;
	private View headerContent;
	private TextView headerText;
	private TextView footerText;
	/**
	 * Threshold of 60 dp in pixels, which is 120 px at density 2. Pulling the header past it arms
	 * a refresh, and an upward drag past it at the end arms a load.
	 */
	private int headerHeight;
	private int visibleHeight;
	/**
	 * -1 means no gesture is being tracked. It is reset on release, and any event arriving while
	 * it is -1 seeds it, so a gesture whose down was not seen still gets a starting point.
	 */
	private float lastY = -1;
	private float pullUp;
	private boolean enablePullRefresh = true;
	private boolean enablePullLoad;
	private boolean refreshing;
	private boolean loading;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerText = (TextView) header.findViewById(R.id.xlistview_header_text);
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// Added as a non-selectable row, so the header holds position 0 and data starts at 1.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerText = (TextView) footer.findViewById(R.id.xlistview_footer_text);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// Hides the footer text until the owner turns pull-load on.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		loading = false;
		footerText.setText("查看更多");
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		headerText.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText("查看更多");
	}

	private void setHeaderHeight(int height) {
		visibleHeight = height < 0 ? 0 : height;
		// The cast requires the header content's parent in the layout to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = visibleHeight;
		headerContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		if (enablePullLoad && !loading) {
			loading = true;
			footerText.setText("正在加载...");
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header is resized only while row 0 is on screen and it is already open or the
			// finger moves down. While refreshing, moves skip this branch.
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (visibleHeight > 0 || deltaY > 0)) {
				setHeaderHeight(visibleHeight + (int) (deltaY / OFFSET_RADIO));
				headerText.setText(visibleHeight > headerHeight ? "松开刷新数据" : "下拉刷新");
			} else if (deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
				pullUp -= deltaY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && visibleHeight > 0) {
				// A release past headerHeight holds the header at that height while the refresh
				// runs; a shorter pull collapses it to 0.
				if (enablePullRefresh && visibleHeight > headerHeight) {
					refreshing = true;
					headerText.setText("正在刷新...");
					setHeaderHeight(headerHeight);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			if (pullUp > headerHeight) {
				startLoadMore();
			}
			pullUp = 0;
			break;
		}
		// Every event also reaches ListView's own handling, so the list still scrolls under these
		// gestures.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
