/*
 * Hosts a ViewPager of pages tied to a BtnListView tab strip, and keeps the two in step in both
 * directions. Swiping a page selects the matching tab, and tapping a tab moves the pager. The
 * intent extras choose the starting tab and whether the iv_set view is shown. When the chat SDK is
 * logged in, the activity also marks the conversation for the "userId" extra as read.
 */
package com.zalrador.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.zalrador.DemoHXSDKHelper;
import com.zalrador.R;
import com.zalrador.adapter.PagerAdapter;
import com.zalrador.view.BtnListView;

/**
 * 我的产品列表 页面
 */
public class MyButtonsList extends FragmentActivity implements View.OnClickListener, BtnListView.OnButtonActed {
    
    private LinearLayout imagebutton_mygoodslist_back;
   
    private ViewPager mViewPager;
    private TextView textview_mygoodslist_title;
    private RelativeLayout iv_set;
    
    private BtnListView btnView;
    /**
     * Stays 0 when there are no extras; Bundle.getInt also returns 0 when "index" is absent.
     */
    private int index = 0;	//默认显示的页面
    private String type; //判断标识 customer_manager 客户管理 ；
    
    private Bundle bundle;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mygoodslist);
        /**
		 * 获取数据处理
		 */
		bundle = getIntent().getExtras();
		if(bundle != null){
			type = bundle.getString("type");
			index = bundle.getInt("index");
		}
        
        initViews();
        addListener();
        
        /** 聊天 将对应会话的消息标记为已读 */
        if(bundle!=null&&DemoHXSDKHelper.getInstance().isLogined()){
			EMConversation conversation = EMChatManager.getInstance().getConversationByType(String.valueOf(bundle.getString("userId")),EMConversation.EMConversationType.Chat);
			conversation.markAllMessagesAsRead();
        }
    }


    public void initViews() {
        imagebutton_mygoodslist_back = (LinearLayout) findViewById(R.id.imagebutton_mygoodslist_back);
        iv_set=(RelativeLayout)findViewById(R.id.iv_set);
        mViewPager = (ViewPager) findViewById(R.id.pager_mygoodslist);
        textview_mygoodslist_title=(TextView) findViewById(R.id.textview_mygoodslist_title);
        btnView = (BtnListView) findViewById(R.id.btnview_mygoodslist);
        btnView.setOnBtnActed(this);
        
        // The adapter is created only once, so the iv_set visibility rule below runs only on that
        // first setup.
        if (mViewPager.getAdapter() == null){
	        PagerAdapter mPagerAdapter = new PagerAdapter(this);
	        if (bundle != null) {
	        	// Only the "customer_manager" type makes iv_set visible; any other type leaves its
	        	// layout visibility unchanged.
	        	if("customer_manager".equals(type)) //如果是customermanage页面跳过来的，则显示底边记录按钮
					iv_set.setVisibility(View.VISIBLE);
	        }
	        mViewPager.setAdapter(mPagerAdapter);
        }
        // Highlights the tab for the starting index.
        btnView.setPosition(index);
    }

    public void addListener() {
        imagebutton_mygoodslist_back.setOnClickListener(this);
        iv_set.setOnClickListener(this);


        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the tab strip to match the page now shown.
                btnView.setPosition(position);
            }
        });
        

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imagebutton_mygoodslist_back://返回键
                finish();
                break;
            default:
                break;
        }
    }

   
    
    @Override
    public void onClickItemBtn(int position) {
        // A tab tap moves the pager. The resulting onPageSelected call then sets the same tab
        // position again.
        mViewPager.setCurrentItem(position);
    }
    
}
