/*
 * Binds project task entities to timeline-style list rows, reusing inflated rows through
 * ViewHolder instances stored as view tags. For each row getView fills the project name, the two
 * person lists, the time range and the content text, then picks a timeline icon and hides the
 * connector line above the first row and below the last. Content longer than MAX_LINE lines is
 * collapsed behind a toggle. Because the row may not be laid out yet during binding, the line
 * count is checked again from a message posted to the handler. Image grids and the row itself
 * start ImagePager and ProjectTaskDetailsActivity through mContext.
 */
package com.dravetec.ydbg.projecttask.activity;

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
import com.zalrador.activity.workteam.NoScrollGridAdapter;
import com.zalrador.activity.workteam.NoScrollGridView;
import com.zalrador.config.CommKey;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.message.activity.ImagePager;
import com.zalrador.utils.Logger;
import com.dravetec.bean.JoinPersonInfo;
import com.dravetec.bean.ProjectTaskItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.pack.utils.NetWorkTool;
import org.pack.utils.TimeUtils;
import org.pack.utils.ToastUtil;

public class ProjectTastListAdapter extends BaseAdapter
{
	String TAG = "ProjectTastListAdapter";
	private Context mContext;
	/**
	 * Held by reference, so changes the caller makes to this list show up on the next refresh;
	 * setItems swaps it for another list.
	 */
	private ArrayList<ProjectTaskItemEntity> items;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	protected MessageConverter converter = new JsonMessageConverter();
	ProjcetTaskListActivity m_activity;
	private static final int MAX_LINE = 20; // 收起时显示的最大行数
	// 内容布局完成后根据行数决定是否显示展开按钮
	Handler hanler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Only what == 0 is handled; getView posts it with obj set to the row's holder and
			// arg1 set to the position it was bound for.
			switch (msg.what)
			{
			case 0:
			{
				ViewHolder holder = (ViewHolder) msg.obj;
				int mPosition = msg.arg1;

				holder.tv_content.setMaxLines(MAX_LINE);
				int lineCount = holder.tv_content.getLineCount();
				// getView stores the bound position as the content view's tag; by the time this
				// message runs, a recycled holder may already show another position.
				int pos = Integer.parseInt(holder.tv_content.getTag().toString());
				Logger.e(TAG, "content:" + holder.tv_content.getText() + "   linecount:" + lineCount + "pos:" + pos
						+ "    mPos:" + mPosition);
				// The collapse toggle is changed only when the holder still shows the row the
				// message was sent for, so a late message cannot change a reused row.
				if (mPosition == pos)
				{
					if (lineCount <= MAX_LINE)
					{
						holder.ll_develop.setVisibility(View.GONE);
					}
					else
					{
						holder.tv_content.setMaxLines(MAX_LINE);
						holder.ll_develop.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					Logger.e(TAG, "onPostExecute  mPosition!=Pos :" + mPosition + "   pos:" + pos);
				}

			}
				break;
			default:
				break;
			}
		}

	};

	public ProjectTastListAdapter(Context ctx, ArrayList<ProjectTaskItemEntity> items, ProjcetTaskListActivity activity)
	{
		this.mContext = ctx;
		this.items = items;
		this.m_activity = activity;
		// Loading and failed images show default_image and an empty URI shows default_avatar;
		// images are cached in memory and on disk and stretched to the target size.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();

	}

	@Override
	public int getCount()
	{
		// A null list reports zero rows, so getItem and getView are not reached in that case.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Unlike getCount, this has no null check and throws for an index outside the list.
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row position is used as the id, so ids are not stable across reloads.
		return position;
	}

	/**
	 * With bAdd false the old list is emptied before the reference is replaced; with bAdd true the
	 * old list is left alone. In both cases the adapter then holds the given list, and no change
	 * notification is sent here.
	 */
	public void setItems(ArrayList<ProjectTaskItemEntity> items, boolean bAdd)
	{
		if (!bAdd)
		{
			if (this.items != null)
			{
				this.items.clear();
			}
		}
		this.items = items;
	}

	/**
	 * Each call rebinds every field, listener and visibility flag, since a recycled convertView
	 * still carries the previous row's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_projecttask_list, null);
			holder.tv_projetTimeVal = (TextView) convertView.findViewById(R.id.tv_val_projecttime);
			holder.tv_val_fuze = (TextView) convertView.findViewById(R.id.tv_val_fuze);
			holder.tv_val_cyr = (TextView) convertView.findViewById(R.id.tv_val_cyr);
			holder.tv_val_projectname = (TextView) convertView.findViewById(R.id.tv_val_projectname);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_signlist_date);
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_signlist_type);
			holder.tv_develop = (TextView) convertView.findViewById(R.id.tv_develop);
			holder.ll_develop = (LinearLayout) convertView.findViewById(R.id.ll_develop);
			holder.gridview = (NoScrollGridView) convertView.findViewById(R.id.gridview_logtr);
			holder.gridview_two = (NoScrollGridView) convertView.findViewById(R.id.gridview_logtr_two);
			holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			holder.v_linedown = convertView.findViewById(R.id.v_linedown);
			holder.v_lineup = convertView.findViewById(R.id.v_lineup);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_pubtime);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The holder is the click listener; it reads itemEntity, which is refreshed below on every
		// bind.
		holder.rl_item.setOnClickListener(holder);
		ProjectTaskItemEntity itemEntity = items.get(position);
		holder.itemEntity = itemEntity;
		holder.position = position;
		String content = itemEntity.getContent();
		// ret picks one of four timeline icons in a repeating cycle, for example position 6 gives
		// 6 % 4 = 2 and so timeline3, and position 5 gives 1 and timeline2.
		int ret = position % 4;
		// The first row hides its upper connector and the last row hides its lower one, so the
		// timeline line starts and ends at the outer icons.
		if (position == 0)
		{
			holder.v_lineup.setVisibility(View.INVISIBLE);

		}
		else
		{
			holder.v_lineup.setVisibility(View.VISIBLE);
		}
		if (position == items.size() - 1)
		{
			holder.v_linedown.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.v_linedown.setVisibility(View.VISIBLE);
		}
		// 设置图标
		if (position == 0 || ret == 0)
		{
			holder.iv_image.setBackgroundDrawable(null);
			holder.iv_image.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.timeline1));
		}
		else if (position == 1 || ret == 1)
		{
			holder.iv_image.setBackgroundDrawable(null);
			holder.iv_image.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.timeline2));
		}
		else if (position == 2 || ret == 2)
		{
			holder.iv_image.setBackgroundResource(R.drawable.timeline3);
		}
		else if (position == 3 || ret == 3)
		{
			holder.iv_image.setBackgroundDrawable(null);
			holder.iv_image.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.timeline4));
		}

		List<JoinPersonInfo> listFuze = itemEntity.getListFuze();
		List<JoinPersonInfo> listData = itemEntity.getListCanyu();
		holder.tv_val_projectname.setText(itemEntity.getProjectName());
		// Both person lists are turned into display text by the activity's static helper.
		holder.tv_val_fuze.setText(ProjcetTaskListActivity.getAllUserName(listFuze));
		holder.tv_val_cyr.setText(ProjcetTaskListActivity.getAllUserName(listData));
		holder.tv_content.setText(content);
		String strBeginTime = TimeUtils.time2Date(itemEntity.getBeginTime());
		String strEndTime = TimeUtils.time2Date(itemEntity.getEndTime());

		// Begin and end dates are shown as one range with a separator between them.
		holder.tv_projetTimeVal.setText(" " + strBeginTime + " 至  " + strEndTime);

		// Each bind starts collapsed with the "show more" label, even if the row was expanded
		// before it was recycled.
		holder.tv_content.setMaxLines(MAX_LINE);
		holder.tv_develop.setText("显示更多");
		// TextView stores null text as an empty string, so a null or empty content hides both the
		// text and the toggle.
		if (holder.tv_content.getText().equals(""))
		{
			holder.tv_content.setVisibility(View.GONE);
			holder.ll_develop.setVisibility(View.GONE);
		}
		else
		{
			holder.tv_content.setVisibility(View.VISIBLE);
			// This count may not yet reflect the new text before layout, which is why the same
			// check is posted again below.
			if (holder.tv_content.getLineCount() <= MAX_LINE)
			{
				holder.ll_develop.setVisibility(View.GONE);
			}
			else
			{
				holder.tv_content.setMaxLines(MAX_LINE);
				holder.tv_content.setText(content);
				holder.ll_develop.setVisibility(View.VISIBLE);
			}
		}
		holder.tv_content.setTag(position);
		// Sent after the text and tag are set, so the handler runs later on the handler's looper
		// and reads the line count after this bind.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = holder;
		msg.arg1 = position;
		hanler.sendMessage(msg);

		final ArrayList<String> imageUrls = itemEntity.getImageUrls();
		final ArrayList<String> bigImageUrls = itemEntity.getBigUrls();
		// A null or empty URL list hides both grids; otherwise only the first grid gets an adapter
		// over the thumbnail URLs.
		if (imageUrls == null || imageUrls.size() == 0)
		{
			holder.gridview.setVisibility(View.GONE);
			holder.gridview_two.setVisibility(View.GONE);
		}
		else
		{
			holder.gridview.setVisibility(View.VISIBLE);
			holder.gridview.setAdapter(new NoScrollGridAdapter(mContext, imageUrls, imageLoader, options));
		}

		// The inner position is the clicked grid cell, not the list row; it becomes the start page
		// for ImagePager.
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id)
			{

				// Each full-size URL is wrapped in a map under "filePath", the list form passed to
				// ImagePager as "piclist".
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < bigImageUrls.size(); i++)
				{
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
		// Same behaviour as the first grid, opening the full-size images at the clicked cell.
		holder.gridview_two.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id)
			{

				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < bigImageUrls.size(); i++)
				{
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

		// A final copy is needed so the anonymous listener can use the holder for this bind.
		final ViewHolder holder1 = holder;
		holder.ll_develop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Integer.MAX_VALUE marks the expanded state; clicking then collapses back to
				// MAX_LINE, and any other value expands the text.
				if (holder1.tv_content.getMaxLines() == Integer.MAX_VALUE)
				{
					holder1.tv_content.setMaxLines(MAX_LINE);
					holder1.tv_content.requestLayout();
					holder1.tv_develop.setText("显示更多");
				}
				else
				{
					holder1.tv_content.setMaxLines(Integer.MAX_VALUE);
					holder1.tv_content.requestLayout();
					holder1.tv_develop.setText("收起");
				}
			}
		});
		return convertView;
	}

	/**
	 * Performs the same line-count check as the handler, but through AsyncTask so that
	 * onPostExecute runs on the main thread after an empty background step.
	 */
	private class MyOpenTask extends AsyncTask<Object, Void, Integer>
	{

		private TextView textView;
		private LinearLayout textView2;
		private int mPosition;

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			int lineCount = textView.getLineCount();
			// The tag must hold the row position as a string-parsable value, as getView sets it;
			// the check skips rows that were rebound.
			int pos = Integer.parseInt(textView.getTag().toString());
			if (mPosition == pos)
			{
				if (lineCount <= MAX_LINE)
				{
					textView2.setVisibility(View.GONE);
				}
				else
				{
					textView.setMaxLines(MAX_LINE);
					textView2.setVisibility(View.VISIBLE);
				}
			}
			else
			{

				Logger.e(TAG, "onPostExecute  mPosition!=Pos :" + mPosition + "   pos:" + pos);
			}

		}

		@Override
		protected Integer doInBackground(Object... params)
		{
			// Expects the content TextView, the toggle layout and the row position, in that order;
			// the fields are read later in onPostExecute.
			this.textView = (TextView) params[0];
			this.textView2 = (LinearLayout) params[1];
			mPosition = Integer.parseInt(params[2].toString());
			return null;
		}

	}

	/**
	 * Caches the row's child views and the bound entity and position; one instance lives in each
	 * inflated row's tag.
	 */
	class ViewHolder implements View.OnClickListener
	{
		private TextView tv_projetTimeVal, tv_val_fuze, tv_val_cyr, tv_val_projectname;
		private TextView tv_date;
		private int position;
		private TextView tv_content;
		private TextView tv_develop;
		private LinearLayout ll_develop;
		private ImageView iv_type;
		private NoScrollGridView gridview;
		private NoScrollGridView gridview_two;
		private RelativeLayout rl_item;
		private ProjectTaskItemEntity itemEntity;

		private ImageView iv_image;
		private View v_linedown;
		private View v_lineup;

		@Override
		public void onClick(View v)
		{
			// Only the row container is registered with this listener, and a click opens the
			// detail screen with the bound entity under CommKey.key_data.
			if (v == rl_item)
			{
				Intent intent = new Intent();
				intent.setClass(mContext, ProjectTaskDetailsActivity.class);
				intent.putExtra(CommKey.key_data, itemEntity);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Returns false and shows the net_err toast when no network is available, otherwise returns
	 * true without a message.
	 */
	public boolean bShowNetWorkOk()
	{
		boolean bNetWorkOk = true;
		if (!NetWorkTool.isNetworkAvailable(mContext))
		{
			ToastUtil.showMessage(mContext, mContext.getString(R.string.net_err));
			bNetWorkOk = false;
		}
		return bNetWorkOk;
	}
}
