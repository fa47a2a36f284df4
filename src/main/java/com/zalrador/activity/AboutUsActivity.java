/*
 * Shows the app version, opens fixed web pages, and checks the server for a newer build.
 * checkNewVersion sends the request, and the response comes back through EventBus to
 * updateCheckNewVersion under a tag that both places build from the same strings. That link only
 * works between register in onCreate and unregister in onDestroy. A differing server version opens
 * a download dialog; a matching one sets the version description to the "latest" text.
 */
package com.zalrador.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalrador.R;
import com.zalrador.activity.my.FeedBackActivity;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.DownloadUtil;
import com.zalrador.utils.Logger;
import com.zalrador.utils.PackageInfoUtil;
import com.zalrador.utils.StringUtil;
import com.zalrador.utils.Utility;

import java.util.Map;

import org.pack.utils.DeviceUtil;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AboutUsActivity extends BaseActivity {

	private TextView tv_aboutver;
	private TextView tv_verdesc;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		EventBus.getDefault().register(this);

		tv_aboutver = (TextView)findViewById(R.id.tv_aboutversion);
		tv_verdesc=(TextView)findViewById(R.id.tv_verdesc);
		tv_aboutver.setText("V" + DeviceUtil.getAppVersionName(this));

		// Starts with a blank description; it only changes after a check confirms the installed
		// build is current.
		updateVerDesc(-1);
	}
	
	/**
	 * Only a result code of 0 shows the "latest version" string; any other code, including the -1
	 * used at start-up, clears the text.
	 */
	private void updateVerDesc(int ret){
		if(0 == ret){
			tv_verdesc.setText(R.string.ver_zuixin);
		} else {
			tv_verdesc.setText("");
		}
	}
	
	
	/**
	 * MyWebView reads the "URL" and "TITLE" extras, so these keys must match what it looks up.
	 */
	public void onClick_ContactUs(View view) {//联系我们
		Intent intent = new Intent(this, MyWebView.class);
		Bundle b = new Bundle();
		b.putString("URL", "http://www.company.example/index.html");
		b.putString("TITLE", getString(R.string.aboutus_contact));
		intent.putExtras(b);
		startActivity(intent);
	}

	
	public void onClick_services(View view) {//服务条款
		Intent intent = new Intent(this, MyWebView.class);
		Bundle b = new Bundle();
		b.putString("URL", "http://www.company.example/index.html");
		b.putString("TITLE", getString(R.string.aboutus_services));
		intent.putExtras(b);
		startActivity(intent);
	}

	public void onClick_CompanyIntroduce(View view) {//公司简介
		Intent intent = new Intent(this, MyWebView.class);
		Bundle b = new Bundle();
		b.putString("URL", "http://www.company.example/index.html");
		b.putString("TITLE", getString(R.string.aboutus_companyintroduce));
		intent.putExtras(b);
		startActivity(intent);
	}

	public void onClick_ZhaoPin(View view) {//招聘信息
		Intent intent = new Intent(this, MyWebView.class);
		Bundle b = new Bundle();
		b.putString("URL", "http://www.company.example/index.html");
		b.putString("TITLE", getString(R.string.aboutus_zhaopin));
		intent.putExtras(b);
		startActivity(intent);
	}

	public void onClick_Help(View view) {//帮助
		// The help page opens MyHelpWebActivity, which reads only the "URL" extra; the title is
		// set but not used there.
		Intent intent = new Intent(this, MyHelpWebActivity.class);
		Bundle b = new Bundle();
		b.putString("URL", "http://www.company.example/index.html");
		b.putString("TITLE", getString(R.string.aboutus_help));
		intent.putExtras(b);
		startActivity(intent);
	}

	public void onClick_versionUpdate(View view) {
		 checkNewVersion();
	}
	
	
	public void back(View view){
		finish();
	}
	
	public void checkNewVersion() {
		Logger.e(TAG, "checkNewVersion()");
		RequestParams params = new RequestParams();
		String appVersion = Utility.getAppVersion(this);
		HttpUtilQdbEx.getInstance().newGetHttpReq(context, "/update/check/?verid=" + appVersion + "&apptype=mobsaas", params, "/update/check/" + "AboutUsActivity");
	}
	
	@Subscriber(tag = "/update/check/" + "AboutUsActivity")  
	private void updateCheckNewVersion(HttpRspObject rspObj) {
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		Logger.e(TAG, "updateServerInfo status:" + status + "   msg:" + rspObj.getErrMsg());
		// Status "0" is success; any other status only shows the server's error message as a
		// toast.
		if (status.equals("0")) {
			Map<String, Object> response = (Map<String, Object>) rspObj.getRspObj();		
			String verid=response.get("verid").toString();
			
			// Plain string comparison, so any difference opens the dialog, not only a higher
			// server version. For example, server "2.0" against local "2.1" still offers the
			// download.
			if (!verid.equals(PackageInfoUtil.getAppVersion(context))) {
				// Passing "0" as is_force keeps the cancel button wired, so the user can dismiss
				// the dialog.
				checkVersionDialog(response.get("updatemsg").toString(), response.get("download").toString(), "0");
			} else if (verid.equals(PackageInfoUtil.getAppVersion(context))) {
				updateVerDesc(0);
				ToastUtil.showMessage(this, "已是新版本");
			}
		} else {
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}

	}
	
	private void checkVersionDialog(String message, final String url, String is_force){
		
		final Dialog checkVersion = new Dialog(this, R.style.MyDialogStyle);
		checkVersion.setContentView(R.layout.check_version_dialog);
		TextView tv_title = (TextView) checkVersion.findViewById(R.id.content_tv);
		Button btn_cancel = (Button) checkVersion.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) checkVersion.findViewById(R.id.btn_ok);
		tv_title.setText(message);
		// When is_force is "1", cancel gets no listener, so only OK, which starts the download,
		// closes the dialog.
		if(!"1".equals(is_force)){ 
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					checkVersion.dismiss();
				}
			});
		}
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkVersion.dismiss();
				// A blank download address shows the update-failed toast instead of starting a
				// download.
				if(StringUtil.isBlank(url)){
					ToastUtil.showMessage(context, R.string.app_update_fail);
				}else{
					DownloadUtil.getInstance(context).download(url, R.drawable.icon);
				}	
			}
		});
		checkVersion.show();
	}
	
	public void onClick_FeedBack (View view) {
		Intent intent = new Intent();
		intent.setClass(this, FeedBackActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters before the activity is torn down, so a late update reply is not delivered to
		// a destroyed screen.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
