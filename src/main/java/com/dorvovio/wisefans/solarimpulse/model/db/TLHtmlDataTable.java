/*
 * Stores html entries attached to timeline feeds, one row per Html, with feedId, title, thumbnail,
 * link and summary as TEXT. TLFeedDataTable.addFeedList calls addHtmlList for each feed it stores,
 * and getAllFeeds calls getHtmlByFeedId to reattach the entries. The feedId carried by each Html
 * is therefore the only link between the two tables. Rows are only appended or wiped in full;
 * there is no update and no per-feed delete. Every data method synchronizes on the instance, opens
 * the database, closes it on its normal path, and logs exceptions instead of throwing them.
 */
package com.dorvovio.wisefans.solarimpulse.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.solarimpulse.timeline.model.Html;

import java.util.ArrayList;
import java.util.List;

/**
 * TLHtmlDataTable
 * <p/>
 * Document type of timeline feed data stored in database <br>
 * <ul>
 * <li>
 * using for database
 * </li>
 * <ul>
 */
public class TLHtmlDataTable extends BaseDataTable {

    private final String tlHtmlTable = "tlHtmlTable";

    /**
     * Not unique: several rows may share a feedId, and getHtmlByFeedId returns all of them.
     */
    private final String colFeedId = "feedId";

    private final String colTitle = "title";

    private final String colThumbnail = "thumbnail";

    private final String colLink = "link";

    private final String colSummary = "summary";

    public TLHtmlDataTable(Context context, String dbName, int version) {
        super(context, dbName, version);
    }

    public void initialize() {
        if (!isTableExist()) {
            createTable();
        }
    }

    /**
     * Reads only the inherited flag set by createTable; SQLite is not queried.
     */
    private Boolean isTableExist() {
        return tableCreated;
    }

    @Override
    public void createTable() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("PRAGMA encoding = 'UTF-8'");
            // The column order here differs from the insert and select order, which has no effect
            // because every access goes by column name.
            String createString = "CREATE TABLE IF NOT EXISTS %s(%s INTEGER AUTO_INCREMENT PRIMARY KEY,%s TEXT,%s TEXT,%s TEXT,%s TEXT, %s TEXT)";
            createString = String.format(createString, tlHtmlTable, "ID", colFeedId, colTitle, colThumbnail, colSummary, colLink);

            log(createString);
            db.execSQL(createString);

            log("Table is created");
            db.close();
            // Stays unset after an exception, so initialize tries again.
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
            // Discards the entries of every feed before createTable rebuilds the table.
            db.execSQL("DROP TABLE IF EXISTS " + tlHtmlTable);
            db.close();
            createTable();
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    @Override
    public synchronized void clearDatabase() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                // A null where clause removes every row, for all feeds at once.
                db.delete(tlHtmlTable, null, new String[]{});
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    /**
     * Appends one row per Html without checking for existing rows, so the same list passed twice
     * is stored twice. A null list returns false; an empty list returns true and inserts nothing.
     */
    public synchronized boolean addHtmlList(List<Html> htmlList) {
        if (htmlList == null) {
            return false;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }
            // Cleared on each pass so no value carries over from the previous entry.
            ContentValues cv = new ContentValues();
            for (int i = 0; i < htmlList.size(); i++) {
                Html item = htmlList.get(i);
                cv.clear();
                cv.put(colThumbnail, item.getThumbnail());
                cv.put(colLink, item.getLink());
                cv.put(colSummary, item.getSummary());
                cv.put(colTitle, item.getTitle());
                cv.put(colFeedId, item.getFeedId());
                db.insert(tlHtmlTable, null, cv);
            }

            db.close();
        } catch (Exception ex) {
            log(ex.toString());
            return false;
        }
        return true;
    }

    /**
     * Returns the entries of every feed. If the database is missing, has no rows or throws
     * mid-read, it returns what was built so far.
     */
    public synchronized List<Html> getAllHtmls() {
        List<Html> item = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return item;
            }

            String queryString = "SELECT %s,%s,%s,%s,%s FROM %s";
            queryString = String.format(
                    queryString, colFeedId, colThumbnail, colSummary, colLink, colTitle, tlHtmlTable);
            Cursor cur = db.rawQuery(queryString, new String[]{});
            if (cur.getCount() == 0) {
                cur.close();
                db.close();
                return item;
            }
            cur.moveToFirst();
            Html vo;
            do {
                vo = new Html();
                vo.setFeedId(cur.getString(cur.getColumnIndex(colFeedId)));
                vo.setSummary(cur.getString(cur.getColumnIndex(colSummary)));
                vo.setThumbnail(cur.getString(cur.getColumnIndex(colThumbnail)));
                vo.setLink(cur.getString(cur.getColumnIndex(colLink)));
                vo.setTitle(cur.getString(cur.getColumnIndex(colTitle)));
                item.add(vo);
            } while (cur.moveToNext());
            cur.close();
            db.close();
        } catch (Exception ex) {
            log(ex.toString());
        }
        return item;
    }

    /**
     * String.valueOf sends a null feedId as the text "null", which does not match rows stored with
     * a NULL feedId.
     */
    public synchronized ArrayList<Html> getHtmlByFeedId(String feedId) {
        ArrayList<Html> list = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return list;
            }

            String queryString = "SELECT %s,%s,%s,%s,%s FROM %s WHERE %s=?";
            queryString = String.format(
                    queryString, colFeedId, colThumbnail, colSummary, colLink, colTitle, tlHtmlTable, colFeedId);
            Cursor cur = db.rawQuery(queryString, new String[]{String.valueOf(feedId)});
            if (cur.getCount() == 0) {
                cur.close();
                db.close();
                return list;
            }
            // The count check above guarantees a first row, so the do-while reads at least one.
            cur.moveToFirst();
            Html vo;
            do {
                vo = new Html();
                vo.setFeedId(cur.getString(cur.getColumnIndex(colFeedId)));
                vo.setSummary(cur.getString(cur.getColumnIndex(colSummary)));
                vo.setThumbnail(cur.getString(cur.getColumnIndex(colThumbnail)));
                vo.setLink(cur.getString(cur.getColumnIndex(colLink)));
                vo.setTitle(cur.getString(cur.getColumnIndex(colTitle)));
                list.add(vo);
            } while (cur.moveToNext());
            cur.close();
            db.close();
        } catch (Exception ex) {
            log(ex.toString());
        }
        return list;
    }
}
