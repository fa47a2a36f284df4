/*
 * Profile tab fragment that shows the logged-in user's avatar, company, name and phone, and links
 * to settings, feedback, about, phone change, password change and a contact picker. updateData
 * reads the user info held by MyApplication and the avatar URL cached in preferences. It runs when
 * the activity is created, when the fragment becomes visible again, after a "getuserinfo" event
 * and after a "/user/FragmentProfile" reply. uploadFile, overriding the base class, posts a file
 * to "/upload/" and sends the returned image URL in a PUT to "/user/face/change/". The tagged
 * reply to that PUT updates preferences, the local phone book row and the avatar view. The exit
 * button asks for confirmation, then clears the stored user id, logs out and calls AppManager's
 * finishAllActivity.
 */
package com.dravetec.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.activity.AboutUsActivity;
import com.zalrador.activity.my.FeedBackActivity;
import com.zalrador.activity.my.SettingActivity;
import com.zalrador.base.BasePhotoFragment;
import com.zalrador.config.CommKey;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.AppManager;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;
import com.zalrador.view.RoundImageView;
import com.dravetec.activity.addr.SelectPhoneBookActivity;
import com.dravetec.bean.LoginUserInfo;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.db.SQLiteManager;
import com.dravetec.my.activity.ModPhoneActivity;
import com.dravetec.my.activity.ModPwdActivity;

import java.io.File;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import z.ext.wrapper.ZUIThread;

public class FragmentProfile_Sign extends BasePhotoFragment implements View.OnClickListener {
	
	private LinearLayout personInfoView;									//我的页面信息视图
	private TextView tvAccountName;											//我的头像昵称
	private TextView tvAccountPhoneNumber;									//我的头像手机号码		
	private RoundImageView accountUserImg;									//我的头像
	private RelativeLayout rlFragmentprofileSet;							//设置
	private RelativeLayout rl_fragmentprofile_feedback;						//意见反馈
	private RelativeLayout rlfragmentprofile_aboutus;						//关于我们
	private RelativeLayout rlfragmentprofile_mobilesigh;					//修改手机号
	private RelativeLayout rlfragmentprofile_modpwd;					//修改密码
	private RelativeLayout re_topInfo;
	private RelativeLayout title;
	
	/**
	 * Created anew by each exitDialog call; the button listeners dismiss it through this field.
	 */
	private Dialog dialog;
	private Button btn_exit;
	private TextView tv_company;
	private RelativeLayout iv_add;
	/**
	 * Built in onActivityCreated before findViews and updateData run. It caches in memory and on
	 * disk, honours EXIF orientation, stretches the image to the view and shows default_avatar for
	 * an empty URL.
	 */
	private DisplayImageOptions options;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();

	String TAG = "FragmentProfile" ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Registered before onActivityCreated so that replies for the profile and avatar tags
    	// reach this fragment.
    	EventBus.getDefault().register(this);
        return  inflater.inflate(R.layout.fragment_profile_sign, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        
        findViews();
        
        updateData();
    }
    
    /**
     * On status "0" the raw body is stored under CommKey.key_getuserinfo, and then the view is
     * refreshed from MyApplication's user info.
     */
    @Subscriber(tag = "/user/FragmentProfile")
    private void updateServerInfo(HttpRspObject rspObj) {
        String status = rspObj.getStatus();
        Logger.e(TAG, "updateServerInfo status:" + status + "   msg:" + rspObj.getErrMsg());
        if (status.equals("0")) {
            SharedPreferencesUtil.putString(this.getActivity(), CommKey.key_getuserinfo, rspObj.getRspBody());
           
           updateData();
        } 
    }
    
    
    private void findViews() 
    {   
    	re_topInfo = (RelativeLayout) getView().findViewById(R.id.re_topInfo);
    	title = (RelativeLayout) getView().findViewById(R.id.title);
    	iv_add = (RelativeLayout) getView().findViewById(R.id.iv_add);
        accountUserImg =  (RoundImageView) getView().findViewById(R.id.account_userImg);
        personInfoView =  (LinearLayout) getView().findViewById(R.id.personInfo_view);
        tvAccountName = (TextView) getView().findViewById(R.id.tv_account_name);
        tv_company = (TextView) getView().findViewById(R.id.tv_company);
        tvAccountPhoneNumber = (TextView) getView().findViewById(R.id.tv_account_phoneNumber);        
        rlFragmentprofileSet = (RelativeLayout) getView().findViewById(R.id.rl_fragmentprofile_set);
        rl_fragmentprofile_feedback = (RelativeLayout)getView().findViewById(R.id.rl_fragmentprofile_feedback);
        rlfragmentprofile_aboutus = (RelativeLayout) getView().findViewById(R.id.rl_fragmentprofile_aboutus);
        rlfragmentprofile_mobilesigh = (RelativeLayout) getView().findViewById(R.id.rl_fragmentprofile_mobilesigh);
        rlfragmentprofile_modpwd = (RelativeLayout) getView().findViewById(R.id.rl_fragmentprofile_modpwd);
		btn_exit = (Button)getView().findViewById(R.id.btn_exit);
        
        // Every clickable view shares this fragment's onClick, which tells them apart by identity.
        iv_add.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        rlfragmentprofile_mobilesigh.setOnClickListener(this);
        rlfragmentprofile_modpwd.setOnClickListener(this);
        rlFragmentprofileSet.setOnClickListener(this);
        rlfragmentprofile_aboutus.setOnClickListener(this);
        re_topInfo.setOnClickListener(this);
        accountUserImg.setOnClickListener(this);
        rl_fragmentprofile_feedback.setOnClickListener(this);
    }
    
