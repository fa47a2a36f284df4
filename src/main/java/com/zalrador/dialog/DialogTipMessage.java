/*
 * A single-button form of the message dialog, always using the tip_dialog theme. setMessageText
 * fills the button label, the message and an optional title. Tapping the submit button calls
 * onDialogClickOK. The listener must be set before that tap, since onClick calls it without a null
 * check, and the dialog does not close itself.
 */
package com.zalrador.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalrador.R;

public class DialogTipMessage extends Dialog implements
		android.view.View.OnClickListener {
	/**
	 * Tag key for the button label; it is a resource id, as View.setTag(int, Object) requires.
	 */
	public static int				LEFT_STATIC	= R.string.tag_noticemessage_leftstr;
	private View					contentView;
	private TextView				tv_message;
	private TextView				tv_title;
	private Context				context;
	private OnDialogClickListener	listener;

	private Button				submitImg;

	public DialogTipMessage(Context context) {
		// 构造函数 ，建立Dialog , 获取Dialog样式
		super(context, R.style.tip_dialog);

		contentView = LayoutInflater.from(context).inflate(
				R.layout.dlg_tip_message, null);
		tv_message = (TextView) contentView.findViewById(R.id.tv_message);
		tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		submitImg = (Button) contentView.findViewById(R.id.img_submit);
		submitImg.setOnClickListener(this);
		this.context = context;
		setContentView(contentView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setMessageText(String leftString,
			String message) {
		if (leftString != null) {
			submitImg.setText(leftString);
			submitImg.setTag(LEFT_STATIC, leftString);
		}
		// Only this overload and the int overload add the R.string.space prefix; the
		// three-argument one shows the message as given.
		tv_message.setText(context.getString(R.string.space) + message);
	}
	
	public void setMessageText(String leftString, String message, String title) {
		if (leftString != null) {
			submitImg.setText(leftString);
			submitImg.setTag(LEFT_STATIC, leftString);
		}

		// A null or empty title hides the title view.
		if (title != null && !"".equals(title)) {
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);
		} else {
			tv_title.setVisibility(View.GONE);
		}
		tv_message.setText(message);
	}

	public void setMessageText(int leftId, int messageId) {
		submitImg.setText(leftId);
		submitImg.setTag(LEFT_STATIC, leftId);
		tv_message.setText(messageId);
		// Replaces the text set on the line above, so only the prefixed string is shown.
		tv_message.setText(context.getString(R.string.space)
				+ context.getString(messageId));
	}
	
	public String getTextMessage(){
		// Trims whitespace, so a whitespace prefix added by the setters is not returned.
		return tv_message.getText().toString().trim();
	}

	public interface OnDialogClickListener {
		public void onDialogClickOK(View submitImg);
	}
	
	public void setOnDialogClickListener(OnDialogClickListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_submit:
			listener.onDialogClickOK(v);
			break;
		default:
			break;
		}
	}
}
