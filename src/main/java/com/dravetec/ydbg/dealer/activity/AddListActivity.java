/*
 * Lets the user create or edit a discover entry made of a name, a web address and an uploaded
 * picture. An optional FindDataInfo extra switches the screen into edit mode, prefilling the
 * fields and the picture URL. Picking a picture shows the local file, uploads it, and stores the
 * URL returned by the server in imagUrl. Submitting checks the three values and sends a PUT for an
 * edit or a POST for a new entry to the discover path. The EventBus subscriber tagged with that
 * path handles the reply, so the activity stays registered from onCreate until onDestroy.
 */
package com.dravetec.ydbg.dealer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.R;
import com.zalrador.base.BasePhotoActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.dravetec.bean.FindDataInfo;

import java.io.File;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 新增
 *
 */
public class AddListActivity extends BasePhotoActivity implements View.OnClickListener {
    /**
     * Log tag used when the save reply is logged.
     */
    String TAG = "NewVisitActivity";
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private EditText et_name, et_net_address;
    private ImageView add_im;
    private Button add_btn;
    /**
     * Server URL of the picture. It stays empty until an upload succeeds or edit data supplies
     * one, and submit is refused while it is empty.
     */
    private String imagUrl = "";
    /**
     * Null for a new entry; when set, its id is sent and the request becomes a PUT.
     */
    private FindDataInfo info;//编辑信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_list);
        // Caches images in memory and on disk, honours EXIF rotation and stretches them to the
        // view. The take-picture drawable shows when the URI is empty, as for a new entry with no
        // picture.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .showImageForEmptyUri(R.drawable.chat_takepic_pressed)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        // Without registration onRspSaveDiscover would never receive the save reply; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        findViews();
    }

    public void findViews() {
        et_name = (EditText) findViewById(R.id.et_name);//模块名称
        et_net_address = (EditText) findViewById(R.id.et_net_address);//模块地址
        add_im = (ImageView) findViewById(R.id.add_im);//点击上传图片
        add_btn = (Button) findViewById(R.id.add_btn);//提交
        add_btn.setOnClickListener(this);
        add_im.setOnClickListener(this);
        // Edit data comes from the launching intent; without it the form starts empty.
        info = (FindDataInfo) getIntent().getSerializableExtra("FindDataInfo");
        if (info != null) {
            // Preloading imagUrl lets an edit be submitted without choosing a new picture.
            imagUrl = info.getPicurl();
            et_name.setText(info.getTitle());
            imageLoader.displayImage(imagUrl, add_im, options, null);
            et_net_address.setText(info.getWeburl());
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onClick(View v) {
        if (v == add_btn) {
            // Trimming makes a name of only spaces count as missing.
            String edName = String.valueOf(et_name.getText().toString().trim());
            if (edName.equals("")) {
                ToastUtil.showMessage(context, "请填写模块名称");
            } else if (String.valueOf(imagUrl).equals("")) {
                ToastUtil.showMessage(context, "请选择图片");
            } else if (String.valueOf(et_net_address.getText().toString().trim()).equals("")) {
                ToastUtil.showMessage(context, "请填写模块地址");
            } else {
                // The loading dialog is dismissed by onRspSaveDiscover when the reply arrives.
                DialogLoading.getInstance().showLoading(this);
                JSONObject jObj = new JSONObject();

                try {
                    jObj.put("title", edName);
                    jObj.put("weburl", et_net_address.getText().toString().trim());
                    jObj.put("picurl", imagUrl);
                    if (info != null) {
                        // Sending the id with a PUT targets the existing entry rather than
                        // creating a new one.
                        jObj.put("id", info.getId());
                        // The last argument matches the Subscriber tag of onRspSaveDiscover, which
                        // routes the reply there.
                        HttpUtilQdbEx.getInstance().newPutHttpReq(this, "/discover/", jObj, "/discover/");
                    } else {
                        HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/discover/", jObj, "/discover/");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (v == add_im) {
            // Picture selection is delegated to the base class; the result comes back through
            // updateResource.
            choosePic(add_im, 0, false);
        }

    }

    @Override
    public void updateResource(String mDstPath) {
        imageLoader.displayImage("file://" + mDstPath, add_im, options, null);
        uploadLogo(mDstPath);
    }

    @Subscriber(tag = "/discover/")
    private void onRspSaveDiscover(HttpRspObject obj) {
        DialogLoading.getInstance().dimissLoading();
        String Ret = obj.getStatus();
        String Msg = obj.getErrMsg();
        Logger.e(TAG, Ret + "  Msg:" + Msg);
        if (Integer.parseInt(Ret) == 0) {
            ToastUtil.showMessage(this, "新建模块成功");
            EventBus.getDefault().post("", "refresh_list");
            finish();
        } else {
            ToastUtil.showMessage(this, Msg);
        }
    }

    public void back(View v) {
        finish();
    }

    /**
     * 上传图片
     */
    public void uploadLogo(String path) {
        // Sends the file as the multipart field file to the upload path. A resid of 0 replaces
        // imagUrl with the returned imgurl; any other resid shows resmsg and leaves imagUrl as it
        // was.
        try {
            DialogLoading.getInstance().showLoading(this);
            RequestParams params = new RequestParams();
            File file = new File(path);
            params.put("file", file, "application/octet-stream");
            // A repeatable entity lets the HTTP client resend the body if it retries the request.
            params.setHttpEntityIsRepeatable(true);
            // Turning the JSON streamer off keeps the request a multipart form that can carry the
            // file.
            params.setUseJsonStreamer(false);
            HttpUtilQdbEx.newPostParams(context, "/upload/", params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> response) {
                    DialogLoading.getInstance().dimissLoading();
                    ToastUtil.showMessage(context, R.string.connect_failure);
                }

                @Override
                protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    // Turns the raw body into the map that onSuccess reads; a null map there is
                    // reported as a connection failure.
                    return converter.convertStringToMap(rawJsonData);

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {
                    DialogLoading.getInstance().dimissLoading();
                    if (response != null) {
                        // String.valueOf turns a missing resid into "null", so only a resid that
                        // prints as 0, whether string or number, counts as success.
                        if (String.valueOf(response.get("resid")).equals("0")) {
                            imagUrl = String.valueOf(response.get("imgurl"));
                        } else {
                            ToastUtil.showMessage(context, String.valueOf(response.get("resmsg")));
                        }
                    } else {
                        ToastUtil.showMessage(context, R.string.connect_failure);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
