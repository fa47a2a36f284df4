/*
 * Shows a form for a new dealer's name, address, phone, person in charge and description. Pressing
 * confirm checks the trimmed fields in that order and toasts the label of the first empty one.
 * When all five are filled it only toasts "success" and sends no request.
 */
package com.dravetec.ydbg.dealer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;

import org.pack.utils.ToastUtil;

public class NewDealerActivity extends BaseActivity implements View.OnClickListener {

	private EditText etNewDealerName,etNewDealerAddre;
	private EditText etNewDealerTel,etNewDealerPrincipal;
	private EditText etNewDealerDescribe;
	private Button buttonDealerConfirm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_dealer);
		findViews();
	}
	private void findViews() {
		etNewDealerName = (EditText) findViewById(R.id.et_newdealer_name);
		etNewDealerAddre = (EditText) findViewById(R.id.et_newdealer_addre);
		etNewDealerTel = (EditText) findViewById(R.id.et_newdealer_tel);
		etNewDealerPrincipal= (EditText) findViewById(R.id.et_newdealer_principal);
		etNewDealerDescribe= (EditText) findViewById(R.id.et_newdealer_describe);
		buttonDealerConfirm = (Button) findViewById(R.id.button_dealer_confirm);
		buttonDealerConfirm.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v == buttonDealerConfirm){
			// Checks stop at the first empty field, so with both name and phone blank only the
			// name label is shown; whitespace-only input counts as empty after trimming.
			if(String.valueOf(etNewDealerName.getText().toString().trim()).equals("")){
				ToastUtil.showMessage(context, "名称");
			}else if(String.valueOf(etNewDealerAddre.getText().toString().trim()).equals("")){
				ToastUtil.showMessage(context, "地址");
			}else if(String.valueOf(etNewDealerTel.getText().toString().trim()).equals("")){
				ToastUtil.showMessage(context, "电话");
			}else if(String.valueOf(etNewDealerPrincipal.getText().toString().trim()).equals("")){
				ToastUtil.showMessage(context, "负责人");
			}else if(String.valueOf(etNewDealerDescribe.getText().toString().trim()).equals("")){
				ToastUtil.showMessage(context, "描述");
			}else{
				ToastUtil.showMessage(context, "success");
			}
		}
	}
	/**
	 * Closes the form without any check, so whatever was typed is dropped.
	 */
	public void back(View v){
		finish();
	}
}
