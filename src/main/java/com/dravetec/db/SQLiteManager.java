/*
 * Keeps the phone book in the local SQLite file dywl.db through one eagerly created instance. Each
 * public method is synchronized, opens the file through open(), runs its statements and closes it
 * again, so no connection outlives a call. open() first copies the asset dywl.db into place when
 * the file is missing. Reads go through query, which maps COLUMNS by index onto PhoneBookInfo
 * setters. Writes go through values, which lists the getters in that same order. replacePhoneBook
 * swaps all departments and people inside one transaction.
 */
package com.dravetec.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravetec.bean.DepartMentInfo;
import com.dravetec.bean.PhoneBookInfo;
import com.zalrador.MyApplication;
import com.zalrador.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The company's phone book on the device: tables department and phonebook of dywl.db (copied from the
 * assets by Welcome, or here when it is not there yet), filled by MyApplication.getPhoneBookFromServer.
 */
public class SQLiteManager {
	private static final SQLiteManager instance = new SQLiteManager();
	/**
	 * Column order shared by query and values: index i must mean the same field in both, and desc
	 * is stored as remark.
	 */
	private static final String[] COLUMNS = { "userid", "username", "departmentid", "departmentname", "remark",
			"email", "faceurl", "header", "jobno", "mobile", "mobile_ex1", "myrights", "myrole", "rank", "sex",
			"status", "py_all_username", "py_first_username", "py_all_departmentname", "py_first_departname" };

	public static SQLiteManager getInstance() {
		return instance;
	}

	/** Opened for each use: Welcome may put the asset's copy in place at any start. */
	private synchronized SQLiteDatabase open() {
		MyApplication app = MyApplication.getInstance();
		// The file name is appended directly to the path that FileUtil.getDbPath returns.
		String path = FileUtil.getDbPath(app) + "dywl.db";
		if (!new File(path).exists()) {
			try {
				InputStream is = app.getAssets().open("dywl.db");
				FileOutputStream fos = new FileOutputStream(path);
				byte[] buffer = new byte[8192];
				int count;
				// Copying goes in 8 KB chunks; read returns -1 at the end of the asset, which ends
				// the loop.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			} catch (IOException e) {
				// A failed copy reaches each caller of the public methods as an unchecked
				// IllegalStateException, not as an IOException.
				throw new IllegalStateException(e);
			}
		}
		// OPEN_READWRITE without CREATE_IF_NECESSARY needs the file to exist already, hence the
		// copy above.
		return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
	}

	/** The departments by name; with withAllRow the whole company ("-1", 全部) first. */
	public synchronized List<DepartMentInfo> getDepartMentList(boolean withAllRow) {
		List<DepartMentInfo> list = new ArrayList<DepartMentInfo>();
		if (withAllRow) {
			// The whole-company row is built here and never read from the table; it stays first
			// because it is added before the query rows.
			list.add(new DepartMentInfo("-1", "全部"));
		}
		SQLiteDatabase db = open();
		Cursor c = db.rawQuery("SELECT departmentid, departmentname FROM department ORDER BY departmentname", null);
		while (c.moveToNext()) {
			list.add(new DepartMentInfo(c.getString(0), c.getString(1)));
		}
		c.close();
		db.close();
		return list;
	}

	/** The people of a department ("" = all) whose name or its pinyin holds key ("" = any). */
	public synchronized List<PhoneBookInfo> getPhoneBookList(String departmentid, String key) {
		List<String> args = new ArrayList<String>();
		// 1=1 lets each filter begin with AND. Department 12 and key zh give departmentid = ? AND
		// (three LIKE ?), with the arguments 12, %zh%, %zh%, %zh%.
		String where = "1=1";
		if (departmentid != null && departmentid.length() > 0) {
			where += " AND departmentid = ?";
			args.add(departmentid);
		}
		if (key != null && key.length() > 0) {
			where += " AND (username LIKE ? OR py_all_username LIKE ? OR py_first_username LIKE ?)";
			for (int i = 0; i < 3; i++) {
				args.add("%" + key + "%");
			}
		}
		return query(where, args.toArray(new String[args.size()]));
	}

