/*
 * Tests the add-employee form. An admin logged in through PhoneBooks adds an employee, and the
 * test checks the stored row, the department picker of a fresh form, and the employee's own
 * log-in. The log-in chain runs add, read back from SQLiteManager, a refused guess, then
 * Accounts.resetPassword and Accounts.logIn, so a password set by SMS is the one that lets the new
 * number in. A second test clicks OK with blank or malformed fields.
 */
package com.dravetec.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dravetec.activity.addr.PhoneBooks;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.db.SQLiteManager;
import com.zalrador.Backend;
import com.zalrador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddEmployeeActivityTest {

	@Test
	public void addedEmployeeIsStoredGetsTheNewDepartmentAndLogsInOnlyAfterSettingAPasswordBySms() throws Exception {
		PhoneBooks.logInAdmin("15900095001", 0);
		String id = PhoneBooks.addEmployee("赵六", "15900095555", "市场部");
		PhoneBookInfo p = SQLiteManager.getInstance().getPhoneBookInfoByID(id);
		assertEquals("市场部", p.getDepartmentname());
		assertEquals("3", p.getMyrole());
		// The full pinyin of the typed name is derived and stored with the row.
		assertEquals("zhaoliu", p.getPy_all_username());
		assertEquals("1", p.getStatus()); // the edit form shows 在职 and sends it back

		// the typed department now exists: the next form offers it in its picker (GET /department/)
		final AddEmployeeActivity a = Robolectric.buildActivity(AddEmployeeActivity.class).setup().get();
		// The department list comes from a server request, so the picker is clicked again on each
		// wait pass until a popup window has appeared; this covers a list that has not arrived at
		// the first click.
		Backend.idleUntil(() -> {
			a.findViewById(R.id.department_sp).performClick();
			return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
		});
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
		assertEquals("市场部", ((EditText) a.findViewById(R.id.et_department)).getText().toString());

		// the initial password is no guess from the number: the employee sets one through 忘记密码
		assertEquals("密码错误", Accounts.logIn("15900095555", "5555"));
		Accounts.resetPassword("15900095555", "zl5555");
		assertNull(Accounts.logIn("15900095555", "zl5555"));
	}

	@Test
	public void blankNameOrMalformedMobileIsRefused() {
		Backend.start();
		AddEmployeeActivity a = Robolectric.buildActivity(AddEmployeeActivity.class).setup().get();
		EditText name = a.findViewById(R.id.name_et);
		EditText tel = a.findViewById(R.id.tel_et);
		// The checks run name, then mobile, then format, so each click reports only the first
		// failing field.
		a.findViewById(R.id.ok_btn).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		name.setText("赵六");
		a.findViewById(R.id.ok_btn).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// A seven-digit number fails the format check.
		tel.setText("1590009");
		a.findViewById(R.id.ok_btn).performClick();
		assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());
		// None of the refused clicks closes the form.
		assertFalse(a.isFinishing());
	}
}
