/*
 * Tests the add-friends hub: the account line, the rows that start the search, scan and
 * phone-contacts screens, and the user's own card dialog. The card test decodes the QR bitmap with
 * ZXing to check it holds the prefix plus the user id. The sex test creates an employee through
 * the admin helpers so the record kept at login carries a sex. The contacts test checks that the
 * permission dialog appears only until the user allows access.
 */
package com.zalrador.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.dravetec.activity.addr.PhoneBooks;
import com.dravetec.my.activity.Accounts;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalrador.R;
import com.zalrador.dialog.MyselfQRCodeDialog;
import com.zalrador.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddFriendsOneActivityTest {
	private static final String MOBILE = "13655100001";

	private static AddFriendsOneActivity open() {
		return Robolectric.buildActivity(AddFriendsOneActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddFriendsOneActivity.class)).setup().get();
	}

	private static Class<?> next(AddFriendsOneActivity hub) throws Exception {
		Intent started = shadowOf(hub).getNextStartedActivity();
		// Null when nothing was started, so a declined dialog can be checked with assertNull.
		return started == null ? null : Class.forName(started.getComponent().getClassName());
	}

	@Test
	public void showsTheAccountAndOpensSearchScanAndTheOwnQrCard() throws Exception {
		String me = Friends.logIn(MOBILE);
		AddFriendsOneActivity hub = open();
		assertEquals("我的账号：" + MOBILE, ((TextView) hub.findViewById(R.id.mycount_tv)).getText().toString());
		hub.findViewById(R.id.query_tv).performClick();
		assertEquals(AddFriendsActivity.class, next(hub));
		hub.findViewById(R.id.relativelayout_addfriend_capture).performClick();
		assertEquals(CaptureActivity.class, next(hub));

		hub.findViewById(R.id.mySelfData).performClick();
		Dialog card = ShadowDialog.getLatestDialog();
		assertTrue(card instanceof MyselfQRCodeDialog && card.isShowing());
		assertEquals(SharedPreferencesUtil.getMyUserName(hub), ((TextView) card.findViewById(R.id.m_name_tv)).getText().toString());
		assertEquals(MOBILE, ((TextView) card.findViewById(R.id.m_tel_tv)).getText().toString());
		Bitmap qr = ((BitmapDrawable) card.findViewById(R.id.bigPic).getBackground()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		// getPixels fills one ARGB int per pixel, row by row, which is the layout
		// RGBLuminanceSource takes; the hybrid binarizer turns it into black and white for the
		// reader.
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		assertEquals("qrcode_makefrends" + me, new QRCodeReader().decode(image).getText());
		// A click on the code closes the card.
		card.findViewById(R.id.bigPic).performClick();
		assertFalse(card.isShowing());
	}

	@Test
	public void aMansCardShowsTheMaleIconFromTheRecordKeptAtLogIn() throws Exception {
		// An admin adds an employee whose password is reset to the shared PWD, so the test can log
		// in as that employee and open the card.
		PhoneBooks.logInAdmin("13655100002", 0);
		PhoneBooks.addEmployee("张伟", "13655100003", "技术部"); // the form sends sex 男
		Accounts.resetPassword("13655100003", PhoneBooks.PWD);
		assertNull(Accounts.logIn("13655100003", PhoneBooks.PWD));
		open().findViewById(R.id.mySelfData).performClick();
		Dialog card = ShadowDialog.getLatestDialog();
		assertEquals(R.drawable.man_img, shadowOf(card.findViewById(R.id.m_sex_img).getBackground()).getCreatedFromResId());
	}

	@Test
	public void phoneContactsOpenOnlyAfterTheUserAllowsIt() throws Exception {
		AddFriendsOneActivity hub = open();
		hub.findViewById(R.id.relativelayout_addfriend_contacts).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否允许访问手机通讯录", ((TextView) ask.findViewById(R.id.title)).getText().toString());
		// Cancelling saves the refusal as the permission answer and starts nothing.
		ask.findViewById(R.id.btn_cancel).performClick();
		assertFalse(ask.isShowing());
		assertNull(next(hub));
		assertEquals("否", SharedPreferencesUtil.getPhoneNumberPermisstion(hub));

		hub.findViewById(R.id.relativelayout_addfriend_contacts).performClick();
		ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btn_ok).performClick();
		assertEquals(AddTelContactsActivity.class, next(hub));
		// Once allowed, a second tap opens contacts at once: the latest dialog is still the one
		// already answered.
		hub.findViewById(R.id.relativelayout_addfriend_contacts).performClick();
		assertEquals(AddTelContactsActivity.class, next(hub));
		assertEquals(ask, ShadowDialog.getLatestDialog());
	}
}
