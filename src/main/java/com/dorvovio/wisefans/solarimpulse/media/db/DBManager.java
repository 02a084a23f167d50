/*
 * Keeps one process-wide instance that owns the AlbumTable and MediaTable helpers and, when first
 * built, brings the on-disk database to schema version 4 through initDataBase. It keeps the
 * application Context taken from whatever Context the caller passes. It also empties the temporary
 * image folder on a background thread.
 */
package com.dorvovio.wisefans.solarimpulse.media.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorvovio.wisefans.solarimpulse.media.provider.MediaWebService;
import com.dorvovio.wisefans.solarimpulse.media.util.ImageUntils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.io.File;

public class DBManager {

	public static final String DATABASE_NAME = "wisfans_database";

	private final int DATABASE_VERSION = 4;

	private AlbumTable mAlbumTable;
	private MediaTable mMediaTable;
	private Context mContext;
	private static DBManager mInstance = null;
	private SQLiteDatabase mDb = null;

	private DBManager(Context c) {
		mContext = c.getApplicationContext();
		mAlbumTable = new AlbumTable(mContext);
		mMediaTable = new MediaTable(mContext);
		initDataBase();
	}

	/**
	 * Builds the instance on the first call; later calls return it and replace its context only
	 * when that is null. After delete(), the next call builds a new instance and runs initDataBase
	 * again.
	 */
	public static DBManager getInstance(Context c) {
		if (mInstance == null) {
			mInstance = new DBManager(c);
		} else if (mInstance.mContext == null) {
			mInstance.mContext = c.getApplicationContext();
		}
		return mInstance;
	}

	public static void delete() {
		mInstance = null;
	}

	public AlbumTable getAlbumTable() {
		if (mAlbumTable == null)
			mAlbumTable = new AlbumTable(mContext);
		return mAlbumTable;
	}

	public MediaTable getMediaTable() {
		if (mMediaTable == null)
			mMediaTable = new MediaTable(mContext);
		return mMediaTable;
	}

	public void initDataBase() throws SQLiteException {
		try {
			mDb = mContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			// SQLite reports user_version 0 for a new database file, so v < 1 means the tables
			// were never created.
			int v = mDb.getVersion();
			if (v < 1) {
				mDb.setVersion(DATABASE_VERSION);
				mAlbumTable.creatTable(mDb);
				mMediaTable.creatTable(mDb);
			} else if (v > 0 && v < 4) {
				// upgrade from an older schema: rebuild the media table and force a fresh sync. The
				// version is raised last, so a step that fails is run again on the next start.
				mAlbumTable.deleteAllRow();
				mMediaTable.deleteTable(mDb);
				MediaWebService.getInstance(mContext).resetUpdatedTime();
				mMediaTable.creatTable(mDb);
				mDb.setVersion(DATABASE_VERSION);
			}
			if (mDb != null) {
				mDb.close();
			}
		} catch (SQLiteException s) {
			throw s;
		} catch (Exception ex) {
			WFLog.getInstance().logE(ex.toString());
		}
	}

	public void clearTempFoler() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String path = ImageUntils.getTempLocationFolder();
				if (path != null) {
					File f = new File(path);
					try {
						// list() returns null when the path is not a readable directory. The
						// exception this causes and an empty folder both end the task early.
						int size = f.list().length;
						if (size == 0)
							return;
					} catch (Exception ex) {
						return;
					}
					String[] children = f.list();
					for (String temp : children) {
						File fileDelete = new File(f, temp);
						// File.delete removes only files and empty folders, so a subfolder that
						// still holds files stays.
						fileDelete.delete();
					}
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
}
