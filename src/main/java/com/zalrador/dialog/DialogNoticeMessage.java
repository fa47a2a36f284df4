/*
 * A two-button message dialog that builds its own layout and fills the buttons, message and
 * optional title through the setMessageText overloads. It passes taps to an OnDialogClickListener:
 * the submit button calls the left callback and the cancel button the right one. A listener must
 * be set before either button is tapped, since onClick calls it without a null check.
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

public class DialogNoticeMessage extends Dialog implements android.view.View.OnClickListener {
	/**
	 * Keys for View.setTag(int, Object), which needs an application resource id, so string
	 * resource ids are used. Each tag holds the button's text, or its resource id in the int
	 * overload.
	 */
	public static int LEFT_STATIC  = R.string.tag_noticemessage_leftstr;
	public static int RIGHT_STATIC = R.string.tag_noticemessage_rightstr;
	private View contentView;
	private TextView tv_message;
	private TextView tv_title;
	private Button submitImg;
	private Button cancelImg;
	private Context context;
	private OnDialogClickListener listener;
	public DialogNoticeMessage(Context context, int theme) {
		super(context, theme);
		contentView = LayoutInflater.from(context).inflate(R.layout.dlg_notice_message, null);
		tv_message = (TextView) contentView.findViewById(R.id.tv_message);
		tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		submitImg = (Button) contentView.findViewById(R.id.img_submit);
		cancelImg = (Button) contentView.findViewById(R.id.img_cancel);
		submitImg.setOnClickListener(this);
		cancelImg.setOnClickListener(this);
		this.context = context;
		setContentView(contentView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setMessageText(String leftString, String rightString,
			String message) {
		if (leftString != null) {
			submitImg.setText(leftString);
			submitImg.setTag(LEFT_STATIC, leftString);
		}
		// A null or empty right label hides the cancel button and leaves a single-button dialog.
		// Only the four-argument overload sets it visible again.
		if (rightString != null && !"".equals(rightString)) {
			cancelImg.setText(rightString);
			cancelImg.setTag(RIGHT_STATIC, rightString);
		} else {
			cancelImg.setVisibility(View.GONE);
		}
		// Puts the R.string.space text in front of the message, while the four-argument overload
		// shows the message without it.
		tv_message.setText(context.getString(R.string.space) + message);
	}
	
	public void setMessageText(String leftString, String rightString,
			String message, String title) {
		if (leftString != null) {
			submitImg.setText(leftString);
			submitImg.setTag(LEFT_STATIC, leftString);
		}
		if (rightString != null && !"".equals(rightString)) {
			cancelImg.setText(rightString);
			cancelImg.setTag(RIGHT_STATIC, rightString);
			cancelImg.setVisibility(View.VISIBLE);
		} else {
			cancelImg.setVisibility(View.GONE);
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

	public void setMessageText(int leftId, int rightId, int messageId) {
		submitImg.setText(leftId);
		submitImg.setTag(LEFT_STATIC, leftId);
		cancelImg.setText(rightId);
		cancelImg.setTag(RIGHT_STATIC, rightId);
		tv_message.setText(messageId);
		// Replaces the text set just above, so the view shows the space string followed by the
		// message.
		tv_message.setText(context.getString(R.string.space)
				+ context.getString(messageId));
	}
	
	public String getTextMessage(){
		// trim drops leading and trailing whitespace, so a whitespace prefix added by the setters
		// is not part of the result.
		return tv_message.getText().toString().trim();
	}

	public interface OnDialogClickListener {
		public void onDialogClickLeftButton(View submitImg);
		public void onDialogClickRightButton(View cancelImg);
	}
	
	public void setOnDialogClickListener(OnDialogClickListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_submit:
			listener.onDialogClickLeftButton(v);
			break;
		case R.id.img_cancel:
			listener.onDialogClickRightButton(v);
			break;
		default:
			break;
		}
	}
}