    @Override  
    public void onResume() {  
    	super.onResume();
    }  
    
    
    /**
     * Only the change to visible refreshes the profile; becoming hidden does nothing beyond
     * printing an empty line.
     */
    @Override  
    public void onHiddenChanged(boolean hidden) {  
        if (hidden) {  
        	
            System.out.println();  
        } else {  
        	 
         	System.out.println(); 
         	updateData();
        }  
        super.onHiddenChanged(hidden);  
    } 
    
    @Subscriber(tag = "getuserinfo")
	private void onRspGetUserInfo(HttpRspObject obj) {
    	Logger.e(TAG, "onRspGetUserInfo:"+obj.getRspBody());
    	String Ret = obj.getStatus();
    	String Msg = obj.getErrMsg();
    	
    	Logger.e(TAG, Ret  + "  Msg:" + Msg);
    	
    	// Integer.parseInt throws on a null or non-numeric status. On 0, updateData is posted with
    	// a 500 ms delay.
    	if (Integer.parseInt(Ret) == 0) 
    	{  
    		ZUIThread.postDelayed(new Runnable() 
        	{
    			@Override
    			public void run() 
    			{
    				updateData();
    			}
    		},500L);	
    	
		}
    }
    
    
    /**
     * A cached avatar URL takes priority: only when none is stored is the user info URL shown and
     * then saved, so from then on the stored URL wins even if the user info changes. Company falls
     * back to the company id, and the name line, which appends the department, falls back to the
     * mobile number. The phone line shows just its label when the number is blank.
     */
    private void updateData()
    {
    	LoginUserInfo info = MyApplication.getInstance().getQdbUserInfo();
    	// info must not be null, since toString is called on it directly.
    	Logger.e(TAG, "updateData():"+info.toString()); 
    	if(StringUtil.isBlank(SharedPreferencesUtil.getMyFaceUrl(getActivity())))
    	{    		
    		imageLoader.displayImage(info.getFaceurl(),accountUserImg,options);  
        	SharedPreferencesUtil.saveMyFaceUrl(getActivity(), info.getFaceurl());
    	} 
    	else
    	{
    		imageLoader.displayImage(SharedPreferencesUtil.getMyFaceUrl(getActivity()),accountUserImg,options);  
    	} 
    	
    	if(!StringUtil.isBlank(info.getSys_company_name()))
		{ 
			tv_company.setText("公司:"+info.getSys_company_name());          		
    	}
		else
		{
			tv_company.setText("公司:"+info.getSys_company_id());        		
		}
    	
		if (!StringUtil.isBlank(info.getName())) 
		{
			tvAccountName.setText("姓名:"+info.getName()+" "+info.getSys_department_name());  
			SharedPreferencesUtil.saveMyUserName(getActivity(), info.getName());	
		}
		else
		{
			tvAccountName.setText("姓名:"+info.getMobileno());  
		}
		   
        
		if (!StringUtil.isBlank(info.getMobileno()))
		{
			 tvAccountPhoneNumber.setText("手机:"+info.getMobileno());  
		}
		else
		{
			tvAccountPhoneNumber.setText("手机:");  
		}
      	
    }
    
    private void onClickAdd() {
        Intent intent = new Intent(getActivity(),
        		SelectPhoneBookActivity.class);
        // Opens the phone book picker in multi-select mode.
        intent.putExtra("mode", SelectPhoneBookActivity.MODE_MULTI_SELECT);

        startActivity(intent);
    }
   

	@Override
    public void onClick(View v) 
    {
        if(v == iv_add)
		{
			onClickAdd();
        }
    	else if(v == rlFragmentprofileSet)
        {
        	startActivity(new Intent(getActivity(), SettingActivity.class));
        	
        } 
    	else if(v == rlfragmentprofile_mobilesigh)
        {
    		Intent intent= new Intent(this.getActivity(),ModPhoneActivity.class);
    		startActivity(intent);
        } 
    	else if(v == rlfragmentprofile_aboutus)
        {
        	startActivity(new Intent(getActivity(), AboutUsActivity.class));
        }
    	else if(v == rlfragmentprofile_modpwd)
    	{
    		Logger.e(TAG, "onClick  rl_fragmentprofile_modpwd");
    		startActivity(new Intent(getActivity(), ModPwdActivity.class));
    	}
    	else if(v == btn_exit)
    	{ 
    		exitDialog();
        } 
    	else if(v == accountUserImg)
		{
			// Opens the base class's photo window for the avatar view with the "face" key.
			showWnd(accountUserImg, accountUserImg, "face", true);
        }
    	else if(v == re_topInfo)
		{
			// the header area has no action
        } 
    	else if(v == rl_fragmentprofile_feedback)
    	{
    		Intent intent = new Intent();
			intent.setClass(getActivity(), FeedBackActivity.class);
			startActivity(intent);
    	}
    	
    }
   
