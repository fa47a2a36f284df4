/*
 * Collects a group name, an introduction and the public, invite and approval switches, then
 * creates a group in two steps. save checks the name and opens SelectPhoneBookActivity with the
 * current selection. The picked contacts arrive through the event-bus method tagged
 * "updateselflag", which builds a description with GroupUtil and posts the create request. The
 * reply comes back on the "/group/new" tag, which dismisses the loading dialog shown before the
 * request and closes the screen when the status is 0. The public checkbox decides which of the
 * other two switches is visible and which one sets the approval field.
 */
package com.zalrador.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.config.CommKey;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.message.utils.GroupUtil;
import com.zalrador.utils.Logger;
import com.dravetec.activity.addr.SelectPhoneBookActivity;
import com.dravetec.bean.PhoneBookInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

public class NewGroupActivity extends BaseActivity {
    
    private EditText groupNameEditText;//群名字
    private EditText introductionEditText;//群简介
    private CheckBox checkBox;//是否公开群
    private CheckBox memberCheckbox;//是否开启群邀请
    private CheckBox approvalCheckbox;
    private LinearLayout openInviteContainer;
    private LinearLayout openApprovalRequired;
    /**
     * Sent to the contact picker as its starting selection; nothing in this class adds to it.
     */
    private List<PhoneBookInfo> phoneBookInfoList = new ArrayList<>();//选人列表
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);
        groupNameEditText = (EditText) findViewById(R.id.edit_group_name);
        introductionEditText = (EditText) findViewById(R.id.edit_group_introduction);
        checkBox = (CheckBox) findViewById(R.id.cb_public);
        memberCheckbox = (CheckBox) findViewById(R.id.cb_member_inviter);
        approvalCheckbox = (CheckBox) findViewById(R.id.cb_approval_required);
        openInviteContainer = (LinearLayout) findViewById(R.id.ll_open_invite);
        openApprovalRequired = (LinearLayout) findViewById(R.id.ll_open_approval_required);
        // Only one of the invite row and the approval row is visible at a time. doNewGroup reads
        // whichever checkbox matches the current public state, so this toggle and the approval
        // choice there must stay in step.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    //开启群组邀请开关布局消失
                    openInviteContainer.setVisibility(View.GONE);
                    //开启了同意进群验证展示
                    openApprovalRequired.setVisibility(View.VISIBLE);
                }else{
                    openInviteContainer.setVisibility(View.VISIBLE);
                    openApprovalRequired.setVisibility(View.GONE);
                }
            }
        });
        
    }
    
    /**
     * The name is trimmed before the check, so a name of only spaces counts as empty and opens the
     * AlertDialog activity with the message instead of the contact picker.
     */
    public void save(View v) {
        String st1 = getResources().getString(R.string.Group_name_cannot_be_empty);
        final String name = groupNameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Intent intent = new Intent(this, AlertDialog.class);
            intent.putExtra("msg", st1);
            startActivity(intent);
        } else {
            // 选人
            Intent intent = new Intent();
            intent.setClass(this, SelectPhoneBookActivity.class);
            intent.putExtra(CommKey.key_data, (Serializable) phoneBookInfoList);
            intent.putExtra("mode", 4);
            startActivity(intent);
        }
    }
    
    /**
     * Turns the picked contacts into an array of user ids, in list order, and starts the create
     * request. A null or empty list still creates the group, with an empty id array.
     */
    @Subscriber(tag = "updateselflag")
    public void updateSelData_PhoneBook(List<PhoneBookInfo> listData) {
        Logger.e(TAG, "updateSelData_PhoneBook:"+(listData==null ? 0 : listData.size()));
        if(listData != null && listData.size() > 0){
            String[] resultId = new String[listData.size()];
            for(int i=0 ; i < listData.size() ; i++){
                resultId [i] = listData.get(i).getUserid();
            }

            // The user ids and the raw introduction text go into the description, with an empty
            // string as the last argument.
            String decs = GroupUtil.getInstance().creatNewDesc(NewGroupActivity.this,resultId, introductionEditText.getText().toString(), "");
            doNewGroup(decs,resultId);
        } else {
            String[] resultId = new String[0];
            String decs = GroupUtil.getInstance().creatNewDesc(NewGroupActivity.this, resultId, introductionEditText.getText().toString(), "");
            doNewGroup(decs,resultId);
        }

    }
    
    /**
     * On RESULT_OK this only shows the creating-group loading dialog; it sends no request itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String st = getResources().getString(R.string.Is_to_create_a_group_chat);
        String st1 = getResources().getString(R.string.Failed_to_create_groups);
        if (resultCode == RESULT_OK) {
            //新建群组
            DialogLoading.getInstance().showLoading(this, st, false);
            
        }
    }
    
    //发起一个新群
    private void doNewGroup(String desc,String[] members) {
        // The dialog opened here is dismissed only in onRspdoNewGroup when the reply arrives.
        String st = getResources().getString(R.string.Is_to_create_a_group_chat);
        DialogLoading.getInstance().showLoading(this, st, false);
        
        JSONObject jObj = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            jObj.put("name",groupNameEditText.getText().toString().trim());
            jObj.put("remark",desc);
            if(checkBox.isChecked()){
                jObj.put("ispub",1);
            } else {
                jObj.put("ispub",0);
            }
            
            // The approval value comes from the visible switch. Public with approval ticked gives
            // 1, and private with member invite ticked gives 1. Public with approval unticked
            // gives 0 even if the hidden invite box is ticked.
            if(checkBox.isChecked() ? approvalCheckbox.isChecked() : memberCheckbox.isChecked()){
                jObj.put("approval",1);
            } else {
                jObj.put("approval",0);
            }
            
            // With no members the loop is skipped, but "members" is still sent as an empty array.
            if(members != null && members.length > 0){
                for(int i=0 ; i< members.length ; i++){
                    jArray.put(members[i].toString());
                }
            }
            
            jObj.put("members",jArray);
            // The last argument is the event tag the reply is posted under, and it matches the
            // @Subscriber tag on onRspdoNewGroup.
            HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/group/",jObj, "/group/new");
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscriber(tag = "/group/new")
    private void onRspdoNewGroup(HttpRspObject obj) {
        DialogLoading.getInstance().dimissLoading();
        String strStatus = obj.getStatus();
        String errMsg = obj.getErrMsg();
        Logger.e(TAG , strStatus+"  Msg:"+errMsg);
        
        // 返回数值=0 ， 无错误
        if (Integer.parseInt(strStatus) == 0) {
            finish();
            ToastUtil.showMessage(NewGroupActivity.this, errMsg);
            // 返回数值非0 ， 有错误
        } else {
            ToastUtil.showMessage(NewGroupActivity.this, errMsg);
        }


    }
    
    public void back(View view) {
        finish();
    }
}
