/*
 * Stores album records in the album_table table of the shared app database and maps them to and
 * from CategoryItem objects. creatTable and deleteTable run their statements on a handle the
 * caller passes in. The row methods instead open the database by name through the Context, assign
 * it to the shared mDb field, run one statement, and in most cases close it before returning.
 * Despite their throws clauses, row methods catch database errors and return a default instead:
 * false, null, zero, an empty list, or true for checkRowExisted.
 */
package com.dorvovio.wisefans.solarimpulse.media.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorvovio.wisefans.solarimpulse.media.CategoryItem;
import com.dorvovio.wisefans.solarimpulse.media.util.MediaConfig;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.util.ArrayList;
import java.util.Random;

public class AlbumTable {
	private final String DATABASE_TABLE = "album_table";

	private final String ALBUM_ID_FIELD = "album_id";
	private final String ALBUM_NAME_FIELD = "album_name_id";
	private final String THUMBNAIL_FIELD = "thumbnail_name";
	private final String THUM_URL_FIELD = "thumbnail_url";
	private final String SORDER_FIELD = "sort_order";
	private final String TYPE_FIELD = "type";
	private final String CREATED_AT_FIELD = "created_at";
	private final String UPDATED_AT_FIELD = "updated_at";
	private final String LAST_CHECK_UPDATED_FIELD = "last_check_updated";
	private final String TOTAL_PHOTO_COUNT_FIELD = "total_photo_count";
	private final String VIEW_COUNT_FIELD = "view_count";
	private final String ALBUM_STATUS_FIELD = "album_status";

	private Context mContext;
	/**
	 * album_id is declared not null but has no unique or primary key constraint, so rows are found
	 * by matching it in WHERE clauses, and two inserts with one id leave two rows.
	 */
	private final String DATABASE_CREATE = "create table if not exists " + DATABASE_TABLE + " (" + ALBUM_ID_FIELD
			+ " INTERGER not null , " + ALBUM_NAME_FIELD + " TEXT , " + THUMBNAIL_FIELD + " TEXT , " + THUM_URL_FIELD
			+ " TEXT , " + SORDER_FIELD + " INTERGER , " + TYPE_FIELD + " TEXT , " + CREATED_AT_FIELD
			+ " INTERGER , " + UPDATED_AT_FIELD + " INTERGER , " + TOTAL_PHOTO_COUNT_FIELD + " INTERGER , "
			+ VIEW_COUNT_FIELD + " INTERGER , " + LAST_CHECK_UPDATED_FIELD + " INTERGER, " + ALBUM_STATUS_FIELD
			+ " TEXT);";
	private final String DATABASE_DELETE = "drop table if exists " + DATABASE_TABLE;

	private final String DESC = "DESC";
	private final String ASC = "ASC";

	/**
	 * Every row method reassigns this to a fresh connection on each call, so it holds whichever
	 * connection was opened last; the synchronized row methods therefore cannot swap it under one
	 * another.
	 */
	private SQLiteDatabase mDb = null;
	public long lastUpdatedTimeTmp = 0;

	public AlbumTable(Context context) {
		mContext = context;
	}

	/**
	 * Runs the CREATE statement on the caller's handle without opening or closing it. IF NOT
	 * EXISTS makes a repeat call leave an existing table and its rows as they are. An SQLException
	 * is passed on unchanged, while any other exception is logged and replaced by a bare
	 * SQLiteException.
	 */
	public void creatTable(SQLiteDatabase db) throws SQLiteException {
		try {
			db.execSQL(DATABASE_CREATE);
		} catch (SQLException re) {
			throw re;
		} catch (Exception ex) {
			WFLog.getInstance().logE(ex.toString());
			throw (new SQLiteException());
		}
	}

	/**
	 * Drops the table and all its rows on the caller's handle, and does nothing when the table is
	 * absent. Errors are passed on as in creatTable.
	 */
	public void deleteTable(SQLiteDatabase db) throws SQLiteException {
		try {
			db.execSQL(DATABASE_DELETE);
		} catch (SQLException re) {
			throw re;
		} catch (Exception ex) {
			WFLog.getInstance().logE(ex.toString());
			throw (new SQLiteException());
		}
	}

