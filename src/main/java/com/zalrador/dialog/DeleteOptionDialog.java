/*
 * Shows a fixed delete confirmation with OK and cancel buttons that a touch outside the dialog
 * cannot close. The caller gives one click listener for both buttons, calls show, and later calls
 * dismiss, since neither button closes the dialog by itself.
 */
package com.zalrador.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrador.R;

public class DeleteOptionDialog {
	
	private Context context;
	private Dialog dialog;
	private Button btn_cancel, btn_ok;

	public DeleteOptionDialog(Context context) {
		this.context = context;
		// 内容布局
		dialog = new Dialog(this.context, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		tv_title.setText("确定删除？");
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
	}
	
	
	/**
	 * The listener tells the two buttons apart by their view ids.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		btn_ok.setOnClickListener(listener);
		btn_cancel.setOnClickListener(listener);
	}
	
	public void show() {
		dialog.show();
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
}
