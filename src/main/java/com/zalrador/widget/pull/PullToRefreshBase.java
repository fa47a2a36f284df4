/*
 * Stacks a status TextView above a scrolling view that the subclass builds, and turns vertical
 * drags at that view's start or end into refreshes. onInterceptTouchEvent claims a drag once it
 * passes the touch slop at an edge. onTouchEvent then updates the header and, on a far enough
 * release, calls refresh, which marks the view busy and calls the listener. Touches pass through
 * until onRefreshComplete clears that state.
 */
package com.zalrador.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrador.R;

/**
 * A header line above a scrolling view: pulling down at its top or up at its end and letting go
 * refreshes, that is calls the listener and shows "正在刷新..." until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		BOTH, DISABLED
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView header;
	private final T refreshableView;
	private final int touchSlop;
	private Mode mode = Mode.BOTH;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private float downY;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise. */
	private int pull;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The slop sets the header's vertical padding and is also the distance a drag must pass
		// before it counts as a pull.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, touchSlop, 0, touchSlop);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context);
		// Height 0 with weight 1 lets the refreshable view fill whatever space the header leaves.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isAtStart();

	protected abstract boolean isAtEnd();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	/** Shows the refreshing line; refreshes from the top unless a refresh is already running. */
	public void setRefreshing() {
		if (!refreshing) {
			refresh(1);
		}
	}

	public void onRefreshComplete(boolean b) {
		refreshing = false;
		pull = 0;
		header.setVisibility(GONE);
	}

	private void refresh(int direction) {
		refreshing = true;
		header.setText(R.string.pull_refreshing);
		header.setVisibility(VISIBLE);
		if (listener != null) {
			if (direction > 0) {
				listener.onPullDownToRefresh(this);
			} else {
				listener.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled or busy, the parent takes no touches, so the child scrolls normally.
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pull = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - downY;
			if (dy > touchSlop && isAtStart()) {
				pull = 1;
			} else if (dy < -touchSlop && isAtEnd()) {
				pull = -1;
			}
		}
		// Once pull is set, the parent takes the rest of the gesture from the child. It stays set
		// for later moves of the same drag, even if the drag turns back.
		return pull != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pull == 0 || refreshing) {
			return false;
		}
		// A pull counts as far once it has moved more than three header line heights from the down
		// point, e.g. more than 120 pixels with 40-pixel lines.
		boolean far = Math.abs(ev.getY() - downY) > header.getLineHeight() * 3;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			header.setText(far ? R.string.pull_release : pull > 0 ? R.string.pull_down : R.string.pull_up);
			header.setVisibility(VISIBLE);
			return true;
		case MotionEvent.ACTION_UP:
			if (far) {
				refresh(pull);
			} else {
				// A short release drops the pull without refreshing and hides the header again.
				onRefreshComplete(false);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete(false);
			return true;
		default:
			return true;
		}
	}
}
