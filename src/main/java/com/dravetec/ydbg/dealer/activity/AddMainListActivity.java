/*
 * Lets the user create or edit a module with a name, a web address, an uploaded picture and an
 * operator role. A QuickSet extra switches to edit mode, prefilling the fields, the picture URL
 * and the role id, whose display name is looked up through the application object. Tapping the
 * role text or arrow opens a popup built from the my_role_type string array, and choosing an entry
 * maps the name back to a role id. Submitting checks all four values and sends a PUT or POST to
 * the modules path. The reply arrives at the EventBus subscriber tagged with that path.
 */
package com.dravetec.ydbg.dealer.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.adapter.MyspinnerAdapter;
import com.zalrador.base.BasePhotoActivity;
import com.zalrador.bean.QuickSet;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 新增模块
 *
 */
public class AddMainListActivity extends BasePhotoActivity implements View.OnClickListener {
    String TAG = "NewVisitActivity";
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private EditText et_name, et_net_address;
    private ImageView add_im;
    private Button add_btn;
    /**
     * Arrow image that opens the same role picker as role_et.
     */
    private ImageView role_sp;//操作员
    private TextView role_et;
    /**
     * Server URL of the picture, set by edit data or by a successful upload. Submit is refused
     * while it is empty.
     */
    private String imagUrl = "";
    /**
     * Null for a new module; when set, its id is sent and the request becomes a PUT.
     */
    private QuickSet info;//编辑信息
    /**
     * Recreated on each showWindow call and set back to null after a choice.
     */
    private PopupWindow popupWindow;
    private LinearLayout layout;
    /**
     * Role display names; onCreate replaces this with a fixed-size list backed by the resource
     * array.
     */
    private List<String> roleList = new ArrayList<>();
    private ListView listView;
    /**
     * Role id sent as myrole. It is null until edit data or a popup choice sets it, and submit is
     * refused while it is blank.
     */
    private String myroleID;
    private MyspinnerAdapter adapter;//选择器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_main_list);
        // Caches images in memory and on disk, honours EXIF rotation and stretches them to the
        // view. The take-picture drawable shows when the URI is empty.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .showImageForEmptyUri(R.drawable.chat_takepic_pressed)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        // Without registration onRspSaveModule would never receive the save reply; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        findViews();
        // Each name here is turned back into an id through getRoleId when picked in the popup.
        roleList = Arrays.asList(getResources().getStringArray(R.array.my_role_type));
    }

    public void findViews() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_net_address = (EditText) findViewById(R.id.et_net_address);
        add_im = (ImageView) findViewById(R.id.add_im);
        add_btn = (Button) findViewById(R.id.add_btn);
        add_btn.setOnClickListener(this);
        add_im.setOnClickListener(this);
        role_sp = (ImageView) findViewById(R.id.role_sp);
        role_et = (TextView) findViewById(R.id.role_et);
        role_sp.setOnClickListener(this);
        role_et.setOnClickListener(this);
        // Edit data comes from the launching intent; without it the form starts empty.
        info = (QuickSet) getIntent().getSerializableExtra("QuickSet");
        if (info != null) {
            imagUrl = info.getPicurl();
            et_name.setText(info.getTitle());
            imageLoader.displayImage(imagUrl, add_im, options, null);
            et_net_address.setText(info.getWeburl());
            // The id is kept for submit, while the text view shows the name looked up from it.
            myroleID = info.getMyrole();
            role_et.setText(MyApplication.getInstance().getRoleName(info.getMyrole()));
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
            String edName = String.valueOf(et_name.getText().toString().trim());
            // Checks run in the order name, picture, address, role, so only the first missing
            // value is reported.
            if (edName.equals("")) {
                ToastUtil.showMessage(context, "请填写模块名称");
            } else if (String.valueOf(imagUrl).equals("")) {
                ToastUtil.showMessage(context, "请选择图片");
            } else if (String.valueOf(et_net_address.getText().toString().trim()).equals("")) {
                ToastUtil.showMessage(context, "请填写模块地址");
            } else if (StringUtil.isBlank(myroleID)) {
                ToastUtil.showMessage(context,"请选择操作员");
            } else{
                // The loading dialog is dismissed by onRspSaveModule when the reply arrives.
                DialogLoading.getInstance().showLoading(this);
                JSONObject jObj = new JSONObject();
                try {
                    jObj.put("title", edName);
                    jObj.put("weburl", et_net_address.getText().toString().trim());
                    jObj.put("picurl", imagUrl);
                    jObj.put("myrole", myroleID);//用户角色
                    if (info != null) {
                        // Sending the id with a PUT targets the existing module rather than
                        // creating a new one.
                        jObj.put("id", info.getId());
                        // The last argument matches the Subscriber tag of onRspSaveModule, which
                        // routes the reply there.
                        HttpUtilQdbEx.getInstance().newPutHttpReq(this, "/modules/", jObj, "/modules/");
                    } else {
                        HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/modules/", jObj, "/modules/");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (v == add_im) {
            // Picture selection is delegated to the base class; the result comes back through
            // updateResource.
            choosePic(add_im, 0, false);
        } else if (v == role_et || v == role_sp) {
            // The text and the arrow both open the same picker, which writes the chosen name into
            // role_et.
            showWindow(role_sp, role_et, roleList);
        }
    }

    @Override
    public void updateResource(String mDstPath) {
        // The local file is shown at once, while imagUrl changes only after the upload succeeds.
        imageLoader.displayImage("file://" + mDstPath, add_im, options, null);
        uploadLogo(mDstPath);
    }

    @Subscriber(tag = "/modules/")
    private void onRspSaveModule(HttpRspObject obj) {
        DialogLoading.getInstance().dimissLoading();
        String Ret = obj.getStatus();
        String Msg = obj.getErrMsg();
        Logger.e(TAG, Ret + "  Msg:" + Msg);
        if (Integer.parseInt(Ret) == 0) {
            if (info != null) {
                ToastUtil.showMessage(this, "修改模块成功");
            } else {
                ToastUtil.showMessage(this, "新建模块成功");
            }

            // An empty string posted under refresh_list tells listening screens to reload before
            // this one closes.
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
            // A repeatable entity lets the HTTP client resend the body on retry, and without the
            // JSON streamer the params go as a multipart form.
            params.setHttpEntityIsRepeatable(true);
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
                        // prints as 0 counts as success.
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

    /**
     * Builds a new popup on every call, lists the strings, and shows it centred in the window that
     * v belongs to. Tapping an item converts its text to a role id, writes the text into et and
     * closes the popup.
     */
    public void showWindow(final View v, final TextView et, final List<String> list) {
        // An empty list shows a message and opens nothing.
        if(list != null && list.size() == 0){
            ToastUtil.showMessage(context,"没有选择项");
            return;
        }
        adapter = new MyspinnerAdapter(this, list);
        layout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.mypinner_dropdown, null);
        listView = (ListView) layout.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        popupWindow = new PopupWindow(v);
        // Width is a fixed 400 pixels.
        popupWindow.setWidth(400);

        // Up to five items wrap their content; six or more cap the height at 600 pixels so the
        // list scrolls. For example, eight roles give a 600-pixel popup.
        if (list.size() < 6) {
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setHeight(600);
        }

        // A background drawable together with outside-touchable lets a tap outside dismiss the
        // popup; being focusable lets it take key events such as back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String txt = list.get(position);
                // Maps the shown name back to its id, which is what submit sends as myrole.
                myroleID = MyApplication.getInstance().getRoleId(txt);
                et.setText(txt);
                popupWindow.dismiss();
                // Clearing the field means the next open starts from a new window.
                popupWindow = null;
            }
        });
    }
}
