/*
 * Shows a read-only view of one customer, whose id comes from the customer_id intent extra.
 * findViews wires the text views and a picture grid, then requests the customer record. The reply
 * goes to the subscriber tagged /customer/detail, which passes its data object to updateUI to fill
 * the fields and the picture list. Tapping a picture opens an image pager over all the pictures,
 * using larger versions of their URLs.
 */
package com.dravetec.ydbg.dealer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalrador.R;
import com.zalrador.adapter.PhotoListAdapter;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.message.activity.ImagePager;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * 查看新建客户
 *
 */
public class CustomerDetailActivity extends BaseActivity {

	String TAG = CustomerDetailActivity.class.getSimpleName();

	private TextView etFragmentName, etFragmentAddre, etFragmentContact,
			etFragmentTel, // 客户电话
			etFragmentText, type_et;

	private GridView gdFragment;
    /**
     * Shared with the adapter and the tap handler; updateUI refills it in place.
     */
    private List<String> picList = new ArrayList<String>();//图片集合

	/**
	 * Built over picList, so refilling that list and notifying the adapter updates the grid.
	 */
	private PhotoListAdapter adapter;
	private String customerId;//客户ID

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_detail);
		findViews();
	}

	public void findViews() {
		etFragmentName = (TextView) findViewById(R.id.et_fragment_name);
		etFragmentAddre = (TextView) findViewById(R.id.et_fragment_addre);
		etFragmentContact = (TextView) findViewById(R.id.et_fragment_contact);
		etFragmentTel = (TextView) findViewById(R.id.et_fragment_tel);		
		etFragmentText = (TextView) findViewById(R.id.et_fragment_text);		
		adapter = new PhotoListAdapter(context, picList);
		gdFragment = (GridView) findViewById(R.id.gd_fragment);
		gdFragment.setAdapter(adapter);
		gdFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Every "small" in each URL becomes "big", so .../small/a.jpg turns into
				// .../big/a.jpg. Each URL goes into a map under filePath and is passed to
				// ImagePager with the tapped position.
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < picList.size(); i++) {
					String url = picList.get(i);
					url = url.replace("small", "big");
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("filePath", url);
					list.add(map);
				}
				Intent intent = new Intent(context, ImagePager.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putSerializable("piclist", list);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		type_et = (TextView) findViewById(R.id.type_et);
		// The id is read once, before the request is made.
		customerId = getIntent().getStringExtra("customer_id");
		// 获取数据
		doGet(customerId);

	}

	private void doGet(String id) {
		DialogLoading.getInstance().showLoading(this);
		RequestParams params = new RequestParams();
		// The customer id travels in the query string while params stays empty. The last argument
		// matches the Subscriber tag of onRspCustomerDetail.
		HttpUtilQdbEx.getInstance().newGetHttpReq(this,
				"/customer/?id=" + customerId, params, "/customer/detail");
	}
	
	@Subscriber(tag = "/customer/detail")
	private void onRspCustomerDetail(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		String rspBody = obj.getRspBody();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		if (Integer.parseInt(Ret) == 0) {
			try {
				JSONObject jsonBody = new JSONObject(rspBody);
				JSONObject json = jsonBody.getJSONObject("data");
				updateUI(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showMessage(this, Msg);
		}
	}


	private void updateUI(JSONObject _json) {
		try {
			// getString throws on a missing key, which skips every later field in this block. For
			// example, a missing address leaves phone, contact, type, description and pictures
			// unset.
			etFragmentName.setText(String.valueOf(_json.getString("name")));
			etFragmentAddre.setText(String.valueOf(_json.getString("address")));
			etFragmentTel.setText(String.valueOf(_json.getString("mobileno")));
			etFragmentContact.setText(String.valueOf(_json.getString("leader")));
			type_et.setText(String.valueOf(_json.getString("atype")));
			// Blank content hides the description row; otherwise it shows with a label before the
			// text.
			if (StringUtil.isBlank(String.valueOf(_json.getString("content")))) {
				etFragmentText.setVisibility(View.GONE);
			} else {
				etFragmentText.setVisibility(View.VISIBLE);
				etFragmentText.setText("  描述  " + _json.getString("content"));
			}
			// A missing picurl throws and leaves the grid as the layout set it, while an empty
			// array hides the grid.
			JSONArray jsonArray = _json.getJSONArray("picurl");
			if (jsonArray != null && jsonArray.length() > 0) {
				gdFragment.setVisibility(View.VISIBLE);
				// Clearing first keeps a repeated reply from duplicating pictures.
				picList.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					picList.add(jsonArray.getString(i));
				}
				adapter.setItems(picList);
				adapter.notifyDataSetChanged();
			} else {
				gdFragment.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void back(View v){
        finish();
    }
}
