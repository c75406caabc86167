package net.bramevia.android.affairtresor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Message store. A thread is all messages of one phone number. Status 1 is unread, 0 read and 5
 * sent from this app. The filter rules live in the same database (see FilterDBAdapter).
 */
public class DBAdapter {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_BODY = "body";
	public static final String KEY_DATE = "date";
	public static final String KEY_STATUS = "status";

	private static final String DATABASE_NAME = "messages.db";
	private static final String DATABASE_TABLE = "messages";
	private static final int DATABASE_VERSION = 1;

	private final DatabaseHelper DBHelper;
	protected SQLiteDatabase db;

	public DBAdapter(Context ctx) {
		DBHelper = new DatabaseHelper(ctx);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ KEY_PHONE + " TEXT NOT NULL, " + KEY_BODY + " TEXT NOT NULL, "
					+ KEY_DATE + " TEXT NOT NULL, " + KEY_STATUS + " INTEGER NOT NULL);");
			db.execSQL("CREATE TABLE " + FilterDBAdapter.DATABASE_TABLE + " (" + KEY_ROWID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + FilterDBAdapter.KEY_NUMBER + " TEXT NOT NULL);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DBAdapter open() {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	public long insertTitle(String phone, String body, String date, int status) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PHONE, phone);
		initialValues.put(KEY_BODY, body);
		initialValues.put(KEY_DATE, date);
		initialValues.put(KEY_STATUS, status);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean deleteTitle(long rowId) {
		return db.delete(DATABASE_TABLE, KEY_ROWID + " = ?", new String[] { String.valueOf(rowId) }) > 0;
	}

	public boolean deleteThread(String thread) {
		return db.delete(DATABASE_TABLE, KEY_PHONE + " = ?", new String[] { thread }) > 0;
	}

	public boolean deleteAll() {
		return db.delete(DATABASE_TABLE, null, null) > 0;
	}

	/** One row per number, the thread with the newest message first. */
	public Cursor getThreadList() {
		return db.query(DATABASE_TABLE, new String[] { KEY_PHONE }, null, null, KEY_PHONE, null,
				"MAX(" + KEY_ROWID + ") DESC");
	}

	/** The thread's unread statuses: a row (of 1) only when it holds an unread message. */
	public Cursor getThreadStatus(String thread) {
		return db.query(DATABASE_TABLE, new String[] { KEY_STATUS }, KEY_PHONE + " = ? AND " + KEY_STATUS + " = 1",
				new String[] { thread }, null, null, null);
	}

	/** The thread's messages, oldest first: 0 id, 1 number, 2 body, 3 date, 4 status. */
	public Cursor getThread(String thread) {
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_PHONE, KEY_BODY, KEY_DATE, KEY_STATUS },
				KEY_PHONE + " = ?", new String[] { thread }, null, null, KEY_ROWID);
	}

	/** Marks the thread's unread messages read; sent ones keep status 5. */
	public boolean updateStatusRead(String thread) {
		ContentValues args = new ContentValues();
		args.put(KEY_STATUS, 0);
		return db.update(DATABASE_TABLE, args, KEY_PHONE + " = ? AND " + KEY_STATUS + " = 1",
				new String[] { thread }) > 0;
	}
}
