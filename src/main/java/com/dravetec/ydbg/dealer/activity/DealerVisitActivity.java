/*
 * Reuses the dealer management layout with a visits title and puts a CustomerTypeFragment, built
 * with no arguments, in its list frame. It makes no type request and does not use the event bus.
 * It only joins and leaves AppManager's list.
 */
package com.dravetec.ydbg.dealer.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.zalrador.R;
import com.zalrador.customer.CustomerTypeFragment;
import com.zalrador.utils.AppManager;

/** Visits: every customer of the company; a row's visit icon records a visit, the row lists its visits. */
public class DealerVisitActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dealer_manage);
		AppManager.getAppManager().addActivity(this);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.cust_visits_title);
		// After a restore, the fragment manager brings the fragment back itself, so adding it
		// again would stack a second list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fl_customers, new CustomerTypeFragment()).commit();
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
