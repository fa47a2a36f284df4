/*
 * Stores chat contact ids in a SQLite table keyed by (owner, username), where owner is the chat
 * account current when the DAO was built, so several accounts can share one file. saveContactList
 * replaces that account's rows, getContactList reads them back as User objects and deleteContact
 * removes one. Each method opens the database itself and closes the helper before returning.
 */
package com.zalrador.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chat.EMChatManager;
import com.zalrador.message.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The logged-in user's chat contacts, kept in the local database. */
public class UserDao {
	private static final String TABLE = "contacts";
	private final SQLiteOpenHelper helper;
	private final String owner;

	/** Each call opens the database and closes it when done. */
	public UserDao(Context c) {
		helper = new SQLiteOpenHelper(c.getApplicationContext(), "hx_contacts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (owner TEXT NOT NULL, username TEXT NOT NULL,"
						+ " PRIMARY KEY (owner, username))");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// Read once here, so rows written or read later belong to whoever was logged in at
		// construction; a DAO kept across a switch of account goes on using the old one.
		owner = String.valueOf(EMChatManager.getInstance().getCurrentUser());
	}

	/** Makes the kept contacts those of the list. */
	public void saveContactList(List<String> usernames) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete and the inserts share one transaction: if an insert throws,
			// endTransaction without setTransactionSuccessful rolls back and the old list stays.
			db.delete(TABLE, "owner = ?", new String[]{owner});
			for (String username : usernames) {
				ContentValues values = new ContentValues();
				values.put("owner", owner);
				values.put("username", username);
				// A duplicate name breaks the primary key; insert then returns -1 instead of
				// throwing, so the name is kept once.
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			helper.close();
		}
	}

	/** The kept contacts by user id. */
	public Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"username"}, "owner = ?",
				new String[]{owner}, null, null, null);
		while (cursor.moveToNext()) {
			User user = new User();
			user.setUsername(cursor.getString(0));
			users.put(user.getUsername(), user);
		}
		cursor.close();
		helper.close();
		return users;
	}

	public void deleteContact(String userid) {
		helper.getWritableDatabase().delete(TABLE, "owner = ? AND username = ?", new String[]{owner, userid});
		helper.close();
	}
}
