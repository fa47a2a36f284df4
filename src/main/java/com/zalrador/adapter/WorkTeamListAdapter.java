/*
 * Binds a list of work-team posts to rows that show the author's avatar, name and time, the text
 * collapsed to three lines with a toggle, an image grid, the names of people who praised the post,
 * and up to three comments. Taps open the detail, comment, reply, profile and image-pager screens.
 * Praise, post deletion and comment deletion send HTTP requests; on success they patch the shared
 * `items` list at the index captured when the row was bound, then call notifyDataSetChanged so
 * getView redraws. The text line count is checked once while binding and again from a message
 * posted to `hanler`, which runs after getView has returned.
 */
package com.zalrador.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.activity.workteam.ItemEntity;
import com.zalrador.activity.workteam.NoScrollGridAdapter;
import com.zalrador.activity.workteam.NoScrollGridView;
import com.zalrador.activity.workteam.SendCommentActivity;
import com.zalrador.activity.workteam.WorkTeamActivity;
import com.zalrador.activity.workteam.WorkTeamDetailsActivity;
import com.zalrador.bean.Comment;
import com.zalrador.bean.Praise;
import com.zalrador.config.CommKey;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.message.activity.ImagePager;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;
import com.dravetec.ydbg.activity.FriendsDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.NetWorkTool;
import org.pack.utils.TimeUtils;
import org.pack.utils.ToastUtil;

public class WorkTeamListAdapter extends BaseAdapter {

		/**
		 * The delete confirmation built by the latest delDialog call; its OK and cancel listeners
		 * dismiss whatever this field holds when they are tapped.
		 */
		private Dialog dialog;
		/**
		 * Height of collapsed text in lines. The expand toggle also treats any other maxLines
		 * value on the text view as meaning expanded.
		 */
		private static final int MAX_LINE = 3;
		String TAG = "WorkTeamListAdapter";
		/**
		 * Shared ImageLoader singleton, used both for avatars and by every grid adapter created in
		 * getView.
		 */
		private ImageLoader imageLoader;
		/**
		 * Display options shared by avatars and grid thumbnails: default_image while loading or
		 * after a failure, default_avatar for an empty URL, with memory and disk caching.
		 */
		private DisplayImageOptions options;
		WorkTeamActivity m_activity;
		private Context mContext;
		/**
		 * Kept by reference, not copied, so the in-place removals and replacements done by the
		 * request handlers also change the caller's list.
		 */
		private ArrayList<ItemEntity> items;

		/**
		 * Turns each raw response body into a map inside the request handlers' parseResponse.
		 */
		protected MessageConverter converter = new JsonMessageConverter();
		
		/**
		 * Caches the view lookups for one inflated row. It is stored as the row's tag and reused
		 * when the row is recycled for another position, so getView must reset every view it
		 * touches.
		 */
		class ViewHolder {
			private TextView del_tv;// 删除按钮
			private TextView tv_title;
			private TextView tv_content, tv_develop, tv_time;
			private TextView tv_tsan, comment_name_tv1, comment_name_tv2,
					comment_name_tv3, comment_content_tv1, comment_content_tv2,
					comment_content_tv3, tv_comment, goods_praise_tv;
			private ImageView iv_avatar, iv_tsan;
			private LinearLayout ll_tsan, ll_comment, more_detail_ll, ll_develop,
					ll_log, praise_detail_ll, c_ll1, c_ll2, c_ll3, more_comment_ll,
					ll_logtrends;
			private NoScrollGridView gridview,gridview_two;
		}

