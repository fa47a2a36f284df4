/*
 * Builds a list dialog that remembers the row the user taps, with that row's text and an id chosen
 * by mode. It also exposes its OK and cancel buttons so the caller can read the choice. Touches
 * outside the dialog do not close it. The caller registers one click listener and calls show. On
 * OK it reads getEndId or getEndString, and it must call dismiss itself, because neither button
 * closes the dialog here.
 */
package com.zalrador.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalrador.MyApplication;
import com.zalrador.R;
import com.dravetec.adapter.ChooseOptionAdapter;

import java.util.List;

public class ChooseOptionDialog {
	private Context context;
	private Dialog dialog;
	private Button btn_cancel, btn_ok;
	
	private ListView listview;
	private ChooseOptionAdapter adapter;
	
	/**
	 * Stays -1 until a row is tapped, and endString and endId stay null until then.
	 */
	private int position = -1;
	
	private String endString;
	private String endId;
	
	private int flag = 0;
	
	/**
	 * 
	 * @param context
	 * @param flag 0：选项 1：角色
	 * @param list 传递过来的list
	 * @param listId 传递过来的id（flag=0）
	 */
	public ChooseOptionDialog(Context context, final int flag, final List<String> list, final List<String> listId) {
		this.context = context;
		this.flag = flag;
		// 内容布局
		dialog = new Dialog(this.context, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.choose_option_dialog);
		
		listview = (ListView) dialog.findViewById(R.id.listView);
		btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
		
		adapter = new ChooseOptionAdapter(context, list);
		
		// flag picks where the id comes from. With 0 it takes the same index of listId, so listId
		// must be at least as long as list. With 1 it looks the id up by the row's text. Any other
		// value uses the index itself, so tapping the third row gives "2".
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				position = postion;
				adapter.index = position;
				adapter.notifyDataSetChanged();
				
				endString = list.get(postion);
				if (flag == 0) {
					endId = listId.get(postion);
				} else if (flag == 1) {
					endId = MyApplication.getInstance().getRoleId(endString);
				} else {
					endId = postion + "";
				}
			}
		});
		listview.setAdapter(adapter);
		
	}
	
	public String getEndId() {
		return endId;
	}
	
	public String getEndString() {
		return endString;
	}
	
	public Button getBtn_ok() {
		return btn_ok;
	}
	
	public Button getBtn_cancel() {
		return btn_cancel;
	}
	
	public int getPosition() {
		return position;
	}
	
	public int getFlag() {
		return flag;
	}
	
	/**
	 * One listener serves both buttons, so compare the clicked view with getBtn_ok or
	 * getBtn_cancel to tell them apart.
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