	/**
	 * Inserts one row built from every CategoryItem field. True means insert was called and
	 * returned, while any thrown exception leaves false. An item whose id is already stored adds a
	 * second row rather than replacing the first.
	 */
	public synchronized boolean createRow(CategoryItem item) throws SQLiteException {
		boolean ret = false;
		try {
			mDb = mContext.openOrCreateDatabase(DBManager.DATABASE_NAME, Context.MODE_PRIVATE, null);
			if (mDb != null) {
				ContentValues args = new ContentValues();
				args.put(ALBUM_ID_FIELD, item.id);
				args.put(ALBUM_NAME_FIELD, item.name);
				args.put(THUMBNAIL_FIELD, item.thumbnail);
				args.put(THUM_URL_FIELD, item.thumb_url);
				args.put(SORDER_FIELD, item.sorder);
				args.put(CREATED_AT_FIELD, item.createdAt);
				args.put(UPDATED_AT_FIELD, item.updatedAt);
				args.put(LAST_CHECK_UPDATED_FIELD, item.lastCheckUpdated);
				args.put(ALBUM_STATUS_FIELD, item.status);
				args.put(TYPE_FIELD, item.type);
				args.put(TOTAL_PHOTO_COUNT_FIELD, item.totalPhotoCount);
				args.put(VIEW_COUNT_FIELD, item.viewCount);
				mDb.insert(DATABASE_TABLE, null, args);
				if (mDb != null)
					mDb.close();
				ret = true;
			}
		} catch (SQLiteException se) {
		} catch (Exception ex) {
			WFLog.getInstance().logE(ex.toString());
		}
		return ret;
	}

	/**
	 * The database is closed once the delete has run. True means the delete ran, even if no row
	 * matched.
	 */
	public synchronized boolean deleteRow(String id) throws SQLiteException {
		boolean ret = false;
		try {
			mDb = mContext.openOrCreateDatabase(DBManager.DATABASE_NAME, Context.MODE_PRIVATE, null);
			if (mDb != null) {
				// String.valueOf turns a null id into the text "null", so the bound argument is
				// never a null reference.
				mDb.delete(DATABASE_TABLE, ALBUM_ID_FIELD + "=?", new String[] { String.valueOf(id) });
				mDb.close();
				ret = true;
			}
		} catch (SQLiteException se) {
		} catch (Exception ex) {
			WFLog.getInstance().logE(ex.toString());
		}
		return ret;
	}

	/**
	 * Empties the table but keeps it. True means delete ran, whatever the number of rows removed.
	 */
	public synchronized boolean deleteAllRow() throws SQLiteException {
		boolean ret = false;
		try {
			mDb = mContext.openOrCreateDatabase(DBManager.DATABASE_NAME, Context.MODE_PRIVATE, null);
			if (mDb != null) {
				mDb.delete(DATABASE_TABLE, null, null);
				ret = true;
			}
		} catch (SQLiteException se) {
		} catch (Exception ex) {
			WFLog.getInstance().logE(ex.toString());
		}
		return ret;
	}

	/**
	 * Looks up one album by id and copies its columns into a new CategoryItem. It returns null
	 * when no row matches, when the database cannot be opened, or when a query error is caught. If
	 * several rows share the id, only the first the cursor yields is read.
	 */
	public synchronized CategoryItem fetchRow(String id) throws SQLiteException {
		CategoryItem ret = null;
		try {
			mDb = mContext.openOrCreateDatabase(DBManager.DATABASE_NAME, Context.MODE_PRIVATE, null);
			if (mDb == null) {
				return ret;
			}
			String strSql = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + ALBUM_ID_FIELD + " = ?";
			Cursor cursor = mDb.rawQuery(strSql, new String[] { String.valueOf(id) });
			if (cursor.getCount() > 0) {
				ret = new CategoryItem();
				// rawQuery returns a cursor positioned before the first row, so it must be moved
				// before any column is read.
				cursor.moveToFirst();
				ret.id = cursor.getString(cursor.getColumnIndexOrThrow(ALBUM_ID_FIELD));
				ret.name = cursor.getString(cursor.getColumnIndexOrThrow(ALBUM_NAME_FIELD));
				ret.thumbnail = cursor.getString(cursor.getColumnIndexOrThrow(THUMBNAIL_FIELD));
				ret.thumb_url = cursor.getString(cursor.getColumnIndexOrThrow(THUM_URL_FIELD));
				ret.sorder = cursor.getInt(cursor.getColumnIndexOrThrow(SORDER_FIELD));
				ret.createdAt = cursor.getLong(cursor.getColumnIndexOrThrow(CREATED_AT_FIELD));
				ret.updatedAt = cursor.getLong(cursor.getColumnIndexOrThrow(UPDATED_AT_FIELD));
				ret.lastCheckUpdated = cursor.getLong(cursor.getColumnIndexOrThrow(LAST_CHECK_UPDATED_FIELD));
				ret.status = cursor.getString(cursor.getColumnIndexOrThrow(ALBUM_STATUS_FIELD));
				ret.type = cursor.getString(cursor.getColumnIndexOrThrow(TYPE_FIELD));
				ret.totalPhotoCount = cursor.getInt(cursor.getColumnIndexOrThrow(TOTAL_PHOTO_COUNT_FIELD));
				ret.viewCount = cursor.getInt(cursor.getColumnIndexOrThrow(VIEW_COUNT_FIELD));
				cursor.close();
			}
			if (cursor != null)
				cursor.close();
			if (mDb != null)
				mDb.close();
		} catch (SQLiteException se) {
			se.printStackTrace();
		} catch (Exception ex) {
			WFLog.getInstance().logE(ex.toString());
		}
		return ret;
	}
	
