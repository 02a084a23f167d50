/*
 * Keeps cast entries in a SQLite table named bioTable and serves them by category and the current
 * request language, or as one random player. addCastList upserts by bioId, deleteByCategory and
 * deleteFirstNRows prune rows, and getRowCount reports the table size. initialize and createTable
 * build the table once behind the inherited tableCreated flag, and upgradeDB drops and rebuilds
 * it. Database methods open and close their own handle on success and swallow exceptions, by
 * logging them, by printing the stack trace, or, in getRowCount, by silently returning 0.
 */
package com.dorvovio.wisefans.solarimpulse.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.solarimpulse.model.vo.Cast;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CastDataTable extends BaseDataTable {
	/**
	 * The raw SQL in deleteFirstNRows, getRandomCast and deleteByCategory hard-codes bioTable,
	 * bioCategory and bioLang, so renaming these constants needs those strings changed too.
	 */
	private final String castTable = "bioTable";
	private final String colCastId = "bioId";
	private final String colCastName = "bioName";
	private final String colCastPosition = "bioPosition";
	private final String colCastThumbnail = "bioThumbnail";
	private final String colCastHtmlUrl = "htmlUrl";
	private final String colWebUrl = "webURl";
	private final String colCastSorder = "bioSorder";
	private final String colCategory = "bioCategory";
	private final String colLang = "bioLang";
	private final String colTags = "bioTags"; 

	public CastDataTable(Context context, String databaseName, int DB_VERSION) {
		super(context, databaseName, DB_VERSION);
	}

	public void initialize() {
		if (!isTableExist()) {
			createTable();
		}
	}

	private Boolean isTableExist() {
		return tableCreated;
	}

	@Override
	public void createTable() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("PRAGMA encoding = 'UTF-8'");

			String CREATE_TBl = "CREATE TABLE IF NOT EXISTS %s";

			String SQL_CREATE_TABLE = String.format(CREATE_TBl, castTable);
			// bioId and bioPosition are INTEGER while bioSorder is TEXT; the readers fetch
			// position with getString and sorder with getInt, and SQLite converts between the
			// stored and requested types.
			SQL_CREATE_TABLE += "(" + "ID" + " INTEGER AUTO_INCREMENT PRIMARY KEY," + colCastId + " INTEGER," + colCastName
					+ " TEXT," + colCastThumbnail + " TEXT," + colCastHtmlUrl + " TEXT," + colWebUrl + " TEXT," + colCastPosition + " INTEGER,"
					+ colCastSorder + " TEXT," + colCategory + " TEXT," + colLang + " TEXT, " + colTags + " TEXT)";
			log(SQL_CREATE_TABLE);
			db.execSQL(SQL_CREATE_TABLE);
			log("Table is created");

			db.close();
			// Set only after the CREATE succeeds, so a failed attempt is retried by the next
			// initialize.
			tableCreated = true;

		} catch (Exception ex) {
			log(ex.toString());
		}

	}

	@Override
	public void upgradeDB() {
		log("Upgrade db");

		try {
			SQLiteDatabase db = getWritableDatabase();
			String dropSql = "DROP TABLE IF EXISTS " + castTable;
			db.execSQL(dropSql);

			// Closed before createTable because that method opens its own writable handle.
			db.close();
			// create table
			createTable();
		} catch (Exception ex) {
			log(ex.toString());
		}
	}

	/**
	 * Clear all components inside database
	 */
	@Override
	public synchronized void clearDatabase() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// A null where clause removes every row of every category and language.
				db.delete(castTable, null, new String[] {});
				db.close();
			}
		} catch (Exception ex) {
			log(ex.toString());
		}
	}

	/**
	 * This trims the oldest rows first, ordered by rowid, because ID is not a rowid alias and may
	 * be null. n is concatenated straight into the SQL text, and a LIMIT of
	 * zero deletes nothing.
	 */
	public synchronized void deleteFirstNRows(int n) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// Example: with 50 rows and n = 10, the ten lowest rowids are removed and 40
				// remain.
				String deleteSql = "delete from bioTable where rowid in (select rowid from bioTable order by rowid LIMIT " + n + " );";
				db.execSQL(deleteSql);
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * ADD or UPDATE List<?> of components quickly
	 * 
	 * @param casts
	 * @return true/false
	 */
	public synchronized boolean addCastList(List<Cast> casts) {
		boolean result = false;
		if (casts != null) {
			try {
				SQLiteDatabase db = getWritableDatabase();
				if (db != null) {
					Cast cast = null;
					ContentValues cv = new ContentValues();
					// Each cast is looked up by bioId and then inserted with its id or updated in
					// place. No transaction wraps the loop, so a failure leaves the earlier casts
					// written and returns false.
					for (int i = 0; i < casts.size(); i++) {
						cast = casts.get(i);

						String query = "SELECT %s FROM %s WHERE %s=?";
						query = String.format(query, colCastId, castTable, colCastId);
						Cursor cur = db.rawQuery(query, new String[] { String.valueOf(cast.castId) });
						// The shared ContentValues is cleared first, so bioId from a previous
						// insert is not sent with an update.
						cv.clear();
						cv.put(colCastName, cast.castName);
						cv.put(colCastPosition, cast.castPosition);
						cv.put(colCastHtmlUrl, cast.castHtmlUrl);
						cv.put(colWebUrl, cast.castWebUrl);
						cv.put(colCastThumbnail, cast.thumbnail);
						cv.put(colCastSorder, cast.castSorder);
						cv.put(colCategory, cast.category);
						cv.put(colLang, cast.lang);
						cv.put(colTags, cast.tags);

						if (cur.getCount() == 0) {
							// insert item to recent table
							cv.put(colCastId, cast.castId);
							db.insert(castTable, null, cv);
						} else {
							// update
							db.update(castTable, cv, colCastId + "=?", new String[] { String.valueOf(cast.castId) });
						}
						cur.close();
					}
					// close data
					db.close();
					result = true;
				}
			} catch (Exception ex) {
				log(ex.toString());
			}
		}
		return result;
	}

	/**
	 * Counts rows by loading every bioId into a cursor and taking its size; any failure yields 0,
	 * the same as for an empty table.
	 */
	public synchronized int getRowCount() {
		int result = 0;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				String query = "SELECT %s FROM %s";
				query = String.format(query, colCastId, castTable);
				log(query);
				Cursor cur = db.rawQuery(query, new String[] {});
				result = cur.getCount();
				cur.close();
				db.close();
			}
		} catch (Exception ex) {
			result = 0;
		}
		return result;
	}

	/**
	 * Get My list of components
	 * 
	 * @return List<component>
	 */
	public synchronized List<Cast> getAllCast(final String category) {

		List<Cast> result = new ArrayList<>();
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s, %s FROM %s WHERE %s = ? AND %s = ?";
				query = String.format(query, colCastId, colCastName, colCastHtmlUrl, colWebUrl, colCastThumbnail, colCastPosition, colCategory, colCastSorder,
						colLang, colTags, castTable, colCategory, colLang);

				log(query);
				// Both category and language are compared with =, so category must match exactly,
				// unlike the LIKE used in deleteByCategory.
				Cursor cur = db.rawQuery(query, new String[] { String.valueOf(category), String.valueOf(Utils.getLanguageforRequest()) });
				if (cur.getCount() != 0) {
					cur.moveToFirst();
					Cast vo = null;
					do {
						vo = new Cast();
						vo.castId = cur.getInt(cur.getColumnIndex(colCastId));
						vo.castHtmlUrl = cur.getString(cur.getColumnIndex(colCastHtmlUrl));
						vo.castWebUrl = cur.getString(cur.getColumnIndex(colWebUrl));
						vo.thumbnail = cur.getString(cur.getColumnIndex(colCastThumbnail));
						vo.castName = cur.getString(cur.getColumnIndex(colCastName));
						vo.castPosition = cur.getString(cur.getColumnIndex(colCastPosition));
						vo.castSorder = cur.getInt(cur.getColumnIndex(colCastSorder));
						vo.category = cur.getString(cur.getColumnIndex(colCategory));
						vo.lang = cur.getString(cur.getColumnIndex(colLang));
						vo.tags = cur.getString(cur.getColumnIndex(colTags));
						result.add(vo);
					} while (cur.moveToNext());
					cur.close();
					db.close();
				} else {
					cur.close();
					db.close();
				}
			}
		} catch (Exception ex) {
			log(ex.toString());
		}

		// The order comes from Cast's natural ordering, not from the query, and it is applied even
		// to rows read before an exception.
		Collections.sort(result);

		return result;
	}

	/**
	 * Get a random player of the current language
	 * 
	 * @return Cast, or null if none
	 */
	public synchronized Cast getRandomCast() {

		// Stays null when no player exists for the current language or the query fails.
		Cast result = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// 'player' is matched with LIKE, which SQLite compares without regard to ASCII
				// case. ORDER BY RANDOM() with LIMIT 1 returns at most one row, so the loop below
				// runs at most once.
				String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s, %s FROM %s WHERE bioCategory like 'player' AND %s = ? ORDER BY RANDOM() LIMIT 1";
				query = String.format(query, colCastId, colCastName, colCastHtmlUrl, colWebUrl, colCastThumbnail, colCastPosition, colCastSorder, colCategory,
						colLang, colTags, castTable, colLang);

				log(query);
				Cursor cur = db.rawQuery(query, new String[] { String.valueOf(Utils.getLanguageforRequest()) });
				if (cur.getCount() != 0) {
					cur.moveToFirst();
					Cast vo = null;
					do {
						vo = new Cast();
						vo.castId = cur.getInt(cur.getColumnIndex(colCastId));
						vo.castHtmlUrl = cur.getString(cur.getColumnIndex(colCastHtmlUrl));
						vo.thumbnail = cur.getString(cur.getColumnIndex(colCastThumbnail));
						vo.castName = cur.getString(cur.getColumnIndex(colCastName));
						vo.castWebUrl = cur.getString(cur.getColumnIndex(colWebUrl));
						vo.castPosition = cur.getString(cur.getColumnIndex(colCastPosition));
						vo.castSorder = cur.getInt(cur.getColumnIndex(colCastSorder));
						vo.category = cur.getString(cur.getColumnIndex(colCategory));
						vo.lang = cur.getString(cur.getColumnIndex(colLang));
						vo.tags = cur.getString(cur.getColumnIndex(colTags));
						result = vo;
					} while (cur.moveToNext());
					cur.close();
					db.close();
				} else {
					cur.close();
					db.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			log(ex.toString());
		}

		return result;
	}

	public synchronized void deleteByCategory(String category) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// With LIKE, any % or _ in category acts as a wildcard and ASCII case is ignored;
				// only rows in the current request language are deleted.
				String deleteSql = "delete from bioTable where bioCategory like ? and bioLang = ?";
				db.execSQL(deleteSql, new Object[] { String.valueOf(category), String.valueOf(Utils.getLanguageforRequest()) });
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
