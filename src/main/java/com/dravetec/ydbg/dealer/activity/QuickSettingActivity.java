/*
 * Shows a settings screen where seven fixed module rows can be switched on or off, with a list of
 * further modules below them. On each resume, getData requests the module list. onGetModulesAll
 * then sets the checkboxes from the data0 array and fills the list adapter from the data1 array.
 * Each checkbox stores its module id as a tag. After the first successful load, toggling a box
 * sends that id with 1 or 0 through modifyInSetting, and the reply arrives at the subscriber with
 * the same tag. The flag field holds back those requests until the tags exist.
 */
package com.dravetec.ydbg.dealer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.bean.QuickSet;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.utils.Logger;
import com.zalrador.utils.Utility;
import com.dravetec.adapter.AddMainAdapter;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * Click handling here covers only the add button; the checkboxes use their own change listeners.
 */
public class QuickSettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout iv_add;

    /**
     * One container row per checkbox; a row is made visible only when the loaded data0 holds an
     * entry with the matching weburl.
     */
    private RelativeLayout rcgl_rl,qdgl_rl,khgl_rl,rbgl_rl,ggxx_rl,rwgl_rl,hygl_rl;

    /**
     * Each box's tag is set to its module id in onGetModulesAll, and its change listener reads
     * that tag back as an int.
     */
    private CheckBox rcgl_checkbox,qdgl_checkbox,khgl_checkbox,rbgl_checkbox,ggxx_checkbox,rwgl_checkbox,hygl_checkbox;

    private ListView lv_net;

    private AddMainAdapter addMainAdapter;
    /**
     * False until the first successful load; while false, the checkbox listeners send nothing, so
     * the setChecked calls that fill the boxes are not sent to the server. Nothing sets it back to
     * false.
     */
    private boolean flag = false;
    /**
     * Backing list shared with addMainAdapter; cleared and refilled from data1 on each successful
     * load.
     */
    private ArrayList<QuickSet> findlist = new ArrayList<QuickSet>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_setting);

        iv_add = (RelativeLayout) findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);

        rcgl_rl = (RelativeLayout) findViewById(R.id.rcgl_rl);
        qdgl_rl = (RelativeLayout) findViewById(R.id.qdgl_rl);
        khgl_rl = (RelativeLayout) findViewById(R.id.khgl_rl);
        rbgl_rl = (RelativeLayout) findViewById(R.id.rbgl_rl);
        ggxx_rl = (RelativeLayout) findViewById(R.id.ggxx_rl);
        rwgl_rl = (RelativeLayout) findViewById(R.id.rwgl_rl);
        hygl_rl = (RelativeLayout) findViewById(R.id.hygl_rl);

        rcgl_checkbox = (CheckBox) findViewById(R.id.rcgl_checkbox);
        qdgl_checkbox = (CheckBox) findViewById(R.id.qdgl_checkbox);
        khgl_checkbox = (CheckBox) findViewById(R.id.khgl_checkbox);
        rbgl_checkbox = (CheckBox) findViewById(R.id.rbgl_checkbox);
        ggxx_checkbox = (CheckBox) findViewById(R.id.ggxx_checkbox);
        rwgl_checkbox = (CheckBox) findViewById(R.id.rwgl_checkbox);
        hygl_checkbox = (CheckBox) findViewById(R.id.hygl_checkbox);


        lv_net = (ListView) findViewById(R.id.lv_net);

        // The adapter gets the same list instance that onGetModulesAll later refills in place.
        addMainAdapter = new AddMainAdapter(QuickSettingActivity.this, findlist);
        lv_net.setAdapter(addMainAdapter);

        // The seven listeners below differ only in the box they update: checked sends isvisible 1
        // and unchecked sends 0, for the id held in the tag. Since flag stays true after the first
        // load, later reloads that change a box's state through setChecked also reach these
        // listeners.
        rcgl_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (flag) {
                    if (isChecked) {
                        modifyInSetting((int) buttonView.getTag(), 1);
                    } else {
                        modifyInSetting((int) buttonView.getTag(), 0);
                    }
                    // Sets the box to the state it already has, which CompoundButton ignores, so
                    // the listener is not called a second time.
                    rcgl_checkbox.setChecked(isChecked);
                }

            }
        });

        qdgl_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (flag) {
                    if (isChecked) {
                        modifyInSetting((int) buttonView.getTag(), 1);
                    } else {
                        modifyInSetting((int) buttonView.getTag(), 0);
                    }
                    qdgl_checkbox.setChecked(isChecked);
                }
            }
        });

        khgl_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (flag) {
                    if (isChecked) {
                        modifyInSetting((int) buttonView.getTag(), 1);
                    } else {
                        modifyInSetting((int) buttonView.getTag(), 0);
                    }
                    khgl_checkbox.setChecked(isChecked);
                }
            }
        });

        rbgl_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (flag) {
                    if (isChecked) {
                        modifyInSetting((int) buttonView.getTag(), 1);
                    } else {
                        modifyInSetting((int) buttonView.getTag(), 0);
                    }
                    rbgl_checkbox.setChecked(isChecked);
                }
            }
        });

        ggxx_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (flag) {
                    if (isChecked) {
                        modifyInSetting((int) buttonView.getTag(), 1);
                    } else {
                        modifyInSetting((int) buttonView.getTag(), 0);
                    }
                    ggxx_checkbox.setChecked(isChecked);
                }
            }
        });

        rwgl_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (flag) {
                    if (isChecked) {
                        modifyInSetting((int) buttonView.getTag(), 1);
                    } else {
                        modifyInSetting((int) buttonView.getTag(), 0);
                    }
                    rwgl_checkbox.setChecked(isChecked);
                }
            }
        });

        hygl_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (flag) {
                    if (isChecked) {
                        modifyInSetting((int) buttonView.getTag(), 1);
                    } else {
                        modifyInSetting((int) buttonView.getTag(), 0);
                    }
                    hygl_checkbox.setChecked(isChecked);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the screen is refreshed whenever it returns to the
        // foreground, for example after AddMainListActivity, started from onClick, is closed.
        getData();
    }

    private void getData() {
        // The loading dialog stays up until onGetModulesAll dismisses it.
        DialogLoading.getInstance().showLoading(QuickSettingActivity.this);
        RequestParams params = new RequestParams();
        // The last argument matches the @Subscriber tag of onGetModulesAll, where the reply is
        // handled.
        HttpUtilQdbEx.getInstance().newGetHttpReq(QuickSettingActivity.this,"/modules/all/",params,"/modules/all/");
    }

    @Subscriber(tag = "/modules/all/")
    private void onGetModulesAll(HttpRspObject obj) {
        DialogLoading.getInstance().dimissLoading();
        String Ret = obj.getStatus();
        String Msg = obj.getErrMsg();
        Logger.e(TAG, "onRspModPwd" + Ret + "  Msg:" + Msg);
        // A status of 0 counts as success; any other value shows the server message and leaves the
        // screen as it was.
        if (Integer.parseInt(Ret) == 0) {
            // Cleared before parsing so a reload replaces the list instead of appending
            // duplicates.
            findlist.clear();
            Map<String, Object> response = (Map<String, Object>) obj.getRspObj();
            JSONArray josnArray0 = new JSONArray();
            JSONArray josnArray1 = new JSONArray();
            JSONObject jsonb = new JSONObject(response);

            // data0 entries only drive the seven fixed rows; their QuickSet objects are built but
            // never added to findlist.
            josnArray0 = jsonb.getJSONArray("data0");
            for (int i = 0; i < josnArray0.size(); i++) {
                JSONObject json = josnArray0.getJSONObject(i);
                int sysCompanyID = json.getInteger("sysCompanyID");
                int apptype = json.getInteger("apptype");
                String title = json.getString("title");
                String weburl = json.getString("weburl");
                String myrole = json.getString("myrole");
                int isvisible = json.getInteger("isvisible");
                int id = json.getInteger("id");
                QuickSet quickSet = new QuickSet();
                quickSet.setSysCompanyID(sysCompanyID);
                quickSet.setApptype(apptype);
                quickSet.setTitle(title);
                quickSet.setWeburl(weburl);
                quickSet.setMyrole(myrole);
                quickSet.setIsvisible(isvisible);
                quickSet.setId(id);

                // Each weburl selects one row: type_rwgl goes to the rcgl row, type_qdgl to qdgl,
                // type_khgl to khgl, type_rbgl to rbgl, type_fbgg to ggxx, type_rw to rwgl and
                // type_hygl to hygl. isvisible 1 checks the box and 0 clears it; in both cases the
                // id becomes the tag and the row is shown. Any other isvisible value leaves the
                // row untouched. Example: weburl type_fbgg, isvisible 0, id 7 shows ggxx_rl with
                // ggxx_checkbox unchecked and tagged 7.
                if (weburl.equals("type_rwgl") && isvisible == 1){
                    rcgl_checkbox.setChecked(true);
                    rcgl_checkbox.setTag(id);
                    rcgl_rl.setVisibility(View.VISIBLE);
                }else if (weburl.equals("type_rwgl") && isvisible == 0){
                    rcgl_checkbox.setChecked(false);
                    rcgl_checkbox.setTag(id);
                    rcgl_rl.setVisibility(View.VISIBLE);
                }

                if (weburl.equals("type_qdgl") && isvisible ==1 ){
                    qdgl_checkbox.setChecked(true);
                    qdgl_checkbox.setTag(id);
                    qdgl_rl.setVisibility(View.VISIBLE);
                }else if (weburl.equals("type_qdgl") && isvisible==0){
                    qdgl_checkbox.setChecked(false);
                    qdgl_checkbox.setTag(id);
                    qdgl_rl.setVisibility(View.VISIBLE);
                }

                if (weburl.equals("type_khgl") && isvisible == 1){
                    khgl_checkbox.setChecked(true);
                    khgl_checkbox.setTag(id);
                    khgl_rl.setVisibility(View.VISIBLE);
                }else if (weburl.equals("type_khgl") && isvisible == 0){
                    khgl_checkbox.setChecked(false);
                    khgl_checkbox.setTag(id);
                    khgl_rl.setVisibility(View.VISIBLE);
                }

                if (weburl.equals("type_rbgl") && isvisible == 1){
                    rbgl_checkbox.setChecked(true);
                    rbgl_checkbox.setTag(id);
                    rbgl_rl.setVisibility(View.VISIBLE);
                }else if (weburl.equals("type_rbgl") && isvisible == 0){
                    rbgl_checkbox.setChecked(false);
                    rbgl_checkbox.setTag(id);
                    rbgl_rl.setVisibility(View.VISIBLE);
                }

                if (weburl.equals("type_fbgg") && isvisible == 1){
                    ggxx_checkbox.setChecked(true);
                    ggxx_checkbox.setTag(id);
                    ggxx_rl.setVisibility(View.VISIBLE);
                }else if (weburl.equals("type_fbgg") && isvisible == 0){
                    ggxx_checkbox.setChecked(false);
                    ggxx_checkbox.setTag(id);
                    ggxx_rl.setVisibility(View.VISIBLE);
                }

                if (weburl.equals("type_rw") && isvisible == 1){
                    rwgl_checkbox.setChecked(true);
                    rwgl_checkbox.setTag(id);
                    rwgl_rl.setVisibility(View.VISIBLE);
                }else if (weburl.equals("type_rw") && isvisible == 0){
                    rwgl_checkbox.setChecked(false);
                    rwgl_checkbox.setTag(id);
                    rwgl_rl.setVisibility(View.VISIBLE);
                }

                if (weburl.equals("type_hygl") && isvisible == 1){
                    hygl_checkbox.setChecked(true);
                    hygl_checkbox.setTag(id);
                    hygl_rl.setVisibility(View.VISIBLE);
                }else if (weburl.equals("type_hygl") && isvisible == 0){
                    hygl_checkbox.setChecked(false);
                    hygl_checkbox.setTag(id);
                    hygl_rl.setVisibility(View.VISIBLE);
                }
            }

            // data1 entries also carry picurl and fill the list shown below the fixed rows.
            josnArray1 = jsonb.getJSONArray("data1");
            for (int i = 0; i < josnArray1.size(); i++) {
                JSONObject json = josnArray1.getJSONObject(i);
                int sysCompanyID = json.getInteger("sysCompanyID");
                int apptype = json.getInteger("apptype");
                String title = json.getString("title");
                String weburl = json.getString("weburl");
                String myrole = json.getString("myrole");
                String picurl = json.getString("picurl");
                int isvisible = json.getInteger("isvisible");
                int id = json.getInteger("id");
                QuickSet quickSet = new QuickSet();
                quickSet.setSysCompanyID(sysCompanyID);
                quickSet.setApptype(apptype);
                quickSet.setTitle(title);
                quickSet.setWeburl(weburl);
                quickSet.setMyrole(myrole);
                quickSet.setIsvisible(isvisible);
                quickSet.setId(id);
                quickSet.setPicurl(picurl);
                findlist.add(quickSet);
            }

            addMainAdapter.setData(findlist);
            addMainAdapter.notifyDataSetChanged();
            // Turned on only after the tags are set, so later toggles can read a module id.
            flag = true;
            // Called after notifyDataSetChanged so the height is computed from the new rows.
            Utility.setListViewHeightBasedOnChildren(lv_net);
        } else {
            ToastUtil.showMessage(this, Msg);
        }
    }

    /**
     * Closes the screen; the View parameter is not used.
     */
    public void back(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only iv_add is registered with this listener in onCreate.
        if (v == iv_add) {
            Intent intent = new Intent(this, AddMainListActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Sends a PUT to /modules/visible/ with a body such as {"id":7,"isvisible":1}; the reply is
     * routed by its tag to the overload below.
     */
    private void modifyInSetting(int id,int isvisible) {
        DialogLoading.getInstance().showLoading(QuickSettingActivity.this);
        org.json.JSONObject jObj = new org.json.JSONObject();
        try {
            jObj.put("id",id);
            jObj.put("isvisible",isvisible);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtilQdbEx.getInstance().newPutHttpReq(QuickSettingActivity.this, "/modules/visible/", jObj, "/modules/visible/");
    }

    /**
     * Handles the PUT reply. Success changes nothing on screen, because the box already shows the
     * new state. On failure only a toast appears, and the box keeps the state the user gave it.
     */
    @Subscriber(tag = "/modules/visible/")
    private void modifyInSetting(HttpRspObject obj) {

        DialogLoading.getInstance().dimissLoading();
        String Ret = obj.getStatus();
        String Msg = obj.getErrMsg();
        Logger.e(TAG, "onRspModPwd" + Ret + "  Msg:" + Msg);
        if (Integer.parseInt(Ret) == 0) {
            System.out.println();

        } else {
            ToastUtil.showMessage(this, Msg);
        }
    }

    /**
     * Handles a reply tagged /modules/del: on success it reloads the whole screen through getData,
     * which shows the loading dialog again.
     */
    @Subscriber(tag = "/modules/del")
    private void del(HttpRspObject obj) {
        DialogLoading.getInstance().dimissLoading();
        String Ret = obj.getStatus();
        String Msg = obj.getErrMsg();
        Logger.e(TAG, "onRspModPwd" + Ret + "  Msg:" + Msg);
        if (Integer.parseInt(Ret) == 0) {
            getData();
        } else {
            ToastUtil.showMessage(this, Msg);
        }
    }
}
