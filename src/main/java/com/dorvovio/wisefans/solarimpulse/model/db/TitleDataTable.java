/*
 * Stores titles as id and name rows in SQLite and links them to the cup and champion tables
 * reached through DBHelper.getInstance(). addOrUpdateList writes each title and passes its cup
 * list to the cup table, after a full clear when WebServiceConfig.sSyncTitle is set. updateItem
 * only renames a title that already exists, and getAllItems reads every row back. clearDatabase
 * empties this table and then calls clearDatabase on the cup and champion tables.
 */
package com.dorvovio.wisefans.solarimpulse.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.solarimpulse.club.model.Cup;
import com.dorvovio.wisefans.solarimpulse.club.model.Title;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;

import java.util.ArrayList;
import java.util.List;

public class TitleDataTable extends BaseDataTable {

    private final String titleTable = "titleTable";
    private final String coltitleId = "titleId";
    private final String colTitleName = "titleName";

    public TitleDataTable(Context context, String dbName, int dbVersion) {
        super(context, dbName, dbVersion);
    }

    /**
     * createTable keeps running on each call until it first succeeds, since tableCreated is set
     * only on success.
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

            // There is no language column, so titles are keyed by id alone.
            String sql = String.format(
                    "CREATE TABLE IF NOT EXISTS %s(%s INTEGER AUTO_INCREMENT PRIMARY KEY,%s TEXT, %s TEXT)",
                    titleTable, "ID",
                    coltitleId, colTitleName
            );

            log(sql);
            db.execSQL(sql);
            log("Table is created");
            db.close();

            tableCreated = true;
        } catch (Exception e) {
            log(e.toString());
        }
    }

    @Override
    public void upgradeDB() {
        log("Upgrade db");
        try {
            SQLiteDatabase db = getWritableDatabase();

            // Dropping discards all titles; this method does not touch cup or champion rows.
            String sql = "DROP TABLE IF EXISTS " + titleTable;
            db.execSQL(sql);
            db.close();
            createTable();
        } catch (Exception e) {
            log(e.toString());
        }
    }

    /**
     * Renames a title only when exactly one row has its id; zero or several matches change nothing
     * yet still return true. A null item throws inside the try and yields false.
     */
    public synchronized boolean updateItem(Title item) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            if (db != null) {
                String query = "SELECT %s FROM %s WHERE %s=?";
                query = String.format(query, colTitleName, titleTable, coltitleId);

                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(item.getId())});

                ContentValues cv = new ContentValues();

                if (cur.getCount() == 1) {
                    cv.put(colTitleName, item.getName());
                    db.update(titleTable, cv, "titleId=?", new String[]{String.valueOf(item.getId())});
                }

                cur.close();
                db.close();

                return true;
            }
        } catch (Exception e) {
            log(e.toString());
        }

        return false;
    }

    /**
     * Returns false for a null or empty list. Each title is inserted when its id is absent and
     * renamed otherwise, and then its cups are handed to the cup table, one title at a time.
     */
    public synchronized boolean addOrUpdateList(ArrayList<Title> list) {
        if (list != null && list.size() != 0) {
            if (WebServiceConfig.sSyncTitle) {
                log("sync titlessssssssssssssssssssssssss");
                clearDatabase();
            }
            DBHelper dbHelper = DBHelper.getInstance();
            try {
                SQLiteDatabase db = this.getWritableDatabase();

                if (db != null) {
                    Title item;
                    ContentValues cv = new ContentValues();

                    for (int i = 0; i < list.size(); i++) {
                        item = list.get(i);
                        String query = "SELECT %s FROM %s WHERE %s=?";
                        query = String.format(query, coltitleId, titleTable, coltitleId);
                        Cursor cur = db.rawQuery(query, new String[]{String.valueOf(item.getId())});

                        // Cleared for each item because coltitleId is put only on insert; a
                        // leftover id would otherwise be written into the next updated row.
                        cv.clear();

                        cv.put(colTitleName, item.getName());

                        if (cur.getCount() == 0) {
                            cv.put(coltitleId, item.getId());

                            db.insert(titleTable, null, cv);
                        } else {
                            db.update(titleTable, cv, "titleId=?", new String[]{String.valueOf(item.getId())});
                        }

                        ArrayList<Cup> listCup = item.getListCup();
                        dbHelper.getCupTable().addOrUpdateList(listCup);


                        cur.close();
                    }

                    db.close();
                    return true;
                }
            } catch (Exception ex) {
                log(ex.toString());
            }
        }

        return false;
    }

    public synchronized List<Title> getAllItems() {
        List<Title> list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                Title item;

                // There is no filter or ORDER BY, so titles come back in whatever order SQLite
                // returns them.
                String query = "SELECT %s,%s FROM %s";
                query = String.format(query, coltitleId, colTitleName, titleTable);
                log(query);
                Cursor cur = db.rawQuery(query, new String[0]);
                if (cur.getCount() == 0) {
                    cur.close();
                    db.close();
                } else {
                    cur.moveToFirst();

                    do {
                        item = new Title();

                        String titleId = cur.getString(cur.getColumnIndex(coltitleId));

                        item.setId(titleId);
                        item.setName(cur.getString(cur.getColumnIndex(colTitleName)));
                        list.add(item);
                    } while (cur.moveToNext());
                    cur.close();
                    db.close();
                }
            }
        } catch (Exception ex) {
            log(ex.toString());
        }

        return list;
    }

    @Override
    public synchronized void clearDatabase() {
        DBHelper dbHelper = DBHelper.getInstance();
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                // A null where clause deletes every title; the cup and champion tables are cleared
                // after this handle is closed.
                db.delete(titleTable, null, new String[0]);
                db.close();
                dbHelper.getCupTable().clearDatabase();
                dbHelper.getChampionTable().clearDatabase();
            }
        } catch (Exception e) {
            log(e.toString());
        }
    }
}
