/*
 * Fills a sectioned contact list in which each row shows the user's header letter, name, phone
 * number, an avatar looked up in the local phone book database and one action button whose state
 * depends on the user. The header is shown only on the first row of its group, and the
 * SectionIndexer methods derive the sections from the distinct headers in list order. Users with
 * equal headers therefore have to be adjacent; otherwise a header would be drawn on several rows
 * but count as one section.
 */
package com.zalrador.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.db.SQLiteManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.activity.friends.AddFriendActivity;
import com.zalrador.message.domain.User;
import com.zalrador.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts under their letters. A registered contact can be added as a friend (已添加 once
 * they are one), an unregistered one invited by SMS.
 */
public class AddContactAdapter extends BaseAdapter implements SectionIndexer {
	private final Context context;
	private final int rowLayout;
	private final List<User> users;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions options;

	public AddContactAdapter(Context context, int rowLayout, List<User> users, ImageLoader imageLoader,
			DisplayImageOptions options) {
		this.context = context;
		this.rowLayout = rowLayout;
		this.users = users;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public User getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so every field below is set again for each position.
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(rowLayout, parent, false);
		final User user = getItem(position);
		TextView header = (TextView) row.findViewById(R.id.header);
		header.setText(user.getHeader());
		// The header shows only where it changes from the row before: with headers A, A, B it
		// shows on rows 0 and 2.
		boolean first = position == 0 || !user.getHeader().equals(getItem(position - 1).getHeader());
		header.setVisibility(first ? View.VISIBLE : View.GONE);
		((TextView) row.findViewById(R.id.name)).setText(user.getUsername());
		((TextView) row.findViewById(R.id.tel)).setText(user.getTel());
		// Only registered users (non-blank userid) are looked up; unregistered users and users
		// with no phone book entry pass a null URL to the image loader.
		PhoneBookInfo info = StringUtil.isBlank(user.getUserid()) ? null
				: SQLiteManager.getInstance().getPhoneBookInfoByID(user.getUserid());
		imageLoader.displayImage(info == null ? null : info.getFaceurl(), (ImageView) row.findViewById(R.id.avatar), options);

		// Visibility, enabled state and background are reset on every bind, because a recycled row
		// may have been hidden or grayed out for another user.
		Button indicator = (Button) row.findViewById(R.id.indicator);
		indicator.setVisibility(View.VISIBLE);
		indicator.setEnabled(true);
		indicator.setBackgroundResource(R.drawable.btn_login_normal);
		// Four cases in order: a blank userid means the contact is not registered, so the button
		// invites by SMS; the current user's own id hides the button; an id already in the contact
		// map is shown disabled; any other id opens AddFriendActivity with that userid.
		if (StringUtil.isBlank(user.getUserid())) {
			indicator.setText(R.string.fr_invite);
			indicator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + user.getTel()));
					sms.putExtra("sms_body", context.getString(R.string.fr_invite_sms));
					context.startActivity(sms);
				}
			});
		} else if (user.getUserid().equals(MyApplication.getInstance().getUserName())) {
			indicator.setVisibility(View.GONE);
		} else if (MyApplication.getInstance().getContactList().containsKey(user.getUserid())) {
			indicator.setText(R.string.fr_added);
			indicator.setEnabled(false);
			indicator.setBackgroundResource(R.drawable.btn_code_gray);
		} else {
			indicator.setText(R.string.fr_add);
			indicator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context, AddFriendActivity.class).putExtra("userid", user.getUserid()));
				}
			});
		}
		return row;
	}

	/**
	 * Distinct headers in first-seen order, rebuilt on every call, so each section lookup scans
	 * the whole list.
	 */
	private List<String> headers() {
		List<String> out = new ArrayList<String>();
		for (User user : users) {
			if (!out.contains(user.getHeader())) {
				out.add(user.getHeader());
			}
		}
		return out;
	}

	@Override
	public Object[] getSections() {
		return headers().toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		List<String> headers = headers();
		// A section outside the header list falls back to position 0.
		if (section < 0 || section >= headers.size()) {
			return 0;
		}
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).getHeader().equals(headers.get(section))) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The header comes from the list itself, so indexOf finds it; the max with 0 only guards
		// against -1.
		return Math.max(0, headers().indexOf(getItem(position).getHeader()));
	}
}
