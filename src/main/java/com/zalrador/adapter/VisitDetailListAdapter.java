/*
 * Draws each visit of the list as one row: avatar, name, time, reason, optional content, address,
 * a grid of thumbnails, praise and comment counters, the praisers' names joined by commas and one
 * line per comment. Thumbnails open an image pager on the big URLs, the comment counter and each
 * comment line open the comment screen, and the praise counter posts to the server. The praise
 * reply comes back over the EventBus under the request path as its tag. The adapter is subscribed
 * only for that round trip, copies the returned praise list into the visit and redraws.
 */
package com.zalrador.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrador.R;
import com.zalrador.activity.workteam.NoScrollGridAdapter;
import com.zalrador.activity.workteam.NoScrollGridView;
import com.zalrador.bean.Comment;
import com.zalrador.bean.Praise;
import com.zalrador.bean.Visit;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.message.activity.ImagePager;
import com.zalrador.utils.StringUtil;
import com.dravetec.ydbg.activity.daily.SendDailyCommentActivity;
import com.dravetec.ydbg.dealer.activity.VisitDetailListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The visits of one customer: who, when, why and where, the pictures (full size in ImagePager), the
 * praise names and the comments. 赞 praises or takes the praise back, 评论 comments, a comment's line
 * answers its writer (SendDailyCommentActivity, type 1).
 */