		/**
		 * The context is used to inflate rows, start activities, show dialogs and send requests.
		 * The activity is only called back when a praise request returns a non-zero resid.
		 */
		public WorkTeamListAdapter(Context ctx, ArrayList<ItemEntity> items,WorkTeamActivity activity) {
			mContext = ctx;
			
			imageLoader = ImageLoader.getInstance();
			this.items = items;
			this.m_activity=activity;
			 // Empty-URI fallback differs from loading and fail fallback: a missing avatar URL
			 // shows default_avatar rather than default_image.
			 options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_image)
			.showImageOnFail(R.drawable.default_image).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		}

		@Override
		public int getCount() {
			// A null list is shown as zero rows instead of failing.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// Hands back the live entity from the shared list, not a copy.
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row id is just the position, so ids change whenever a post is removed.
			return position;
		}

		/**
		 * Only swaps the reference and does not notify; every caller in this class follows it with
		 * notifyDataSetChanged.
		 */
		public void setItems(ArrayList<ItemEntity> items) {
			this.items = items;
		}
		// 布局完成后再检查行数，决定是否显示展开按钮
		Handler hanler=new Handler(){

			// Message what 0 carries the row's ViewHolder in obj and the position it was bound for
			// in arg1. The handler was created with the no-argument constructor, so it runs on the
			// looper of the thread that created the adapter, after the getView that posted it has
			// finished.
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
				// The holder may already have been rebound to another post by the time this runs,
				// which is why the tag check below is needed.
				ViewHolder holder=(ViewHolder) msg.obj;
				int mPosition=msg.arg1;
						{
							// Collapses the text again before the count is read, so the check is
							// made on the three-line layout.
							holder.tv_content.setMaxLines(MAX_LINE);
							int lineCount = holder.tv_content.getLineCount();
							// The tag holds the position the row was last bound to. For example, a
							// message queued for position 5 whose row was recycled for position 12
							// reads pos 12 and only logs, leaving row 12's toggle to its own
							// message.
							int pos = Integer.parseInt(holder.tv_content.getTag().toString());
							Logger.e(TAG, "content:"+holder.tv_content.getText()+"   linecount:"+lineCount+"pos:"+pos+"    mPos:"+mPosition);
							if (mPosition == pos) {
								// Three lines or fewer need no toggle. Longer text keeps the
								// three-line limit and shows the toggle.
								if (lineCount <= MAX_LINE) {
									holder.ll_develop.setVisibility(View.GONE);
								} else {
									holder.tv_content.setMaxLines(MAX_LINE);
									holder.ll_develop.setVisibility(View.VISIBLE);
								}

									} else {
										Logger.e(TAG,"onPostExecute  mPosition!=Pos :" +mPosition+"   pos:"+pos);
									}
						}
					break;

				default:
					break;
				}
			}
			
		} ;
		/**
		 * Binds the post at position into a recycled or newly inflated row. Listeners are attached
		 * again on every bind and capture this call's position, entity and holder.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no recycled view, then caches every child lookup
			// in a new holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.item_logtrends_list,
						null);
				// ===============动态固定的内容================
				holder.iv_avatar = (ImageView) convertView
						.findViewById(R.id.iv_trends_avatar);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.gridview = (NoScrollGridView) convertView
						.findViewById(R.id.gridview_logtr);
				// 四张图片时使用的网格
				holder.gridview_two = (NoScrollGridView) convertView
						.findViewById(R.id.gridview_logtr_two);
				holder.tv_time = (TextView) convertView.findViewById(R.id.time);
				holder.tv_tsan = (TextView) convertView.findViewById(R.id.tv_tsan);
				holder.iv_tsan = (ImageView) convertView.findViewById(R.id.iv_tsan);
				holder.tv_comment = (TextView) convertView
						.findViewById(R.id.tv_comment);
				holder.del_tv = (TextView) convertView.findViewById(R.id.del_tv);
				holder.ll_tsan = (LinearLayout) convertView.findViewById(R.id.ll_tsan);
				holder.ll_comment = (LinearLayout) convertView
						.findViewById(R.id.ll_comment);
				holder.more_detail_ll = (LinearLayout) convertView
						.findViewById(R.id.more_detail_ll);
				holder.ll_logtrends = (LinearLayout) convertView.findViewById(R.id.ll_logtrends);
				// -----------------------------------------------------------设置展开与收起
				holder.ll_develop = (LinearLayout) convertView
						.findViewById(R.id.ll_develop);
				holder.tv_develop = (TextView) convertView.findViewById(R.id.tv_develop);
				holder.ll_log = (LinearLayout) convertView.findViewById(R.id.ll_log);
				
				//点赞部分
				holder.praise_detail_ll = (LinearLayout) convertView.findViewById(R.id.praise_detail_ll);
				holder.goods_praise_tv = (TextView) convertView.findViewById(R.id.goods_praise_tv);
				
								//三条评论
								holder.c_ll1 = (LinearLayout) convertView.findViewById(R.id.c_ll1);
								holder.c_ll2= (LinearLayout) convertView.findViewById(R.id.c_ll2);
								holder.c_ll3 = (LinearLayout) convertView.findViewById(R.id.c_ll3);
								holder.comment_name_tv1 = (TextView) convertView.findViewById(R.id.comment_name_tv1);
								holder.comment_name_tv2= (TextView) convertView.findViewById(R.id.comment_name_tv2);
								holder.comment_name_tv3 = (TextView) convertView.findViewById(R.id.comment_name_tv3);
								holder.comment_content_tv1= (TextView) convertView.findViewById(R.id.comment_content_tv1);
								holder.comment_content_tv2= (TextView) convertView.findViewById(R.id.comment_content_tv2);
								holder.comment_content_tv3= (TextView) convertView.findViewById(R.id.comment_content_tv3);
								holder.more_comment_ll = (LinearLayout) convertView.findViewById(R.id.more_comment_ll);
								
							
				// Stores the holder so later binds of this view reuse the lookups above.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The entity is read from the shared list at bind time; the click listeners below keep
			// this object and its id.
			final ItemEntity itemEntity = items.get(position);
			
			final String dynamic_id =itemEntity.getId();
			String content = itemEntity.getContent();
			
			// The praise and comment counts arrive as strings and must parse as integers,
			// otherwise Integer.parseInt throws a NumberFormatException and the row fails to bind.
			final int praiseTimes = Integer.parseInt(itemEntity.getPraise_times());
			int commentTimes =  Integer.parseInt(itemEntity.getComment_times());
			ArrayList<Praise> praiseList = itemEntity.getPraiseList();
			final ArrayList<Comment> commentList = itemEntity.getCommentList();
			// ----------------------------------
			holder.tv_title.setText(itemEntity.getName());
			holder.tv_content.setText(content);
			
			String showTimes = TimeUtils.formatTimeStampStringExtend(mContext,
					TimeUtils.changeToLong(itemEntity.getCreatetime()));
			holder.tv_time.setText(showTimes);

			// Each bind resets the text to collapsed and the toggle label to the collapsed
			// wording. Otherwise an expanded row would stay expanded when it is recycled for
			// another post.
			holder.tv_content.setMaxLines(MAX_LINE);
			holder.tv_develop.setText("显示更多");
			// Empty content hides both the text and the toggle.
			if (holder.tv_content.getText().equals("")) {
				holder.tv_content.setVisibility(View.GONE);
				holder.ll_develop.setVisibility(View.GONE);
			} else {
				holder.tv_content.setVisibility(View.VISIBLE);
				// This reads the text view's current layout, which for a freshly inflated row has
				// not been measured yet. The handler message below repeats the check after
				// binding.
				int lineCount = holder.tv_content.getLineCount();
				Logger.e(TAG, "content:"+holder.tv_content.getText()+"   linecount:"+lineCount);
				if (lineCount <= MAX_LINE) {
					holder.ll_develop.setVisibility(View.GONE);
				} else {
					holder.tv_content.setMaxLines(MAX_LINE);
					holder.tv_content.setText(content);
					holder.ll_develop.setVisibility(View.VISIBLE);
				}
			}
			// Records which position the text view now shows; the handler compares this against
			// the position carried in its message.
			holder.tv_content.setTag(position);
			final ViewHolder holder1 = holder;
			// A new message per bind; the handler casts obj back to ViewHolder, so obj must stay a
			// holder for what 0.
			Message msg=new Message();
			msg.what=0;
			msg.obj=holder;
			msg.arg1=position;
			hanler.sendMessage(msg);
			
			// The delete link is shown only when the post's user id matches the id stored in
			// shared preferences.
			if (itemEntity
					.getUserid().equals(SharedPreferencesUtil.readUserid(mContext))) {
				holder.del_tv.setVisibility(View.VISIBLE);
			} else {
				holder.del_tv.setVisibility(View.GONE);
			}
			
			ArrayList<String> imageUrls = itemEntity.getImageUrls();
			final ArrayList<String> bigImageUrls = itemEntity.getBigUrls();		
			// No images hides both grids. Exactly four images use gridview_two, and any other
			// non-zero count uses gridview. A new grid adapter is created on every bind.
			if(imageUrls==null||imageUrls.size()==0){
				holder.gridview.setVisibility(View.GONE);
				holder.gridview_two.setVisibility(View.GONE);
				
			}else{
				if (imageUrls.size() == 4) {
					holder.gridview.setVisibility(View.GONE);
					holder.gridview_two.setVisibility(View.VISIBLE);
					holder.gridview_two.setAdapter(new NoScrollGridAdapter(mContext,
							imageUrls, imageLoader, options));
				} else{
					holder.gridview.setVisibility(View.VISIBLE);
					holder.gridview_two.setVisibility(View.GONE);
					holder.gridview.setAdapter(new NoScrollGridAdapter(mContext,
							imageUrls, imageLoader, options));
					
				}
			}
			// With a praise count of zero, the count label shows the praise prompt and the name
			// strip is hidden. Otherwise the label shows the number, and the strip lists names
			// from the entity's praise list, which must be non-null.
			holder.more_detail_ll.setVisibility(View.VISIBLE);
			//---------------------------------点赞 
			if(praiseTimes==0){
				holder.praise_detail_ll.setVisibility(View.GONE);
				holder.tv_tsan.setText("点赞");
			}else{
				holder.praise_detail_ll.setVisibility(View.VISIBLE);
				holder.goods_praise_tv.setText(formatPraiseList(praiseList));
				holder.tv_tsan.setText(""+praiseTimes);
			}
			
			//---------------------------------------评论
			if(commentTimes==0){
				// The server count decides which of the three comment rows show, and only a count
				// above three also shows the more-comments link. For example, a count of 5 shows
				// all three rows plus the link, and a count of 2 hides row three.
				holder.c_ll1.setVisibility(View.GONE);
				holder.c_ll2.setVisibility(View.GONE);
				holder.c_ll3.setVisibility(View.GONE);
				holder.more_comment_ll.setVisibility(View.GONE);
				holder.tv_comment.setText("评论");
			}else if(commentTimes== 1){
				holder.c_ll1.setVisibility(View.VISIBLE);
				holder.c_ll2.setVisibility(View.GONE);
				holder.c_ll3.setVisibility(View.GONE);
				holder.more_comment_ll.setVisibility(View.GONE);
				holder.tv_comment.setText(""+commentTimes);
			}else if(commentTimes == 2){
				holder.c_ll1.setVisibility(View.VISIBLE);
				holder.c_ll2.setVisibility(View.VISIBLE);
				holder.c_ll3.setVisibility(View.GONE);
				holder.more_comment_ll.setVisibility(View.GONE);
				holder.tv_comment.setText(""+commentTimes);
			}else if(commentTimes == 3){
				holder.c_ll1.setVisibility(View.VISIBLE);
				holder.c_ll2.setVisibility(View.VISIBLE);
				holder.c_ll3.setVisibility(View.VISIBLE);
				holder.more_comment_ll.setVisibility(View.GONE);
				holder.tv_comment.setText(""+commentTimes);
			}else{
				holder.c_ll1.setVisibility(View.VISIBLE);
				holder.c_ll2.setVisibility(View.VISIBLE);
				holder.c_ll3.setVisibility(View.VISIBLE);
				holder.more_comment_ll.setVisibility(View.VISIBLE);
				holder.tv_comment.setText(""+commentTimes);
			}
			// Runs after the count switch, so any row it fills is made visible even if the count
			// hid it. When the list is null or empty it hides all three rows.
			formatCommentList(commentList,holder.comment_name_tv1, holder.comment_content_tv1,
					holder.comment_name_tv2, holder.comment_content_tv2,
					holder.comment_name_tv3, holder.comment_content_tv3,
					holder.c_ll1, holder.c_ll2, holder.c_ll3);
			// The avatar URL may be empty, in which case the options show default_avatar.
			ImageLoader.getInstance().displayImage(
				    itemEntity.getFace_url(), holder.iv_avatar, options);
			
			// The tapped thumbnail index becomes the start position in the full-size list, so the
			// thumbnail and big-URL lists are expected to line up by index.
			holder.gridview
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Each full-size URL is wrapped in a map under key filePath, the shape
					// ImagePager receives as the serializable piclist extra.
					ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
					for(int i=0;i<bigImageUrls.size();i++){
						String url = bigImageUrls.get(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
					    map.put("filePath", url);
					    list.add(map);
					}
					Intent intent = new Intent(mContext,
							ImagePager.class);
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putSerializable("piclist", list);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			// Same viewer launch for the four-image grid, built from the same big-URL list.
			holder.gridview_two
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
					for(int i=0;i<bigImageUrls.size();i++){
						String url = bigImageUrls.get(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
					    map.put("filePath", url);
					    list.add(map);
					}
					Intent intent = new Intent(mContext,
							ImagePager.class);
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putSerializable("piclist", list);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			// Final copy so the praise listeners can pass this row's praise icon.
			final ViewHolder holder2=holder;
			
			holder.ll_develop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tapped row's own text decides: expanded (no line limit) collapses,
					// collapsed expands.
					if (holder1.tv_content.getMaxLines() != MAX_LINE) {
						holder1.tv_content.setMaxLines(MAX_LINE);
						// requestLayout makes the row measure again with the three-line limit.
						holder1.tv_content.requestLayout();
						holder1.tv_develop.setText("显示更多");
					} else {
						// Integer.MAX_VALUE removes the line limit, which also makes getMaxLines
						// differ from MAX_LINE so the next tap collapses.
						holder1.tv_content.setMaxLines(Integer.MAX_VALUE);
						holder1.tv_content.requestLayout();
						holder1.tv_develop.setText("收起");
					}
				}
			});
			// Tapping the row body opens the post's detail screen, keyed only by dynamic_id.
			holder.ll_logtrends.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();					
					intent.setClass(mContext, WorkTeamDetailsActivity.class);
					intent.putExtra("dynamic_id", dynamic_id);
					mContext.startActivity(intent);		
				}
			});
			// Opens the comment screen for the post without a reply_userid, so the comment is not
			// addressed to a particular user.
			holder.ll_comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							SendCommentActivity.class);
					intent.putExtra("dynamic_id", dynamic_id);
					mContext.startActivity(intent);			
				}
			});
			//点赞事件
			holder.ll_tsan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {		
					// The icon tap and the count tap both send the same praise request, using the
					// position captured at this bind.
					praise(mContext,position,items,dynamic_id,holder2.iv_tsan);
					
				}
			});
			//点赞数text
			holder.tv_tsan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					praise(mContext,position,items,dynamic_id,holder2.iv_tsan);
					
				}
			});
			//更多评论
			holder.more_comment_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The more-comments link opens the same detail screen as tapping the row body.
					Intent intent = new Intent();	
					intent.setClass(mContext, WorkTeamDetailsActivity.class);
					intent.putExtra("dynamic_id", dynamic_id);
					mContext.startActivity(intent);			
				}
			});
			//删除
			holder.del_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Flag 0 asks to delete the whole post identified by dynamic_id.
					delDialog(position,dynamic_id,0);					
			}
		});
			
			//三条评论点击事件
			holder.c_ll1.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					// Only the comment's own author gets the delete dialog. Returning true consumes
					// the long press, so the release does not also click and open the reply screen.
					if(commentList.get(0).getUserid().equals(SharedPreferencesUtil.readUserid(mContext))){
						// Flag 1 makes delDialog route the comment id to deleteComment, which
						// reads the post at this position.
						delDialog(position,commentList.get(0).getId(),1);
					}
					
					return true;
				}
			});
			// A short tap replies to the first comment's author by adding reply_userid to the
			// comment screen.
			holder.c_ll1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							SendCommentActivity.class);
					intent.putExtra("dynamic_id", dynamic_id);
					intent.putExtra("reply_userid", commentList.get(0).getUserid());
					mContext.startActivity(intent);			
				}
			});
			
			// Same author-only delete rule for the second comment, index 1.
			holder.c_ll2.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					if(commentList.get(1).getUserid().equals(SharedPreferencesUtil.readUserid(mContext))){
						delDialog(position,commentList.get(1).getId(),1);
					}
					
					return true;
				}
			});
			// Replies to the second comment's author.
			holder.c_ll2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							SendCommentActivity.class);
					intent.putExtra("dynamic_id", dynamic_id);
					intent.putExtra("reply_userid", commentList.get(1).getUserid());
					mContext.startActivity(intent);			
				}
			});
			
			// Same author-only delete rule for the third comment, index 2.
			holder.c_ll3.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					if(commentList.get(2).getUserid().equals(SharedPreferencesUtil.readUserid(mContext))){
						delDialog(position,commentList.get(2).getId(),1);
					}
					
					return true;
				}
			});
			// Replies to the third comment's author.
			holder.c_ll3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							SendCommentActivity.class);
					intent.putExtra("dynamic_id", dynamic_id);
					intent.putExtra("reply_userid", commentList.get(2).getUserid());
					mContext.startActivity(intent);
				}
			});
			//头像监听事件
			holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the author's profile only when MyApplication's user name differs from
					// the post's user id.
					if(!MyApplication.getInstance().getUserName().equals(itemEntity.getUserid())){
						Intent intent = new Intent(mContext,
								FriendsDetailActivity.class);
						intent.putExtra(CommKey.key_userid, itemEntity.getUserid());				
					mContext.startActivity(intent);
					}
				}
			});
			// The recycled or new row, now bound to this position.
			return convertView;
		}
		
		/**
		 * 删除对话框
		 * @param position
		 */
		protected void delDialog(final int position,final String dynamic_id,final int flag){
			// A new dialog is built on every call and stored in the field. Flag 0 titles it for a
			// post and deletes the post; any other flag titles it for a comment and treats the id
			// as a comment id.
			dialog = new Dialog(mContext, R.style.MyDialogStyle);
			dialog.setContentView(R.layout.notify_dialog);
			TextView tv_title = (TextView) dialog.findViewById(R.id.title);
			Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
			Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

			if(flag==0){
				tv_title.setText("您确定删除本条工作圈?");
			}else{
				tv_title.setText("您确定删除本条评论?");
			}
			tv_title.setTextSize(16);
			btn_cancel.setText("取消");
			btn_ok.setText("确定");
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// The dialog is dismissed before the request starts; no loading indicator is shown
			// here, although the handlers dismiss one on completion.
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(flag==0){
						deleteDynamic(mContext,position,items,dynamic_id);
					}else{
						deleteComment(mContext,position,items,dynamic_id);
					}
				}
			});
			dialog.show();
		}

		
		/**
		 * 删除工作圈
		 * @param mContext
		 * @param position
		 * @param items
		 * @param dynamic_id
		 */
		public void deleteDynamic(final Context mContext,final int position, final ArrayList<ItemEntity> items,final String dynamic_id){
			// The request body carries only the post id under key id.
			JSONObject jObj=new JSONObject();
			try {
				jObj.put("id", dynamic_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Sends a delete to /workteam/. A resid of "0" removes the row at the captured index
			// and refreshes. The server's resmsg is shown as a toast whether or not the delete
			// succeeded. A null parsed response shows the connection-failure toast.
			HttpUtilQdbEx.newDel(mContext, "/workteam/", jObj, new BaseJsonHttpResponseHandler<Map<String, Object>>() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse, Map<String, Object> response) {
					DialogLoading.getInstance().dimissLoading();
					if (response != null) {

						if (response.get("resid").toString().equals("0")) {

							// Removing by index assumes the list has not changed order since this
							// row was bound.
							items.remove(position);		
							setItems(items);
							WorkTeamListAdapter.this.notifyDataSetChanged();
							
						}
						ToastUtil.showMessage(mContext, String.valueOf(response.get("resmsg")));
					} else {
						ToastUtil.showMessage(mContext, R.string.connect_failure);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String rawJsonData,
						Map<String, Object> errorResponse) {
					DialogLoading.getInstance().dimissLoading();
					ToastUtil.showMessage(mContext, R.string.connect_failure);
				}
				
				// Used for success and failure bodies alike, so both callbacks receive a map
				// parsed by the shared converter.
				@Override
				protected Map<String, Object> parseResponse(String rawJsonData,
						boolean isFailure) throws Throwable {
					return converter.convertStringToMap(rawJsonData);
				}
			});
			
		}
		
		/**
		 * 删除评论
		 * @param mContext
		 * @param position
		 * @param items
		 * @param comment_id
		 */
		public void deleteComment(final Context mContext,final int position, final ArrayList<ItemEntity> items,final String comment_id){
			// The post is read before the request, and its id goes into the body with the comment
			// id.
			final ItemEntity itemEntity = items.get(position);
			JSONObject jObj=new JSONObject();
			try {
				jObj.put("workteamid", itemEntity.getId());
				jObj.put("commentid", comment_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Sends a delete to /workteam/comment/. On resid "0" the response's comment array
			// replaces the post's comments. For example, an array of three entries sets
			// comment_times to "3", so getView shows three rows and no more-comments link.
			HttpUtilQdbEx.newDel(mContext, "/workteam/comment/", jObj, new BaseJsonHttpResponseHandler<Map<String, Object>>() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse, Map<String, Object> response) {
					DialogLoading.getInstance().dimissLoading();
					if (response != null) {
						if (response.get("resid").toString().equals("0")) {
							ArrayList<Comment> commentList=new ArrayList<Comment>();
							// Wraps the response map in a fastjson object so the comment array can
							// be read with typed getters.
							com.alibaba.fastjson.JSONObject jsonb=new com.alibaba.fastjson.JSONObject(response);
								JSONArray commentArray = jsonb.getJSONArray("comment");
									for(int j=0;j<commentArray.size();j++){
										Comment comment=new Comment();
										// Response keys map onto the entity: commentid to id,
										// username to name, replyid to reply user id, replyname to
										// reply name, comment to content.
										comment.setId(commentArray.getJSONObject(j).getString("commentid"));
										comment.setUserid(commentArray.getJSONObject(j).getString("userid"));
										comment.setName(commentArray.getJSONObject(j).getString("username"));
										comment.setReply_userid(commentArray.getJSONObject(j).getString("replyid"));
										comment.setReply_name(commentArray.getJSONObject(j).getString("replyname"));
										comment.setContent(commentArray.getJSONObject(j).getString("comment"));				
										commentList.add(comment);
									}
							
							itemEntity.setCommentList(commentList);
							itemEntity.setComment_times(commentArray.size()+"");
							items.set(position, itemEntity);
							setItems(items);
							WorkTeamListAdapter.this.notifyDataSetChanged();
							
						}
						
						// The server message is shown on success and on a non-zero resid alike.
						ToastUtil.showMessage(mContext, String.valueOf(response.get("resmsg")));
					} else {
						ToastUtil.showMessage(mContext, R.string.connect_failure);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String rawJsonData,
						Map<String, Object> errorResponse) {
					
					DialogLoading.getInstance().dimissLoading();
					ToastUtil.showMessage(mContext, R.string.connect_failure);
				}
				
				@Override
				protected Map<String, Object> parseResponse(String rawJsonData,
						boolean isFailure) throws Throwable {
					
					return converter.convertStringToMap(rawJsonData);
				}
			});
	
		}
		
		/**
		 * 点赞
		 * @param mContext
		 * @param position
		 * @param items
		 * @param dynamic_id
		 */
		public void praise(final Context mContext,final int position,final ArrayList<ItemEntity> items,final String dynamic_id,ImageView iv_tsan){
			// Sends nothing when the network check fails; that check has already shown its own
			// toast. The loading indicator shown here is dismissed by every callback below.
			if (bShowNetWorkOk()) {			
			DialogLoading.getInstance().showLoading(mContext);
			final ItemEntity itemEntity = items.get(position);
			JSONObject jObj=new JSONObject();
			try {
				jObj.put("workteamid", dynamic_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Posts the post id to /workteam/praise/. On resid "0" the response's praise array
			// becomes the post's praise list and count; for example, five entries set praise_times
			// to "5", and the name strip ends with 等5人.
			HttpUtilQdbEx.newPost(mContext, "/workteam/praise/", jObj, new BaseJsonHttpResponseHandler<Map<String, Object>>() {
				
				@SuppressWarnings("unused")
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse, Map<String, Object> response) {
					DialogLoading.getInstance().dimissLoading();
					if (response != null) {
						Logger.e(TAG, "onSuccess:"+response);
						com.alibaba.fastjson.JSONObject jsonb=new com.alibaba.fastjson.JSONObject(response);			
						if (response.get("resid").toString().equals("0")) {
							JSONArray josnArray = jsonb.getJSONArray("praise");
							itemEntity.setPraise_times(josnArray.size()+"");
							ArrayList<Praise> praiseList  = new ArrayList<Praise>();
							if(praiseList!=null&&josnArray!=null){
								for(int i=0;i<josnArray.size();i++){
									Praise praise = new Praise();
									// Only userid and username are copied from each praise entry.
									praise.setUserid(josnArray.getJSONObject(i).getString("userid"));
									praise.setName(josnArray.getJSONObject(i).getString("username"));										
									praiseList.add(praise);
								}
								itemEntity.setPraiseList(praiseList);
								
								items.set(position, itemEntity);
								setItems(items);
								WorkTeamListAdapter.this.notifyDataSetChanged();
								
								
							}
							
						}else{
							
							// A non-zero resid shows the server message and asks the activity to
							// reload its data through UpdataData.
							String msg = response.get("resmsg").toString();
							ToastUtil.showMessage(mContext, msg);
							m_activity.UpdataData();
						}
						
					} else {
						ToastUtil.showMessage(mContext, R.string.connect_failure);
					}
				}	
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String rawJsonData,
						Map<String, Object> errorResponse) {
					
					DialogLoading.getInstance().dimissLoading();
					ToastUtil.showMessage(mContext, R.string.connect_failure);
				}
				
				@Override
				protected Map<String, Object> parseResponse(String rawJsonData,
						boolean isFailure) throws Throwable {
					
					return converter.convertStringToMap(rawJsonData);
				}
			});
			}
	
		}
		
		/**
		 * Returns false and shows the net_err toast when NetWorkTool reports no network; otherwise
		 * returns true silently.
		 */
		public boolean bShowNetWorkOk() {
			boolean ret = true;
			if (!NetWorkTool.isNetworkAvailable(mContext)) {
				ToastUtil.showMessage(mContext, mContext.getString(R.string.net_err));
				ret = false;
			}
			return ret;
		}

		/**
		 * Joins every praiser into one comma-separated string. A blank name falls back to the last
		 * six characters of the user id, so "1234567890" shows as "567890". The leading comma is
		 * stripped with replaceFirst. With more than four praisers, 等 plus the count plus 人 is
		 * appended, but all names are still listed, as in "A,B,C,D,E等5人". The list must be
		 * non-null.
		 */
		private String formatPraiseList(ArrayList<Praise> praiseList) {
			
			int praiseCount=0;
			String segment=",";
			String totaluser="";
			String replaceFirst="";
			
			praiseCount=praiseList.size();
			for(int i=0;i<praiseList.size();i++){
				
				Praise praise=praiseList.get(i);
				if(StringUtil.isBlank(praise.getName())){
					String userid=praise.getUserid();
					if(userid.length()>6){
						String endStr=userid.substring(userid.length()-6, userid.length());
						totaluser = totaluser + segment + endStr; 
					}else{
						totaluser = totaluser + segment + userid;
					}
				}else{
					totaluser = totaluser + segment + praise.getName();
				}
				
			}
			// Each name was appended with a comma before it, so only the first comma is the extra
			// one.
			replaceFirst=totaluser.replaceFirst(",", "");
			if(praiseCount>4){
				totaluser=replaceFirst+"等"+praiseCount+"人";
				replaceFirst=totaluser;
			}			
			return replaceFirst;
		}
		
		/**
		 * Fills at most the first three comments into the three rows and makes each filled row
		 * visible; comments beyond index 2 are skipped. A null or empty list hides all three rows.
		 * A blank author name falls back to the last six characters of the user id.
		 */
		private void formatCommentList(ArrayList<Comment> commentList,TextView nameTv1,TextView contentTv1,TextView nameTv2,TextView contentTv2,TextView nameTv3,TextView contentTv3,LinearLayout row1,LinearLayout row2,LinearLayout row3){
			
			String name="";
			String reply_name="";
			String reply_userid="";
			String content="";
			TextView[] tvN = {nameTv1,nameTv2,nameTv3};
			TextView[] tvC = {contentTv1,contentTv2,contentTv3};
			LinearLayout[] linearLayout = {row1,row2,row3};
			if(commentList==null){
				linearLayout[0].setVisibility(View.GONE);
				linearLayout[1].setVisibility(View.GONE);
				linearLayout[2].setVisibility(View.GONE);
			}else{
				
				if(commentList.size()>0){
					
					int size=commentList.size();
					for (int i = 0; i < size; i++) {
						if(i<3){
							Comment comment=commentList.get(i);
							if(StringUtil.isBlank(comment.getName())){
								String userid=comment.getUserid();
								if(userid.length()>6){
									name=userid.substring(userid.length()-6, userid.length());
								}else{
									name=userid;
								}
							}else{
								name=comment.getName();
							}
							
							reply_name=comment.getReply_name();
							reply_userid=comment.getReply_userid();
							
							// A comment counts as a reply when its reply name is non-blank or its
							// reply user id is not "0". A blank reply name is then replaced by the
							// last six characters of the reply user id.
							if(!StringUtil.isBlank(reply_name)||!reply_userid.equals("0")){
								if(StringUtil.isBlank(reply_name)){
									if(reply_userid.length()>6){
										reply_name=reply_userid.substring(reply_userid.length()-6, reply_userid.length());
									}else{
										reply_name=reply_userid;
									}
								}else{
									reply_name=comment.getReply_name();
								}
							}
							content=comment.getContent();
							// A plain comment shows as "name:". A reply is passed to
							// StringUtil.formatCommentTextColor with both names.
							if(StringUtil.isBlank(reply_name)){
								tvN[i].setText(name+":");
							}else{
								
								tvN[i].setText(StringUtil.formatCommentTextColor(name,reply_name));
							}
							
							// Visibility is set only on filled rows; rows past the list size keep
							// whatever getView's count switch set.
							tvC[i].setText(content);
							linearLayout[i].setVisibility(View.VISIBLE);
						}
					}
				}else{
					linearLayout[0].setVisibility(View.GONE);
					linearLayout[1].setVisibility(View.GONE);
					linearLayout[2].setVisibility(View.GONE);
				}
			}
			
		}
		
		
		/**
		 * Does the same line-count check as the handler, through an AsyncTask. doInBackground only
		 * stores its three arguments: the text view, the toggle layout, and a position whose
		 * toString must parse as an integer. onPostExecute then runs the check on the main thread.
		 */
		private class MyOpenTask extends AsyncTask<Object, Void, Integer> {
			private TextView textView;
			private LinearLayout developLayout;
			private int mPosition;

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			/**
			 * Compares the position passed in against the text view's tag and only changes the
			 * toggle when they match. Otherwise it logs, like the handler.
			 */
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				int lineCount = textView.getLineCount();
				int pos = Integer.parseInt(textView.getTag().toString());
				Logger.e(TAG, "content:"+textView.getText()+"   linecount:"+lineCount+"pos:"+pos+"    mPos:"+mPosition);
				if (mPosition == pos) {
						if (lineCount <= MAX_LINE) {
							developLayout.setVisibility(View.GONE);
						} else {
							textView.setMaxLines(MAX_LINE);
							developLayout.setVisibility(View.VISIBLE);
						}

							} else {
								Logger.e(TAG,"onPostExecute  mPosition!=Pos :" +mPosition+"   pos:"+pos);
							}
			}

			/**
			 * Arguments must come in the order text view, toggle layout, position. It returns null
			 * because only the stored fields are used afterwards.
			 */
			@Override
			protected Integer doInBackground(Object... params) {
				textView = (TextView) params[0];
				developLayout = (LinearLayout) params[1];
				mPosition = Integer.parseInt(params[2].toString());
				return null;
			}
		}

}
