package org.pack.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravetec.bean.PhoneBookInfo;

import java.util.ArrayList;
import java.util.List;

/** The bar of picked people under the phone book: one name each; tapping a name takes the person out. */
public class ShowPhoneSelectBottom extends LinearLayout {
	private final ArrayList<PhoneBookInfo> listPersonData = new ArrayList<PhoneBookInfo>();
	private OnPhoneBottomClickListener listener;

	public interface OnPhoneBottomClickListener {
		void onClickBottomItem(PhoneBookInfo info);
	}

	public ShowPhoneSelectBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnConfBottomClickListener(OnPhoneBottomClickListener l) {
		listener = l;
	}

	/** Adds the person unless they are there already. */
	public void addData(final PhoneBookInfo info) {
		if (indexOf(info) >= 0) {
			return;
		}
		listPersonData.add(info);
		TextView item = new TextView(getContext());
		item.setText(info.getUsername());
		item.setPadding(16, 8, 16, 8);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeData(info);
				if (listener != null) {
					listener.onClickBottomItem(info);
				}
			}
		});
		addView(item);
	}

	/** Takes the person (by user id) out of the bar. */
	public void removeData(PhoneBookInfo info) {
		int i = indexOf(info);
		if (i >= 0) {
			listPersonData.remove(i);
			removeViewAt(i);
		}
	}

	public List<PhoneBookInfo> getListPersonData() {
		return listPersonData;
	}

	private int indexOf(PhoneBookInfo info) {
		for (int i = 0; i < listPersonData.size(); i++) {
			if (listPersonData.get(i).getUserid().equals(info.getUserid())) {
				return i;
			}
		}
		return -1;
	}
}
