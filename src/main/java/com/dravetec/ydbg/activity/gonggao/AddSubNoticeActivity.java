/*
 * Collects a notice name, a web address and an optional picture, and hands them back to the
 * calling activity as a three-element string array under the "result" extra with RESULT_OK.
 * Picture choice goes through the inherited choosePic; the overridden updateResource receives the
 * chosen local file path, keeps it and previews it. The activity registers with the default
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.dravetec.ydbg.activity.gonggao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.R;
import com.zalrador.base.BasePhotoActivity;

import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;

public class AddSubNoticeActivity extends BasePhotoActivity implements View.OnClickListener {
    String TAG = "AddSubNoticeActivity";
    private Button add_btn;
    private EditText et_name, et_net_address;
    private ImageView add_im;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Stays empty until updateResource runs, so a notice saved without a picture carries an empty
     * string in the middle slot of the result.
     */
    private String imagUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sub_notice);
        imageLoader = ImageLoader.getInstance();

        // Images are cached in memory and on disk, and the chat_takepic_pressed drawable stands in
        // when the uri is empty.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .showImageForEmptyUri(R.drawable.chat_takepic_pressed).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

        EventBus.getDefault().register(this);

        findViews();
    }

    public void findViews() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_net_address = (EditText) findViewById(R.id.et_net_address);
        add_im = (ImageView) findViewById(R.id.add_im);
        add_btn = (Button) findViewById(R.id.add_btn);
        add_btn.setOnClickListener(this);
        add_im.setOnClickListener(this);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onClick(View v) {
        // Only the two text fields are required, checked after trimming; the picture is optional.
        if (v == add_btn) {
            if (et_name.getText().toString().trim().equals("")) {
                ToastUtil.showMessage(context, "请填写公告名称");
                return;
            }
            if (et_net_address.getText().toString().trim().equals("")) {
                ToastUtil.showMessage(context, "请填写公告网址");
                return;
            }

            Intent intent = new Intent();
            // The receiver reads by position: index 0 is the name, 1 the image path, 2 the web
            // address.
            String[] value = {et_name.getText().toString().trim(), imagUrl,
                    et_net_address.getText().toString().trim()};
            intent.putExtra("result", value);
            setResult(RESULT_OK, intent);
            hideKeyboard();
            finish();
        } else if (v == add_im) {
            choosePic(add_im, 0, false);
        }
    }

    @Override
    public void updateResource(String mDstPath) {
        imagUrl = mDstPath;
        imageLoader.displayImage("file://" + mDstPath, add_im, options, null);
    }

    public void back(View v) {
        finish();
    }

}
