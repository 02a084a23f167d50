/*
 * Stores About records in one SQLite table and reads them back filtered by category and the
 * current request language. initialize creates the table once, guarded by the inherited
 * tableCreated flag that createTable sets, and upgradeDB drops and recreates it. Writers first
 * look a record up by aboutId, then insert or update it, so aboutId acts as the logical key
 * although the schema does not enforce uniqueness. Every method that touches the database opens
 * its own handle and closes it on success; exceptions are logged and swallowed rather than thrown.
 */
package com.dorvovio.wisefans.solarimpulse.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.solarimpulse.club.model.About;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AboutDataTable extends BaseDataTable {
	/**
	 * Every query below is built from these names, and createTable uses IF NOT EXISTS, so a
	 * renamed column only takes effect after upgradeDB has dropped and rebuilt the table.
	 */
	private final String aboutTable = "aboutTable";
	private final String colAboutId = "aboutId";
	private final String colCategory = "aboutCategory";
	private final String colTitle = "aboutTitle";
	private final String colContent = "aboutContent";
	private final String colStatus = "aboutStatus";
	private final String colCreatedAt = "aboutCreatedAt";
	private final String colUpdatedAt = "aboutUpdatedAt";
	private final String colLang = "aboutLang";

	public AboutDataTable(Context context, String databaseName, int DB_VERSION) {
		super(context, databaseName, DB_VERSION);
	}

	/**
	 * Calls createTable only while the inherited tableCreated flag is false; a repeat call would
	 * be harmless anyway because the CREATE statement uses IF NOT EXISTS.
	 */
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

			String SQL_CREATE_TABLE = String.format(CREATE_TBl, aboutTable);
			// ID is declared but never written or read here, since rows are found by aboutId
			// instead. All other columns have TEXT affinity, so numeric values passed through
			// ContentValues are stored as text.
			SQL_CREATE_TABLE += "(" + "ID" + " INTEGER AUTO_INCREMENT PRIMARY KEY," + colAboutId + " TEXT, " + colCategory + " TEXT, " + colTitle + " TEXT, " + colContent + " TEXT," +
					colStatus + " TEXT, " + colCreatedAt + " TEXT," +
					colUpdatedAt + " TEXT, " + colLang + " TEXT)";
			log(SQL_CREATE_TABLE);
			db.execSQL(SQL_CREATE_TABLE);
			log("Table is created");

			db.close();
			// Set only after both statements succeed; if execSQL throws, the flag stays false and
			// the next initialize tries again.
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
			// Existing rows are discarded rather than migrated, so the table comes back empty.
			String dropSql = "DROP TABLE IF EXISTS " + aboutTable;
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
	 * Update an existing component
	 * 
	 * @param item
	 * @return true/false
	 */
	public synchronized boolean updateItem(About item) {
		boolean result = false;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				String query = "SELECT %s, %s, %s, %s, %s, %s, %s FROM %s WHERE %s=?";
				query = String.format(query, colCategory, colTitle, colContent, colStatus, colCreatedAt, colUpdatedAt, colLang, aboutTable, colAboutId);

				// The selected columns are never read; only the number of matching rows decides
				// whether to write.
				Cursor cur = db.rawQuery(query, new String[] { String.valueOf(item.getId()) });

				ContentValues cv = new ContentValues();
				// Writes only when exactly one row has this aboutId. With none, or with
				// duplicates, nothing changes, yet result still becomes true once the database has
				// opened.
				if (cur.getCount() == 1) {
					// update item
					cv.put(colCategory, item.getCategory());
					cv.put(colTitle, item.getTitle());
					cv.put(colContent, item.getContent());
					cv.put(colStatus, item.getStatus());
					cv.put(colCreatedAt, item.getCreatedAt());
					cv.put(colUpdatedAt, item.getUpdatedAt());
					cv.put(colLang, item.getLang());
					db.update(aboutTable, cv, colAboutId + "=?", new String[] { String.valueOf(item.getId()) });
				}

				cur.close();
				db.close();
				result = true;
			}
		} catch (Exception ex) {
			log(ex.toString());
		}
		return result;

	}

	/**
	 * ADD or UPDATE List<?> of components quickly
	 * 
	 * @param list
	 * @return true/false
	 */
	public synchronized boolean addOrUpdateList(ArrayList<About> list) {
		boolean result = false;
		if (list != null) {
			try {
				SQLiteDatabase db = getWritableDatabase();
				if (db != null) {
					About item = null;
					// One ContentValues is reused and cleared for each item, so no value from the
					// previous item carries into the next.
					ContentValues cv = new ContentValues();
					// No transaction wraps the loop: if an item fails, the items before it stay
					// written and the method returns false. Duplicate ids within the list resolve
					// to the last one; for example, two items with id 7 first insert a row and
					// then update it.
					for (int i = 0; i < list.size(); i++) {
						item = list.get(i);

						String query = "SELECT %s FROM %s WHERE %s=?";
						query = String.format(query, colAboutId, aboutTable, colAboutId);
						Cursor cur = db.rawQuery(query, new String[] { String.valueOf(item.getId()) });
						cv.clear();

						cv.put(colCategory, item.getCategory());
						cv.put(colTitle, item.getTitle());
						cv.put(colContent, item.getContent());
						cv.put(colStatus, item.getStatus());
						cv.put(colCreatedAt, item.getCreatedAt());
						cv.put(colUpdatedAt, item.getUpdatedAt());
						cv.put(colLang, item.getLang());
						if (cur.getCount() == 0) {
							// insert item to recent table
							cv.put(colAboutId, item.getId());
							db.insert(aboutTable, null, cv);
						} else {
							// update
							db.update(aboutTable, cv, colAboutId + "=?", new String[] { String.valueOf(item.getId()) });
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
	 * Get list of components
	 * 
	 * @return List<component>
	 */
	public synchronized List<About> getAboutByCategory(final String category) {

		List<About> result = new ArrayList<>();
		// Read once before the query, so every returned row carries the language code in effect at
		// call time.
		String currentLanguage = Utils.getLanguageforRequest();
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s = ? AND %s = ?";
				query = String.format(query, colAboutId, colCategory, colTitle, colContent, colStatus, colCreatedAt, colUpdatedAt, colLang,
						aboutTable, colCategory, colLang);

				Cursor cur = db.rawQuery(query, new String[] { String.valueOf(category), String.valueOf(currentLanguage) });
				// With no match, the row loop is skipped and an empty list is returned, not null.
				if (cur.getCount() != 0) {
					cur.moveToFirst();
					About item = null;
					do {
						item = new About();
						item.setId(cur.getString(cur.getColumnIndex(colAboutId)));
						item.setCategory(cur.getString(cur.getColumnIndex(colCategory)));
						item.setTitle(cur.getString(cur.getColumnIndex(colTitle)));
						item.setContent(cur.getString(cur.getColumnIndex(colContent)));
						item.setStatus(cur.getString(cur.getColumnIndex(colStatus)));
						item.setCreatedAt(cur.getString(cur.getColumnIndex(colCreatedAt)));
						item.setUpdatedAt(cur.getString(cur.getColumnIndex(colUpdatedAt)));
						item.setLang(cur.getString(cur.getColumnIndex(colLang)));
						result.add(item);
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

		// Orders by About's natural ordering. This also runs after an exception, on whatever rows
		// were read before it.
		Collections.sort(result);

		return result;
	}

	/**
	 * Clear all components inside database
	 */
	@Override
	public synchronized void clearDatabase() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// A null where clause deletes every row in every language.
				db.delete(aboutTable, null, new String[] {});
				db.close();
			}
		} catch (Exception ex) {
			log(ex.toString());
		}
	}

	/**
	 * Clear the components of the given language
	 */
	public synchronized void clearDatabase(String langCode) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// Removes only rows whose language equals langCode, leaving other languages
				// cached.
				db.delete(aboutTable, "aboutLang=?", new String[] { langCode });
				db.close();
			}
		} catch (Exception ex) {
			log(ex.toString());
		}
	}
}
