/*
 * Builds two text views in code: the text, and under it a clickable option line that stays hidden
 * until needed. setDesc first shows the text with no line limit and hides the option. After
 * layout, it folds the text to MAX_LINES if it runs longer. Clicks on the option then toggle
 * between folded and whole.
 */
package com.zalrador.activity.workteam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrador.R;

/**
 * A text shown whole up to MAX_LINES lines; a longer one is folded to MAX_LINES with "显示更多", which
 * unfolds it ("收起" folds it again).
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
	private static final int MAX_LINES = 8;
	private final TextView desc;
	private final TextView option;
	private boolean spread;

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		desc = new TextView(context);
		desc.setTextColor(context.getResources().getColor(R.color.text_dark));
		addView(desc, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		option = new TextView(context);
		option.setTextColor(context.getResources().getColor(R.color.comment_text));
		option.setVisibility(GONE);
		option.setOnClickListener(this);
		addView(option, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setDesc(CharSequence text, TextView.BufferType type) {
		desc.setText(text, type);
		spread = false;
		// Lifting the limit first lets the posted line count measure the whole new text, not a
		// fold left from the previous text.
		desc.setMaxLines(Integer.MAX_VALUE);
		option.setVisibility(GONE);
		// the lines are known once laid out
		desc.post(new Runnable() {
			@Override
			public void run() {
				// Exactly MAX_LINES lines or fewer leaves the option hidden and the text whole.
				if (desc.getLineCount() > MAX_LINES) {
					show(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The option is visible only after show has run, so spread holds the current state when
		// this is clicked.
		show(!spread);
	}

	private void show(boolean whole) {
		spread = whole;
		desc.setMaxLines(whole ? Integer.MAX_VALUE : MAX_LINES);
		option.setText(whole ? "收起" : "显示更多");
		option.setVisibility(VISIBLE);
	}
}