	/**
	 * Returns one of up to three most recently updated non-video albums, chosen at random, or null
	 * when there is none.
	 */
	public synchronized CategoryItem fetchRandomRow() throws SQLiteException {
		CategoryItem ret = null;
		try {
			mDb = mContext.openOrCreateDatabase(DBManager.DATABASE_NAME, Context.MODE_PRIVATE, null);
			if (mDb == null) {
				return ret;
			}
			// Rows with a NULL type fail the <> test in SQL and are never picked. The type and
			// updated_at column names are written literally here and match TYPE_FIELD and
			// UPDATED_AT_FIELD.
			String strSql = "SELECT * FROM " + DATABASE_TABLE + " WHERE type <> 'video' ORDER BY updated_at DESC LIMIT 3";
			Cursor cursor = mDb.rawQuery(strSql, new String[] {});
			if (cursor.getCount() > 0) {
				// pick one of the most recently updated non-video albums
				int random = 0;
				// With one row the index stays 0 and no Random is created. With three rows,
				// nextInt(3) yields 0, 1 or 2, each a valid cursor position because the bound is
				// exclusive.
				if(cursor.getCount() > 1){
					Random r = new Random();
					random = r.nextInt(cursor.getCount());
				}
				cursor.moveToPosition(random);
				
				ret = new CategoryItem();
				ret.id = cursor.getString(cursor.getColumnIndexOrThrow(ALBUM_ID_FIELD));
				ret.name = cursor.getString(cursor.getColumnIndexOrThrow(ALBUM_NAME_FIELD));
				ret.thumbnail = cursor.getString(cursor.getColumnIndexOrThrow(THUMBNAIL_FIELD));
				ret.thumb_url = cursor.getString(cursor.getColumnIndexOrThrow(THUM_URL_FIELD));
				ret.sorder = cursor.getInt(cursor.getColumnIndexOrThrow(SORDER_FIELD));
				ret.createdAt = cursor.getLong(cursor.getColumnIndexOrThrow(CREATED_AT_FIELD));
				ret.updatedAt = cursor.getLong(cursor.getColumnIndexOrThrow(UPDATED_AT_FIELD));
				ret.lastCheckUpdated = cursor.getLong(cursor.getColumnIndexOrThrow(LAST_CHECK_UPDATED_FIELD));
				ret.status = cursor.getString(cursor.getColumnIndexOrThrow(ALBUM_STATUS_FIELD));
				ret.type = cursor.getString(cursor.getColumnIndexOrThrow(TYPE_FIELD));
				ret.totalPhotoCount = cursor.getInt(cursor.getColumnIndexOrThrow(TOTAL_PHOTO_COUNT_FIELD));
				ret.viewCount = cursor.getInt(cursor.getColumnIndexOrThrow(VIEW_COUNT_FIELD));
				cursor.close();
			}
			if (cursor != null)
				cursor.close();
			if (mDb != null)
				mDb.close();
		} catch (SQLiteException se) {
			se.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
			WFLog.getInstance().logE(ex.toString());
		}
		return ret;
	}

