package com.zalrador;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dravetec.fragment.FragmentFind_Qdb;
import com.dravetec.fragment.FragmentMain_Sign;
import com.dravetec.fragment.FragmentProfile_Sign;
import com.zalrador.utils.AppManager;
import com.zalrador.view.AddPopWindow;

/** The main screen: the home, discover and profile tabs, switched by the bottom bar, and the "+" menu in its title bar. */
public class MainActivity extends FragmentActivity {
	private static final int[] TAB_IDS = { R.id.tab_home, R.id.tab_find, R.id.tab_profile };
	private final Fragment[] tabs = { new FragmentMain_Sign(), new FragmentFind_Qdb(), new FragmentProfile_Sign() };
	private AddPopWindow addPopWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the tabs are made anew rather than restored
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		AppManager.getAppManager().addActivity(this);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment tab : tabs) {
			ft.add(R.id.main_content, tab);
		}
		ft.commit();
		showTab(0);
	}

	/** Shows the tab at index and hides the others (the profile redraws when shown again). */
	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			if (i == index) {
				ft.show(tabs[i]);
			} else {
				ft.hide(tabs[i]);
			}
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
		ft.commit();
	}

	public void onTabClicked(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	public void onClickPlus(View v) {
		if (addPopWindow == null) {
			addPopWindow = new AddPopWindow(this, R.layout.add_pop_window);
		}
		addPopWindow.showPopupWindow(v);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
