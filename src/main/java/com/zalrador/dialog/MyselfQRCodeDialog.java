/*
 * Shows the current user's card: name, phone number, a sex icon, the face image loaded through the
 * given ImageLoader, and a QR code built from the stored user id. All of these are read from
 * SharedPreferencesUtil in onCreate, which runs on the first show, so later changes to the stored
 * values do not appear in an instance already shown. Tapping the QR image closes the dialog.
 */
package com.zalrador.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrador.R;
import com.zalrador.message.utils.ImageUtils;
import com.zalrador.utils.SharedPreferencesUtil;

public class MyselfQRCodeDialog extends Dialog {
	
	private ImageView bigImageView;
	private Context mContext;
	
	private ImageView m_avt_img;
	private TextView m_name_tv,m_tel_tv;
	private ImageView m_sex_img;

	/**
	 * Starts as the shared singleton, but the constructor always replaces it with the caller's
	 * loader.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public MyselfQRCodeDialog(Context applicationContext,
			ImageLoader imageLoader, DisplayImageOptions options) {
		super(applicationContext, R.style.MyDialogStyle);
		mContext = applicationContext;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_pic_dialog);
		m_avt_img = (ImageView) findViewById(R.id.m_avt_img);
		bigImageView = (ImageView) findViewById(R.id.bigPic);
		m_name_tv = (TextView) findViewById(R.id.m_name_tv);
		m_tel_tv = (TextView) findViewById(R.id.m_tel_tv);
		m_name_tv.setText(SharedPreferencesUtil.getMyUserName(mContext));
		m_tel_tv.setText(SharedPreferencesUtil.readPhoneNum(mContext));
		m_sex_img = (ImageView) findViewById(R.id.m_sex_img);
		// Only the exact stored string "男" picks the man icon; any other value shows the girl
		// icon.
		if(SharedPreferencesUtil.getMyUserSex(mContext).equals("男")){
			m_sex_img.setBackgroundResource(R.drawable.man_img);
		}else{
			m_sex_img.setBackgroundResource(R.drawable.girl_img);
		}
		imageLoader.displayImage(SharedPreferencesUtil.getMyFaceUrl(mContext), m_avt_img, options);
		// The QR content is the fixed prefix qrcode_makefrends followed by the stored user id.
		bigImageView.setBackgroundDrawable(ImageUtils.generateQRCode("qrcode_makefrends"+SharedPreferencesUtil.readUserid(mContext),mContext));
		bigImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