	/**
	 * Reports whether any row has this id. The result starts true and becomes false only when the
	 * query runs and returns zero rows, so a database that cannot be opened, or a caught error,
	 * reads as the row existing.
	 */
	public synchronized boolean checkRowExisted(String id) throws SQLiteException {
		boolean ret = true;
		try {
			mDb = mContext.openOrCreateDatabase(DBManager.DATABASE_NAME, Context.MODE_PRIVATE, null);
			if (mDb == null) {
				return true;
			}
			String strSql = "SELECT " + ALBUM_ID_FIELD + " FROM " + DATABASE_TABLE + " WHERE " + ALBUM_ID_FIELD + "=?";
			Cursor cursor = mDb.rawQuery(strSql, new String[] { String.valueOf(id) });
			if (cursor.getCount() == 0) {
				ret = false;
			}
			if (cursor != null)
				cursor.close();
			if (mDb != null)
				mDb.close();
		} catch (SQLiteException se) {
			se.printStackTrace();
		} catch (Exception ex) {
			WFLog.getInstance().logE(ex.toString());
		}
		return ret;
	}

	/**
	 * Synchronized like the other accessors, since it reassigns the shared mDb. The hasVideo
	 * flag switches between non-photo and photo albums; only rows with status 'actived' are
	 * returned.
	 */
	public synchronized ArrayList<CategoryItem> fetchLimittedRows(int offset, int limit, int sortType, boolean hasVideo)
			throws SQLiteException {
		ArrayList<CategoryItem> ret = new ArrayList<CategoryItem>();
		try {
			mDb = mContext.openOrCreateDatabase(DBManager.DATABASE_NAME, Context.MODE_PRIVATE, null);
			if (mDb != null) {
				String strSql = "";
				// sortParam is {column, direction} from getSortDBString, always one of three fixed
				// pairs, so only those strings are joined into the ORDER BY clause.
				String[] sortParam = getSortDBString(sortType);
				if (hasVideo) {
					// In SQLite, LIMIT offset, limit skips offset rows and then returns up to
					// limit rows: offset 20 with limit 10 gives the 21st to 30th rows of the
					// sorted result. Both the != and = type tests exclude rows whose type is NULL.
					strSql = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + ALBUM_STATUS_FIELD + "='actived' AND "
							+ TYPE_FIELD + "!='photo' ORDER BY " + sortParam[0] + " "
							+ sortParam[1] + " LIMIT " + offset + ", " + limit;
				} else {
					strSql = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + ALBUM_STATUS_FIELD + "='actived' AND "
							+ TYPE_FIELD + "='photo' ORDER BY " + sortParam[0] + " "
							+ sortParam[1] + " LIMIT " + offset + ", " + limit;
				}
				Cursor cursor = mDb.rawQuery(strSql, new String[] {});
				int numRows = cursor.getCount();
				if (numRows > 0) {
					cursor.moveToFirst();
					// Walks exactly numRows rows from the first, advancing after each copy, so the
					// list keeps the query's sort order.
					for (int i = 0; i < numRows; ++i) {
						CategoryItem item = new CategoryItem();
						item.id = cursor.getString(cursor.getColumnIndexOrThrow(ALBUM_ID_FIELD));
						item.name = cursor.getString(cursor.getColumnIndexOrThrow(ALBUM_NAME_FIELD));
						item.thumbnail = cursor.getString(cursor.getColumnIndexOrThrow(THUMBNAIL_FIELD));
						item.thumb_url = cursor.getString(cursor.getColumnIndexOrThrow(THUM_URL_FIELD));
						item.sorder = cursor.getInt(cursor.getColumnIndexOrThrow(SORDER_FIELD));
						item.createdAt = cursor.getLong(cursor.getColumnIndexOrThrow(CREATED_AT_FIELD));
						item.updatedAt = cursor.getLong(cursor.getColumnIndexOrThrow(UPDATED_AT_FIELD));
						item.lastCheckUpdated = cursor.getLong(cursor.getColumnIndexOrThrow(LAST_CHECK_UPDATED_FIELD));
						item.status = cursor.getString(cursor.getColumnIndexOrThrow(ALBUM_STATUS_FIELD));
						item.type = cursor.getString(cursor.getColumnIndexOrThrow(TYPE_FIELD));
						item.totalPhotoCount = cursor.getInt(cursor.getColumnIndexOrThrow(TOTAL_PHOTO_COUNT_FIELD));
						item.viewCount = cursor.getInt(cursor.getColumnIndexOrThrow(VIEW_COUNT_FIELD));

						ret.add(item);
						cursor.moveToNext();
					}
				}
				if (cursor != null)
					cursor.close();
				if (mDb != null)
					mDb.close();
			}
		} catch (SQLiteException se) {
			se.printStackTrace();
		} catch (Exception ex) {
			WFLog.getInstance().logE(ex.toString());
		}
		return ret;
	}

