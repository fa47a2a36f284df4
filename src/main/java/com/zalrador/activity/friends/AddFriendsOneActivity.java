/*
 * Entry screen for adding friends that mostly routes to other screens. The search box and the add
 * row open AddFriendsActivity, the capture row opens CaptureActivity, and the own-profile row
 * shows a MyselfQRCodeDialog. It shows the saved phone number and avatar and hides the radar row.
 * Adding from the phone's contacts depends on a stored permission flag: when the flag reads "否" a
 * dialog asks first, and choosing allow stores "是" and opens AddTelContactsActivity.
 */
package com.zalrador.activity.friends;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.MyselfQRCodeDialog;
import com.zalrador.utils.SharedPreferencesUtil;

/**
 * 添加好友入口页面
 */
public class AddFriendsOneActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout add_ll;
	private RelativeLayout relativelayout_addfriend_radar, relativelayout_addfriend_capture;
	private TextView query_tv;

	private TextView mycount_tv;//我的账号
    private ImageView qrCode;//二维码

	private Dialog dialog;
    private RelativeLayout mySelfData;

    private DisplayImageOptions options;
    private ImageView iv_leida1;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
		setContentView(R.layout.activity_addfriendsone);
		add_ll = (LinearLayout) findViewById(R.id.add_ll);
		relativelayout_addfriend_radar = (RelativeLayout) findViewById(R.id.relativelayout_addfriend_radar);
		relativelayout_addfriend_capture = (RelativeLayout) findViewById(R.id.relativelayout_addfriend_capture);
		// The view is cast to AutoCompleteTextView but kept as a TextView, since it is used only
		// as a click target.
		query_tv = (AutoCompleteTextView) findViewById(R.id.query_tv);
		mycount_tv = (TextView) findViewById(R.id.mycount_tv);
		mycount_tv.setText("我的账号："+SharedPreferencesUtil.readPhoneNum(getApplicationContext()));
		add_ll.setOnClickListener(this);
		query_tv.setOnClickListener(this);
		relativelayout_addfriend_capture.setOnClickListener(this);
		relativelayout_addfriend_radar.setOnClickListener(this);
		

        // The radar row keeps its click listener but stays hidden.
        relativelayout_addfriend_radar.setVisibility(View.GONE);  //隐藏附近的人

        qrCode= (ImageView) findViewById(R.id.iv_QRCode);

        mySelfData= (RelativeLayout) findViewById(R.id.mySelfData);
        mySelfData.setOnClickListener(this);
        iv_leida1 =(ImageView)findViewById(R.id.iv_leida1);
        // An empty saved face URL shows the default avatar set in the options.
        imageLoader.displayImage(SharedPreferencesUtil.getMyFaceUrl(getApplicationContext()), iv_leida1, options);

	}
	
	public void back(View view) {
		finish();
	}
	
	/** 从通讯录中获取联系人
	 * @param view
	 */
	public void addContact(View view){
		// Any stored value other than "否" opens the contacts screen without asking.
		String isAllow = SharedPreferencesUtil.getPhoneNumberPermisstion(context);
		if(isAllow.equals("否")){
			notifyDialog();
		}else{
			startActivity(new Intent(this, AddTelContactsActivity.class));
		}
	}
	
	/**
	 * Each call creates a new dialog and stores it in the field; its buttons use this activity as
	 * listener, so onClick dismisses it.
	 */
	private void notifyDialog(){
		dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		tv_title.setText("是否允许访问手机通讯录");
		btn_cancel.setText("不允许");
		btn_ok.setText("允许");
		btn_cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		//打开搜索添加好友页面
		if(v.getId() == R.id.add_ll||v.getId() == R.id.query_tv){
			startActivity(new Intent(this, AddFriendsActivity.class));
		}
		if(v.getId()==R.id.relativelayout_addfriend_capture){
			startActivity(new Intent(this, CaptureActivity.class));
		}
		if(v.getId()==R.id.btn_ok){
			dialog.dismiss();
			// Storing "是" lets later calls to addContact skip the prompt.
			SharedPreferencesUtil.savePhoneNumberPermisstion(context, "是");
			startActivity(new Intent(this, AddTelContactsActivity.class));
		}
		if(v.getId()==R.id.btn_cancel){
			dialog.dismiss();
		}

        if(v.getId() == R.id.mySelfData){
            // This local dialog shadows the field, so the stored permission dialog is left
            // untouched.
            MyselfQRCodeDialog dialog=new MyselfQRCodeDialog(this,imageLoader,options);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

	}
	
}
