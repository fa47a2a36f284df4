/*
 * Binds a list of sign records to rows that show a type icon, name, address, date, time, text and
 * up to two image grids. getView reuses each row's cached child views through ViewHolder and fills
 * them from the entity at that position. It also wires taps that open a full-size image pager,
 * open a map at the record's coordinates, or toggle the text between three lines and full length.
 * A TextView's line count is only reliable after layout, so getView also posts a message to the
 * handler. The handler rechecks the count later and shows the expand bar only if the row still
 * shows the same position.
 */
package com.dravetec.ydbg.activity.qiandao;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.R;
import com.zalrador.activity.workteam.ItemEntity;
import com.zalrador.activity.workteam.NoScrollGridAdapter;
import com.zalrador.activity.workteam.NoScrollGridView;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.message.activity.BaiduMapActivity;
import com.zalrador.message.activity.ImagePager;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.pack.utils.NetWorkTool;
import org.pack.utils.TimeUtils;
import org.pack.utils.ToastUtil;

public class SignListAdapter extends BaseAdapter {
	String TAG = "ProjectTastListAdapter";
	private Context mContext;
	private ArrayList<ItemEntity> items;
	SignListActivity m_activity;
	/**
	 * Image options shared by every grid adapter the rows create: the default picture while
	 * loading or on failure, the avatar drawable for an empty URL, memory and disk caching, and
	 * images stretched to fill their cells.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	protected MessageConverter converter = new JsonMessageConverter();

	public SignListAdapter(Context ctx, ArrayList<ItemEntity> items,
			SignListActivity activity) {
		mContext = ctx;
		this.items = items;
		m_activity = activity;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id changes whenever items are inserted or removed before
		// it.
		return position;
	}

	public void setItems(ArrayList<ItemEntity> items, boolean bAdd) {
		if (!bAdd && items != null) {
			items.clear();
		}
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row inflates the layout and looks up every child once; a recycled row gets the
		// same views back from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.item_sign_list, null);
			holder.ll_sign = (RelativeLayout) convertView
					.findViewById(R.id.ll_sign);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_creattime);
			holder.tv_creatname = (TextView) convertView
					.findViewById(R.id.tv_creatname);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_signlist_date);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.iv_type = (ImageView) convertView
					.findViewById(R.id.iv_signlist_type);
			holder.tv_develop = (TextView) convertView
					.findViewById(R.id.tv_develop);
			holder.ll_develop = (LinearLayout) convertView
					.findViewById(R.id.ll_develop);
			holder.gridview = (NoScrollGridView) convertView
					.findViewById(R.id.gridview_logtr);
			holder.gridview_two = (NoScrollGridView) convertView
					.findViewById(R.id.gridview_logtr_two);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The sign type must be non-null, since it is compared with equals below.
		final ItemEntity itemEntity = items.get(position);
		String signType = itemEntity.getSign_type();
		String content = itemEntity.getContent();
		holder.tv_address.setText(itemEntity.getAddress());
		// A blank name hides the name view, so the row collapses instead of showing an empty line.
		if (StringUtil.isBlank(itemEntity.getName())) {
			holder.tv_creatname.setVisibility(View.GONE);
		} else {
			holder.tv_creatname.setVisibility(View.VISIBLE);
			holder.tv_creatname.setText(itemEntity.getName());
		}
		// The three raw sign type values are replaced by their string resources before the icon
		// choice, so the comparisons below see the resource text, not the raw value.
		if (signType.equals("签到")) {
			signType = mContext.getString(R.string.sign_on);
		} else if (signType.equals("签退")) {
			signType = mContext.getString(R.string.sign_off);
		} else if (signType.equals("打点")) {
			signType = mContext.getString(R.string.sign_dot);
		}
		String tmpTime = TimeUtils
				.formatTimeStampStringExtend(mContext,
						TimeUtils.changeToLong(itemEntity.getCreatetime()));
		// Only two fixed labels get the sign-in and sign-out icons, and any other type, including
		// unknown ones, gets the POI icon. The date text is set the same way in every branch.
		if (signType.equals("上班签到")) {
			holder.iv_type.setBackgroundResource(R.drawable.sign_into_img);
			holder.tv_date.setText(TimeUtils.toDateFormat(tmpTime));
		} else if (signType.equals("下班签退")) {
			holder.iv_type.setBackgroundResource(R.drawable.sign_out_img);
			holder.tv_date.setText(TimeUtils.toDateFormat(tmpTime));
		} else {
			holder.iv_type.setBackgroundResource(R.drawable.sign_poi_img);
			holder.tv_date.setText(TimeUtils.toDateFormat(tmpTime));
		}
		holder.tv_content.setText(content);
		holder.tv_time.setVisibility(View.VISIBLE);
		// Create time must contain a space followed by at least five characters. For a second part
		// of 09:30:15, the row shows 09:30. Without a space, index 1 throws.
		String[] resule=itemEntity.getCreatetime().split(" ");
		holder.tv_time.setText(resule[1].substring(0,5));
		// 默认最大行数
		holder.tv_content.setMaxLines(MAX_LINE);
		// Each bind starts collapsed, because a recycled row may still carry the expanded limit
		// and label of another record.
		holder.tv_develop.setText("显示更多");

		if (holder.tv_content.getText().equals("")) {
			holder.tv_content.setVisibility(View.GONE);
			holder.ll_develop.setVisibility(View.GONE);
		} else {
			holder.tv_content.setVisibility(View.VISIBLE);
			// On a row that has not been laid out yet this count may be zero, so this check alone
			// can hide the bar even for long text; the handler message below repeats it later.
			int lineCount = holder.tv_content.getLineCount();
			Logger.e(TAG, "content:" + holder.tv_content.getText()
					+ "   linecount:" + lineCount);
			if (lineCount <= MAX_LINE) {
				holder.ll_develop.setVisibility(View.GONE);
			} else {
				holder.tv_content.setMaxLines(MAX_LINE);
				holder.tv_content.setText(content);
				holder.ll_develop.setVisibility(View.VISIBLE);
			}
		}
		// The tag records which position this view currently shows. The handler compares it with
		// the position in its message, so it can skip rows recycled for another record in the
		// meantime.
		holder.tv_content.setTag(position);
		final Message msg = new Message();
		msg.what = 0;
		msg.obj = holder;
		msg.arg1 = position;
		// sendMessage queues the check on the handler's looper, so it runs after getView returns,
		// giving the row a chance to be measured first.
		hanler.sendMessage(msg);
		final ArrayList<String> imageUrls = itemEntity.getImageUrls();
		final ArrayList<String> bigImageUrls = itemEntity.getBigUrls();
		// Exactly four images use the second grid, and any other non-zero count uses the first; no
		// images hides both. For three images, gridview is shown and gridview_two is hidden.
		if (imageUrls == null || imageUrls.size() == 0) {
			holder.gridview.setVisibility(View.GONE);
			holder.gridview_two.setVisibility(View.GONE);
		} else if (imageUrls.size() == 4) {
			holder.gridview.setVisibility(View.GONE);
			holder.gridview_two.setVisibility(View.VISIBLE);
			holder.gridview_two.setAdapter(new NoScrollGridAdapter(mContext,
					imageUrls, imageLoader, options));
		} else {
			holder.gridview.setVisibility(View.VISIBLE);
			holder.gridview_two.setVisibility(View.GONE);
			holder.gridview.setAdapter(new NoScrollGridAdapter(mContext,
					imageUrls, imageLoader, options));
		}
		// Both grids get a listener even when hidden. The inner position is the tapped cell and
		// becomes the pager's start index. The pager receives the full-size URLs, so bigImageUrls
		// must be non-null and in the same order as the thumbnails.
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < bigImageUrls.size(); i++) {
					String url = bigImageUrls.get(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("filePath", url);
					list.add(map);
				}
				Intent intent = new Intent(mContext, ImagePager.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putSerializable("piclist", list);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		holder.gridview_two.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < bigImageUrls.size(); i++) {
					String url = bigImageUrls.get(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("filePath", url);
					list.add(map);
				}
				Intent intent = new Intent(mContext, ImagePager.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putSerializable("piclist", list);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		// Uses the holder captured at bind time. The expanded state lives only in the TextView's
		// line limit, so it resets to three lines whenever getView rebinds the row.
		holder.ll_develop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped row's own line limit tells whether it is expanded.
				if (holder.tv_content.getMaxLines() == Integer.MAX_VALUE) {
					// 收起状态
					holder.tv_content.setMaxLines(MAX_LINE);
					holder.tv_content.requestLayout();
					holder.tv_develop.setText("显示更多");
				} else {
					// 伸展状态
					holder.tv_content.setMaxLines(Integer.MAX_VALUE);
					holder.tv_content.requestLayout();
					holder.tv_develop.setText("收起");
				}

			}
		});
		holder.ll_sign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BaiduMapActivity.class);
				// Latitude and longitude must be non-null numeric strings, otherwise parseDouble
				// throws when the row is tapped.
				intent.putExtra("latitude",Double.parseDouble(itemEntity.getLat()));
				intent.putExtra("longitude", Double.parseDouble(itemEntity.getLng()));
				intent.putExtra("isFrom", "SignPoiListActivity");
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Returns false and shows the network error toast when no network is available, so callers can
	 * skip a request.
	 */
	public boolean bShowNetWorkOk() {
		boolean bIsOK = true;
		if (!NetWorkTool.isNetworkAvailable(mContext)) {
			bIsOK = false;
			ToastUtil.showMessage(mContext, mContext.getString(R.string.net_err));
		}
		return bIsOK;
	}

