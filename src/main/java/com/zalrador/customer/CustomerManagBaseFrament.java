/*
 * Base fragment showing a pull-to-refresh customer list, loaded page by page from /customer/ with
 * the list type sent from m_ReqType. getData builds the request, and its handler fills mData,
 * which the adapter displays; pageindex and pageSize carry the paging state. onPause records how
 * many rows were loaded, and onResume reloads that many in one first-page request. The fragment
 * registers with EventBus in onCreate, unregisters in onDestroy, and posts the server's
 * customer.new right under the tag customerFlag.
 */
package com.zalrador.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalrador.R;
import com.zalrador.base.BaseFragment;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.widget.pull.PullToRefreshBase;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.dravetec.adapter.CustomerManagerAdapter;
import com.dravetec.my.activity.LoginActivity;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;
import org.pack.utils.NetWorkTool;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;

/**
 * 客户管理基类
 */

public class CustomerManagBaseFrament extends BaseFragment {

    protected CustomerManagerAdapter mAdapter;
    protected PullToRefreshListView mPullListView;
    protected ListView listView;

    /**
     * Holds every loaded row across pages and is changed only by the response handler in getData.
     */
    protected ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

    protected int currentIndex;
    /**
     * Sent as the atype query value; it stays the empty string unless a subclass assigns it.
     */
    protected String m_ReqType = "";
    
    protected String TAG = "CustomerManagBaseFrament"; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initAdapter below dereferences listView, which only initViews assigns, so the views must
        // be set up before it runs.
        setContentView(R.layout.fragment_costomer_manager);
        EventBus.getDefault().register(this);
        initAdapter();
        Logger.e(TAG, "onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initViews() {
        mPullListView = (PullToRefreshListView) findViewById(R.id.listview);
        // BOTH enables pull-down, which reloads page 0, and pull-up, which loads the next page.
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = mPullListView.getRefreshableView();
    }

    @Override
    public void addListener() {
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting pageSize to 10 drops any larger size restored by onResume, so a
                // pull-down returns only the first ten rows.
                pageindex = 0;
                pageSize = 10;
                getData(0, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // getData does not read its index argument; the page fetched is the current
                // pageindex.
                getData(mData.size(), true);
            }
        });
    }

    private void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new CustomerManagerAdapter(mData, getActivity());
            listView.setAdapter(mAdapter);
        }
    }

    /**
     * pageindex is the next page to request and advances only on a successful page; totalSize is
     * the row count remembered by onPause.
     */
    private int pageindex = 0;
    private int pageSize = 10;
    private int totalSize = 0;

    /**
     * 获取数据
     * 
     * @param index
     * @param isRefresh
     */
    private void getData(int index, boolean isRefresh) {
        // Without network no request is sent, and the loading dialog and the refresh indicator are
        // stopped so they do not keep spinning.
        if (!NetWorkTool.isNetworkAvailable(getActivity())) {
            ToastUtil.showMessage(getActivity(), getActivity().getString(R.string.net_err));
            DialogLoading.getInstance().dimissLoading();
            mPullListView.onRefreshComplete(false);
            return;
        }
        if (isRefresh) {
            mPullListView.setRefreshing();
        }
        RequestParams params = new RequestParams();
        // For example, pageindex 2 and pageSize 10 with an empty m_ReqType request
        // /customer/?atype=&pages=2&limit=10. params stay empty because everything is in the query
        // string.
        HttpUtilQdbEx.getInstance().newGet(getActivity(), "/customer/?atype=" + m_ReqType + "&pages=" + pageindex + "&limit=" + pageSize, params,
                new BaseJsonHttpResponseHandler<Map<String, Object>>() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                            String rawJsonData, Map<String, Object> errorResponse) {
                        // On failure the dialog and indicator are stopped, but the paging state is
                        // kept, so the same page is requested next time.
                        ToastUtil.showMessage(getActivity(), getActivity().getString(R.string.connect_failure));
                        DialogLoading.getInstance().dimissLoading();
                        mPullListView.onRefreshComplete(false);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                            Map<String, Object> response) {
                        try {
                            DialogLoading.getInstance().dimissLoading();
                            if (response != null) {
                                // A missing resid throws here and is caught below, after the
                                // dialog was dismissed but before onRefreshComplete.
                                String resid = response.get("resid").toString();
                                if (resid.equals("0")) {
                                    mPullListView.onRefreshComplete(false);
                                    if (pageindex == 0)
                                        mData.clear();
                                    // The nested rights object is read from a fresh JSONObject
                                    // parse of the raw body rather than from the converted map.
                                    JSONObject obj = new JSONObject(rawJsonResponse);
                                    if (obj.has("rights")) {
                                        JSONObject jsonObject = obj.getJSONObject("rights");
                                        if (jsonObject.has("customer.new")) {
                                            boolean customerFlag = jsonObject.getBoolean("customer.new");
                                            EventBus.getDefault().post(customerFlag, "customerFlag");
                                        }
                                    }
                                    // The cast assumes data is an ArrayList of maps. Another type,
                                    // or a missing key, throws and is caught below, leaving
                                    // pageindex unchanged.
                                    mData.addAll((ArrayList<Map<String, Object>>) response.get("data"));
                                    if (mAdapter != null)
                                        mAdapter.notifyDataSetChanged();
                                    pageindex += 1;
                                } else if (resid.equals("-404")) {
                                    mPullListView.onRefreshComplete(false);
                                    SharedPreferencesUtil.delUserID(getActivity());
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                }else if (resid.equals("-1")) {
                                    mPullListView.onRefreshComplete(false);
                                    mData.clear();
                                    if (mAdapter != null)
                                        mAdapter.notifyDataSetChanged();
                                }else{
                                    mPullListView.onRefreshComplete(false);
                                }
                            } else {
                                mPullListView.onRefreshComplete(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure)
                            throws Throwable {
                        return converter.convertStringToMap(rawJsonData);
                    }
                });
    }

    /**
     * Example: after three pages of 10, onPause stores totalSize 30. Here pageSize becomes 30, and
     * one request for page 0 restores all 30 rows, after which pageindex is 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        DialogLoading.getInstance().showLoading(getActivity());
        if (totalSize != 0) {
            pageSize = totalSize;
        }
        pageindex = 0;
        getData(0, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(pageindex != 0){
            // Records the rows loaded so far as pages times size. With pageindex 0, meaning
            // nothing has loaded since the last reset, totalSize keeps its older value.
            totalSize = pageindex * pageSize;
        }
    }
    
    @Override
    protected void receiveMessage() {
        // Reloads from the first page without resetting pageSize, so an enlarged size from
        // onResume stays in effect.
        pageindex = 0;
        getData(0, false);
    }

    @Override
    public void onDestroy() {
        // Unregisters the subscription made in onCreate, so EventBus keeps no reference to the
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
