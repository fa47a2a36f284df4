/*
 * Tests editing an employee through EditEmployeeActivity, which is opened with the stored
 * PhoneBookInfo passed as the "employee" extra. The first test checks that a blank name is
 * refused, that a saved department reaches SQLiteManager, and that the contact card opened
 * afterwards shows the new name. The second adds an employee over the server API with sex and
 * email, downloads the phone book, and blanks the stored rights text. It then edits and checks
 * that sex, email and the chosen status survive the save.
 */
package com.dravetec.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dravetec.activity.addr.PhoneBooks;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.db.SQLiteManager;
import com.dravetec.ydbg.activity.FriendsDetailActivity;
import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.config.CommKey;
import com.zalrador.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditEmployeeActivityTest {

	@Test
	public void editIsSavedAndTheCardShowsIt() throws Exception {
		PhoneBooks.logInAdmin("15900096001", 0);
		String id = PhoneBooks.addEmployee("王五", "15900096011", "技术部");
		// The row read back after addEmployee is what the form starts from, so it shows the local
		// database's values.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EditEmployeeActivity.class)
				.putExtra("employee", SQLiteManager.getInstance().getPhoneBookInfoByID(id));
		final EditEmployeeActivity e = Robolectric.buildActivity(EditEmployeeActivity.class, i).setup().get();
		EditText name = e.findViewById(R.id.name_et);
		assertEquals("王五", name.getText().toString());
		// The role code stored for an added employee ("3" in the add test) is shown as its text
		// label.
		assertEquals("员工", ((TextView) e.findViewById(R.id.role_et)).getText().toString());
		name.setText("");
		e.findViewById(R.id.ok_btn).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());

		name.setText("王小五");
		((EditText) e.findViewById(R.id.et_department)).setText("研发部");
		e.findViewById(R.id.ok_btn).performClick();
		// Saving goes to the server before the form closes, so the database is read only after the
		// activity finishes.
		Backend.idleUntil(e::isFinishing);
		assertEquals("研发部", SQLiteManager.getInstance().getPhoneBookInfoByID(id).getDepartmentname());

		Intent card = new Intent(RuntimeEnvironment.getApplication(), FriendsDetailActivity.class)
				.putExtra(CommKey.key_userid, id).putExtra("phone_book", "1");
		FriendsDetailActivity a = Robolectric.buildActivity(FriendsDetailActivity.class, card).setup().get();
		assertEquals("姓名:王小五", ((TextView) a.findViewById(R.id.textview_detail_name)).getText().toString());
	}

	@Test
	public void anEditKeepsHerSexAndTheFieldsAfterUnreadableRightsAndKeepsTheNewStatus() throws Exception {
		PhoneBooks.logInAdmin("15900096101", 0);
		// Posting straight to /user/ with the admin's saved session bypasses the form, so the row
		// exists on the server but not yet in the local book.
		Backend.call("POST", "/user/", "{\"name\":\"李娜\",\"mobileno\":\"15900096111\",\"sex\":\"女\",\"departname\":\"技术部\",\"email\":\"ln@mail.example\"}",
				SharedPreferencesUtil.readSessionid(RuntimeEnvironment.getApplication())); // added from another device
		PhoneBooks.logInAdmin("15900096101", 1); // the phone book with her is downloaded
		// The POST's reply is not read, so her id is found by searching the downloaded local book
		// by name.
		String id = SQLiteManager.getInstance().getPhoneBookList("", "李娜").get(0).getUserid();
		SQLiteManager.getInstance().updatePhoneBookInfo(id, "myrights", ""); // rights text that is no JSON
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EditEmployeeActivity.class)
				.putExtra("employee", SQLiteManager.getInstance().getPhoneBookInfoByID(id));
		final EditEmployeeActivity e = Robolectric.buildActivity(EditEmployeeActivity.class, i).setup().get();
		// The email set in the POST reaches the form's field.
		assertEquals("ln@mail.example", ((EditText) e.findViewById(R.id.email_et)).getText().toString());
		e.findViewById(R.id.out_ll).performClick(); // 离职
		e.findViewById(R.id.ok_btn).performClick();
		Backend.idleUntil(e::isFinishing);
		PhoneBookInfo p = SQLiteManager.getInstance().getPhoneBookInfoByID(id);
		assertEquals("女", p.getSex());
		assertEquals("ln@mail.example", p.getEmail());
		// The left status picked before saving replaces the "1" an added employee starts with.
		assertEquals("0", p.getStatus()); // the next edit shows 离职
	}
}