	private static final int MAX_LINE = 3;
	/**
	 * Created as a field, so it is tied to the looper of the thread that builds the adapter, and
	 * the messages from getView are handled there.
	 */
	Handler hanler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				final ViewHolder holder = (ViewHolder) msg.obj;
				int mPosition = msg.arg1;
				holder.tv_content.setMaxLines(MAX_LINE);
				int lineCount = holder.tv_content.getLineCount();
				int pos = Integer.parseInt(holder.tv_content.getTag()
						.toString());
				Logger.e(TAG, "content:" + holder.tv_content.getText()
						+ "   linecount:" + lineCount + "pos:" + pos
						+ "    mPos:" + mPosition);
				// Skips the update when the holder's tag now names another position, because the
				// row was recycled before the message ran. Otherwise, more than three lines shows
				// the expand bar, and three or fewer hides it.
				if (mPosition == pos) {
					if (lineCount <= MAX_LINE) {
						holder.ll_develop.setVisibility(View.GONE);
					} else {
						holder.tv_content.setMaxLines(MAX_LINE);
						holder.ll_develop.setVisibility(View.VISIBLE);

					}
				} else {
					Logger.e(TAG, "onPostExecute  mPosition!=Pos :" + mPosition
							+ "   pos:" + pos);
				}

				break;
			default:
				break;
			}
		}

	};

	/**
	 * Caches a row's child views so recycled rows skip findViewById; getView stores it as the
	 * row's tag.
	 */
	class ViewHolder {
		private RelativeLayout ll_sign;
		private TextView tv_time;
		private TextView tv_creatname;
		private TextView tv_content;
		private TextView tv_date;
		private ImageView iv_type;
		private TextView tv_develop;
		private LinearLayout ll_develop;
		private NoScrollGridView gridview;
		private NoScrollGridView gridview_two;
		private TextView tv_address;

	}

	private class MyOpenTask extends AsyncTask<Object, Void, Integer> {

		private TextView textView;
		private LinearLayout expandBar;
		private int mPosition;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			int lineCount = textView.getLineCount();
			int pos = Integer.parseInt(textView.getTag().toString());
			Logger.e(TAG,
					"content:" + textView.getText() + "   linecount:"
							+ lineCount + "pos:" + pos + "    mPos:"
							+ mPosition);
			if (mPosition == pos) {
				if (lineCount <= MAX_LINE) {
					expandBar.setVisibility(View.GONE);
				} else {
					textView.setMaxLines(MAX_LINE);
					expandBar.setVisibility(View.VISIBLE);

				}
			} else {
				Logger.e(TAG, "onPostExecute  mPosition!=Pos :" + mPosition
						+ "   pos:" + pos);
			}
		}

		@Override
		protected Integer doInBackground(Object... params) {
			textView = (TextView) params[0];
			expandBar = (LinearLayout) params[1];
			mPosition = Integer.parseInt(params[2].toString());
			return null;
		}
	}
}
