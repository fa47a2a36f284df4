package com.zalrador.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The sign-in code box: a plain EditText. */
public class MyEditText extends EditText {

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
