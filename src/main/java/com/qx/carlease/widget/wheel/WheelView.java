/*
 * Draws adapter items around a highlighted centre band and changes the current item as the finger
 * drags over whole rows. Row height is twice the text size, and both onMeasure and onDraw derive
 * from it. setCurrentItem clamps or wraps the index and notifies change listeners. onTouchEvent
 * feeds it and reports the start and finish of each drag to the scroll listeners.
 */
package com.qx.carlease.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 竖向滚轮:显示当前项及上下若干项,上下拖动按拖过的行数切换当前项
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private Paint itemPaint;
	private Paint centerPaint;
	private Paint bandPaint;
	private float lastY;
	/**
	 * Pixels dragged beyond the last whole row switched. It is kept under one row and added to
	 * every row's y when drawn.
	 */
	private float dragOffset;
	private boolean scrolling;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// 18 sp in pixels; at a scaled density of 3 this is 54, giving 108 px rows.
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setColor(0xFF999999);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(Color.WHITE);
		bandPaint = new Paint();
		bandPaint.setColor(0x3300A0E9);
		setTextSize((int) size);
	}

	public void setTextSize(int size) {
		itemPaint.setTextSize(size);
		centerPaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	private int getItemHeight() {
		return (int) (itemPaint.getTextSize() * 2);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 更换适配器,当前项超出范围时取最后一项
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Only the upper bound is checked; index 30 with a new 28-item adapter becomes 27. Change
		// listeners are not notified here.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Ignored until an adapter with items is set.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			// Wraps both ways: -1 with 12 items gives 11, and 12 gives 0.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Listeners fire only on an actual change, after currentItem already holds the new value.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
		float size = itemPaint.getTextSize();
		// About 0.6 of the text size per character plus one spare, and two text sizes for a label:
		// size 54 and length 4 give 162 + 108 = 270 px.
		float width = size * 0.6f * (length + 1) + (label == null ? 0 : size * 2);
		int w = resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int h = resolveSize(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		float labelWidth = label == null ? 0 : centerPaint.measureText(label);
		float x = (getWidth() - labelWidth) / 2f;
		// Shifts each baseline so the text is centred vertically on its row's y.
		float textOffset = -(itemPaint.ascent() + itemPaint.descent()) / 2f;
		int count = adapter.getItemsCount();
		// Three rows are drawn on each side, one more than the five rows that fit, so a row partly
		// dragged into view is also drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			float y = centerY + i * itemHeight + dragOffset + textOffset;
			if (i == 0) {
				centerPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(text, x, y, centerPaint);
			} else {
				canvas.drawText(text, x, y, itemPaint);
			}
		}
		if (label != null) {
			centerPaint.setTextAlign(Paint.Align.LEFT);
			float textWidth = centerPaint.measureText(adapter.getItem(currentItem));
			// Placed 4 px to the right of the centred current item's text, on the centre row.
			canvas.drawText(label, x + textWidth / 2f + 4, centerY + textOffset, centerPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragOffset = 0;
			if (getParent() != null) {
				// Stops a scrolling parent from taking the vertical drag away from the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			dragOffset += event.getY() - lastY;
			lastY = event.getY();
			// Truncates toward zero, so only whole rows count. With 108 px rows, an offset of 250
			// gives 2 rows, leaves 34 px and moves the current item 2 back, because dragging down
			// brings earlier items to the centre.
			int rows = (int) (dragOffset / getItemHeight());
			if (rows != 0) {
				dragOffset -= rows * getItemHeight();
				setCurrentItem(currentItem - rows);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragOffset = 0;
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			invalidate();
			break;
		}
		// Every event is consumed, including when no adapter is set.
		return true;
	}
}