	/**
	 * Builds the same query and the same list as fetchLimittedRows for the same arguments.
	 */
	public ArrayList<CategoryItem> fetchLimittedRowsOld(int offset, int limit, int sortType, boolean hasVideo)
			throws SQLiteException {
		ArrayList<CategoryItem> ret = new ArrayList<CategoryItem>();
		try {
			mDb = mContext.openOrCreateDatabase(DBManager.DATABASE_NAME, Context.MODE_PRIVATE, null);
			if (mDb != null) {
				String strSql = "";
				String[] sortStr = getSortDBString(sortType);
				if (hasVideo) {
					strSql = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + ALBUM_STATUS_FIELD + "='actived' AND "
							+ TYPE_FIELD + "!='photo' ORDER BY " + sortStr[0] + " " + sortStr[1]
							+ " LIMIT " + offset + ", " + limit;
				} else {
					strSql = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + ALBUM_STATUS_FIELD + "='actived' AND "
							+ TYPE_FIELD + "='photo' ORDER BY " + sortStr[0] + " " + sortStr[1]
							+ " LIMIT " + offset + ", " + limit;
				}
				Cursor cursor = mDb.rawQuery(strSql, new String[] {});
				int numRows = cursor.getCount();
				if (numRows > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < numRows; ++i) {
						CategoryItem item = new CategoryItem();
						item.id = cursor.getString(cursor.getColumnIndexOrThrow(ALBUM_ID_FIELD));
						item.name = cursor.getString(cursor.getColumnIndexOrThrow(ALBUM_NAME_FIELD));
						item.thumbnail = cursor.getString(cursor.getColumnIndexOrThrow(THUMBNAIL_FIELD));
						item.thumb_url = cursor.getString(cursor.getColumnIndexOrThrow(THUM_URL_FIELD));
						item.sorder = cursor.getInt(cursor.getColumnIndexOrThrow(SORDER_FIELD));
						item.createdAt = cursor.getLong(cursor.getColumnIndexOrThrow(CREATED_AT_FIELD));
						item.updatedAt = cursor.getLong(cursor.getColumnIndexOrThrow(UPDATED_AT_FIELD));
						item.lastCheckUpdated = cursor.getLong(cursor.getColumnIndexOrThrow(LAST_CHECK_UPDATED_FIELD));
						item.status = cursor.getString(cursor.getColumnIndexOrThrow(ALBUM_STATUS_FIELD));
						item.type = cursor.getString(cursor.getColumnIndexOrThrow(TYPE_FIELD));
						item.totalPhotoCount = cursor.getInt(cursor.getColumnIndexOrThrow(TOTAL_PHOTO_COUNT_FIELD));
						item.viewCount = cursor.getInt(cursor.getColumnIndexOrThrow(VIEW_COUNT_FIELD));
						ret.add(item);
						cursor.moveToNext();
					}
				}
				if (cursor != null) {
					cursor.close();
				}
				if (mDb != null) {
					mDb.close();
				}
			}
		} catch (SQLiteException se) {
			se.printStackTrace();
		} catch (Exception ex) {
			WFLog.getInstance().logE(ex.toString());
		}
		return ret;
	}

	/**
	 * Counts active albums of every type by selecting their ids and taking the cursor's row count;
	 * the ORDER BY does not change the count.
	 */
	public synchronized int fetchCount() throws SQLiteException {
		int ret = 0;
		try {
			mDb = mContext.openOrCreateDatabase(DBManager.DATABASE_NAME, Context.MODE_PRIVATE, null);
			if (mDb != null) {
				String strSql = "SELECT " + ALBUM_ID_FIELD + "," + ALBUM_STATUS_FIELD + " FROM " + DATABASE_TABLE
						+ " WHERE " + ALBUM_STATUS_FIELD + "='actived' ORDER BY " + ALBUM_NAME_FIELD;
				Cursor cursor = mDb.rawQuery(strSql, new String[] {});
				ret = cursor.getCount();
				if (cursor != null)
					cursor.close();
				if (mDb != null)
					mDb.close();
			}
		} catch (SQLiteException se) {
		} catch (Exception ex) {
			WFLog.getInstance().logE(ex.toString());
		}
		return ret;
	}
	
	/**
	 * Counts the same rows as fetchCount but only those whose type is 'photo', which are the rows
	 * fetchLimittedRows pages through when hasVideo is false.
	 */
	public synchronized int fetchPhotoCount() throws SQLiteException {
		int ret = 0;
		try {
			mDb = mContext.openOrCreateDatabase(DBManager.DATABASE_NAME, Context.MODE_PRIVATE, null);
			if (mDb != null) {
				String strSql = "SELECT " + ALBUM_ID_FIELD + "," + ALBUM_STATUS_FIELD + " FROM " + DATABASE_TABLE
						+ " WHERE " + ALBUM_STATUS_FIELD + "='actived' AND " + TYPE_FIELD + "='photo'"
						+ " ORDER BY " + ALBUM_NAME_FIELD;
				Cursor cursor = mDb.rawQuery(strSql, new String[] {});
				ret = cursor.getCount();
				if (cursor != null)
					cursor.close();
				if (mDb != null)
					mDb.close();
			}
		} catch (SQLiteException se) {
		} catch (Exception ex) {
			WFLog.getInstance().logE(ex.toString());
		}
		return ret;
	}

	/**
	 * Overwrites every column of each row whose album_id equals item.id with the item's values. It
	 * returns true only when at least one row changed, so an id that is not stored yields false
	 * and nothing is inserted; createRow is what adds new rows.
	 */
	public synchronized boolean updateRow(CategoryItem item) throws SQLiteException {
		boolean ret = false;
		try {
			mDb = mContext.openOrCreateDatabase(DBManager.DATABASE_NAME, Context.MODE_PRIVATE, null);
			if (mDb == null)
				return ret;
			ContentValues args = new ContentValues();
			args.put(ALBUM_ID_FIELD, item.id);
			args.put(ALBUM_NAME_FIELD, item.name);
			args.put(THUMBNAIL_FIELD, item.thumbnail);
			args.put(THUM_URL_FIELD, item.thumb_url);
			args.put(SORDER_FIELD, item.sorder);
			args.put(CREATED_AT_FIELD, item.createdAt);
			args.put(UPDATED_AT_FIELD, item.updatedAt);
			args.put(LAST_CHECK_UPDATED_FIELD, item.lastCheckUpdated);
			args.put(TYPE_FIELD, item.type);
			args.put(ALBUM_STATUS_FIELD, item.status);
			args.put(TOTAL_PHOTO_COUNT_FIELD, item.totalPhotoCount);
			args.put(VIEW_COUNT_FIELD, item.viewCount);
			if (mDb.update(DATABASE_TABLE, args, ALBUM_ID_FIELD + "=?", new String[] { String.valueOf(item.id) }) > 0) {
				ret = true;
			}
			mDb.close();
		} catch (SQLiteException se) {
			se.printStackTrace();
		} catch (Exception ex) {
			WFLog.getInstance().logE(ex.toString());
		}
		return ret;
	}

	/**
	 * Maps a sort code to {column, direction}. SORT_BY_DATE_ASC gives updated_at ASC and
	 * SORT_BY_NAME gives album_name_id ASC. Any other value, including an unknown code, falls to
	 * updated_at DESC, newest first.
	 */
	public String[] getSortDBString(int sortType) {
		String sortStr = "";
		String sortField = "";
		switch (sortType) {
		case MediaConfig.SORT_BY_DATE_ASC:
			sortStr = ASC;
			sortField = UPDATED_AT_FIELD;
			break;
		case MediaConfig.SORT_BY_NAME:
			sortStr = ASC;
			sortField = ALBUM_NAME_FIELD;
			break;
		default:
			sortStr = DESC;
			sortField = UPDATED_AT_FIELD;
			break;
		}
		return new String[] { sortField, sortStr };
	}
}
