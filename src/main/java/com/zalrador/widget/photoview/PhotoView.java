/*
 * Zooms an ImageView by pinching: each touch event goes to a ScaleGestureDetector, and its onScale
 * sets the view's X and Y scale.
 */
package com.zalrador.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** An ImageView that two fingers zoom (1x to 4x, about its centre). */
public class PhotoView extends ImageView {
	private final ScaleGestureDetector scaler;
	private float scale = 1f;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The scale builds up across gestures and is clamped, so 3.5 times a factor of 1.5
				// gives 5.25, which is stored as 4.
				scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaler.onTouchEvent(event);
		return true;
	}
}
