package org.pack.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravetec.bean.DepartMentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of the departments chosen, one name each, ending in an add cell that asks the listener to
 * pick them; tapping a name tells the listener.
 */
public class ShowPhoneSelB_add_DepartMent extends LinearLayout {
	private final ArrayList<DepartMentInfo> listData = new ArrayList<DepartMentInfo>();
	private final TextView addItem;
	private OnPhoneBottomClickListener listener;

	public interface OnPhoneBottomClickListener {
		void onClickBottomItem(DepartMentInfo info);

		void onClickBottomAdd();
	}

	public ShowPhoneSelB_add_DepartMent(Context context, AttributeSet attrs) {
		super(context, attrs);
		addItem = item("添加");
		addItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickBottomAdd();
				}
			}
		});
		addView(addItem);
	}

	public void setOnConfBottomClickListener(OnPhoneBottomClickListener l) {
		listener = l;
	}

	/** Shows the departments the picker gives back (its whole choice, in place of the earlier one); null changes nothing. */
	public void addListData(List<DepartMentInfo> list) {
		if (list == null) {
			return;
		}
		removeViews(0, listData.size());
		listData.clear();
		for (final DepartMentInfo info : list) {
			if (info == null) {
				continue;
			}
			listData.add(info);
			TextView name = item(info.getDepartmentname());
			name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClickBottomItem(info);
					}
				}
			});
			addView(name, listData.size() - 1);
		}
	}

	public List<DepartMentInfo> getListData() {
		return listData;
	}

	private TextView item(String text) {
		TextView item = new TextView(getContext());
		item.setText(text);
		item.setPadding(16, 8, 16, 8);
		return item;
	}
}
