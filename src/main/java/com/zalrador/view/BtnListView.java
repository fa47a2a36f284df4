/*
 * Shows a row of up to five radio buttons inflated from a layout, with an indicator image that
 * slides under the checked button. setBtnString must run first: it labels and shows the first
 * strs.length buttons, records the count and the screen width, and sizes the indicator to one
 * slot. Checking a button reports its index to the registered OnButtonActed, then tabChange
 * animates the indicator and recolours the labels. setPosition checks a button in code, which runs
 * the same path.
 */
package com.zalrador.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalrador.R;

import java.util.ArrayList;

public class BtnListView extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

	private RadioButton btn_one;
	private RadioButton btn_two;
	private RadioButton btn_three;
	private RadioButton btn_four;
	private RadioButton btn_five;
	private ImageView mImageView;

	/**
	 * X offset in pixels where the indicator now sits; the next slide animation starts from here.
	 */
	private float mCurrentCheckedRadioLeft;
	/**
	 * Screen width in pixels, set in setBtnString; each tab slot is width / pageCount wide.
	 */
	private int width;
	private RadioGroup rg_Layout;

	/**
	 * Buttons are kept in index order, so a list index equals the position reported to the
	 * listener.
	 */
	private ArrayList<View> viewGroup = new ArrayList<View>();
	/**
	 * Count of labelled buttons; it stays 0 until setBtnString runs.
	 */
	private int pageCount = 0;
	private OnButtonActed onbtnacted;

	public BtnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View title = mInflater.inflate(R.layout.view_four_btn_color, null);
		// The layout is inflated with a null parent, so params that fill the width are applied by
		// hand below.
		this.addView(title);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(layoutParams);
		InitView(title);
	}

	private void InitView(View view) {
		btn_one = (RadioButton) view.findViewById(R.id.btn_one);
		btn_two = (RadioButton) view.findViewById(R.id.btn_two);
		btn_three = (RadioButton) view.findViewById(R.id.btn_three);
		btn_four = (RadioButton) view.findViewById(R.id.btn_four);
		btn_five = (RadioButton) view.findViewById(R.id.btn_five);

		viewGroup.add(btn_one);
		viewGroup.add(btn_two);
		viewGroup.add(btn_three);
		viewGroup.add(btn_four);
		viewGroup.add(btn_five);
		rg_Layout = (RadioGroup) view.findViewById(R.id.btn_rg);
		// The group reports checks to this view, and onCheckedChanged maps each button id to its
		// index.
		rg_Layout.setOnCheckedChangeListener(this);

	}

	public void setBtnString(String[] strs) {
		pageCount = strs.length;
		// Only labelled buttons are made visible; the rest keep whatever visibility the layout
		// gives them.
		for (int i = 0; i < strs.length; i++) {
			((RadioButton) viewGroup.get(i)).setText(strs[i]);
			viewGroup.get(i).setVisibility(View.VISIBLE);
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		mImageView = (ImageView) findViewById(R.id.img1);
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) mImageView
				.getLayoutParams();
		// The indicator spans one slot. For example, a 1080 px screen with 4 labels gives 270 px.
		params.width = width / pageCount;
		mImageView.setLayoutParams(params);
	}

	/**
	 * 设置当前位置
	 */
	public void setPosition(int position) {
		((RadioButton) viewGroup.get(position)).setChecked(true);
	}

	/**
	 * 设置接口
	 */
	public void setOnBtnActed(OnButtonActed acted) {
		// This must be set before any button is checked, because onCheckedChanged calls it
		// directly.
		onbtnacted = acted;
	}

	// 内部接口

	public interface OnButtonActed {
		/**
		 * 索引
		 * 
		 * @param position
		 */
		public void onClickItemBtn(int position);
	}

	/**
	 * 按钮切换
	 * 
	 * @param index
	 */
	public void tabChange(int index) {
		try {
			// Slides from the stored offset to the left edge of slot index. With width 1080,
			// pageCount 4 and index 2, the target is 1080*2/4 = 540 px. Integer division truncates
			// before the value becomes a float.
			Animation mAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, width * index / pageCount, 0f, 0f);
			// fillAfter keeps the image at the end point, because a view animation moves only the
			// drawn image and not its layout position.
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(150);
			mImageView.startAnimation(mAnimation);
			// The offset is saved after the animation starts, so the next slide begins where this
			// one ends. It is read from the checked button, which already matches index when
			// onCheckedChanged calls this method.
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
			// Only the label at index turns green, and all others turn gray.
			for (int i = 0; i < viewGroup.size(); i++) {
				if (i == index)
					((RadioButton) viewGroup.get(i)).setTextColor(getResources().getColor(R.color.text_green));
				else {
					((RadioButton) viewGroup.get(i)).setTextColor(getResources().getColor(R.color.text_gray));
				}
			}
		} catch (Exception e) {
			// Any failure in animating or recolouring is printed and swallowed, so the listener
			// has already been told even if the visuals did not change.
			e.printStackTrace();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.btn_one) {
			// The listener is notified before the indicator moves.
			onbtnacted.onClickItemBtn(0);
			tabChange(0);
		} else if (checkedId == R.id.btn_two) {
			onbtnacted.onClickItemBtn(1);
			tabChange(1);
		} else if (checkedId == R.id.btn_three) {
			onbtnacted.onClickItemBtn(2);
			tabChange(2);
		} else if (checkedId == R.id.btn_four) {
			onbtnacted.onClickItemBtn(3);
			tabChange(3);
		} else if (checkedId == R.id.btn_five) {
			onbtnacted.onClickItemBtn(4);
			tabChange(4);
		}
	}

	private float getCurrentCheckedRadioLeft() {
		// Returns the left edge of the checked button's slot with the same width * n / pageCount
		// formula as tabChange, or 0 when no button is checked.
		if (btn_one.isChecked()) {
			return 0;
		} else if (btn_two.isChecked()) {
			return width / pageCount;
		} else if (btn_three.isChecked()) {
			return width * 2 / pageCount;
		} else if (btn_four.isChecked()) {
			return width * 3 / pageCount;
		} else if (btn_five.isChecked()) {
			return width * 4 / pageCount;
		} else {
			return 0;
		}
	}
}
