/*
 * Draws a vertical wheel of adapter items and turns drags and flings into item changes. Drags
 * reach scrollBy through the GestureDetector, while flings start a Scroller that computeScroll
 * drains frame by frame into the same scrollBy. scrollBy keeps a pixel offset and steps the
 * current item once per row height passed. setCurrentItem wraps or clamps the index and tells the
 * changed listeners.
 */
package com.zalrador.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: the current one sits in the middle band, two more show above and below.
 * Dragging or flinging turns it; each change of the current item is told to the changed
 * listeners, the start and end of a turn to the scroll listeners.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private int offset; // pixels the items are moved from their places
	private boolean scrolling;
	/**
	 * Holds the scroller's last y, so each frame passes only the new distance to scrollBy.
	 */
	private int lastFlingY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private final GestureDetector gestures;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		setTextSize((int) (18 * context.getResources().getDisplayMetrics().scaledDensity));
		scroller = new Scroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				startScrolling();
				// dy is how far the finger moved up since the last event, so it is negated to make
				// a downward move positive.
				scrollBy((int) -dy);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				lastFlingY = 0;
				// The fling starts at 0 with the finger's velocity and bounds wide enough not to
				// stop it; computeScroll feeds the distance to scrollBy.
				scroller.fling(0, 0, 0, (int) vy, 0, 0, -100000, 100000);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Keeps the current item inside a shorter adapter, e.g. index 30 becomes 27 for 28 items;
		// the listeners are not told.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = adapter.getItemsCount() - 1;
		}
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setTextSize(int px) {
		paint.setTextSize(px);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// Cyclic wheels wrap and others clamp: with 12 items, -1 wraps to 11 and 13 wraps to 1, or
		// they clamp to 0 and 11.
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemHeight() {
		return (int) (paint.getTextSize() * 2);
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		offset = 0;
		invalidate();
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
	}

	/** Moves the items by dy pixels (down is positive), stepping the current item as they pass. */
	private void scrollBy(int dy) {
		if (adapter == null) {
			return;
		}
		offset += dy;
		// Integer division counts the whole rows passed: offset 80 with 36-pixel rows is 2 steps
		// and leaves 8 pixels. A downward drag moves to earlier items.
		int steps = offset / itemHeight();
		int target = currentItem - steps;
		if (!cyclic && (target < 0 || target >= adapter.getItemsCount())) {
			target = Math.max(0, Math.min(target, adapter.getItemsCount() - 1));
			// At either end of a non-cyclic wheel, the leftover offset is dropped, so items cannot
			// be dragged past the first or last.
			offset = 0;
		} else {
			offset -= steps * itemHeight();
		}
		setCurrentItem(target);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		gestures.onTouchEvent(event);
		// A release with no fling running ends the turn and snaps the offset back to 0; a fling
		// ends in computeScroll instead.
		if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			finishScrolling();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			scrollBy(y - lastFlingY);
			lastFlingY = y;
			// A non-cyclic fling also stops once it rests on the first or last item, because
			// scrollBy then keeps the offset at 0.
			if (scroller.isFinished() || (!cyclic && (currentItem == 0
					|| currentItem == adapter.getItemsCount() - 1) && offset == 0)) {
				scroller.forceFinished(true);
				finishScrolling();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width fits the widest item plus the label plus one character, each counted as one
		// text size wide; the height holds five rows.
		int chars = (adapter == null ? 2 : adapter.getMaximumLength()) + (label == null ? 0 : label.length());
		int width = (int) (paint.getTextSize() * (chars + 1));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight();
		int centre = getHeight() / 2;
		paint.setColor(0x2233B5E5);
		canvas.drawRect(0, centre - h / 2, getWidth(), centre + h / 2, paint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float baseline = -(paint.ascent() + paint.descent()) / 2;
		// One extra item is drawn beyond each side of the visible five, so items sliding in with
		// the offset are already there.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (i == 0 && label != null) {
				text = text + label;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, getWidth() / 2f, centre + i * h + offset + baseline, paint);
		}
	}
}
