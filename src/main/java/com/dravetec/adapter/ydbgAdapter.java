/*
 * Drives a grid of office functions, each a map whose "apptype", "weburl", "islock", "picurl" and
 * "title" entries decide what the cell shows and what a tap does. An apptype of "0" marks a
 * built-in function, whose "weburl" holds a type key. getView maps that key to a bundled icon and
 * lock badge, and the ViewHolder's onClick maps it to an activity, or shows a not-purchased toast
 * when islock is not "0". Any other entry shows its "picurl" image in a round view and opens its
 * "weburl" in MyWebView. getData separately requests meetings with status 1 and reads each
 * returned entry into a MeetingManager.
 */
package com.dravetec.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.R;
import com.zalrador.activity.MyWebView;
import com.zalrador.bean.MeetingManager;
import com.zalrador.config.CommKey;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.StringUtil;
import com.zalrador.view.RoundImageView;
import com.dravetec.meeting.manager.MeetingListActivity;
import com.dravetec.ydbg.activity.LeaveManageActivity;
import com.dravetec.ydbg.activity.TravelManageActivity;
import com.dravetec.ydbg.activity.daily.DailyListActivity;
import com.dravetec.ydbg.activity.gonggao.NoticeNewActivity;
import com.dravetec.ydbg.activity.qiandao.SignMainActivity;
import com.dravetec.ydbg.cost.activity.CostManageActivity;
import com.dravetec.ydbg.dealer.activity.DealerManageActivity;
import com.dravetec.ydbg.dealer.activity.DealerVisitActivity;
import com.dravetec.ydbg.projecttask.activity.ProjcetTaskListActivity;
import com.dravetec.ydbg.task.activity.TaskActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.pack.utils.NetWorkTool;
import org.pack.utils.ToastUtil;

public class ydbgAdapter extends BaseAdapter {
	/**
	 * Static, so one converter is shared by every adapter instance; parseResponse in getData uses
	 * it to turn the raw response text into a map.
	 */
	protected static MessageConverter converter = new JsonMessageConverter();
	private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Context mContext;
	private DisplayImageOptions options;

