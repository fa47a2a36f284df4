package com.zalrador.message.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrador.R;

/**
 * A message in a dialog-style screen: extra "msg" is the text, "cancel" adds a cancel button,
 * "titleIsCancel" hides the title. OK returns RESULT_OK, cancel and back RESULT_CANCELED.
 */
public class AlertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("msg"));
		if (getIntent().getBooleanExtra("cancel", false)) {
			findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
		}
		if (getIntent().getBooleanExtra("titleIsCancel", false)) {
			findViewById(R.id.alert_title).setVisibility(View.GONE);
		}
	}

	public void ok(View view) {
		setResult(RESULT_OK);
		finish();
	}

	public void cancel(View view) {
		finish();
	}
}
