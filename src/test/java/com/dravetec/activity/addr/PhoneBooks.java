package com.dravetec.activity.addr;

import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import com.dravetec.db.SQLiteManager;
import com.dravetec.my.activity.Accounts;
import com.dravetec.my.activity.AddEmployeeActivity;
import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.TestMyApplication;
import com.zalrador.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A company and its people, set up as its admin does it in the app. */
public final class PhoneBooks {
	public static final String PWD = "pwd123";

	private PhoneBooks() {
	}

	/** Registers the admin's company (once) and logs in; returns once the phone book with its departments is downloaded. */
	public static void logInAdmin(String mobile, final int departments) throws Exception {
		if (Backend.start().lastCode(mobile) == null) {
			Backend.registerCompany(mobile, PWD);
		}
		assertNull(Accounts.logIn(mobile, PWD));
		final String me = SharedPreferencesUtil.readUserid(RuntimeEnvironment.getApplication());
		Backend.idleUntil(() -> SQLiteManager.getInstance().getPhoneBookInfoByID(me) != null
				&& SQLiteManager.getInstance().getDepartMentList(false).size() == departments);
		TestMyApplication.quiet(); // an earlier download (the registration's) may still be on its way
	}

	/** Adds an employee (role 员工, rank 工程师) through AddEmployeeActivity; returns their user id. */
	public static String addEmployee(String name, String mobile, String department) throws Exception {
		final AddEmployeeActivity a = Robolectric.buildActivity(AddEmployeeActivity.class).setup().get();
		((EditText) a.findViewById(R.id.name_et)).setText(name);
		((EditText) a.findViewById(R.id.tel_et)).setText(mobile);
		((EditText) a.findViewById(R.id.pro_tel)).setText("工程师");
		((TextView) a.findViewById(R.id.role_et)).setText("员工");
		((EditText) a.findViewById(R.id.et_department)).setText(department);
		((EditText) a.findViewById(R.id.email_et)).setText(mobile + "@mail.example");
		a.findViewById(R.id.ok_btn).performClick();
		Backend.idleUntil(a::isFinishing);
		return SQLiteManager.getInstance().getPhoneBookList("", name).get(0).getUserid();
	}
}