	public ydbgAdapter(Context context,
			ArrayList<HashMap<String, Object>> certifiedList) {
		mContext = context;
		mData.clear();
		// The caller's list is used directly, not copied; the empty list created at the field is
		// dropped here.
		mData = certifiedList;
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.icon)// 设置图片Uri为空的时候显示的图片
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build(); // 设置图片的显示比例
	}

	public void setData(ArrayList<HashMap<String, Object>> certifiedList) {
		// Swapping in a different list empties the previous list object first, so a caller still
		// holding it finds it cleared; passing the same list again keeps it.
		if (mData != null && mData != certifiedList) mData.clear();
		mData = certifiedList;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One holder per inflated cell, registered as the listener for both the cell layout and the
	 * icon, so tapping either runs the same code. Its map, typeString and isLock are overwritten
	 * on every bind and describe the cell's current item.
	 */
	private class ViewHolder implements View.OnClickListener {
		private RelativeLayout function_rl;
		private ImageView functionImg;
		private ImageView lock_img;
		private RoundImageView functionImg_round;
		private TextView functionName;
		private HashMap<String, Object> map;
		/**
		 * Copy of the item's "weburl" value; for built-in functions this is the type key, such as
		 * "type_rwgl".
		 */
		private String typeString;
		/**
		 * "0" means unlocked; because it comes from String.valueOf, a missing "islock" becomes
		 * "null" and counts as locked.
		 */
		private String isLock;
		private LinearLayout ll_griditem;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_griditem:
			case R.id.function_img: {
				Intent intent = new Intent();
				// apptype "0" is a built-in function; any other value, including "null" from a
				// missing entry, takes the web branch below.
				if (String.valueOf(map.get("apptype")).equals("0")) {
					if (isLock.equals("0")) {
						// Each recognised type key opens its own activity; a key with no branch
						// here, such as "type_glysh", which does get an icon in getView, does
						// nothing on tap.
						if (typeString.equals("type_rwgl")) {
							intent.setClass(mContext, TaskActivity.class);
							mContext.startActivity(intent);
						} else if (typeString.equals("type_ccgl")) {
							intent.setClass(mContext,
									TravelManageActivity.class);
							mContext.startActivity(intent);
						} else if (typeString.equals("type_qdgl")) {
							intent.setClass(mContext, SignMainActivity.class);
							mContext.startActivity(intent);
						} else if (typeString.equals("type_qjgl")) {
							intent.setClass(mContext, LeaveManageActivity.class);
							mContext.startActivity(intent);

						} else if (typeString.equals("type_jxsgl")) {

							// The three dealer-style keys share DealerManageActivity and differ
							// only in the key itself, passed as the CommKey.key_data extra.
							intent.setClass(mContext, DealerManageActivity.class);
							intent.putExtra(CommKey.key_data, "type_jxsgl");
							mContext.startActivity(intent);
						} else if (typeString.equals("type_khgl")) {
							intent.setClass(mContext, DealerManageActivity.class);
							intent.putExtra(CommKey.key_data, "type_khgl");
							mContext.startActivity(intent);
						} else if (typeString.equals("type_wdgl")) {
							intent.setClass(mContext, DealerManageActivity.class);
							intent.putExtra(CommKey.key_data, "type_wdgl");
							mContext.startActivity(intent);
						} else if (typeString.equals("type_bfgl")) {
							intent.setClass(mContext, DealerVisitActivity.class);
							mContext.startActivity(intent);
						} else if (typeString.equals("type_rbgl")) {
							intent.setClass(mContext, DailyListActivity.class);
							mContext.startActivity(intent);
						} else if (typeString.equals("type_fygl")) {
							intent.setClass(mContext, CostManageActivity.class);
							mContext.startActivity(intent);
						} else if (typeString.equals("type_fbgg")) {
							intent.setClass(mContext, NoticeNewActivity.class);
							mContext.startActivity(intent);
						} else if (typeString.equals("type_rw")) {
							intent.setClass(mContext, ProjcetTaskListActivity.class);
							mContext.startActivity(intent);
						} else if (typeString.equals("type_hygl")) {
							intent.setClass(mContext, MeetingListActivity.class);
							mContext.startActivity(intent);

						}

					} else {
						// Locked built-in functions still appear in the grid, but tapping them
						// only shows this toast.
						ToastUtil.showMessage(mContext, "企业未购买");
					}
				} else {
					String title = String.valueOf(map.get("title"));
					Intent intentw = new Intent(mContext, MyWebView.class);
					Bundle bundle = new Bundle();
					String weburl = String.valueOf(map.get("weburl"));
					if(weburl.startsWith("http:") || weburl.startsWith("https:")){
						bundle.putString("URL", weburl);
					}else{
						bundle.putString("URL", "http://"+map.get("weburl"));
					}				
					bundle.putString("TITLE",title);
					intentw.putExtras(bundle);
					mContext.startActivity(intentw);
				}

			}
				break;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.ydbg_griditem_list, null);
			holder = new ViewHolder();

			holder.function_rl = (RelativeLayout) convertView
					.findViewById(R.id.function_rl);
			holder.functionImg = (ImageView) convertView
					.findViewById(R.id.function_img);
			holder.lock_img = (ImageView) convertView
					.findViewById(R.id.lock_img);
			holder.functionImg_round = (RoundImageView) convertView
					.findViewById(R.id.function_img_round);
			holder.functionName = (TextView) convertView
					.findViewById(R.id.functionName);
			holder.ll_griditem = (LinearLayout) convertView
					.findViewById(R.id.ll_griditem);
			// Listeners are attached only when the cell is inflated; reused cells keep the same
			// holder as listener, and because its fields are rebound below, a tap acts on the
			// current item.
			holder.ll_griditem.setOnClickListener(holder);
			holder.functionImg.setOnClickListener(holder);
			convertView.setTag(holder);

		} else {
			// 进行复用convertView
			holder = (ViewHolder) convertView.getTag();
		}
		// The holder's state must be set on every call, since the same holder may have served
		// another position.
		holder.map = mData.get(position);
		// 0系统 1自定义
		String apptype = String.valueOf(mData.get(position).get("apptype"));
		// 功能类型 系统功能时用
		String business_type = String.valueOf(mData.get(position).get("weburl"));
		holder.typeString = business_type;
		holder.isLock = String.valueOf(mData.get(position).get("islock"));
		// 图片地址 自定义功能是用
		if (StringUtil.isBlank(business_type)||!apptype.equals("0")) {
			imageLoader.displayImage(
					String.valueOf(mData.get(position).get("picurl")),
					holder.functionImg_round, options);
			holder.function_rl.setVisibility(View.GONE);
			holder.functionImg_round.setVisibility(View.VISIBLE);
		} else {
			if (!StringUtil.isBlank(business_type)&&apptype.equals("0")) {
				String type = business_type;
				// Chooses the bundled icon by type key; a key matching no branch leaves whatever
				// background the reused view had before.
				if (type.equals("type_rwgl")) {
					holder.functionImg
							.setBackgroundResource(R.drawable.rcgl_selector);
				} else if (type.equals("type_qdgl")) {
					holder.functionImg
							.setBackgroundResource(R.drawable.qdgl_selector);
				} else if (type.equals("type_ccgl")) {
					holder.functionImg
							.setBackgroundResource(R.drawable.ydbg_ccgl);
				} else if (type.equals("type_bfgl")) {
					holder.functionImg
							.setBackgroundResource(R.drawable.ydbg_bfgl);
				} else if (type.equals("type_glysh")) {
					holder.functionImg
							.setBackgroundResource(R.drawable.ydbg_glysh);
				} else if (type.equals("type_jxsgl")) {
					holder.functionImg
							.setBackgroundResource(R.drawable.ydbg_jxsgl);
				} else if (type.equals("type_khgl")) {
					holder.functionImg
							.setBackgroundResource(R.drawable.khgl_selector);
				} else if (type.equals("type_syxx")) {
					holder.functionImg
							.setBackgroundResource(R.drawable.ydgb_syxx);
				} else if (type.equals("type_fygl")) {
					holder.functionImg
							.setBackgroundResource(R.drawable.ydbg_fygl);
				} else if (type.equals("type_wdgl")) {
					holder.functionImg
							.setBackgroundResource(R.drawable.ydbg_wdgl);
				} else if (type.equals("type_xssb")) {
					holder.functionImg
							.setBackgroundResource(R.drawable.ydbg_xssb);
				} else if (type.equals("type_add")) {
					holder.functionImg
							.setBackgroundResource(R.drawable.ydbg_add);
				} else if (type.equals("type_ccgl")) {
					holder.functionImg
							.setBackgroundResource(R.drawable.ydbg_xssb);
				} else if (type.equals("type_rbgl")) {
					holder.functionImg
							.setBackgroundResource(R.drawable.rbgl_selector);
				} else if (type.equals("type_dctp")) {
					holder.functionImg
							.setBackgroundResource(R.drawable.ydbg_dctp);
				} else if (type.equals("type_fbgg")) {
					holder.functionImg
							.setBackgroundResource(R.drawable.ggxx_selector);
				}else if (type.equals("type_rw")) {
					holder.functionImg
							.setBackgroundResource(R.drawable.rwgl_selector);
				}else if (type.equals("type_hygl")) {
					holder.functionImg
							.setBackgroundResource(R.drawable.hygl_selector);
				}
				// The lock badge appears on every built-in cell whose islock is not "0".
				if (holder.isLock.equals("0")) {
					holder.lock_img.setVisibility(View.GONE);
				} else {
					holder.lock_img.setVisibility(View.VISIBLE);
				}

				// Built-in cells show the icon block and hide the round image, the mirror of the
				// custom branch; both are set each time because cells are recycled between the two
				// kinds.
				holder.function_rl.setVisibility(View.VISIBLE);
				holder.functionImg_round.setVisibility(View.GONE);
			}

		}
		String content = String.valueOf(mData.get(position).get("title"));

		// The "type_rwgl" entry is labelled "日历" regardless of its title; every other cell shows
		// its "title", or "null" when that entry is missing.
		if(business_type.equals("type_rwgl")){

			holder.functionName.setText("日历");

		}else{

			holder.functionName.setText(content);

		}
		return convertView;
	}



		 protected void getData() {

			   // Without a connection it shows the net_err string and returns before any request
			   // is made.
			   if(!NetWorkTool.isNetworkAvailable(mContext)) {

				   ToastUtil.showMessage(mContext,mContext.getString(R.string.net_err));

				   return;

			   }

			   RequestParams params = new RequestParams();

			   HttpUtilQdbEx.getInstance().newGet(mContext,
					   "/meeting/?status=1", params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {

						 @Override
						 public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,

						 Map<String, Object> errorResponse) {

							 // Any failed request only shows the connect_failure string.
							 ToastUtil.showMessage(mContext,mContext.getString(R.string.connect_failure));
						 }

						 @Override

						 public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {
							 // A resid of "0" means success; any other value shows the server's
							 // resmsg instead. On success, the whole response map is wrapped in a
							 // fastjson JSONObject so its "data" array can be read.
							 if (response != null) {
								 String resid = response.get("resid").toString();
								 String resmsg = response.get("resmsg").toString();
								 if (resid.equals("0")) {
									 JSONObject jsonb = new JSONObject(response);
									 JSONArray josnArray = jsonb.getJSONArray("data");

									 if (josnArray.size() > 0) {
										 // Each array element is read field by field into a new
										 // MeetingManager: "id" and "status" as integers, the rest
										 // as strings.
										 for (int i = 0; i < josnArray.size(); i++) {
											 MeetingManager meetingManager = new MeetingManager();
											 JSONObject jsonObject = josnArray.getJSONObject(i);
											 int id = jsonObject.getInteger("id");
											 String name = jsonObject.getString("name");
											 String datestart = jsonObject.getString("datestart");
											 String dateend = jsonObject.getString("dateend");
											 String addtime = jsonObject.getString("addtime");
											 String content = jsonObject.getString("content");
											 String linkman = jsonObject.getString("linkman");
											 String linkmobile = jsonObject.getString("linkmobile");
											 String linkphone = jsonObject.getString("linkphone");
											 String address = jsonObject.getString("address");
											 int state = jsonObject.getInteger("status");

											 meetingManager.setId(id);
											 meetingManager.setName(name);
											 meetingManager.setState(state);
											 meetingManager.setAddress(address);
											 meetingManager.setDateend(dateend);
											 meetingManager.setDatestart(datestart);
											 meetingManager.setAddtime(addtime);
											 meetingManager.setContent(content);
											 meetingManager.setLinkman(linkman);
											 meetingManager.setLinkmobile(linkmobile);
											 meetingManager.setLinkphone(linkphone);
										 }

									 }

								 } else {

									 ToastUtil.showMessage(mContext,resmsg);

								 }
							 }
						 }

						 @Override
						 protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {

							 return converter.convertStringToMap(rawJsonData);
						 }
					 });
   }

}