    /**
     * Builds a fresh confirmation dialog from notify_dialog each time. Cancel only dismisses it,
     * while confirm runs exit first and then dismisses.
     */
    private void exitDialog() 
   	{
   		dialog = new Dialog(getActivity(), R.style.MyDialogStyle);
   		dialog.setContentView(R.layout.notify_dialog);

   		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
   		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
   		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
   		
   		tv_title.setText("您确定退出手机办？");
   		tv_title.setTextSize(16);
   		btn_cancel.setText("取消");
   		btn_ok.setText("确定");


   		btn_cancel.setOnClickListener(new View.OnClickListener() 
   		{ 
   			@Override
   			public void onClick(View v) 
   			{
   				dialog.dismiss();
   			}
   		});

   		btn_ok.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				exit();
				dialog.dismiss();
   			}
   		});

   		dialog.show();
   	}
    /**
     * Order: the saved user id is deleted, MyApplication logs out with a null argument, and then
     * AppManager's finishAllActivity runs.
     */
    private void exit()
    {
    	SharedPreferencesUtil.delUserID(getActivity());  	
   	    MyApplication.getInstance().logout(null);
   	    AppManager.getAppManager().finishAllActivity();
    }
    
    
    @Override
    public void onDestroy() {
    	// Pairs with the registration in onCreateView.
    	EventBus.getDefault().unregister(this);
    	super.onDestroy();
    }
    
    /**
     * Runs the base upload handling first, then uploads the same file as the new avatar.
     */
    protected void uploadFile(String path) {
		super.uploadFile(path);
		uploadLogo(path);
	}

	/**
	 * The loading dialog shown here is dismissed in onSuccess, onFailure and when the file cannot be added.
	 */
	public void uploadLogo(String path) {
		// Any exception thrown while building or sending the request, such as the
		// FileNotFoundException from params.put for a missing file, is caught here and the loading
		// dialog is dismissed.
		try {
			DialogLoading.getInstance().showLoading(getActivity());

			RequestParams params = new RequestParams();

			File file = new File(path);
			// 上传文件
			params.put("file", file, "application/octet-stream");
			// A repeatable entity lets the client resend the body on retry, and with the JSON
			// streamer off the file is sent as multipart form data.
			params.setHttpEntityIsRepeatable(true);
			params.setUseJsonStreamer(false);
			HttpUtilQdbEx.newPostParams(getActivity(),"/upload/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							ToastUtil.showMessage(getActivity(),
									R.string.connect_failure);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							// resid "0" means the upload succeeded: imgurl is kept in faceUrl and
							// sent on, and onRspFaceChange saves it only after the server confirms
							// the change. Any other code shows resmsg.
							if (response != null) {
								String resid = String.valueOf(response
										.get("resid"));
								if (resid.equals("0")) {
									faceUrl = String.valueOf(response.get("imgurl"));
									updateFaceImage(faceUrl);
								} else {
									ToastUtil.showMessage(getActivity(),
											String.valueOf(response
													.get("resmsg")));
								}
							} else {
								ToastUtil.showMessage(getActivity(),
										R.string.connect_failure);
							}
						}

						// Turns the raw body into the map that onSuccess and onFailure receive.
						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							return converter.convertStringToMap(rawJsonData);
						}
					});
		} catch (Exception e) {// 捕获所有异常
			e.printStackTrace();
			DialogLoading.getInstance().dimissLoading();
		}
	}

	/**
	 * A JSONException here only leaves faceurl out of the body; the PUT is sent either way.
	 */
	private void updateFaceImage(String faceurl) {
		JSONObject jObj = new JSONObject();
		try {

			jObj.put("faceurl", faceurl);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		// The reply comes back under the same tag as the path, handled by onRspFaceChange.
		HttpUtilQdbEx.getInstance().newPutHttpReq(getActivity(),
				"/user/face/change/", jObj, "/user/face/change/");
	}
	/**
	 * Holds the URL from the most recent successful upload; onRspFaceChange reads it when the
	 * change is confirmed.
	 */
	private String faceUrl = "";
	@Subscriber(tag = "/user/face/change/")
	private void onRspFaceChange(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();

		Logger.e(TAG, Ret + "  Msg:" + Msg);
		
		if (Integer.parseInt(Ret) == 0) {
			SharedPreferencesUtil.saveMyFaceUrl(getActivity(), faceUrl);
			LoginUserInfo info = MyApplication.getInstance().getQdbUserInfo();
			SQLiteManager.getInstance().updatePhoneBookInfo(info.getUserid(),
					PhoneBookInfo.clo_faceurl, faceUrl);		
			imageLoader.displayImage(faceUrl, accountUserImg, options);
			ToastUtil.showMessage(getActivity(), Msg);

		} else {
			ToastUtil.showMessage(getActivity(), Msg);
		}

	}
    
   
}
