/*
 * Stores cups in a SQLite table keyed by the cupId text, with name and titleId, and passes each
 * cup's champions to the champion table reached through DBHelper.getInstance(). initialize creates
 * the table once, tracked by the tableCreated flag, which createTable sets only after its CREATE
 * statement succeeds; upgradeDB drops and rebuilds the table. addOrUpdateList upserts cups and
 * then their champions, and updateItem only changes rows that already exist. getCupByTitleId reads
 * the cups of one title and rebuilds each champion list from the champion table. On the normal
 * path each method closes its database before returning, and every method logs and swallows
 * exceptions, so a failure shows only as a false result or a short or empty list.
 */
package com.dorvovio.wisefans.solarimpulse.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.solarimpulse.club.model.Champion;
import com.dorvovio.wisefans.solarimpulse.club.model.Cup;

import java.util.ArrayList;
import java.util.List;

public class CupDataTable extends BaseDataTable {

    /**
     * Every SQL string and ContentValues key below uses these names, and CREATE TABLE IF NOT
     * EXISTS never alters a table that already exists, so renaming a column needs upgradeDB to
     * rebuild the table.
     */
    private final String cupTable = "cupTable";
    private final String colCupId = "cupId";
    private final String colCupName = "cupName";
    private final String colTitleId = "titleId";

    public CupDataTable(Context context, String dbName, int dbVersion) {
        super(context, dbName, dbVersion);
    }

    public void initialize() {
        // If createTable threw, the flag stays unset and the next initialize call tries again.
        if (isTableExist() == false) {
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
            // IF NOT EXISTS keeps this harmless when the table is already on disk but the flag is
            // still false, as in a new process; the formatted result is "CREATE TABLE IF NOT
            // EXISTS cupTable(ID INTEGER ..., cupId TEXT, cupName TEXT, titleId TEXT)", and
            // lookups use cupId, not ID.
            String createFeedTable = "CREATE TABLE IF NOT EXISTS %s(%s INTEGER AUTO_INCREMENT PRIMARY KEY,%s TEXT, %s TEXT, %s TEXT)";
            createFeedTable = String.format(createFeedTable, cupTable, "ID", colCupId, colCupName, colTitleId);
            log(createFeedTable);
            db.execSQL(createFeedTable);
            log("Table is created");
            db.close();
            // Set only after execSQL succeeds, so a failed creation can be retried.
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
            // Dropping the table discards every stored cup, and createTable then rebuilds it empty
            // with the current columns.
            String upgradeDb = "DROP TABLE IF EXISTS " + cupTable;
            db.execSQL(upgradeDb);
            db.close();
            createTable();
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    /**
     * Updates only: the SELECT must find exactly one row with this cupId, and zero or several
     * matches write nothing. Returns true whenever the database opened without an exception,
     * whether or not a row changed.
     */
    public synchronized boolean updateItem(Cup item) {
        boolean blSuccess = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                String strQuery = "SELECT %s, %s FROM %s WHERE %s=?";
                strQuery = String.format(strQuery, colCupName, colTitleId, cupTable, colCupId);
                Cursor cur = db.rawQuery(strQuery, new String[]{String.valueOf(item.getId())});
                ContentValues cv = new ContentValues();
                if (cur.getCount() == 1) {
                    cv.put(colCupName, item.getName());
                    cv.put(colTitleId, item.getTitleId());
                    db.update(cupTable, cv, colCupId + "=?", new String[]{String.valueOf(item.getId())});
                }
                cur.close();
                db.close();
                blSuccess = true;
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
        return blSuccess;
    }

    /**
     * Returns false at once for a null or empty list. Each cup is an upsert on cupId: no matching
     * row inserts a new row with the cupId, otherwise every row with that cupId gets the new name
     * and titleId.
     */
    public synchronized boolean addOrUpdateList(ArrayList<Cup> list) {
        boolean result = false;
        // Check the list
        if (list == null || list.size() == 0)
            return result;
        DBHelper dbHelper = DBHelper.getInstance();
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues cv = new ContentValues();
                for (int i = 0; i < list.size(); i++) {
                    Cup item = list.get(i);
                    String strQuery = "SELECT %s FROM %s WHERE %s=?";
                    strQuery = String.format(strQuery, colCupId, cupTable, colCupId);
                    Cursor cur = db.rawQuery(strQuery, new String[]{String.valueOf(item.getId())});
                    // cv is reused across the loop, so clearing it keeps the cupId put for an
                    // inserted cup out of the next cup's update values.
                    cv.clear();
                    cv.put(colCupName, item.getName());
                    cv.put(colTitleId, item.getTitleId());
                    if (cur.getCount() == 0) {
                        cv.put(colCupId, item.getId());
                        db.insert(cupTable, null, cv);
                    } else {
                        db.update(cupTable, cv, colCupId + "=?", new String[]{String.valueOf(item.getId())});
                    }
                    ArrayList<Champion> listChampion = item.getListChampion();
                    // Champions are written through another table object while this db is still
                    // open, and that result is not checked, so true covers only the cup rows.
                    dbHelper.getChampionTable().addOrUpdateList(listChampion);
                    cur.close();
                }
                db.close();
                result = true;
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
        return result;
    }

    /**
     * Returns an empty list when no row matches or when an error occurs before any row is read;
     * otherwise it returns one Cup per matching row, each with its champions loaded.
     */
    public synchronized List<Cup> getCupByTitleId(String titleId) {
        List<Cup> list = new ArrayList<Cup>();
        DBHelper dbHelper = DBHelper.getInstance();

        try {
            SQLiteDatabase db = getReadableDatabase();

            if (db != null) {
                String sql = "SELECT %s,%s,%s FROM %s WHERE %s=?";
                sql = String.format(sql, colCupId, colCupName, colTitleId, cupTable, colTitleId);
                log(sql);
                Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(titleId)});

                // The early return is needed because on an empty cursor the do-while would read a
                // row that does not exist.
                if (cur.getCount() == 0) {
                    cur.close();
                    db.close();
                    return list;
                }
                cur.moveToFirst();
                do {
                    Cup item = new Cup();
                    String cupId = cur.getString(cur.getColumnIndex(colCupId));
                    // One champion query runs per cup row, so reading N cups costs N+1 queries.
                    List<Champion> listChampion = dbHelper.getChampionTable().getchampionByCupId(cupId);
                    item.setId(cupId);
                    // The cast needs the champion table to return an ArrayList; any other List
                    // type throws ClassCastException, which the catch logs, and the cups added
                    // before it are still returned.
                    item.setListChampion((ArrayList<Champion>) listChampion);
                    item.setName(cur.getString(cur.getColumnIndex(colCupName)));
                    item.setTitleId(cur.getString(cur.getColumnIndex(colTitleId)));
                    list.add(item);
                } while (cur.moveToNext());
                cur.close();
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
        return list;
    }

    @Override
    public synchronized void clearDatabase() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                // A null where clause deletes every row; champion rows are cleared only by the
                // champion table's own clearDatabase.
                db.delete(cupTable, null, new String[]{});
                db.close();
             }
        } catch (Exception ex) {
            log(ex.toString());
        }
    }
}
