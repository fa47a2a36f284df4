/*
 * Lets the user write a comment or a reply and posts it either for a daily log or for a customer
 * visit, chosen by the "type" extra. onCreate reads the target id and an optional reply user from
 * the Intent. onClick checks the text and calls submit, which sends JSON with a tag that one of
 * the two EventBus subscribers picks up. Either subscriber closes the screen when the status is
 * "0"; otherwise it shows the server message and leaves the text in place for another try.
 */
package com.dravetec.ydbg.activity.daily;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 发表或回复日志或拜访
 */
public class SendDailyCommentActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    private EditText edSendcomment;
    private RelativeLayout ibSendcommentSend;
    private String dynamic_id;
    private String reply_userid;
    /**
     * Any value other than 0 is sent as a visit comment by submit; a missing extra defaults to 0.
     */
    private int type;//0：日志评论   1：拜访评论

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_senddaily_comment);
        EventBus.getDefault().register(this);
        type = getIntent().getIntExtra("type", 0);
        dynamic_id = getIntent().getStringExtra("dynamic_id");
        // When this is not blank, the post becomes a reply to this user and the hint changes to
        // say so.
        reply_userid = getIntent().getStringExtra("reply_userid");
        ibSendcommentSend = (RelativeLayout) findViewById(R.id.ib_sendcomment_send);
        edSendcomment = (EditText) findViewById(R.id.ed_sendcomment);
        ibSendcommentSend.setOnClickListener(this);
        if (!StringUtil.isBlank(reply_userid)) {
            edSendcomment.setHint("写回复.....");
        }
    }

    /**
     * 点返回
     *
     * @param v
     */
    public void back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 回复
     */
    private void submit(String content) {
        // The dialog is shown before the request and dismissed only in the matching subscriber.
        DialogLoading.getInstance().showLoading(context);
        JSONObject jObj = new JSONObject();
        if (type == 0) {
            try {
                // replyid is left out when the reply user is blank, so the request carries a plain
                // comment.
                if (!StringUtil.isBlank(reply_userid)) {
                    jObj.put("replyid", reply_userid);
                }
                jObj.put("reportid", dynamic_id);
                jObj.put("comment", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The last argument is the EventBus tag handled by updateSubmit.
            HttpUtilQdbEx.getInstance().newPostHttpReq(context, "/report/comment/", jObj, "/report/comment/");
        } else {
            try {
                if (!StringUtil.isBlank(reply_userid)) {
                    jObj.put("replyid", reply_userid);
                }
                jObj.put("visitid", dynamic_id);
                jObj.put("comment", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply is handled by updateSubmit2 through this tag.
            HttpUtilQdbEx.getInstance().newPostHttpReq(context, "/customer/visit/comment/", jObj, "/customer/visit/comment/");
        }
    }

    /**
     * 日志评论发表
     *
     * @param rspObj
     */
    @Subscriber(tag = "/report/comment/")
    private void updateSubmit(HttpRspObject rspObj) {
        DialogLoading.getInstance().dimissLoading();
        String status = rspObj.getStatus();
        Logger.e(TAG, "updateSubmit status:" + status + "   msg:" + rspObj.getErrMsg());
        if (status.equals("0")) {//执行成功
            finish();
        } else {
            ToastUtil.showMessage(context, rspObj.getErrMsg());
        }
    }

    /**
     * 拜访评论发表
     *
     * @param rspObj
     */
    @Subscriber(tag = "/customer/visit/comment/")
    private void updateSubmit2(HttpRspObject rspObj) {
        DialogLoading.getInstance().dimissLoading();
        String status = rspObj.getStatus();
        Logger.e(TAG, "updateSubmit status:" + status + "   msg:" + rspObj.getErrMsg());
        if (status.equals("0")) {//执行成功
            finish();
        } else {
            ToastUtil.showMessage(context, rspObj.getErrMsg());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ibSendcommentSend) {
            // The text is trimmed first, so input made only of spaces counts as blank and is not
            // sent.
            String content = String.valueOf(edSendcomment.getText()).trim();
            if (StringUtil.isBlank(content)) {
                myToast("请写评论");
                return;
            }
            submit(content);
        }
    }
}
