package com.zalrador.activity.workteam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.utils.FileUtil;

import java.io.IOException;
import java.util.ArrayList;

/** One of the form's picked photos (extra "ID": its index in the shared list), with a button that removes it. */
public class PhotoActivity extends Activity {
	private final ArrayList<String> photos = MyApplication.getInstance().getPhotoDataList();
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		index = getIntent().getIntExtra("ID", 0);
		try {
			((ImageView) findViewById(R.id.iv_photo)).setImageBitmap(FileUtil.revitionImageSize(photos.get(index)));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void back(View v) {
		finish();
	}

	public void onDelete(View v) {
		photos.remove(index);
		finish();
	}
}
