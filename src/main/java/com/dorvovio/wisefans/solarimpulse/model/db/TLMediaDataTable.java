/*
 * Stores and reads timeline Media records in one SQLite table whose six text columns mirror the
 * Media getters and setters. initialize and upgradeDB build the table through createTable.
 * addMediaList appends rows, and the three readers turn matching rows back into new Media objects:
 * all rows, rows for one feed id that are not audio, or rows for one feed id and type. Each method
 * opens its own database handle and closes it before returning on the normal path. Any exception
 * becomes a log line plus a false or empty result.
 */
package com.dorvovio.wisefans.solarimpulse.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.solarimpulse.timeline.model.Media;

import java.util.ArrayList;
import java.util.List;

public class TLMediaDataTable extends BaseDataTable {

    /**
     * Every query below uses these table and column names, so renaming one changes the schema and
     * all reads and writes together; an existing database keeps the old names until upgradeDB
     * drops and recreates the table.
     */
    private final String tlMediaTable = "tlMediaTable";

    private final String colFeedId = "TLMediafeedId";
    private final String colTitle = "TLMediatitle";
    private final String colThumbnail = "TLMediathumbnail";
    private final String colSrcUrl = "TLMediasrcUrl";
    private final String colType = "TLMediatype";
    private final String colOrigin = "TLMediaorigin";

    public TLMediaDataTable(Context context, String dbName, int dbVersion) {
        super(context, dbName, dbVersion);
    }

