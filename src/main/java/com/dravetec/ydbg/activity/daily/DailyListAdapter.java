/*
 * Binds daily report entries to rows of a list. getView reuses each row's ViewHolder and resets
 * every view on it: author, two-part text clipped to three lines with an expand bar, an image grid
 * (a second grid is used for exactly four images), the praise names and up to three comments. It
 * also attaches click handlers that open the detail, comment, image pager or friend screens.
 * Praise, report deletion and comment deletion send HTTP requests through HttpUtilQdbEx. When the
 * server accepts the request, the callback changes the items list that getView reads by position
 * and then calls notifyDataSetChanged to redraw. A Handler message posted from getView repeats the
 * three-line check later, and delDialog asks for confirmation before either delete.
 */
package com.dravetec.ydbg.activity.daily;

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
import com.zalrador.activity.workteam.NoScrollGridAdapter;
import com.zalrador.activity.workteam.NoScrollGridView;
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
import com.dravetec.bean.DailyItemEntity;
import com.dravetec.ydbg.activity.FriendsDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.NetWorkTool;
import org.pack.utils.ToastUtil;

public class DailyListAdapter extends BaseAdapter{
	
	/**
	 * Log tag used by every Logger call in this adapter, including the ones in the nested task and
	 * the handler.
	 */
	String TAG = "DailyListAdapter";
	private Context mContext;//这里在定义一个Context
	/**
	 * Stored by reference in the constructor. getView reads it by position, and the network
	 * callbacks remove or replace entries in this same list before refreshing.
	 */
	private ArrayList<DailyItemEntity> items;//建立类型泛型的list，后面填充数据要用到
    /**
     * Built once in the constructor and shared by avatar loads and every NoScrollGridAdapter
     * created in getView.
     */
    private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();   //图片加载工具 
	/**
	 * Used only when the praise request returns a non-zero resid, to make the activity reload its
	 * data through UpdataData.
	 */
	DailyListActivity m_activity;  //得到上下文实例 用于刷新数据
	/**
	 * Holds the most recently built confirmation dialog. Each delDialog call overwrites it, and
	 * its cancel and ok listeners dismiss through this field.
	 */
	private Dialog dialog;
	/**
	 * Turns each raw JSON response body into a Map inside the parseResponse overrides of the three
	 * requests.
	 */
	protected MessageConverter converter = new JsonMessageConverter();  //转化为json data
	
	/**
	 * The context starts activities, inflates rows and shows toasts. The activity is kept only so
	 * praise can request a reload.
	 */
	public DailyListAdapter(Context mContext, ArrayList<DailyItemEntity> items,DailyListActivity activity) {  //activity 上下文实例
		super();
		this.mContext = mContext;
		this.items = items;
		m_activity = activity;
	
      // 图片显示装置
		 options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_image)
		.showImageOnFail(R.drawable.default_image)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.showImageForEmptyUri(R.drawable.default_avatar)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
	};

	@Override
	public int getCount() {
		// A null list yields zero rows, but getItem and getView index the list directly and need
		// it non-null.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when deleteDynamic removes an entry.
		return position;
	}
	
	/**
	 * Replaces the reference without notifying. The callers in this class pass the list they
	 * already changed and then call notifyDataSetChanged themselves.
	 */
	public void setItems(ArrayList<DailyItemEntity> items) {
		this.items  = items;
	}
	
    // 字体最多显示行数
    private static final int MAX_LINE = 3;
	
	/**
	 * Caches the row's view lookups. It is stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		private ImageView iv_avatar;
		private TextView tv_title;
		private TextView tv_content;
		private NoScrollGridView gridview;
		private NoScrollGridView gridview_two;
		private TextView tv_time;
		private TextView tv_tsan;
		private TextView tv_comment;
		private TextView del_tv;
		private ImageView iv_tsan;
		private LinearLayout ll_tsan;
		private LinearLayout ll_comment;
		private LinearLayout more_detail_ll;
		private LinearLayout ll_logtrends;
		private LinearLayout ll_develop;
		private TextView tv_develop;
		private LinearLayout ll_log;
		private LinearLayout praise_detail_ll;
		private TextView goods_praise_tv;
		private LinearLayout c_ll1;
		private LinearLayout c_ll2;
		private LinearLayout c_ll3;
		private TextView comment_name_tv1;
		private TextView comment_name_tv2;
		private TextView comment_name_tv3;
		private TextView comment_content_tv1;
		private TextView comment_content_tv2;
		private TextView comment_content_tv3;
		private LinearLayout more_comment_ll;
		
	}

	/**
	 * Stores a TextView, its expand bar and a position in doInBackground, then does the three-line
	 * check on the UI thread in onPostExecute. It only changes the views when the TextView's tag
	 * still equals the stored position.
	 */
	private class MyOpenTask extends AsyncTask<Object, Void, Integer>
    {
		private TextView textView;
		private LinearLayout expandBar;
		private int mPosition;
           @Override
        protected Integer doInBackground(Object... params) {
        	this.textView = (TextView) params[0];
        	this.expandBar = (LinearLayout) params[1];
        	// The third argument is parsed through toString, so an Integer or a numeric String
        	// both work. A non-numeric value throws NumberFormatException.
        	this.mPosition = Integer.parseInt(params[2].toString());
        	
        	return null;
        }    
        
      	@Override
        protected void onCancelled() {
      		super.onCancelled();
        }
        
        @Override 
        protected void onPostExecute(Integer result) {   
        	super.onPostExecute(result);    
        	final int linecount =textView.getLineCount();
    		// getView tags the content view with its row position. A different value means the row
    		// has been recycled for another item, so its views are left alone.
    		int pos = Integer.parseInt(textView.getTag().toString());
    		Logger.e(TAG, "content:" + textView.getText() + "   linecount:" + linecount + "pos:"+ pos + "    mPos:" + mPosition);
            if(mPosition == pos){
             // With MAX_LINE 3, a count of 3 or fewer hides the bar. A count of 5 clips the text
             // to three lines and shows the bar.
             if(linecount <=MAX_LINE){
           	     expandBar.setVisibility(View.GONE); 

            }else{    
                textView.setMaxLines(MAX_LINE);
                expandBar.setVisibility(View.VISIBLE); 
             }    	 	         
            }else {
            	Logger.e(TAG, "onPostExecute  mPosition!=Pos :" + mPosition + "   pos:" + pos);
            }   
        }  
    }  
    
