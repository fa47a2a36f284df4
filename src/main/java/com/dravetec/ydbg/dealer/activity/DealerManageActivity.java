package com.dravetec.ydbg.dealer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalrador.R;
import com.zalrador.config.CommKey;
import com.zalrador.customer.CustomerTypeFragment;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.AppManager;

import java.util.List;
import java.util.Map;

import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The customers of one type: the home tile names it (CommKey.key_data: type_jxsgl, type_khgl or
 * type_wdgl), GET /customer/type/ gives the type names. 新建, shown when the list says the user may add
 * customers, opens NewCustomerActivity on this type.
 */
public class DealerManageActivity extends FragmentActivity {
	/** The customer type names, in the server's order. */
	public static String[] CUSTOMER_TYPE = new String[0];
	/** The type shown, as a place in CUSTOMER_TYPE. */
	public static int position;

	private String typeCode;
	private TextView tv_title;
	private View btn_new;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dealer_manage);
		EventBus.getDefault().register(this);
		AppManager.getAppManager().addActivity(this);
		typeCode = getIntent().getStringExtra(CommKey.key_data);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_new = findViewById(R.id.btn_new);
		btn_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DealerManageActivity.this, NewCustomerActivity.class));
			}
		});
		DialogLoading.getInstance().showLoading(this);
		HttpUtilQdbEx.getInstance().newGetHttpReq(this, "/customer/type/", new RequestParams(), "/customer/type/");
	}

	/** data: [{code, name}]; the list of the opened type follows. */
	@SuppressWarnings("unchecked")
	@Subscriber(tag = "/customer/type/")
	private void onTypes(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		if (!"0".equals(obj.getStatus())) {
			ToastUtil.showMessage(this, obj.getErrMsg());
			return;
		}
		List<Map<String, Object>> data = (List<Map<String, Object>>) ((Map<String, Object>) obj.getRspObj()).get("data");
		String[] names = new String[data.size()];
		int at = 0;
		for (int i = 0; i < names.length; i++) {
			names[i] = String.valueOf(data.get(i).get("name"));
			if (String.valueOf(data.get(i).get("code")).equals(typeCode)) {
				at = i;
			}
		}
		CUSTOMER_TYPE = names;
		position = at;
		if (names.length == 0 || getSupportFragmentManager().findFragmentById(R.id.fl_customers) != null) {
			return;
		}
		tv_title.setText(names[at] + "管理");
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fl_customers, CustomerTypeFragment.newInstance(names[at])).commit();
	}

	/** Posted by the list: whether the user may add customers. */
	@Subscriber(tag = "customerFlag")
	private void onCustomerFlag(Boolean canAdd) {
		btn_new.setVisibility(canAdd ? View.VISIBLE : View.GONE);
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
