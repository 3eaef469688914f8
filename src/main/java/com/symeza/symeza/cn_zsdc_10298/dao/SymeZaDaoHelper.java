/*
 * SQLite store with three tables (login status, saved user, user settings) meant to hold one row
 * each. Every write goes through replaceRow, which deletes the table's rows and inserts the new
 * one inside a transaction. Every read goes through readRow, which maps the first row's column
 * names to string values, or returns null for an empty table. logout deletes only the login
 * status, leaving the saved name and password. getUserSetting turns a missing row into an empty
 * map.
 */
package com.symeza.symeza.cn_zsdc_10298.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's own store: the saved user (name and password), the login status and the user's
 * settings, one row each.
 */
public class SymeZaDaoHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "symeza.db";
	/**
	 * onUpgrade does nothing, so raising this number alters no existing table.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String LOGIN_STATUS = "login_status";
	private static final String USER_INFO = "user_info";
	private static final String USER_SETTING = "user_setting";

	public SymeZaDaoHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All columns are TEXT; readRow returns them as strings keyed by these exact column names,
		// which callers use as map keys.
		db.execSQL("CREATE TABLE " + LOGIN_STATUS
				+ " (userId TEXT, emailAddress TEXT, key TEXT, userType TEXT, subUserType TEXT)");
		db.execSQL("CREATE TABLE " + USER_INFO + " (userName TEXT, password TEXT)");
		db.execSQL("CREATE TABLE " + USER_SETTING + " (distMeasure TEXT, currency TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The stored login status ("userId", "emailAddress", "key", "userType", "subUserType"), or null
	 * when nobody is logged in.
	 */
	public Map<String, String> getLoginStatus() {
		return readRow(LOGIN_STATUS);
	}

	public void saveLoginStatusWithUserId(String userId, String emailAddress, String key,
			String userType, String subUserType) {
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("emailAddress", emailAddress);
		values.put("key", key);
		values.put("userType", userType);
		values.put("subUserType", subUserType);
		replaceRow(LOGIN_STATUS, values);
	}

	public void logout() {
		getWritableDatabase().delete(LOGIN_STATUS, null, null);
	}

	/**
	 * The saved user ("userName", "password"), or null when none is saved.
	 */
	public Map<String, String> getUserInfo() {
		return readRow(USER_INFO);
	}

	public void saveUserInfo(String userName, String password) {
		ContentValues values = new ContentValues();
		values.put("userName", userName);
		values.put("password", password);
		replaceRow(USER_INFO, values);
	}

	/**
	 * The user's settings ("distMeasure", "currency"); empty when none are stored, never null.
	 */
	public Map<String, String> getUserSetting() {
		Map<String, String> setting = readRow(USER_SETTING);
		return setting == null ? new HashMap<String, String>() : setting;
	}

	private void replaceRow(String table, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		// Delete and insert share one transaction, so a reader never sees the table empty between
		// them, and a failed insert keeps the old row.
		db.beginTransaction();
		try {
			db.delete(table, null, null);
			db.insert(table, null, values);
			// Marked successful only after both steps ran; otherwise endTransaction rolls the
			// delete back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private Map<String, String> readRow(String table) {
		Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, null);
		try {
			// An empty table yields null rather than an empty map, which getLoginStatus callers
			// read as nobody logged in.
			if (!cursor.moveToFirst()) {
				return null;
			}
			Map<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.put(cursor.getColumnName(i), cursor.getString(i));
			}
			return row;
		} finally {
			cursor.close();
		}
	}
}
