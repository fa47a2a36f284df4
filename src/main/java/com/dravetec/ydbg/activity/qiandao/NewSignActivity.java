/*
 * Lets the user record one of three attendance kinds (sign-in, sign-off or "dot") with a note, an
 * address and optional photos, and posts the record to the "/sign/" endpoint. Save checks the
 * address and the kind, then doSendSign either posts at once or uploads each photo through
 * uploadLogo. The upload whose count completes the set triggers doSign, and the server's reply
 * comes back through the EventBus subscriber tagged "/sign/". The three checkboxes are kept
 * mutually exclusive by change listeners, while click handling stamps and shows the time for the
 * box that was tapped. A refresh path resolves the address from cell-tower and wifi data through a
 * remote location service.
 */
package com.dravetec.ydbg.activity.qiandao;

import android.content.Context;
import android.os.Bundle;
import android.telephony.NeighboringCellInfo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.bean.TeleBS;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.receiver.ScreenLockLocation;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;
import com.dravetec.ydbg.activity.base.BasePhotoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.NetWorkTool;
import org.pack.utils.TeleBSUtil;
import org.pack.utils.TimeUtils;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

public class NewSignActivity extends BasePhotoActivity implements View.OnClickListener {

    String TAG = "BasePhotoActivity";

    private EditText editText;
    private Button btnSave;
    private TextView tvSignTime, tvSignOffTime, maxNumTv, current_location_tv;
    private GridView gdSignDialog;
    private CheckBox ck_sign, ck_signoff, ck_dot;
    private TextView tvDotTime;
    /**
     * gPosition is filled by the location lookup; strSignType holds the localized kind label used
     * in the result toasts.
     */
    private String gPosition = "", strSignType;
    private RelativeLayout top_location_ll;
    private EditText tv_addr;
    /**
     * Taken from MyApplication when sending; its size is the number of uploads that must succeed
     * before doSign runs.
     */
    private ArrayList<String> photoDataList;
    /**
     * The Chinese kind label that doSign sends as "atype".
     */
    String sendType;
    /**
     * True while the location line is collapsed to one truncated line; each tap on top_location_ll
     * flips it.
     */
    private boolean flag = true;
    private ImageButton refresh;
    /**
     * Image URLs returned by the upload endpoint, in completion order, not selection order;
     * cleared at the start of each upload round.
     */
    private List<String> imagUrlList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsign);
        // The listener is started here because onResume reads ScreenLockLocation's address to fill
        // the location views.
        ScreenLockLocation.getInstance().initLocationListener();
        findViews();
        InitCtrl();
        initCheck();
    }

    public void findViews() {
        tvSignTime = (TextView) findViewById(R.id.tv_sign_time);
        tvSignOffTime = (TextView) findViewById(R.id.tv_signoff_time);
        editText = (EditText) findViewById(R.id.edit_sign_text);
        // Keeps maxNumTv showing how many of the 300 characters are left.
        editText.addTextChangedListener(new EditTextWatcher());
        maxNumTv = (TextView) findViewById(R.id.max_num_tv);
        gdSignDialog = (GridView) findViewById(R.id.gd_signdialog);
        // 保存按钮
        btnSave = (Button) findViewById(R.id.btn_save);
        // 发送签到的多选
        ck_sign = (CheckBox) findViewById(R.id.ck_signdialog_sign);
        ck_signoff = (CheckBox) findViewById(R.id.ck_signdialog_signoff);
        ck_dot = (CheckBox) findViewById(R.id.ck_signdialog_dot);
        tvDotTime = (TextView) findViewById(R.id.tv_dot_time);
        // 位置
        top_location_ll = (RelativeLayout) findViewById(R.id.top_location_ll);
        current_location_tv = (TextView) findViewById(R.id.current_location_tv);
        tv_addr = (EditText) findViewById(R.id.tv_addr);
        tv_addr.clearFocus();
        refresh = (ImageButton) findViewById(R.id.refresh);
        // The refresh button starts hidden, so the cell/wifi lookup behind it runs only if
        // something makes it visible.
        refresh.setVisibility(View.GONE);

        // gridview照片选择
        initGridView(gdSignDialog, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen; tv_addr takes the located address only while
        // it is empty, so an address the user typed stays.
        current_location_tv.setText(getString(R.string.cur_addr)
                + ScreenLockLocation.getInstance().getAddress());
        // This runs on every return to the screen; the address field is filled only while blank,
        // so text the user typed survives.
        if (StringUtil.isBlank(tv_addr.getText().toString())) {
            tv_addr.setText(ScreenLockLocation.getInstance().getAddress());
        }
    }

    /**
     * 获取位置信息
     */
    private void initLocation() {
        // May yield null; getLocationInfo checks for that and reports a failure toast.
        TeleBS teleBS = TeleBSUtil.getGSMCellLocationInfo(context);
        getLocationInfo(context, teleBS);
    }

    private void InitCtrl() {
        btnSave.setOnClickListener(this);
        ck_sign.setOnClickListener(this);
        ck_signoff.setOnClickListener(this);
        ck_dot.setOnClickListener(this);
        top_location_ll.setOnClickListener(this);
        refresh.setOnClickListener(this);
    }

    /**
     * Checking any box unchecks the other two and hides their time labels. Unchecking does
     * nothing, so all three can end up clear, which onClick rejects with a toast. The
     * setChecked(false) calls fire the other listeners too, but those act only when their own box
     * is checked.
     */
    public void initCheck() {
        ck_sign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ck_sign.isChecked()) {
                    ck_signoff.setChecked(false);
                    ck_dot.setChecked(false);
                    tvSignOffTime.setVisibility(View.GONE);
                    tvDotTime.setVisibility(View.GONE);
                }
            }
        });
        ck_dot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ck_dot.isChecked()) {
                    ck_sign.setChecked(false);
                    ck_signoff.setChecked(false);
                    tvSignOffTime.setVisibility(View.GONE);
                    tvSignTime.setVisibility(View.GONE);
                }
            }
        });
        ck_signoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ck_signoff.isChecked()) {
                    ck_sign.setChecked(false);
                    ck_dot.setChecked(false);
                    tvDotTime.setVisibility(View.GONE);
                    tvSignTime.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * The kind is picked in the order sign-in, sign-off, dot; the exclusive checkboxes mean at
     * most one of these branches applies.
     */
    public void doSendSign() {
        DialogLoading.getInstance().showLoading(context);
        if (ck_sign.isChecked()) {
            strSignType = getString(R.string.sign_on);
            sendType = "签到";
        } else if (ck_signoff.isChecked()) {
            strSignType = getString(R.string.sign_off);
            sendType = "签退";
        } else if (ck_dot.isChecked()) {
            strSignType = getString(R.string.sign_dot);
            sendType = "打点";
        }

        // An empty list skips the upload step and posts with an empty "picurl" array.
        photoDataList = MyApplication.getInstance().getPhotoDataList();
        if (photoDataList.size() == 0) {//判断是否有图片没有图片的情况下不调用上传图片接口
            DialogLoading.getInstance().showLoading(NewSignActivity.this);
            doSign();
        } else {
            doUploadPic();
        }
    }

    /**
     * 请求网络接口进行签到
     */
    private void doSign() {
        // Builds the record: "uposition" is the user-editable address field, while "lng", "lat"
        // and "gposition" come from values held on MyApplication.
        JSONObject jObj = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            jObj.put("atype", sendType);
            jObj.put("content", editText.getText().toString().trim());
            jObj.put("lng", MyApplication.getInstance().m_longitude);
            jObj.put("lat", MyApplication.getInstance().m_latitude);
            jObj.put("uposition", tv_addr.getText().toString().trim());
            jObj.put("gposition", MyApplication.getInstance().m_address);
            if (imagUrlList.size() > 0) {
                for (int i = 0; i < imagUrlList.size(); i++) {
                    jArray.put(imagUrlList.get(i));
                }
            }
            jObj.put("picurl", jArray);
            // The final "/sign/" argument matches the @Subscriber tag below, which is where the
            // reply is handled.
            HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/sign/", jObj, "/sign/");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传图片
     */
    private void doUploadPic() {//上传图片，在收到上传成功通知后调用签到
        // Cleared first so the size comparison in uploadLogo counts only this round's uploads.
        imagUrlList.clear();
        if (photoDataList != null && photoDataList.size() > 0) {
            for (int i = 0; i < photoDataList.size(); i++) {
                // Uploads are started together and finish in any order; if one fails, the URL
                // count never reaches the photo count and doSign is not called.
                uploadLogo(photoDataList.get(i));
            }
        } else {
            return;
        }
    }

    /**
     * 监听网络接口回复
     */
    @Subscriber(tag = "/sign/")
    private void onRspdoPublishDynamic(HttpRspObject obj) {
        DialogLoading.getInstance().dimissLoading();
        String Ret = obj.getStatus();
        String Msg = obj.getErrMsg();
        Logger.e(TAG, Ret + "  Msg:" + Msg);
        if (Integer.parseInt(Ret) == 0) {
            ToastUtil.showMessage(this, strSignType + "成功");
            doDestroy();
            finish();
        } else {
            ToastUtil.showMessage(this, Msg + "[" + strSignType + "]");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnSave) {
            Logger.e(TAG, " signon" + ck_sign.isChecked() + "  signoff:" + ck_signoff.isChecked() + "   ck_dot:" + ck_dot.isChecked());
            // The address is checked before the kind, so a blank address is reported even when no
            // kind is chosen.
            if (StringUtil.isBlank(tv_addr.getText().toString().trim())) {
                ToastUtil.showMessage(context, "请填写当前位置");
                return;
            }
            if (ck_sign.isChecked() || ck_signoff.isChecked() || ck_dot.isChecked()) {
                doSendSign();
                Logger.e(TAG, "onClick begin sign");
            } else {
                ToastUtil.showMessage(context, "请选择签到类型");
                return;
            }
        } else if (v == ck_sign) {
            // The click listener runs alongside the change listener in initCheck; here the tapped
            // box stamps the current time into its own label.
            if (((CheckBox) v).isChecked()) {
                tvSignTime.setText(TimeUtils.getCurrentTime2());
                tvSignTime.setVisibility(View.VISIBLE);
            } else {
                tvSignTime.setVisibility(View.GONE);
            }
        } else if (v == ck_signoff) {
            if (((CheckBox) v).isChecked()) {
                tvSignOffTime.setText(TimeUtils.getCurrentTime2());
                tvSignOffTime.setVisibility(View.VISIBLE);
            } else {
                tvSignOffTime.setVisibility(View.GONE);
            }
        } else if (v == ck_dot) {
            if (((CheckBox) v).isChecked()) {
                tvDotTime.setText(TimeUtils.getCurrentTime2());
                tvDotTime.setVisibility(View.VISIBLE);
            } else {
                tvDotTime.setVisibility(View.GONE);
            }

        } else if (v == top_location_ll) {
            // Expanding removes the ellipsis and allows several lines; collapsing restores
            // single-line END truncation.
            if (flag) {
                flag = false;
                current_location_tv.setEllipsize(null); // 展开
                current_location_tv.setSingleLine(flag);
            } else {
                flag = true;
                current_location_tv.setEllipsize(TextUtils.TruncateAt.END); // 收缩
                current_location_tv.setSingleLine(flag);
            }

        } else if (v == refresh) {
            // The spin is stopped by clearAnimation in getLocationInfo's failure branches and in
            // the lookup callbacks.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.refresh_progress);
            refresh.startAnimation(animation);
            initLocation();
        }
    }

    public void back(View v) {
        // Uses the same doDestroy-then-finish sequence as a successful send.
        doDestroy();
        finish();
    }

    /**
     * 上传图片
     */
    public void uploadLogo(String path) {
        try {
            DialogLoading.getInstance().showLoading(NewSignActivity.this);
            RequestParams params = new RequestParams();
            File file = new File(path);
            params.put("file", file, "application/octet-stream");
            params.setHttpEntityIsRepeatable(true);
            // With the JSON streamer off, the params go out as a multipart form.
            params.setUseJsonStreamer(false);
            HttpUtilQdbEx.newPostParams(context, "/upload/", params,
                    new BaseJsonHttpResponseHandler<Map<String, Object>>() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, String rawJsonData,
                                              Map<String, Object> response) {
                            DialogLoading.getInstance().dimissLoading();
                            ToastUtil.showMessage(context, R.string.connect_failure);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String rawJsonResponse, Map<String, Object> response) {
                            if (response != null) {
                                String resid = String.valueOf(response.get("resid"));
                                if (resid.equals("0")) {
                                    imagUrlList.add(String.valueOf(response.get("imgurl")));
                                    if (photoDataList.size() == imagUrlList.size()) {
                                        doSign();
                                    }
                                } else {
                                    DialogLoading.getInstance().dimissLoading();
                                    ToastUtil.showMessage(context, String.valueOf(response.get("resmsg")));
                                }

                            } else {
                                DialogLoading.getInstance().dimissLoading();
                                ToastUtil.showMessage(context, R.string.connect_failure);
                            }
                        }

                        @Override
                        protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure)
                                throws Throwable {
                            // Both callbacks receive the raw body parsed into a map by the
                            // inherited converter.
                            return converter.convertStringToMap(rawJsonData);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops with a toast when there is no network or no cell data. Otherwise it builds a request
     * of cell towers, one wifi entry and the MNC type, and sends it to the location service. A
     * successful reply updates only gPosition and current_location_tv; the editable address field
     * is left alone.
     */
    private void getLocationInfo(final Context mContext, final TeleBS teleBS) {
        try {
            if (!NetWorkTool.isNetworkAvailable(mContext)) {
                refresh.clearAnimation();
                ToastUtil.showMessage(mContext, mContext.getString(R.string.net_err));
            } else {
                if (teleBS == null) {
                    refresh.clearAnimation();
                    ToastUtil.showMessage(context, "获取当前位置失败");
                } else {
                    RequestParams params = new RequestParams();
                    JSONObject jObj = new JSONObject();
                    JSONArray celltowersArray = new JSONArray();
                    JSONArray wifiArray = new JSONArray();
                    // With no neighbouring cells, a single tower entry carries the fixed signal
                    // value -76. Otherwise there is one entry per neighbour, each holding the
                    // serving cell's identifiers and that neighbour's RSSI.
                    if (teleBS.getInfoLists().size() == 0) {
                        JSONObject obj = new JSONObject();
                        obj.put("cell_id", teleBS.getCellid());
                        obj.put("lac", teleBS.getLac());
                        obj.put("mcc", teleBS.getMcc());
                        obj.put("mnc", teleBS.getMnc());
                        obj.put("signalstrength", -76);
                        celltowersArray.put(obj);
                    } else {
                        for (int i = 0; i < teleBS.getInfoLists().size(); i++) {
                            JSONObject obj = new JSONObject();
                            obj.put("cell_id", teleBS.getCellid());
                            obj.put("lac", teleBS.getLac());
                            obj.put("mcc", teleBS.getMcc());
                            obj.put("mnc", teleBS.getMnc());
                            obj.put("signalstrength", ((NeighboringCellInfo) teleBS.getInfoLists().get(i)).getRssi());
                            celltowersArray.put(obj);
                        }
                    }

                    // The single wifi entry comes from teleBS.getInfo(), with "time" fixed at 0.
                    JSONObject obj = new JSONObject();
                    obj.put("macaddress", teleBS.getInfo().getMacAddress());
                    obj.put("time", 0);
                    obj.put("singalstrength", teleBS.getInfo().getRssi());
                    wifiArray.put(obj);
                    jObj.put("celltowers", celltowersArray);
                    jObj.put("wifilist", wifiArray);
                    jObj.put("mnctype", teleBS.getMncType());
                    HttpUtilQdbEx
                            .getInstance()
                            .newGetPosition(
                                    mContext,
                                    "http://api.haoservice.com/api/viplbs?requestdata=",
                                    jObj,
                                    params,
                                    new BaseJsonHttpResponseHandler<Map<String, Object>>() {

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                                              String rawJsonData, Map<String, Object> errorResponse) {
                                            refresh.clearAnimation();
                                            ToastUtil.showMessage(mContext, mContext
                                                    .getString(R.string.connect_failure));
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                                              Map<String, Object> response) {
                                            refresh.clearAnimation();
                                            if (response != null) {
                                                // The service reports success as ErrCode "0"; any
                                                // other code is shown raw in a toast.
                                                String resid = response.get("ErrCode").toString();
                                                if (resid.equals("0")) {
                                                    try {
                                                        // The raw body is parsed again to reach the nested
                                                        // "location" object. Only addressDescription is
                                                        // used, but a missing key among the fields read here
                                                        // throws JSONException, which is caught and leaves
                                                        // the display unchanged.
                                                        JSONObject jsonb = new JSONObject(rawJsonResponse);
                                                        if (jsonb != null) {
                                                            JSONObject jsonObject = jsonb.getJSONObject("location");
                                                            String addressDescription = jsonObject
                                                                    .getString("addressDescription");
                                                            double longitude = jsonObject.getDouble("longitude");
                                                            double latitude = jsonObject.getDouble("latitude");
                                                            int accuracy = jsonObject.getInt("accuracy");

                                                            JSONObject addressJsonObject = jsonObject
                                                                    .getJSONObject("address");
                                                            String region = addressJsonObject.getString("region");
                                                            String county = addressJsonObject.getString("county");
                                                            String street = addressJsonObject.getString("street");
                                                            String street_number = addressJsonObject
                                                                    .getString("street_number");
                                                            String city = addressJsonObject.getString("city");
                                                            String country = addressJsonObject.getString("country");

                                                            gPosition = addressDescription;
                                                            current_location_tv.setText(getString(R.string.cur_addr) + addressDescription);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                } else {
                                                    ToastUtil.showMessage(mContext, "ErrCode=" + response.get("ErrCode"));
                                                }
                                            }
                                        }

                                        @Override
                                        protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure)
                                                throws Throwable {
                                            return converter.convertStringToMap(rawJsonData);
                                        }
                                    });
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public class EditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows 300 minus the length, so 120 characters shows 180; past 300 the update is
            // skipped and the last value stays.
            int length = s.length();
            if (length <= 300) {
                maxNumTv.setText("" + (300 - length));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

}
