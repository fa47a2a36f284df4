package com.zalrador.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The letter bar beside a list: touching a letter scrolls the list to its first row of that letter. The list's
 * adapter gives the rows as a SectionIndexer whose sections are the letters ("A".."Z", "#").
 */
public class Sidebar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView listView;

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** The list it scrolls; the second argument (the caller's list kind) changes nothing here. */
	public void setListView(ListView listView, int type) {
		this.listView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float h = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * i + h * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			int i = (int) (event.getY() / getHeight() * LETTERS.length);
			scrollTo(LETTERS[Math.max(0, Math.min(LETTERS.length - 1, i))]);
		}
		return true;
	}

	/** Scrolls the list to the first row of the letter, if it has one. */
	public void scrollTo(String letter) {
		ListAdapter adapter = listView == null ? null : listView.getAdapter();
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		for (int i = 0; i < sections.length; i++) {
			if (letter.equals(String.valueOf(sections[i]))) {
				listView.setSelection(indexer.getPositionForSection(i));
				return;
			}
		}
	}
}
