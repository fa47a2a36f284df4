/*
 * Leave-management screen: a pull-to-refresh list shown through TravelListAdapter over a list of
 * maps, plus apply and search buttons. onCreate binds the views before creating the adapter,
 * because the adapter is attached to the inner ListView obtained while binding. Tapping apply
 * opens LeaveApplyActivity.
 */
package com.dravetec.ydbg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.widget.pull.PullToRefreshBase;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.dravetec.adapter.TravelListAdapter;

import java.util.ArrayList;
import java.util.Map;

public class LeaveManageActivity extends BaseActivity implements View.OnClickListener
{

    private Button                  btnLeaveApply;
    private Button                  btnLeaveSearch;

    private PullToRefreshListView   mPullListView;
    private TravelListAdapter       mAdapter;
    private ListView                listView;

    /**
     * Passed to the adapter, so this is the data the list renders; nothing in this class adds
     * entries to it.
     */
    private ArrayList<Map<String,Object>> mData = new ArrayList<Map<String,Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_manage);

        findViews();
        initAdapter();
    }

    private void initAdapter()
    {
        // The null check keeps a repeated call from replacing the adapter already attached.
        if (mAdapter == null)
        {
            mAdapter = new TravelListAdapter(mData, this);
            listView.setAdapter(mAdapter);
        }
    }

    private void findViews()
    {
        btnLeaveApply = (Button) findViewById(R.id.btn_leave_apply);
        btnLeaveSearch = (Button) findViewById(R.id.btn_leave_search);
        mPullListView = (PullToRefreshListView) findViewById(R.id.listview_leavemanage);
        // BOTH enables the pull-down and pull-up refresh gestures.
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = mPullListView.getRefreshableView();

        btnLeaveApply.setOnClickListener(this);
        btnLeaveSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v == btnLeaveApply)
        {
            startActivity(new Intent(context, LeaveApplyActivity.class));
        }
    }

    public void back(View v)
    {
        finish();
    }

}
