package net.bramevia.android.affairtresor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Filter rules, kept in the message database: SmsReceiver stores an SMS only when its sender
 * matches one of these numbers.
 */
public class FilterDBAdapter extends DBAdapter {
	public static final String KEY_NUMBER = "number";
	static final String DATABASE_TABLE = "rules";

	public FilterDBAdapter(Context ctx) {
		super(ctx);
	}

	public long insertRule(String number) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NUMBER, number);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean deleteRule(long rowId) {
		return db.delete(DATABASE_TABLE, KEY_ROWID + " = ?", new String[] { String.valueOf(rowId) }) > 0;
	}

	/** All rules: 0 id, 1 number. */
	public Cursor getAllRules() {
		return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NUMBER }, null, null, null, null, KEY_ROWID);
	}
}
