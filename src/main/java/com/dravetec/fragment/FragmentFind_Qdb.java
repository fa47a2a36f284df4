/*
 * Shows a list of discover entries fetched from the server, with shortcuts to a scan screen, a
 * work team screen and an add screen. In onActivityCreated the fragment registers with EventBus,
 * binds its views and click handlers, then requests "/discover/"; the subscriber tagged
 * "getfinddata" parses the reply and refills the adapter. A "refresh_list" event or a successful
 * "/discover/del" reply requests the list again. EventBus registration made in onActivityCreated
 * is undone in onDestroy.
 */
package com.dravetec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.activity.friends.CaptureActivity;
import com.zalrador.activity.workteam.WorkTeamActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.dravetec.adapter.FindAdapter;
import com.dravetec.bean.FindDataInfo;
import com.dravetec.ydbg.dealer.activity.AddListActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FragmentFind_Qdb extends Fragment implements View.OnClickListener
{
    String TAG = "FragmentFind_Qdb";
    private LinearLayout saoSao_ll,logistics_ll;
    /**
     * Starts with an empty list in initUI; each successful response replaces its whole content
     * through setData.
     */
    FindAdapter adapter;
    ListView lv_find;
    private ImageView iv_add;
    private RelativeLayout rl_add;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_qdb, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering before getFindData puts the "getfinddata" subscriber in place before the
        // request is sent.
        EventBus.getDefault().register(this);
        initUI();
        addClick();
        getFindData();
    }
    private void initUI()
    {
        // Lookups go through the activity, so they search the activity's whole view tree, which by
        // this callback includes the layout inflated in onCreateView.
        saoSao_ll = (LinearLayout)this.getActivity().findViewById(R.id.saoSao_ll);
        logistics_ll = (LinearLayout)this.getActivity().findViewById(R.id.logistics_trends_ll);
        rl_add = (RelativeLayout)this.getActivity().findViewById(R.id.rl_add);
        iv_add = (ImageView)this.getActivity().findViewById(R.id.iv_addright);

        lv_find = (ListView)getActivity().findViewById(R.id.lv_find);
        adapter = new FindAdapter(getActivity(), new ArrayList<FindDataInfo>());
        lv_find.setAdapter(adapter);

        String loginRole = MyApplication.getInstance().getLoginRole();
        Logger.e(TAG,"onCreate loginRole"+ loginRole);
        // Only roles "1" and "2" may add entries
        if (loginRole.equals("1") || loginRole.equals("2"))
        {
            rl_add.setVisibility(View.VISIBLE);
        }else{
            rl_add.setVisibility(View.GONE);
        }
    }

    @Subscriber(tag = "refresh_list")
    private void onRefreshList(String content) {
        getFindData();
    }

    private void addClick()
    {
        saoSao_ll.setOnClickListener(FragmentFind_Qdb.this);
        logistics_ll.setOnClickListener(FragmentFind_Qdb.this);
        rl_add.setOnClickListener(FragmentFind_Qdb.this);
        iv_add.setOnClickListener(this);
    }

    public void getFindData()
    {
        RequestParams params = new RequestParams();
        // No query parameters are sent; the last argument is the tag that onRspGetFindInfo
        // subscribes to.
        HttpUtilQdbEx.getInstance().newGetHttpReq(getActivity(), "/discover/", params, "getfinddata");
    }
    @Subscriber(tag = "getfinddata")
    private void onRspGetFindInfo(HttpRspObject rspObj) {
        String status = rspObj.getStatus();
        Logger.e(TAG, "onRspGetFindInfo status:" + status + "   msg:" + rspObj.getErrMsg()+" rspBody:"+rspObj.getRspBody());
        // Only status "0" with a body updates the list; any other status or a null body leaves the
        // current entries shown without a message.
        if(status.equals("0") && rspObj.getRspBody() != null)
        {
            try {
                JSONObject jsonObject = new JSONObject(rspObj.getRspBody());
                // getString throws JSONException when "data" is absent, which the catch below
                // logs, leaving the list unchanged; an empty value is skipped.
                String dataJson = jsonObject.getString("data");
                if (!TextUtils.isEmpty(dataJson)) {
                    Gson gson = new Gson();
                    // Gson builds an ArrayList for a List type by default, which is what the
                    // assignment to ArrayList depends on.
                    ArrayList<FindDataInfo> data = gson.fromJson(dataJson, new TypeToken<List<FindDataInfo>>() {
                    }.getType());
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Subscriber(tag = "/discover/del")
    private void onRspDelFind(HttpRspObject obj) {
        // The loading dialog is closed first, whatever the outcome of the delete.
        DialogLoading.getInstance().dimissLoading();
        String Ret = obj.getStatus();
        String Msg = obj.getErrMsg();
        Logger.e(TAG, Ret + "  Msg:" + Msg);
        // Status 0 reloads the list so the deleted entry disappears; any other status shows the
        // server's message in a toast.
        if (Integer.parseInt(Ret) == 0) {
            getFindData();
        } else {
            ToastUtil.showMessage(getActivity(), Msg);
        }
    }

    public void onClickAdd()
    {
        Intent intent = new Intent(getActivity(), AddListActivity.class);
        startActivity(intent);
        Logger.e(TAG,"onClickAdd");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.saoSao_ll)
        {
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            startActivity(intent);
        }else if(v.getId() == R.id.logistics_trends_ll)
        {
            Intent intent = new Intent(getActivity(), WorkTeamActivity.class);
            startActivity(intent);
        }else if(v.getId() == R.id.iv_addright ||v.getId() == R.id.rl_add){
            onClickAdd();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, tagged events are no longer delivered to this destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