public class VisitDetailListAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<Visit> list;
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The avatar options fall back to the default avatar while loading, on failure and for an
	 * empty URI; the image options below have no empty-URI fallback.
	 */
	private final DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar).cacheInMemory(true).cacheOnDisk(true).build();
	private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_image).showImageOnFail(R.drawable.default_image)
			.cacheInMemory(true).cacheOnDisk(true).build();
	/** The visit whose praise is on its way; one at a time. */
	private Visit praising;

	/** The rows are the screen's own list; context is the screen too. */
	public VisitDetailListAdapter(Context context, ArrayList<Visit> list, VisitDetailListActivity activity) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder keeps the row's child views from the first inflation, so recycled rows skip
		// the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_visit_detail, null);
			holder = new ViewHolder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_reason = (TextView) convertView.findViewById(R.id.tv_reason);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.gv_pics = (NoScrollGridView) convertView.findViewById(R.id.gv_pics);
			holder.tv_praise = (TextView) convertView.findViewById(R.id.tv_praise);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.tv_praise_names = (TextView) convertView.findViewById(R.id.tv_praise_names);
			holder.ll_comments = (LinearLayout) convertView.findViewById(R.id.ll_comments);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Visit visit = list.get(position);
		imageLoader.displayImage(visit.getFaceurl(), holder.iv_avatar, avatarOptions);
		holder.tv_name.setText(visit.getName());
		holder.tv_time.setText(visit.getCreatetime());
		holder.tv_reason.setText("事由：" + visit.getReason());
		holder.tv_content.setText(visit.getContent());
		// The content line collapses when blank, so visits without text leave no gap.
		holder.tv_content.setVisibility(StringUtil.isBlank(visit.getContent()) ? View.GONE : View.VISIBLE);
		holder.tv_address.setText("地址：" + visit.getAddress());

		// The grid gets a new adapter on every bind because the row may have been recycled from
		// another visit; the grid is hidden when there are no thumbnails.
		holder.gv_pics.setVisibility(visit.getImageUrls().isEmpty() ? View.GONE : View.VISIBLE);
		holder.gv_pics.setAdapter(new NoScrollGridAdapter(mContext, visit.getImageUrls(), imageLoader, imageOptions));
		holder.gv_pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The tapped thumbnail's index is used as the start index into the big URLs, so
				// both lists have to be in the same order.
				showPictures(visit.getBigUrls(), pos);
			}
		});

		holder.tv_praise.setText("赞 " + visit.getPraise_times());
		holder.tv_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				praise(visit);
			}
		});
		holder.tv_comment.setText("评论 " + visit.getComment_times());
		holder.tv_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comment(visit, null);
			}
		});

		StringBuilder names = new StringBuilder();
		for (Praise praise : visit.getPraiseList()) {
			// Names are joined with a full-width comma and none before the first: A, B, C gives
			// A，B，C.
			names.append(names.length() == 0 ? "" : "，").append(praise.getName());
		}
		holder.tv_praise_names.setText(names);
		holder.tv_praise_names.setVisibility(names.length() == 0 ? View.GONE : View.VISIBLE);

		// Comment lines are rebuilt from scratch, because a recycled row would otherwise keep the
		// previous visit's comments.
		holder.ll_comments.removeAllViews();
		for (final Comment c : visit.getCommentList()) {
			TextView line = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_visit_comment,
					holder.ll_comments, false);
			// A comment that answers nobody has reply id "0".
			String who = "0".equals(c.getReply_userid()) ? c.getName() : c.getName() + " 回复 " + c.getReply_name();
			line.setText(who + "：" + c.getContent());
			line.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on a comment replies to its writer's userid, while the counter passes
					// null for a plain comment.
					comment(visit, c.getUserid());
				}
			});
			holder.ll_comments.addView(line);
		}
		return convertView;
	}

	private void showPictures(List<String> bigUrls, int position) {
		// Each URL is wrapped in a map under "filePath" and sent as the serializable "piclist"
		// together with the start "position".
		ArrayList<HashMap<String, Object>> pics = new ArrayList<HashMap<String, Object>>();
		for (String url : bigUrls) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("filePath", url);
			pics.add(map);
		}
		Intent intent = new Intent(mContext, ImagePager.class);
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putSerializable("piclist", pics);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/** Comments on the visit, or answers replyUserid; the list reloads when the user comes back. */
	private void comment(Visit visit, String replyUserid) {
		Intent intent = new Intent(mContext, SendDailyCommentActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("dynamic_id", visit.getId());
		intent.putExtra("reply_userid", replyUserid);
		mContext.startActivity(intent);
	}

	private void praise(Visit visit) {
		// A second tap while a praise is pending is dropped, so there is at most one request and
		// one bus registration at a time.
		if (praising != null) {
			return;
		}
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("visitid", visit.getId());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Set before the request so that onPraise knows which visit the reply belongs to.
		praising = visit;
		DialogLoading.getInstance().showLoading(mContext);
		// On the bus only while the praise is on its way.
		EventBus.getDefault().register(this);
		// The tag in the last argument must match the @Subscriber tag on onPraise, or the reply
		// never reaches it.
		HttpUtilQdbEx.getInstance().newPostHttpReq(mContext, "/customer/visit/praise/", jObj, "/customer/visit/praise/");
	}

	/** The reply's praise list replaces the visit's. */
	@SuppressWarnings("unchecked")
	@Subscriber(tag = "/customer/visit/praise/")
	private void onPraise(HttpRspObject obj) {
		// Unregistering comes first, and praising is cleared before the status check, so a failed
		// reply also lets the next tap through.
		EventBus.getDefault().unregister(this);
		DialogLoading.getInstance().dimissLoading();
		Visit visit = praising;
		praising = null;
		// Status "0" means success; any other status shows the server's message and leaves the
		// visit unchanged.
		if (!"0".equals(obj.getStatus())) {
			ToastUtil.showMessage(mContext, obj.getErrMsg());
			return;
		}
		ArrayList<Praise> praiseList = new ArrayList<Praise>();
		// The reply object is read as a map whose "praise" key holds a list of maps with userid
		// and username; each value goes through String.valueOf, so a missing key becomes the text
		// "null".
		for (Map<String, Object> item : (List<Map<String, Object>>) ((Map<String, Object>) obj.getRspObj()).get("praise")) {
			Praise praise = new Praise();
			praise.setUserid(String.valueOf(item.get("userid")));
			praise.setName(String.valueOf(item.get("username")));
			praiseList.add(praise);
		}
		visit.setPraiseList(praiseList);
		// The count comes from the new list's size, so a list of 3 shows 赞 3 after the redraw.
		visit.setPraise_times(String.valueOf(praiseList.size()));
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView iv_avatar;
		private TextView tv_name, tv_time, tv_reason, tv_content, tv_address, tv_praise, tv_comment, tv_praise_names;
		private NoScrollGridView gv_pics;
		private LinearLayout ll_comments;
	}
}
