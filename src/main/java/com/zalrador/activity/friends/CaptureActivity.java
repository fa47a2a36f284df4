/*
 * Opens the camera in onResume and releases it in onPause. The preview starts only once both the
 * camera and the surface holder exist, whichever comes last. Each preview frame is handed to a
 * background thread that reads a QR code with ZXing, and the decoding flag lets only one frame be
 * read at a time. The first text read opens CaptureResultActivity with it as "msg" and closes this
 * screen. Frames without a code are dropped.
 */
package com.zalrador.activity.friends;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.zxing.camera.DefaultOpenCameraInterface;
import com.zalrador.zxing.camera.OpenCameraInterface;

/**
 * 扫一扫: shows the camera's preview and reads QR codes in its frames; the first text read goes to
 * CaptureResultActivity as "msg".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private final OpenCameraInterface openCameraInterface = new DefaultOpenCameraInterface();
	private Camera camera;
	private SurfaceHolder holder;
	private boolean decoding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = openCameraInterface.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			myToast(R.string.fr_camera_failed);
			finish();
			return;
		}
		camera.setPreviewCallback(this);
		startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared first so that no frame is delivered for a camera being
			// released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		// Called from both onResume and surfaceCreated. Whichever runs first finds the other part
		// missing and returns, and the later call starts the preview.
		if (camera != null && holder != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (Exception e) {
				myToast(R.string.fr_camera_failed);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that a later onResume does not hand a destroyed surface to the camera.
		this.holder = null;
	}

	/** A preview frame (NV21): read off the main thread, one frame at a time. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (decoding || data == null) {
			return;
		}
		decoding = true;
		final Camera.Size size = camera.getParameters().getPreviewSize();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, size.width, size.height);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Reset on the UI thread, where onPreviewFrame also reads it, so the next
						// frame can be taken.
						decoding = false;
						// The isFinishing check stops a result from opening a screen once this one
						// is already closing.
						if (text != null && !isFinishing()) {
							startActivity(new Intent(CaptureActivity.this, CaptureResultActivity.class).putExtra("msg", text));
							finish();
						}
					}
				});
			}
		}).start();
	}

	private static String decode(byte[] data, int width, int height) {
		try {
			// The frame is read whole, with no crop and no mirroring. The source uses the
			// luminance plane that starts an NV21 frame.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
			// A frame with no code, and any read error, both give null, so that frame is simply
			// skipped.
			return null;
		}
	}

	public void back(View view) {
		finish();
	}
}
