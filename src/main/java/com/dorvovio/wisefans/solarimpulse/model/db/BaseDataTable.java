package com.dorvovio.wisefans.solarimpulse.model.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvovio.wisefans.solarimpulse.config.ALog;

/**
 * Base of the table objects: each one is its own SQLiteOpenHelper on the shared database file and
 * creates its table itself (createTable), so onCreate has nothing to do. When the database version
 * is raised, the helper that first opens the file gets onUpgrade; the table is then rebuilt by
 * upgradeDB() once the opening has finished, since upgradeDB opens the database itself.
 */
public abstract class BaseDataTable extends SQLiteOpenHelper {

	/**
	 * Set by a subclass once its table has been created through this object.
	 */
	protected Boolean tableCreated = false;

	/**
	 * Set while the database is being opened, because the rebuild cannot run inside that open.
	 * Only the helper that received onUpgrade sets it, so only its table is rebuilt; the next
	 * getWritableDatabase or getReadableDatabase call on this object acts on it.
	 */
	private boolean upgradePending = false;

	public BaseDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, null, dbVersion);
	}

	public abstract void createTable();

	public abstract void upgradeDB();

	public abstract void clearDatabase();

	@Override
	public void onCreate(SQLiteDatabase db) {
		log("onCreate db");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		upgradeDB(db, oldVersion, newVersion);
	}

	/**
	 * Called while the database is being opened; by default the table is rebuilt through
	 * upgradeDB() right after the open.
	 */
	public void upgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
		log("onUpgrade db oldVersion = " + oldVersion + " newVersion " + newVersion);
		upgradePending = true;
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		if (upgradePending) {
			// Cleared before upgradeDB() runs, so that upgradeDB's own calls back into this getter
			// do not start a second rebuild.
			upgradePending = false;
			upgradeDB();
			// Fetched again so the caller gets the database as upgradeDB() left it.
			db = super.getWritableDatabase();
		}
		return db;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = super.getReadableDatabase();
		if (upgradePending) {
			upgradePending = false;
			upgradeDB();
			db = super.getReadableDatabase();
		}
		return db;
	}

	/**
	 * Looks the table up in sqlite_master of the given open database.
	 */
	protected boolean isTableExists(SQLiteDatabase db, String tableName) {
		// The table name is bound as a parameter, so any name can be passed without escaping. A
		// count above zero means the table exists.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { tableName });
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	protected void log(String infor) {
		ALog.d(getClass().getSimpleName(), infor);
	}
}
