/*
 * A horizontal list that the user drags to scroll. onLayout rebuilds every child from the adapter
 * on each pass, places them left to right, and records totalWidth. scrollTo clamps scrolling to
 * that width. Touch handling tells drags beyond the touch slop from taps, and maps a tap to the
 * child under the finger through performItemClick. The observer relays out when adapter data
 * changes.
 */
package com.qx.carlease.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列适配器各项的列表,可左右拖动;数据变化时重新排列
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Content width including left and right padding, computed in onLayout. scrollTo uses it as
	 * the scroll limit.
	 */
	private int totalWidth;
	private int touchSlop;
	private float downX;
	private float lastX;
	/**
	 * Becomes true once the finger moves more than touchSlop from ACTION_DOWN. It decides
	 * interception and whether ACTION_UP counts as a click.
	 */
	private boolean dragging;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// Removing the children here stops the next onLayout from passing stale views back to
			// getView as convertViews.
			removeAllViewsInLayout();
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// Unregistering stops the old adapter's changes from triggering layout here.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Dropping the old children keeps views built by the previous adapter from being recycled
		// into the new one. The scroll also restarts at 0.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// When the height is not fixed, the first item is measured unconstrained and its height
		// plus padding is used, capped by an AT_MOST limit. For example, 120 + 8 + 8 = 136, capped
		// to 100.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			View child = adapter.getView(0, null, this);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Old children are kept by index, so child i is offered as convertView for position i.
		// This assumes one view type per position.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		if (adapter == null) {
			return;
		}
		int height = b - t - getPaddingTop() - getPaddingBottom();
		int left = getPaddingLeft();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every adapter item gets a laid-out child on each pass, not just the visible ones.
			View child = adapter.getView(i, i < old.length ? old[i] : null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
			// A positive width is used exactly. Otherwise the child picks its own width, while its
			// height may not exceed the padded height.
			int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// For example, left padding 10, three children 100 wide and right padding 10 end with left
		// = 310 and totalWidth = 320.
		totalWidth = left + getPaddingRight();
		// scrollBy(0, 0) calls scrollTo at the current position, clamping it again when the
		// content has shrunk.
		scrollBy(0, 0);
	}

	@Override
	public void scrollTo(int x, int y) {
		// For example, totalWidth 320 and width 200 give max 120, so scrollTo(150) lands at 120
		// and scrollTo(-5) at 0. Vertical scroll is always 0.
		int max = Math.max(0, totalWidth - getWidth());
		super.scrollTo(Math.max(0, Math.min(x, max)), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		}
		// Once a drag starts, this returns true and takes the gesture from the children so it
		// scrolls. Until then, children receive taps.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Scrolls by the finger's movement since the last event; a finger going from 300 to
			// 280 scrolls 20 pixels right into the content.
			if (dragging || Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				scrollBy((int) (lastX - ev.getX()), 0);
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				// Adding scrollX converts the tap to content coordinates. Child order matches
				// adapter positions because onLayout adds them in order.
				int x = (int) ev.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
			}
			dragging = false;
			break;
		}
		// Consuming every event keeps the rest of the gesture coming here.
		return true;
	}
}