	/** The person of this id, or null when the phone book does not hold them. */
	public synchronized PhoneBookInfo getPhoneBookInfoByID(String userid) {
		// String.valueOf turns a null id into the text null, which is then matched as an ordinary
		// id.
		List<PhoneBookInfo> list = query("userid = ?", new String[] { String.valueOf(userid) });
		return list.isEmpty() ? null : list.get(0);
	}

	/** Adds the person or replaces their row. */
	public synchronized void savePhoneBookInfo(PhoneBookInfo info) {
		SQLiteDatabase db = open();
		// CONFLICT_REPLACE deletes any row that clashes with a uniqueness constraint of the table
		// before inserting.
		db.insertWithOnConflict("phonebook", null, values(info), SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	public synchronized void deletePhoneBookInfoByID(String userid) {
		SQLiteDatabase db = open();
		db.delete("phonebook", "userid = ?", new String[] { userid });
		db.close();
	}

	/** Sets one column (e.g. PhoneBookInfo.clo_faceurl) of the person's row. */
	public synchronized void updatePhoneBookInfo(String userid, String column, String value) {
		ContentValues cv = new ContentValues();
		// The column name is used as given and is not checked against COLUMNS.
		cv.put(column, value);
		SQLiteDatabase db = open();
		db.update("phonebook", cv, "userid = ?", new String[] { userid });
		db.close();
	}

	/** The downloaded phone book replaces the stored one. */
	public synchronized void replacePhoneBook(List<DepartMentInfo> departments, List<PhoneBookInfo> people) {
		SQLiteDatabase db = open();
		db.beginTransaction();
		try {
			db.delete("department", null, null);
			for (DepartMentInfo d : departments) {
				ContentValues cv = new ContentValues();
				cv.put("departmentid", d.getDepartmentid());
				cv.put("departmentname", d.getDepartmentname());
				db.insert("department", null, cv);
			}
			db.delete("phonebook", null, null);
			for (PhoneBookInfo p : people) {
				db.insert("phonebook", null, values(p));
			}
			// Without this mark, an exception in the deletes or inserts makes endTransaction roll
			// back, which leaves both old tables as they were.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	private List<PhoneBookInfo> query(String where, String[] args) {
		List<PhoneBookInfo> list = new ArrayList<PhoneBookInfo>();
		SQLiteDatabase db = open();
		// Rows come back ordered by py_all_username.
		Cursor c = db.query("phonebook", COLUMNS, where, args, null, null, "py_all_username");
		while (c.moveToNext()) {
			PhoneBookInfo p = new PhoneBookInfo();
			p.setUserid(c.getString(0));
			// Both userid and _id come from column 0.
			p.set_id(c.getString(0));
			p.setUsername(c.getString(1));
			p.setDepartmentid(c.getString(2));
			p.setDepartmentname(c.getString(3));
			p.setDesc(c.getString(4));
			p.setEmail(c.getString(5));
			p.setFaceurl(c.getString(6));
			p.setHeader(c.getString(7));
			p.setJobno(c.getString(8));
			p.setMobile(c.getString(9));
			p.setMobile_ex1(c.getString(10));
			p.setMyrights(c.getString(11));
			p.setMyrole(c.getString(12));
			p.setRank(c.getString(13));
			p.setSex(c.getString(14));
			p.setStatus(c.getString(15));
			p.setPy_all_username(c.getString(16));
			p.setPy_first_username(c.getString(17));
			p.setPy_all_departmentname(c.getString(18));
			p.setPy_first_departname(c.getString(19));
			list.add(p);
		}
		c.close();
		db.close();
		return list;
	}

	private static ContentValues values(PhoneBookInfo p) {
		// The getters follow the order of COLUMNS. A new column needs an entry at the same index
		// in both arrays and a matching setter call in query.
		String[] v = { p.getUserid(), p.getUsername(), p.getDepartmentid(), p.getDepartmentname(), p.getDesc(),
				p.getEmail(), p.getFaceurl(), p.getHeader(), p.getJobno(), p.getMobile(), p.getMobile_ex1(),
				p.getMyrights(), p.getMyrole(), p.getRank(), p.getSex(), p.getStatus(), p.getPy_all_username(),
				p.getPy_first_username(), p.getPy_all_departmentname(), p.getPy_first_departname() };
		ContentValues cv = new ContentValues();
		for (int i = 0; i < COLUMNS.length; i++) {
			cv.put(COLUMNS[i], v[i]);
		}
		return cv;
	}
}
