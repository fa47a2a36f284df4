/*
 * Checks the QR scan path in two stages. First, the camera shadow feeds a generated QR frame to
 * the capture screen, which finishes and starts the result screen with the decoded text as "msg".
 * Second, the result screen routes that text to a friend card or to meeting sign-in and finishes
 * itself. LastCamera stands in for Camera.open so the test can reach the camera the screen opened.
 * For that reason frame works only after the capture screen has been set up.
 */
package com.zalrador.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.dravetec.meeting.manager.MeetingSignDetailActivity;
import com.dravetec.ydbg.activity.FriendsDetailActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalrador.Backend;
import com.zalrador.config.CommKey;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureActivityTest.LastCamera.class)
public class CaptureActivityTest {

	/** The device's camera, remembering the last one opened so the test can hand it frames. */
	@Implements(Camera.class)
	public static class LastCamera extends ShadowCamera {
		/**
		 * Static and overwritten on every open, so it always holds the most recently opened
		 * camera, including one left over from an earlier test.
		 */
		static Camera last;

		@Implementation
		protected static Camera open() {
			return last = Shadow.newInstanceOf(Camera.class);
		}
	}

	/** A preview frame (NV21) of the camera's size showing a QR code of the text. */
	private static byte[] frame(String text) throws Exception {
		// The frame is built at the preview size read from the camera's parameters, so its size
		// matches what the scanner expects.
		Camera.Size size = LastCamera.last.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// NV21 holds width*height luma bytes followed by width*height/2 interleaved chroma bytes.
		// For example, 640x480 gives 307200 + 153600 = 460800 bytes. The 128 fill leaves the
		// chroma neutral, and the loop below overwrites all the luma.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// The matrix was requested at the preview size, so (x, y) indexes both the matrix
				// and the luma plane. Dark cells become 0 and light cells 255.
				nv21[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 255;
			}
		}
		return nv21;
	}

	/**
	 * Builds the result screen with msg, requires that it finishes at once, and returns the intent
	 * it started.
	 */
	private static Intent routed(String msg) {
		CaptureResultActivity result = Robolectric.buildActivity(CaptureResultActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CaptureResultActivity.class).putExtra("msg", msg)).setup().get();
		assertTrue(result.isFinishing());
		return shadowOf(result).getNextStartedActivity();
	}

	@Test
	public void aScannedFriendCodeOpensTheCardAndAnyOtherTextTheMeetingSignIn() throws Exception {
		final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)).setup().get();
		ShadowCamera camera = shadowOf(LastCamera.last);
		camera.invokePreviewCallback(frame("qrcode_makefrends1234"));
		Backend.idleUntil(() -> capture.isFinishing());
		Intent scanned = shadowOf(capture).getNextStartedActivity();
		assertEquals(CaptureResultActivity.class.getName(), scanned.getComponent().getClassName());
		assertEquals("qrcode_makefrends1234", scanned.getStringExtra("msg"));

		Intent card = routed(scanned.getStringExtra("msg"));
		assertEquals(FriendsDetailActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("1234", card.getStringExtra(CommKey.key_userid));
		// Text without that prefix goes to meeting sign-in and is passed on unchanged as
		// capture_memberid.
		Intent sign = routed("M-88");
		assertEquals(MeetingSignDetailActivity.class.getName(), sign.getComponent().getClassName());
		assertEquals("M-88", sign.getStringExtra("capture_memberid"));
	}
}
