/*
 * Home tab fragment that shows an auto-scrolling advertisement pager above a grid of modules, plus
 * a quick-setting button for login roles "1" and "2". Both data sets come from GET requests whose
 * replies arrive as EventBus events matched by tag: "getAdInfo" fills the pager and "/modules/"
 * fills the grid. The module reply body is saved to preferences. That cached copy is shown first
 * on every resume, and again whenever the module request reports a non-zero status. The fragment
 * registers with EventBus in onCreateView and unregisters in onDestroy, so the subscriber methods
 * only run between those two calls.
 */
package com.dravetec.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.zalrador.MainActivity;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.base.BaseFragment;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;
import com.dravetec.adapter.ydbgAdapter;
import com.dravetec.ydbg.dealer.activity.QuickSettingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pack.utils.ScreenUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.yfzx.viewpager.AdvInfo;
import org.yfzx.viewpager.AutoScrollViewPager;

public class FragmentMain_Sign extends BaseFragment {
	
	/**
	 * Shared JSON converter; notConnectNet uses it to turn the cached module string back into a
	 * map.
	 */
	protected static MessageConverter converter = new JsonMessageConverter();

	private ydbgAdapter adapter;
	
	private GridView gridView;
	
	private RelativeLayout iv_add;
	private Activity mActivity;
	
	 String TAG = "FragmentMain_Sign" ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	 // Registering here, before any request is sent, lets the tagged subscribers below receive
    	 // replies to the requests made in onActivityCreated and onResume.
    	 EventBus.getDefault().register(this);
    	 return  inflater.inflate(R.layout.fragment_main_sign, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	 super.onActivityCreated(savedInstanceState);
    	
    	findViews();  	 
    	
    	Logger.e(TAG, "onActivityCreated");
    	
    	// The pager is first set up with no items so it gets its height before the advertisement
    	// reply arrives; onRspagetAdInfo calls init again with the loaded list.
    	adview.init(null,getADHeight(),-1);
    	
    	getData();
    }
    /**
     * Picks the pager height from the screen height in pixels. For example, 1280 gives 240, 854
     * gives 200, 1024 gives 240, 1600 gives 240, 1920 gives 300, 2560 gives 600 and 480 gives 100.
     * Exactly 800 matches no branch and keeps the default of 180.
     */
    private int getADHeight()
    {
    	int h = ScreenUtil.getHeight(getActivity());
		Logger.e(TAG, "getADHeight:"+h);
		int adheight = 180;
		 
		
		if(h==1280)
		{
			adheight = 240;  
		}
		else if(h > 800&&h<1280)
		{
			if(h==854)
			{
				adheight = 200;
			}
			else
			{
				adheight = 240;
			}
			
		}
		else if(h==1920)
		{
			adheight = 300;
		}
		else if(h>1920)
		{
			adheight = 600;
		}
		else if(h>1280&h<1920)
		{
			adheight = 240;
		}
		else if(h<800)
		{
			adheight = 100;
		} 
		return adheight;
    }
    