/**
 * A no-argument Handler is bound to the Looper of the thread that builds the adapter. Messages
 * posted from getView are therefore handled later on that thread, after the current binding pass
 * has returned.
 */
Handler hanler = new Handler(){
    	
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 0:
    			// getView puts the row's holder in obj and the bound position in arg1.
    			ViewHolder holder = (ViewHolder)msg.obj;
    			int mPosition = msg.arg1;
    			holder.tv_content.setMaxLines(MAX_LINE);    	//限制显示三行 方便实现效果
    			final int linecount =holder.tv_content.getLineCount();
	    		// Compares against the tag set in getView so a message queued for a row that has
	    		// since been rebound is only logged.
	    		int pos = Integer.parseInt(holder.tv_content.getTag().toString());
	    		Logger.e(TAG, "content:" + holder.tv_content.getText() + "   linecount:" + linecount + "pos:"+ pos + "    mPos:" + mPosition);
	            if(mPosition == pos){
	             // Same rule as MyOpenTask: more than MAX_LINE lines shows ll_develop, otherwise
	             // it is hidden.
	             if(linecount <=MAX_LINE){
	           	     holder.ll_develop.setVisibility(View.GONE);  
	            }else{    
	            	holder.tv_content.setMaxLines(MAX_LINE);
	                holder.ll_develop.setVisibility(View.VISIBLE); 
	             }    	 	         
	            }else {
	            	Logger.e(TAG, "onPostExecute  mPosition!=Pos :" + mPosition + "   pos:" + pos);
	            }   
    			
    			break;

    		default:
    			break;
    		}
    		
    	}
    
    };
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		// Recycled rows keep the previous item's text, visibility and listeners. That is why every
		// view below is reset on each call rather than only when the row is inflated.
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_logtrends_list, null);
			
			holder.iv_avatar = (ImageView)convertView.findViewById(R.id.iv_trends_avatar);
			holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			holder.gridview = (NoScrollGridView)convertView.findViewById(R.id.gridview_logtr);
			holder.gridview_two = (NoScrollGridView)convertView.findViewById(R.id.gridview_logtr_two);
			holder.tv_time = (TextView)convertView.findViewById(R.id.time);
			holder.tv_tsan = (TextView)convertView.findViewById(R.id.tv_tsan);
			holder.iv_tsan=(ImageView)convertView.findViewById(R.id.iv_tsan);
			holder.tv_comment=(TextView)convertView.findViewById(R.id.tv_comment);
			holder.del_tv = (TextView)convertView.findViewById(R.id.del_tv);
			holder.ll_tsan=(LinearLayout)convertView.findViewById(R.id.ll_tsan);
			holder.ll_comment=(LinearLayout)convertView.findViewById(R.id.ll_comment);
			holder.more_detail_ll = (LinearLayout)convertView.findViewById(R.id.more_detail_ll);
			holder.ll_logtrends=(LinearLayout)convertView.findViewById(R.id.ll_logtrends);
			holder.ll_develop=(LinearLayout)convertView.findViewById(R.id.ll_develop);
			holder.tv_develop=(TextView)convertView.findViewById(R.id.tv_develop);
			holder.ll_log = (LinearLayout)convertView.findViewById(R.id.ll_log);
			holder.praise_detail_ll = (LinearLayout)convertView.findViewById(R.id.praise_detail_ll);
			holder.goods_praise_tv = (TextView)convertView.findViewById(R.id.goods_praise_tv);
			holder.c_ll1 = (LinearLayout)convertView.findViewById(R.id.c_ll1);
			holder.c_ll2 = (LinearLayout)convertView.findViewById(R.id.c_ll2);
			holder.c_ll3 = (LinearLayout)convertView.findViewById(R.id.c_ll3);
			holder.comment_name_tv1 = (TextView)convertView.findViewById(R.id.comment_name_tv1);
			holder.comment_name_tv2 = (TextView)convertView.findViewById(R.id.comment_name_tv2);
			holder.comment_name_tv3= (TextView)convertView.findViewById(R.id.comment_name_tv3);
			holder.comment_content_tv1 = (TextView)convertView.findViewById(R.id.comment_content_tv1);
			holder.comment_content_tv2 = (TextView)convertView.findViewById(R.id.comment_content_tv2);
			holder.comment_content_tv3 = (TextView)convertView.findViewById(R.id.comment_content_tv3);
			holder.more_comment_ll = (LinearLayout)convertView.findViewById(R.id.more_comment_ll);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// position comes from the ListView and is also captured by the listeners below. Later
		// clicks therefore act on whatever entry sits at that index when they fire.
		final DailyItemEntity itemEntity = items.get(position);
		final String dynamic_id =itemEntity.getId();
		final String content =itemEntity.getContent();
		final String content_tomorrow =itemEntity.getContent_tomorrow();
		// Both counts are stored as strings. A null or non-numeric value throws
		// NumberFormatException while binding the row.
		final int praiseTimes=Integer.parseInt(itemEntity.getPraise_times());		
		final int commentTimes=Integer.parseInt(itemEntity.getComment_times());
		final ArrayList<Praise> praiseList = itemEntity.getPraiseList();
		final ArrayList<Comment> commentList = itemEntity.getCommentList();

		holder.tv_title.setText(itemEntity.getName());    //用户名
		// Today's work and tomorrow's plan are joined with a line break under fixed labels. A null
		// field appears as the text "null".
		holder.tv_content.setText("今日工作: " + content +"\r\n" +"明日计划:" + content_tomorrow);     // 内容
		holder.tv_time.setText(itemEntity.getCreatetime());
	
		 // Collapses and relabels the row every time, so a row that was expanded for another item
		 // starts collapsed again.
		 holder.tv_content.setMaxLines(MAX_LINE); 
		 holder.tv_develop.setText("显示更多");
	 	 
	 	 if(holder.tv_content.getText().equals("")){
	   		  holder.tv_content.setVisibility(View.GONE);  
	           holder.ll_develop.setVisibility(View.GONE);
	
	 	 }else{
	 		holder.tv_content.setVisibility(View.VISIBLE);  
	 		
	 		 // A freshly inflated TextView may not be laid out yet. The same check is repeated
	 		 // through the handler message posted below.
	 		 final int linecount1 =holder.tv_content.getLineCount(); 
	 		  Logger.e(TAG, "content:" + holder.tv_content.getText() + "   linecount:" + linecount1);
	       if(linecount1 <=MAX_LINE){
	     	     holder.ll_develop.setVisibility(View.GONE);  
	      }else{    
	    	  holder.tv_content.setMaxLines(MAX_LINE) ;
	    	  holder.tv_content.setText("今日工作: " + content +"\r\n" +"明日计划:" + content_tomorrow);
	          holder.ll_develop.setVisibility(View.VISIBLE); 
	       } 	 		
	 	 }
	 	 			 	     
	     // Position tag read by the handler and by MyOpenTask to detect recycling.
	     holder.tv_content.setTag(position);
	     
	     // Queues the deferred line-count check for this row (what 0, handled in hanler).
	     Message msg = new Message();
			msg.what = 0;
   			msg.obj = holder;
   			msg.arg1 = position;
   			hanler.sendMessage(msg);	     
	
          // The delete action is offered only when the report's author matches the user id saved
          // in SharedPreferencesUtil.
          if(itemEntity.getUserid().equals(SharedPreferencesUtil.readUserid(mContext))) {
    			holder.del_tv.setVisibility(View.VISIBLE);    //显示删除按钮
          }else{
        	holder.del_tv.setVisibility(View.GONE);   
          }
          
		final ArrayList<String> imageUrls = itemEntity.getImageUrls();
		final ArrayList<String> bigImageUrls = itemEntity.getBigUrls();
		
		// No images hides both grids. Exactly four images use gridview_two. Any other count, for
		// example 3 or 5, uses gridview. A new grid adapter is set on each bind.
		if(imageUrls == null ||imageUrls.size() == 0) {
			holder.gridview.setVisibility(View.GONE);
			holder.gridview_two.setVisibility(View.GONE);
		}else if(imageUrls.size() == 4){
			holder.gridview.setVisibility(View.GONE);
			holder.gridview_two.setVisibility(View.VISIBLE);
			holder.gridview_two.setAdapter(new NoScrollGridAdapter(mContext, imageUrls, imageLoader,options));
		}else{
			holder.gridview.setVisibility(View.VISIBLE);
			holder.gridview_two.setVisibility(View.GONE);
			holder.gridview.setAdapter(new NoScrollGridAdapter(mContext, imageUrls, imageLoader,options));
		}
		
		holder.more_detail_ll.setVisibility(View.VISIBLE);
		
		// With zero praises the name strip is hidden and tv_tsan shows a label. Otherwise tv_tsan
		// shows the count and the names come from formatPraiseList.
		if(praiseTimes == 0) {
    			holder.praise_detail_ll.setVisibility(View.GONE);
    			holder.tv_tsan.setText("点赞");
		} else {
			holder.praise_detail_ll.setVisibility(View.VISIBLE);
			holder.goods_praise_tv.setText(formatPraiseList(praiseList));
			holder.tv_tsan.setText("" + praiseTimes);
		}
		
		// Row visibility follows the count string, not the list size. For example, 2 shows c_ll1
		// and c_ll2, and 7 shows all three rows plus more_comment_ll. The label shows the count
		// whenever it is above zero.
		if(commentTimes == 0) {
			holder.c_ll1.setVisibility(View.GONE);
			holder.c_ll2.setVisibility(View.GONE);
			holder.c_ll3.setVisibility(View.GONE);
			holder.more_comment_ll.setVisibility(View.GONE);
			holder.tv_comment.setText("评论");
		} else if(commentTimes == 1){
			holder.c_ll1.setVisibility(View.VISIBLE);
			holder.c_ll2.setVisibility(View.GONE);
			holder.c_ll3.setVisibility(View.GONE);
			holder.more_comment_ll.setVisibility(View.GONE);
			holder.tv_comment.setText("" + commentTimes);
		}  else if(commentTimes == 2){
			holder.c_ll1.setVisibility(View.VISIBLE);
			holder.c_ll2.setVisibility(View.VISIBLE);
			holder.c_ll3.setVisibility(View.GONE);
			holder.more_comment_ll.setVisibility(View.GONE);
			holder.tv_comment.setText("" + commentTimes);
		}  else if(commentTimes == 3){
			holder.c_ll1.setVisibility(View.VISIBLE);
			holder.c_ll2.setVisibility(View.VISIBLE);
			holder.c_ll3.setVisibility(View.VISIBLE);
			holder.more_comment_ll.setVisibility(View.GONE);
			holder.tv_comment.setText("" + commentTimes);
		} else {
			holder.c_ll1.setVisibility(View.VISIBLE);
			holder.c_ll2.setVisibility(View.VISIBLE);
			holder.c_ll3.setVisibility(View.VISIBLE);
			holder.more_comment_ll.setVisibility(View.VISIBLE);
			holder.tv_comment.setText("" + commentTimes);
		}
		
		// Fills the text of up to three comment rows from the list. With a null or empty list it
		// hides all three rows whatever the count said.
		formatCommentList(commentList, holder.comment_name_tv1, holder.comment_content_tv1, holder.comment_name_tv2, holder.comment_content_tv2,
				holder.comment_name_tv3, holder.comment_content_tv3,holder.c_ll1, holder.c_ll2, holder.c_ll3);
		
		imageLoader.displayImage(itemEntity.getFace_url(), holder.iv_avatar, options);

		// Builds one map per large image URL under key "filePath". It opens ImagePager with the
		// tapped cell's index as "position" and the maps as "piclist". The handler's position
		// parameter is the grid index, not the row position.
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				String url;
				for(int i=0;i<bigImageUrls.size();i++)
				{
			        
			        url = bigImageUrls.get(i);
			   	    HashMap<String, Object> map = new HashMap<String, Object>();

			   	    map.put("filePath", url);
			   	    list.add(map);	      
			    }

				 Intent intent = new Intent(mContext, ImagePager.class);
				 Bundle bundle=new Bundle();//创建Bundle对象
				 bundle.putInt("position", position);
				 bundle.putSerializable("piclist", list);
				 intent.putExtras(bundle);
				 mContext.startActivity(intent);
			}
		});
		
		// Same as the first grid, for the four-image layout.
		holder.gridview_two.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				String url;
				for(int i=0;i<bigImageUrls.size();i++)
				{
			        
			        url = bigImageUrls.get(i);
			   	    HashMap<String, Object> map = new HashMap<String, Object>();
			   	    map.put("filePath", url);
			   	    list.add(map);	      
			    }

				 Intent intent = new Intent(mContext, ImagePager.class);
				 Bundle bundle=new Bundle();//创建Bundle对象
				 bundle.putInt("position", position);
				 bundle.putSerializable("piclist", list);
				 intent.putExtras(bundle);
				 mContext.startActivity(intent);
			}
		});
				 
		 // 全文/收起 显示

		holder.ll_develop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                // Toggles this row: collapsed goes to all lines, expanded goes back to three.
                if(holder.tv_content.getMaxLines() == Integer.MAX_VALUE){
                    holder.tv_content.setMaxLines(MAX_LINE);
                    // The row is laid out again so its height follows the new line limit.
                    holder.tv_content.requestLayout();
                    holder.tv_develop.setText("显示更多");
                }else{
                    	holder.tv_content.setMaxLines(Integer.MAX_VALUE);
                        holder.tv_content.requestLayout();
                        holder.tv_develop.setText("收起");                   
                }
				
			}
			
		});
		
		 // 详细页
		holder.ll_logtrends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the report detail screen, keyed by the report id in "dynamic_id".
				Intent intent = new Intent();
				intent.setClass(mContext, DailyDetailsActivity.class); 
				intent.putExtra("dynamic_id", dynamic_id);

				mContext.startActivity(intent);
					
			}
		});
		
		// 回复评论

		holder.ll_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  //用户自行输入评论内容
              Intent intent = new Intent(mContext, SendDailyCommentActivity.class); 
              // type 0 with no "reply_userid" starts a top-level comment. The comment rows below
              // add "reply_userid" to reply to that comment's author.
              intent.putExtra("dynamic_id", dynamic_id);
              intent.putExtra("type", 0);
              mContext.startActivity(intent);
			}
		});
		
		 // 点赞

		holder.ll_tsan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The praise icon area and the count label both send the same praise request for
				// this row.
				praise(mContext, position, items, dynamic_id,holder.iv_tsan);

			}
		});
		
		holder.tv_tsan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				praise(mContext, position, items, dynamic_id,holder.iv_tsan);

			}
		});
		
		 // 更多评论
			holder.more_comment_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, DailyDetailsActivity.class); 
					intent.putExtra("dynamic_id", dynamic_id);

					mContext.startActivity(intent);
						
				}
			});
			
		 // 删除日报
			holder.del_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// flag 0 makes the confirmation text and the ok button target the whole
					// report.
					delDialog(position, dynamic_id,0);
				}
			});
			
		 // 删除自己日报的评论 第1条
			holder.c_ll1.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Only the comment's own author can start deletion. Returning false leaves the
					// long-press event unconsumed.
					if(commentList.get(0).getUserid().equals(SharedPreferencesUtil.readUserid(mContext))) {
						// The comment id goes in the dynamic_id parameter, and flag 1 routes the
						// ok button to deleteComment.
						delDialog(position, commentList.get(0).getId(),1);
					}
					return false;
				}
			});
			holder.c_ll1.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
				  //用户自行输入评论内容
	              Intent intent = new Intent(mContext, SendDailyCommentActivity.class); 
	              intent.putExtra("dynamic_id", dynamic_id);
	              intent.putExtra("type", 0);
	              // Replying to the first comment passes that comment's author as the reply
	              // target.
	              intent.putExtra("reply_userid", commentList.get(0).getUserid());
	              mContext.startActivity(intent);
				}
			});
			
		 // 删除自己日报的评论 第2条
			holder.c_ll2.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(commentList.get(1).getUserid().equals(SharedPreferencesUtil.readUserid(mContext))) {
						delDialog(position, commentList.get(1).getId(), 1);
					}
					
					return false;
				}
			});
			holder.c_ll2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				  //用户自行输入评论内容
	              Intent intent = new Intent(mContext, SendDailyCommentActivity.class); 
	              intent.putExtra("dynamic_id", dynamic_id);
	              intent.putExtra("type", 0);
	              intent.putExtra("reply_userid", commentList.get(1).getUserid());
	              mContext.startActivity(intent);
				}
			});
			
		 // 删除自己日报的评论 第3条
			holder.c_ll3.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(commentList.get(2).getUserid().equals(SharedPreferencesUtil.readUserid(mContext))) {
						delDialog(position, commentList.get(2).getId(), 1);
					}
					return false;
				}
			});
			
			holder.c_ll3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				  //用户自行输入评论内容
	              Intent intent = new Intent(mContext, SendDailyCommentActivity.class); 
	              intent.putExtra("dynamic_id", dynamic_id);
	              intent.putExtra("type", 0);
	              intent.putExtra("reply_userid", commentList.get(2).getUserid());
	              mContext.startActivity(intent);
				}
			});
			
			
			//跳转到好友详情  
			holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Friend details open only when the author is not the current user's name in
					// MyApplication and appears as a key in its contact list.
					if (!MyApplication.getInstance().getUserName().equals(itemEntity.getUserid())&&MyApplication.getInstance().getContactList().containsKey(itemEntity.getUserid())) {
				    	   //进入好友详情
			    		  Intent intent = new Intent(mContext, FriendsDetailActivity.class);
			    		  intent.putExtra(CommKey.key_userid, itemEntity.getUserid());
			    		  mContext.startActivity(intent);
			    		  
			    	   }
					
				}
			});
					
		return convertView;
	}
	
	   //弹框  删除日报，删除评论 
		protected void delDialog(final int position, final String dynamic_id, final int flag) {
			// A new dialog is built on every call. The id parameter holds a report id when flag is
			// 0 and a comment id otherwise.
			dialog = new Dialog(mContext, R.style.MyDialogStyle);
			dialog.setContentView(R.layout.notify_dialog);
			TextView tv_title = (TextView) dialog.findViewById(R.id.title);
			Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
			Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		
			 // flag 0 asks to delete the report. Any other value asks to delete a comment.
			 if(flag == 0) {
				 tv_title.setText("您确定删除本条日报?");
			 } else
			 {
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
			
			btn_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the request is sent, so the request runs
					// after the confirmation is gone.
					dialog.dismiss();
			
					if (flag == 0) {
						deleteDynamic(mContext, position, items, dynamic_id);
					} else {
						deleteComment(mContext, position, items, dynamic_id);
					}
				}
			});
			dialog.show();
		}
	   // 日报删除
	    public void deleteDynamic(final Context mContext,final int position, final ArrayList<DailyItemEntity> items, String dynamic_id) {
	    	
	    	// The request body is {"id": reportId}. A JSONException is only printed, and the
	    	// request is sent anyway.
	    	JSONObject jObj = new JSONObject();
			try {
				jObj.put("id", dynamic_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Sends a delete to "/report/". The handler callbacks update the list and show toasts.
			HttpUtilQdbEx.newDel(mContext, "/report/", jObj, new BaseJsonHttpResponseHandler<Map<String, Object>>(){

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String rawJsonData,
						Map<String, Object> errorResponse) {
					// Hides any loading dialog and reports a connection failure.
					DialogLoading.getInstance().dimissLoading();
					ToastUtil.showMessage(mContext,R.string.connect_failure);
				}

				@Override
				protected Map<String, Object> parseResponse(String rawJsonData,
						boolean isFailure) throws Throwable {
					
					// Converts the raw body to a Map for both outcomes; the isFailure flag is not
					// consulted.
					return converter.convertStringToMap(rawJsonData);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse, Map<String, Object> response) {

					DialogLoading.getInstance().dimissLoading();
					
					if(response!=null){
						// A resid of "0" means the server accepted the deletion. The entry at
						// position is then removed and the list redrawn. The server's resmsg is
						// shown either way.
						if(response.get("resid").toString().equals("0")){
							items.remove(position);
							setItems(items);
							notifyDataSetChanged();
						}
						ToastUtil.showMessage(mContext,String.valueOf(response.get("resmsg")));	
					}else{
						ToastUtil.showMessage(mContext,R.string.connect_failure);			
					}		
				}
			});
			
		}
	    
        // 评论删除
	    public void deleteComment(final Context mContext,final int position, final ArrayList<DailyItemEntity> items, String comment_id) {   	 
	    	// The entry is fetched before the request, so the response updates this same object.
	    	final DailyItemEntity itemEntity = items.get(position);
	    	
	    	JSONObject jObj = new JSONObject();
			try {
				// Sends the report id and comment id as "reportid" and "commentid".
				jObj.put("reportid", itemEntity.getId());    
				jObj.put("commentid", comment_id);            
			} catch (JSONException e) {
				e.printStackTrace();
			}

			HttpUtilQdbEx.newDel(mContext, "/report/comment/", jObj, new BaseJsonHttpResponseHandler<Map<String, Object>>(){

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, String rawJsonData,
						Map<String, Object> errorResponse) {
					DialogLoading.getInstance().dimissLoading();
					ToastUtil.showMessage(mContext,R.string.connect_failure);
				}

				@Override
				protected Map<String, Object> parseResponse(String rawJsonData,
						boolean isFailure) throws Throwable {
					
					return converter.convertStringToMap(rawJsonData);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String rawJsonResponse, Map<String, Object> response) {

					DialogLoading.getInstance().dimissLoading();
					
					if(response!=null){
						// On resid "0", the "comment" array returned by the server replaces the
						// entry's comments. Its fields commentid, userid, username, replyid,
						// replyname and comment map onto each Comment.
						if(response.get("resid").toString().equals("0")){
							final ArrayList<Comment> commentList = new ArrayList<Comment>();
							// Wraps the response map so the nested array can be read as a fastjson
							// JSONArray.
							final com.alibaba.fastjson.JSONObject jsonC = new com.alibaba.fastjson.JSONObject(response);
							
							JSONArray commentArray = jsonC.getJSONArray("comment");
							
							for(int j = 0;j<commentArray.size();j++){
								Comment comment = new Comment();
								comment.setId(commentArray.getJSONObject(j).getString("commentid"));
								comment.setUserid(commentArray.getJSONObject(j).getString("userid"));
								comment.setName(commentArray.getJSONObject(j).getString("username"));
								comment.setReply_userid(commentArray.getJSONObject(j).getString("replyid"));
								comment.setReply_name(commentArray.getJSONObject(j).getString("replyname"));
								comment.setContent(commentArray.getJSONObject(j).getString("comment"));
				
								commentList.add(comment);
							}
							
							itemEntity.setCommentList(commentList);
							// The count is reset to the array size so getView's count-driven rows
							// match the new list. For example, 2 returned comments show rows one
							// and two.
							itemEntity.setComment_times(commentArray.size() + "");
							items.set(position, itemEntity);
							setItems(items);
							notifyDataSetChanged();
						}
						ToastUtil.showMessage(mContext,String.valueOf(response.get("resmsg")));	
					}else{
						ToastUtil.showMessage(mContext,R.string.connect_failure);			
					}	
				}
			});
					
		}
	    
	    
	  // 点赞
  		 public void praise(final Context mContext,final int position, final ArrayList<DailyItemEntity> items, final String dynamic_id,final ImageView iv_tsan) {
  			 // Without a network, only the net_err toast appears and no loading dialog is shown.
  			 if (!bShowNetWorkOk()) {
  				 return;
  			 }
  			// Both callbacks hide this loading dialog.
  			DialogLoading.getInstance().showLoading(mContext);
  			final DailyItemEntity itemEntity = items.get(position);
  			
  			JSONObject jObj = new JSONObject();
  			try {
  				jObj.put("reportid", dynamic_id);
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}

  			// Posts {"reportid": id} to "/report/praise/".
  			HttpUtilQdbEx.newPost(mContext, "/report/praise/", jObj, new BaseJsonHttpResponseHandler<Map<String, Object>>(){

  				@Override
  				public void onFailure(int statusCode, Header[] headers,
  						Throwable throwable, String rawJsonData,
  						Map<String, Object> errorResponse) {
  					DialogLoading.getInstance().dimissLoading();
  					ToastUtil.showMessage(mContext,R.string.connect_failure);
  				}

  				@Override
  				protected Map<String, Object> parseResponse(String rawJsonData,
  						boolean isFailure) throws Throwable {
  					
  					return converter.convertStringToMap(rawJsonData);
  				}

  				@Override
  				public void onSuccess(int statusCode, Header[] headers,
  						String rawJsonResponse, Map<String, Object> response) {
  					
  					DialogLoading.getInstance().dimissLoading();
  					if(response!=null){
  						Logger.e(TAG, "onSuccess:" + response);
  						final com.alibaba.fastjson.JSONObject jsonb = new com.alibaba.fastjson.JSONObject(response);
  						// A non-zero resid shows the server message and asks the activity to
  						// reload. A zero resid rebuilds the praise data from the returned "praise"
  						// array.
  						if(!response.get("resid").toString().equals("0")){
  							String msg =response.get("resmsg").toString();
  							ToastUtil.showMessage(mContext, msg);	
  		                    m_activity.UpdataData();
  						}else{
  							JSONArray josnArray = jsonb.getJSONArray("praise");
  							// The count becomes the array length. For example, 3 returned entries
  							// show "3" in tv_tsan.
  							itemEntity.setPraise_times(josnArray.size() + "");			
  							final ArrayList<Praise> praiseList = new ArrayList<Praise>();
  							Praise praise;
  							if( praiseList != null && josnArray != null) {
  								for(int i = 0; i < josnArray.size(); i++) {
  									praise = new Praise();
  									// Each praise keeps its userid and username, which
  									// formatPraiseList reads.
  									praise.setUserid(josnArray.getJSONObject(i).getString("userid"));
  									praise.setName(josnArray.getJSONObject(i).getString("username"));
  									
  									praiseList.add(praise);
  								}
  								itemEntity.setPraiseList(praiseList);
  								
  								// Writes the updated entry back to the same index and redraws.
  								items.set(position, itemEntity);
  								setItems(items);
  								notifyDataSetChanged();
  							}
  						}
  					}else{
  						ToastUtil.showMessage(mContext,R.string.connect_failure);			
  					}				
  				}
  			});
  		}
  		 
  	    /**
  	     * Shows the net_err toast and returns false when NetWorkTool reports no network.
  	     */
  	    public boolean bShowNetWorkOk(){
  			if(!NetWorkTool.isNetworkAvailable(mContext)){
  				ToastUtil.showMessage(mContext, mContext.getString(R.string.net_err));
  				return false;
  			}
  			return true;
  		}
  	   /* 点赞列表格式化
  		 * praiseList:点赞列表数据
  		 * */   	              	
  		private String formatPraiseList(ArrayList<Praise> praiseList) {
  			// Each name is added with a leading comma, and the first comma is removed at the end.
  			// For example, A and B become ",A,B" and then "A,B". An empty list returns an empty
  			// string.
  			String totaluser = "";
  			int size = praiseList.size();
  			for(int i = 0; i < praiseList.size(); i++) {
  				Praise praise = praiseList.get(i);
  				String splitStr = ",";
  				if ( StringUtil.isBlank(praise.getName())) {
  					String value = praise.getUserid();
  					// A blank name falls back to the last six characters of the user id, so
  					// "1234567890" shows as "567890".
  					if (value.length() > 6) {
  						totaluser += splitStr +value.substring(value.length() - 6, value.length());
  					} else {
  						totaluser += splitStr +value;
  					}
  				}else{
  					totaluser += splitStr +praise.getName();
  				}
  			}
  			totaluser = totaluser.replaceFirst(",", "");
   			// Above four entries a total is appended after the names. Five praises give
   			// "a,b,c,d,e等5人", with all names still listed.
   			if(size > 4) {
 				totaluser = totaluser + "等"+ size + "人";
  			}
  			
  			return totaluser;
  		}
  	 
  	   /* 评论列表格式化
  		 * commentList:评论列表数据
  		 * n1、n2、n3：评论人字段
  		 * c1、c2、c3：评论字段
  		 * l1、l2、l3：评论字段布局
  		 * */	
  		private void formatCommentList(ArrayList<Comment> commentList, TextView n1,TextView c1,
  				TextView n2, TextView c2,TextView n3, TextView c3, LinearLayout l1,LinearLayout l2,LinearLayout l3) {
  			// Arrays let loop index i select the i-th name, content and row views.
  			TextView[] tvN = {n1, n2, n3};
  			TextView[] tvC = {c1, c2, c3};
  			LinearLayout[] linearLayout = {l1, l2, l3};
  			
  			if(commentList!=null && commentList.size()>0){
  				for(int i = 0, size = commentList.size();i < size;i++){
  					// Only the first three comments are drawn. Later entries are ignored here.
  					if(i < 3) {
  						final Comment comment = commentList.get(i);
  						String name = "";
  						// A blank author name falls back to the last six characters of the user
  						// id, as in formatPraiseList.
  						if (StringUtil.isBlank(comment.getName())) {
  							String reply = comment.getUserid();
  							if (reply.length() > 6) {
  								name = reply.substring(reply.length() - 6, reply.length());
  							} else {
  								name = reply;
  							}
  						} else {
  							name = comment.getName();
  						}
  						
  						String replyName = comment.getReply_name();
  						String replyUserId = comment.getReply_userid();
  						// A reply target exists when a reply name is given or the reply user id is
  						// not "0". A blank reply name then falls back to the last six characters
  						// of that id, for example "98765432" becomes "765432".
  						if (!StringUtil.isBlank(replyName) || !replyUserId.equals("0")) {
  							if (StringUtil.isBlank(replyName)) {
  								if (replyUserId.length() > 6) {
  									replyName = replyUserId.substring(replyUserId.length() - 6, replyUserId.length());
  								} else {
  									replyName = replyUserId;
  								}
  							} else {
  								replyName = comment.getReply_name();
  							}
  						}
  						
  						final String content = comment.getContent();	
  						
  						// Without a reply target the row shows "name:". Otherwise both names are
  						// passed to StringUtil.formatCommentTextColor.
  						if (StringUtil.isBlank(replyName)) {
  							tvN[i].setText(name + ":");
  						} else {
  							tvN[i].setText(StringUtil.formatCommentTextColor(name, replyName));
  						}

  						tvC[i].setText(content); 
  						// Only rows that receive a comment are made visible. Rows past the list
  						// size keep the visibility getView set from the count.
  						linearLayout[i].setVisibility(View.VISIBLE);
  						
  					}	
  				}	
  			} else {
  				// A null or empty list hides all three rows, overriding the count-based visibility
  				// set in getView.
  				linearLayout[0].setVisibility(View.GONE);
  				linearLayout[1].setVisibility(View.GONE);
  				linearLayout[2].setVisibility(View.GONE);
  			}
  		}
}
