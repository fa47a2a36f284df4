/*
 * Binds the picker's person list and its letter index. The constructor and every refresh run the
 * overridden notifyDataSetChanged, which walks listData through letterOf to rebuild sections and
 * sectionStarts, so any change to listData must be followed by that call. Check marks are read
 * from checkedUserids, the list shared with the activity. A tap updates that list and the bottom
 * bar, and updateItemCheck undoes a tick when the bar drops a person.
 */
package com.dravetec.activity.addr;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalrador.R;
import com.dravetec.bean.PhoneBookInfo;

import org.pack.utils.PinYinManager;

import java.util.ArrayList;
import java.util.List;

/*
 * 右列表显示人员: a letter row above the first person of each letter, and a check box (picking modes) that puts
 * the person into the activity's bottom bar or takes them out. Its sections are the letters, for the Sidebar.
 */
class PhoneBookAdapterRight extends BaseAdapter implements SectionIndexer {
	private final SelectPhoneBookActivity activity;
	private final int rowLayout;
	private final List<PhoneBookInfo> listData;
	private final int mode;
	/** The user ids in the bottom bar, shared with the activity. */
	private final List<String> checkedUserids;
	/**
	 * Letters in first-seen order; sectionStarts holds, at the same index, the first row position
	 * with that letter.
	 */
	private final List<String> sections = new ArrayList<String>();
	private final List<Integer> sectionStarts = new ArrayList<Integer>();

	public PhoneBookAdapterRight(SelectPhoneBookActivity activity, int rowLayout, List<PhoneBookInfo> list, int mode,
			List<String> checkedUserids) {
		this.activity = activity;
		this.rowLayout = rowLayout;
		this.listData = list;
		this.mode = mode;
		this.checkedUserids = checkedUserids;
		notifyDataSetChanged();
	}

	/** The person was taken out of the bottom bar. */
	public void updateItemCheck(PhoneBookInfo info) {
		// Removes one copy of the id from the shared list, then clears bCheck on every row with
		// that id so the redraw shows it unticked.
		checkedUserids.remove(info.getUserid());
		for (PhoneBookInfo p : listData) {
			if (p.getUserid().equals(info.getUserid())) {
				p.setbCheck(false);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(rowLayout, parent, false);
		}
		final PhoneBookInfo info = listData.get(position);
		TextView tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
		String letter = letterOf(info);
		tv_letter.setText(letter);
		// The letter row shows only where the letter changes: for rows with letters L, L, M, row 1
		// hides it and row 2 shows M.
		tv_letter.setVisibility(position == 0 || !letter.equals(letterOf(listData.get(position - 1))) ? View.VISIBLE
				: View.GONE);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getUsername());
		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_right);
		boolean picking = mode == SelectPhoneBookActivity.MODE_MULTI_SELECT
				|| mode == SelectPhoneBookActivity.MODE_SINGLE_SELECT || mode == SelectPhoneBookActivity.MODE_SINGLE_PHONEBOOK;
		checkBox.setVisibility(picking ? View.VISIBLE : View.GONE);
		// The tick comes from the shared ids, not from bCheck. The listener below is set again on
		// each bind because a recycled row still carries its previous person.
		checkBox.setChecked(checkedUserids.contains(info.getUserid()));
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				info.setbCheck(checkBox.isChecked());
				// The click has already toggled the box, so isChecked is the new state.
				if (checkBox.isChecked()) {
					checkedUserids.add(info.getUserid());
					activity.addBottomData(info);
				} else {
					checkedUserids.remove(info.getUserid());
					activity.getBottomView().removeData(info);
				}
			}
		});
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		sections.clear();
		sectionStarts.clear();
		for (int i = 0; i < listData.size(); i++) {
			String letter = letterOf(listData.get(i));
			// contains keeps only the first start of each letter, so a letter that turns up again
			// further down adds no second section.
			if (!sections.contains(letter)) {
				sections.add(letter);
				sectionStarts.add(i);
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// The section is clamped into range: with starts [0, 3, 7], section 5 gives 7 and -1 gives
		// 0; with no sections the answer is 0.
		return sectionStarts.isEmpty() ? 0 : sectionStarts.get(Math.max(0, Math.min(section, sectionStarts.size() - 1)));
	}

	@Override
	public int getSectionForPosition(int position) {
		return Math.max(0, sections.indexOf(letterOf(listData.get(position))));
	}

	/** "A".."Z" from the pinyin of the sort key, else "#". */
	private static String letterOf(PhoneBookInfo info) {
		String py = PinYinManager.getInstance().getFirstPinYin(info.getHeader()).trim().toUpperCase();
		// Only the first character counts: a pinyin result starting with w gives W, while an empty
		// result or one starting with a digit gives #.
		return py.length() > 0 && py.charAt(0) >= 'A' && py.charAt(0) <= 'Z' ? py.substring(0, 1) : "#";
	}
}