    /**
     * createTable sets tableCreated only after it succeeds, so a failed attempt leaves the flag
     * false and the next initialize call tries again.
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

            // The placeholders give the column order ID, feed id, title, thumbnail, type, source
            // url, origin. Readers look columns up by name, so this order need not match the
            // SELECT lists.
            String sql = String.format(
                    "CREATE TABLE IF NOT EXISTS %s(%s INTEGER AUTO_INCREMENT PRIMARY KEY,%s TEXT,%s TEXT, %s TEXT,%s TEXT, %s TEXT, %s TEXT)",
                    tlMediaTable, "ID",
                    colFeedId, colTitle,
                    colThumbnail, colType,
                    colSrcUrl, colOrigin
            );

            log(sql);
            db.execSQL(sql);
            log("Table is created");
            db.close();

            // Reached only after both statements ran; an exception skips this line and leaves the
            // flag as it was.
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
            // Dropping discards every stored media row; createTable then rebuilds an empty table
            // and sets tableCreated.
            String sql = "DROP TABLE IF EXISTS " + tlMediaTable;
            db.execSQL(sql);
            db.close();
            createTable();
        } catch (Exception e) {
            log(e.toString());
        }
    }

    @Override
    public synchronized void clearDatabase() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                // A null where clause deletes all rows of the table, for every feed.
                db.delete(tlMediaTable, null, new String[0]);
                db.close();
            }
        } catch (Exception e) {
            log(e.toString());
        }
    }

    /**
     * Appends one row per list item without checking for existing rows, so storing the same list
     * twice yields each item twice. Returns false for a null list or on any exception; an empty
     * list still opens and closes the database and returns true.
     */
    public synchronized boolean addMediaList(List<Media> list) {
        if (list != null) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();

                if (db != null) {
                    Media item;
                    ContentValues cv = new ContentValues();

                    for (int i = 0; i < list.size(); i++) {
                        item = list.get(i);

                        // The single ContentValues is reused, so it is cleared first so that no
                        // value from the previous item is carried over.
                        cv.clear();

                        cv.put(colThumbnail, item.getThumbnail());
                        cv.put(colSrcUrl, item.getSrcUrl());
                        cv.put(colType, item.getType());
                        cv.put(colOrigin, item.getOrigin());
                        cv.put(colTitle, item.getTitle());
                        cv.put(colFeedId, item.getFeedId());

                        // The insert result is not checked, so a row that fails to insert does not
                        // change the true returned below.
                        db.insert(tlMediaTable, null, cv);
                    }

                    db.close();
                    return true;
                }
            } catch (Exception e) {
                log(e.toString());
            }
        }

        return false;
    }

    public synchronized List<Media> getAllMedias() {
        List<Media> list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                Media vo;

                String query = "SELECT %s,%s,%s,%s,%s,%s FROM %s";
                query = String.format(query,
                        colFeedId,
                        colThumbnail,
                        colType,
                        colSrcUrl,
                        colTitle,
                        colOrigin,
                        tlMediaTable);
                Cursor cur = db.rawQuery(query, new String[0]);
                // The do-while reads the current row before moving on, so the empty case must be
                // handled here; without it the loop would read from a cursor that has no row.
                if (cur.getCount() == 0) {
                    cur.close();
                    db.close();
                } else {
                    cur.moveToFirst();

                    do {
                        vo = new Media();

                        // Values are read by column name rather than position, so this loop stays
                        // valid whatever order the SELECT lists.
                        vo.setFeedId(cur.getString(cur.getColumnIndex(colFeedId)));
                        vo.setType(cur.getString(cur.getColumnIndex(colType)));

                        vo.setThumbnail(cur.getString(cur.getColumnIndex(colThumbnail)));
                        vo.setOrigin(cur.getString(cur.getColumnIndex(colOrigin)));
                        vo.setSrcUrl(cur.getString(cur.getColumnIndex(colSrcUrl)));
                        vo.setTitle(cur.getString(cur.getColumnIndex(colTitle)));
                        list.add(vo);
                    } while (cur.moveToNext());
                    cur.close();
                    db.close();
                }
            }
        } catch (Exception e) {
            log(e.toString());
        }

        return list;
    }

    /**
     * Returns rows for the feed whose type is not audio. In SQL a NULL type makes the != test
     * unknown, so such rows are left out as well. String.valueOf turns a null feedId into the text
     * null, which matches only rows that store that text.
     */
    public synchronized ArrayList<Media> getHorizontalItemByFeedId(String feedId) {
        ArrayList<Media> list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                Media vo;

                String query = "SELECT %s,%s,%s,%s,%s,%s FROM %s WHERE %s=? And %s!=?";
                query = String.format(query, colFeedId, colThumbnail, colType, colSrcUrl, colTitle, colOrigin, tlMediaTable,
                        colFeedId, colType);

                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(feedId), "audio"});
                if (cur.getCount() == 0) {
                    cur.close();
                    db.close();
                } else {
                    cur.moveToFirst();

                    do {
                        vo = new Media();

                        vo.setFeedId(cur.getString(cur.getColumnIndex(colFeedId)));
                        vo.setType(cur.getString(cur.getColumnIndex(colType)));

                        vo.setThumbnail(cur.getString(cur.getColumnIndex(colThumbnail)));
                        vo.setOrigin(cur.getString(cur.getColumnIndex(colOrigin)));
                        vo.setSrcUrl(cur.getString(cur.getColumnIndex(colSrcUrl)));
                        vo.setTitle(cur.getString(cur.getColumnIndex(colTitle)));
                        list.add(vo);
                    } while (cur.moveToNext());
                    cur.close();
                    db.close();
                }
            }
        } catch (Exception e) {
            log(e.toString());
        }

        return list;
    }

    public synchronized ArrayList<Media> getMediasByType(String feedID, String type) {
        ArrayList<Media> list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                Media vo;

                // SELECT * also returns the ID column, which the loop ignores because it reads the
                // six media columns by name.
                String query = "SELECT * FROM %s WHERE %s=? AND %s=?";
                query = String.format(query, tlMediaTable,
                        colFeedId, colType);

                // String.valueOf maps a null argument to the text null; for example, a null type
                // matches only rows whose type column holds that text.
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(feedID), String.valueOf(type)});
                if (cur.getCount() == 0) {
                    cur.close();
                    db.close();
                } else {
                    cur.moveToFirst();

                    do {
                        vo = new Media();

                        vo.setFeedId(cur.getString(cur.getColumnIndex(colFeedId)));
                        vo.setType(cur.getString(cur.getColumnIndex(colType)));

                        vo.setThumbnail(cur.getString(cur.getColumnIndex(colThumbnail)));
                        vo.setOrigin(cur.getString(cur.getColumnIndex(colOrigin)));
                        vo.setSrcUrl(cur.getString(cur.getColumnIndex(colSrcUrl)));
                        vo.setTitle(cur.getString(cur.getColumnIndex(colTitle)));
                        list.add(vo);
                    } while (cur.moveToNext());
                    cur.close();
                    db.close();
                }
            }
        } catch (Exception e) {
            log(e.toString());
        }

        return list;
    }
}