    AutoScrollViewPager  adview;
    private void findViews() 
    {	
    	// The cast requires the host activity to be MainActivity; mActivity is later the context
    	// for the advertisement request and for the module cache.
    	mActivity = (MainActivity) this.getActivity();   	
   
    	gridView = (GridView) getView().findViewById(R.id.gridView_content);
    	adview = (AutoScrollViewPager)getView().findViewById(R.id.vpager_adview);
    	
    	iv_add = (RelativeLayout) getView().findViewById(R.id.iv_add);
    	String loginRole = MyApplication.getInstance().getLoginRole();
    	Logger.e(TAG, "onCreate loginRole"+loginRole);
    	// Only login roles "1" and "2" see the add button, and tapping it opens
    	// QuickSettingActivity.
    	if(loginRole.equals("1")
    			||loginRole.equals("2"))
    	{
    		iv_add.setVisibility(View.VISIBLE); 			
    	}
    	else
    	{    		
    		iv_add.setVisibility(View.GONE);   		
    	} 
    	
    	iv_add.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), QuickSettingActivity.class);
				startActivity(intent);
			}
    	});

    }
  
    /**
     * Runs on every "isAppOnForeground" event and refetches advertisements whatever bgetAdinfo
     * says.
     */
    @Subscriber(tag="isAppOnForeground")
	private void updateIsAppOnForeground(String update) { 
    	Logger.e(TAG, "updateIsAppOnForeground");
    	
    	getAdInfo();
    	 }
    
    /**
     * Requests advertisements only while none have been loaded, so a repeated call does not
     * refetch once a list has arrived.
     */
    public void getData()
	{
    	 if (!bgetAdinfo) {
    		 getAdInfo();
		}
		
	}
    
    /**
     * Set by onRspagetAdInfo only when a reply holds at least one advertisement; an empty data
     * list leaves it false, so getData will ask again.
     */
    public boolean bgetAdinfo = false;
    
    public void getAdInfo()
    {
    	RequestParams params = new RequestParams();
		Logger.e(TAG, "getAdInfo():"+getActivity());
		// The last argument is the tag "getAdInfo", the same one onRspagetAdInfo subscribes to.
		HttpUtilQdbEx.getInstance().newGetHttpReq(mActivity, "/advertising/", params, "getAdInfo");
    }
    
    /**
     * The same list is reused for every reply: it is cleared, refilled and then handed to the
     * pager.
     */
    List<AdvInfo> listinfo = new ArrayList<AdvInfo>(); 
    	
    @Subscriber(tag = "getAdInfo")
	private void onRspagetAdInfo(HttpRspObject rspObj) {
		String status = rspObj.getStatus();
		Logger.e(TAG, "onRspagetAdInfo status:" + status + "   msg:"
				+ rspObj.getErrMsg());
		if (status.equals("0")) {
			Map<String, Object> response = (Map<String, Object>) rspObj.getRspObj();
			if (response != null) {
				ArrayList<Map<String, Object>> listData = (ArrayList<Map<String, Object>>) response
						.get("data");
				listinfo.clear();
				for (Map<String, Object> map : listData) {
					AdvInfo info = new AdvInfo(); 
					String url = map.get("picurl").toString();
					String content = map.get("content").toString(); 
					String url_tiaozhuan = map.get("weburl").toString(); 
					info.setImagesrc(url);
					info.setImageurl(url_tiaozhuan);
					info.setT(content);
					listinfo.add(info);					
					Logger.e(TAG, "onRspagetAdInfo url:" + url +"   content:" + content);
					bgetAdinfo = true;
				}
				adview.init(listinfo,getADHeight(),-1);
			}
		} else {
			Logger.e(TAG, "onRspagetAdInfo:" + rspObj.getErrMsg());
		}
	}
    
    /**
     * Requests the module list; the tag "/modules/" routes the reply to onGetModules.
     */
    public void getYDBGInfo()
    {
    	RequestParams params = new RequestParams();		
		HttpUtilQdbEx.getInstance().newGetHttpReq(getActivity(), "/modules/", params, "/modules/");
    }
    
    @Subscriber(tag = "/modules/")
	private void onGetModules(HttpRspObject obj) {
		// On success the raw body is cached before the grid is rebuilt, so notConnectNet can show
		// the same list later; any other status falls back to that cache.
		if (obj.getStatus().equals("0")) {
			Map<String, Object> response = (Map<String, Object>) obj.getRspObj();
			if (response != null) {
				SharedPreferencesUtil.saveMainModules(mActivity, obj.getRspBody());
				ArrayList<HashMap<String, Object>> listData = (ArrayList<HashMap<String, Object>>) response
						.get("data");			
				
				adapter = new ydbgAdapter(getActivity(),
						addLastData(listData));				
				gridView.setAdapter(adapter); 
			} 
		}else
		{
			notConnectNet();
		}
	}
    
	// Falls back to the module list cached in preferences
	private void notConnectNet() {
		// A blank cache leaves the grid as it is; otherwise the stored body is parsed and its
		// "data" list becomes a new adapter.
		String data = SharedPreferencesUtil
				.getMainModules(mActivity);
		if (!StringUtil.isBlank(data)) {

			Map<String, Object> mapServer = converter.convertStringToMap(data);
			ArrayList<HashMap<String, Object>> listData = (ArrayList<HashMap<String, Object>>) mapServer
					.get("data");
			
			adapter = new ydbgAdapter(getActivity(),
					addLastData(listData));
			
			gridView.setAdapter(adapter);
		}
	}
	
	/**
	 * Handles replies tagged "FragmentMain_Sign_ydbg" the same way onGetModules handles a success,
	 * but it neither caches the body nor falls back to the cache on failure.
	 */
	@Subscriber(tag = "FragmentMain_Sign_ydbg")
    private void onRspgetYDBGInfo(HttpRspObject rspObj) {
        String status = rspObj.getStatus();
        Logger.e(TAG, "onRspgetYDBGInfo status:" + status + "   msg:" + rspObj.getErrMsg());
        if (status.equals("0")) {
            Map<String, Object> response = (Map<String, Object>) rspObj.getRspObj();
            if (response != null) {
                ArrayList<HashMap<String, Object>> listData = (ArrayList<HashMap<String, Object>>) response.get("data");
              
                adapter = new ydbgAdapter(getActivity(), addLastData(listData));                
                gridView.setAdapter(adapter);
            }
        }
    }

    /**
     * Replaces a null "data" list with an empty one so the adapter always receives a list.
     */
    private ArrayList<HashMap<String, Object>> addLastData(ArrayList<HashMap<String, Object>> listData){

        if(listData == null){
            return new ArrayList<HashMap<String, Object>>();
        }
        return listData;
    }
	
	
   
    /**
     * Shows the cached modules at once, then asks the server for a fresh list that replaces them
     * when it arrives.
     */
    public void onResume() {
        super.onResume();
        notConnectNet();
        getYDBGInfo();
    }

    public void onDestroy() {
    	// Pairs with the registration in onCreateView.
    	EventBus.getDefault().unregister(this);
    	super.onDestroy();
    }
}
