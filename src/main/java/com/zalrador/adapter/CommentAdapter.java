/*
 * Binds a list of comments to rows that show the author name, a role label, the avatar and the
 * comment text, with a reply prefix when the comment answers someone. Rows reuse their child views
 * through a ViewHolder stored in the view tag. Tapping an avatar opens that author's detail screen
 * unless the author's id equals the current user name.
 */
package com.zalrador.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.bean.Comment;
import com.zalrador.config.CommKey;
import com.zalrador.utils.StringUtil;
import com.dravetec.ydbg.activity.FriendsDetailActivity;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Comment> items = new ArrayList<Comment>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Keeps the caller's list, loader and options by reference; the list may be null, which
	 * getCount reports as zero rows.
	 */
	public CommentAdapter(Context ctx, ArrayList<Comment> items,ImageLoader imageLoader, DisplayImageOptions options) {
		this.mContext = ctx;
		this.items = items;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * Only swaps the reference; callers need to call notifyDataSetChanged for the list to redraw.
	 */
	public void setItems(ArrayList<Comment> items) {
		this.items = items;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and cached in the tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_comment_list, null);

			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_commitem = (TextView) convertView.findViewById(R.id.tv_commitem);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_commlist_content = (TextView) convertView.findViewById(R.id.tv_commlist_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Comment itemEntity = items.get(position);

		holder.tv_commitem.setText(itemEntity.getName());
		holder.tv_type.setText(StringUtil.getMyrole(itemEntity.getMyrole()));
		formatComment(itemEntity,holder.tv_commlist_content);
		imageLoader.displayImage(itemEntity.getFace_url(), holder.iv_avatar, options);

		// A new listener is set on each bind so that a recycled row opens the comment it now
		// shows, not the one it first held.
		holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyApplication.getInstance().getUserName().equals(itemEntity.getUserid())) {

					Intent intent = new Intent(mContext,
							FriendsDetailActivity.class);
					intent.putExtra(CommKey.key_userid,
							itemEntity.getUserid());
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**格式化评论*/
	private void formatComment(Comment comment,TextView tv){
		String content = comment.getContent();
		String replyText = comment.getReply_name();
		String  reply_userid=comment.getReply_userid();
		// The reply label comes from reply_name when it is non-blank, otherwise from reply_userid
		// unless that is 0. reply_userid is read only when reply_name is blank, and must then be
		// non-null.
		if(!StringUtil.isBlank(replyText)||!reply_userid.equals("0")){
			if (StringUtil.isBlank(replyText)) {
				// Long ids are cut to their last six characters: 1234567890 gives 567890 and the
				// text 回复567890:content.
				if(reply_userid.length()>6){
					replyText = reply_userid.substring(reply_userid.length()-6,reply_userid.length());
				}else {
					replyText=reply_userid;
				}
				
			} else {
				replyText=comment.getReply_name();
			}
		}
		if (StringUtil.isBlank(replyText)) {
			tv.setText(content);
		} else {
			String str = "回复" + replyText + ":" + content;
			tv.setText(str);
			// Replaces the plain text set just above with the result of formatCommentColor for the
			// same string and reply label.
			tv.setText(StringUtil.formatCommentColor(mContext, str, replyText,tv));
		}
	}

	class ViewHolder {
		private ImageView iv_avatar;
		private TextView tv_commitem;
		private TextView tv_type;
		private TextView tv_commlist_content;
	}
}
