package org.pack.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravetec.bean.PhoneBookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of people, one name each. Once a listener is set it ends in an add cell, which asks the
 * listener to pick more, and tapping a name takes the person out and tells the listener.
 */
public class ShowPhoneSelB_add_PhoneBook extends LinearLayout {
	private final ArrayList<PhoneBookInfo> listData = new ArrayList<PhoneBookInfo>();
	private final TextView addItem;
	private OnPhoneBottomClickListener listener;

	public interface OnPhoneBottomClickListener {
		void onClickBottomAdd(ShowPhoneSelB_add_PhoneBook view);

		void onClickBottomItem(PhoneBookInfo info);
	}

	public ShowPhoneSelB_add_PhoneBook(Context context, AttributeSet attrs) {
		super(context, attrs);
		addItem = item("添加");
		addItem.setVisibility(GONE);
		addItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickBottomAdd(ShowPhoneSelB_add_PhoneBook.this);
			}
		});
		addView(addItem);
	}

	public void setOnConfBottomClickListener(OnPhoneBottomClickListener l) {
		listener = l;
		addItem.setVisibility(l == null ? GONE : VISIBLE);
	}

	/** Adds the people not there yet (by user id); nulls are skipped. */
	public void addListData(List<PhoneBookInfo> list) {
		if (list == null) {
			return;
		}
		for (final PhoneBookInfo info : list) {
			if (info == null || indexOf(info) >= 0) {
				continue;
			}
			listData.add(info);
			TextView name = item(info.getUsername());
			name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						removeViewAt(indexOf(info));
						listData.remove(indexOf(info));
						listener.onClickBottomItem(info);
					}
				}
			});
			addView(name, listData.size() - 1);
		}
	}

	public List<PhoneBookInfo> getListData() {
		return listData;
	}

	private TextView item(String text) {
		TextView item = new TextView(getContext());
		item.setText(text);
		item.setPadding(16, 8, 16, 8);
		return item;
	}

	private int indexOf(PhoneBookInfo info) {
		for (int i = 0; i < listData.size(); i++) {
			if (listData.get(i).getUserid().equals(info.getUserid())) {
				return i;
			}
		}
		return -1;
	}
}
