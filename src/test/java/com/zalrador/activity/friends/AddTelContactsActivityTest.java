/*
 * Runs the contacts-import screen against the test backend, with the phone's contacts replaced by
 * the Contacts provider. Two accounts are logged in first, so one contact's number belongs to a
 * registered user who is not the current one. The test opens the screen and waits for its loading
 * dialog to close. It then checks that each list row shows the name, number, user id and button
 * text, and that uploading switches the screen to its contacts panel for good.
 */
package com.zalrador.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.TestProvider;
import com.zalrador.message.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddTelContactsActivityTest {

	/** The phone's contacts: one registered number (written with spaces), one not, one without a number. */
	public static class Contacts extends TestProvider {
		/**
		 * The incoming projection is used as the cursor's columns, so it must have exactly four
		 * columns. MatrixCursor.addRow throws if a row's length differs from the column count. The
		 * query arguments are ignored.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(projection);
			rows.addRow(new Object[]{"王五", "136 5510 0031", 0, 1});
			rows.addRow(new Object[]{"Alice", "13900000031", 0, 2});
			rows.addRow(new Object[]{"无号码", null, 0, 3});
			return rows;
		}
	}

	/**
	 * setup() runs create, start and resume, so the latest dialog right afterwards is the one
	 * shown while loading. The method returns only once that dialog is hidden.
	 */
	private static AddTelContactsActivity open() throws Exception {
		AddTelContactsActivity screen = Robolectric.buildActivity(AddTelContactsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddTelContactsActivity.class)).setup().get();
		final Dialog loading = ShadowDialog.getLatestDialog();
		Backend.idleUntil(() -> !loading.isShowing());
		return screen;
	}

	@Test
	public void marksRegisteredContactsAndUploadsTheBookOnce() throws Exception {
		// The second logIn leaves 13655100032 signed in on this phone, so the contact holding
		// 13655100031 is someone else to add.
		String registered = Friends.logIn("13655100031");
		Friends.logIn("13655100032");
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		final AddTelContactsActivity screen = open();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.add_telcontacts_ll).getVisibility());
		final ListView list = (ListView) screen.findViewById(R.id.list);
		// Rows start with an empty user id, and the id is filled in once the server lookup
		// answers. This waits for the second row's id to be filled.
		Backend.idleUntil(() -> !"".equals(((User) list.getAdapter().getItem(1)).getUserid()));
		// Three contacts give two rows because the one with no number is left out. Alice comes
		// before 王五 here, although the provider returns 王五 first.
		assertEquals(2, list.getAdapter().getCount());
		// Four values per row: name, number, user id, button text. Row 1's button text is at 1*4+3
		// = 7. The number "136 5510 0031" is expected back as "13655100031".
		String[] expected = {"Alice", "13900000031", "", "邀请", "王五", "13655100031", registered, "添加"};
		for (int i = 0; i < 2; i++) {
			User user = (User) list.getAdapter().getItem(i);
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(expected[i * 4], user.getUsername());
			assertEquals(expected[i * 4 + 1], user.getTel());
			assertEquals(expected[i * 4 + 2], user.getUserid());
			assertEquals(expected[i * 4 + 3], ((Button) row.findViewById(R.id.indicator)).getText().toString());
		}

		// Uploading is asynchronous, so the test waits for the contacts panel to appear before
		// checking that the intro panel is gone.
		screen.findViewById(R.id.upload_btn).performClick();
		Backend.idleUntil(() -> screen.findViewById(R.id.tel_contacts_rl).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.add_telcontacts_ll).getVisibility());
		// A freshly built screen shows the contacts panel straight away, so the upload is
		// remembered across screens. assertFalse accepts GONE as well as INVISIBLE.
		AddTelContactsActivity again = open();
		assertEquals(View.VISIBLE, again.findViewById(R.id.tel_contacts_rl).getVisibility());
		assertFalse(again.findViewById(R.id.add_telcontacts_ll).getVisibility() == View.VISIBLE);
	}
}
