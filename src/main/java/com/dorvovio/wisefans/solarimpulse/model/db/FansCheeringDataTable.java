/*
 * Caches fan cheering posts in one SQLite table and converts between its rows and FansCheering
 * objects. initialize creates the table once, guarded by the inherited tableCreated flag that
 * createTable sets, and upgradeDB drops and rebuilds the table. Writes are upserts keyed on
 * fansCheeringId: a lookup query decides between insert and update. Reads return all rows, one
 * user's rows, row counts or one random row, each mapping columns by name. Each method gets its
 * own handle from getWritableDatabase or getReadableDatabase rather than holding one open; most
 * public methods are synchronized, and most catch exceptions, log them and return a default
 * (false, 0, an empty list or null).
 */
package com.dorvovio.wisefans.solarimpulse.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorvovio.wisefans.solarimpulse.model.vo.FansCheering;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FansCheeringDataTable extends BaseDataTable {
    /**
     * Table name placed into every statement; renaming it here orphans any table already on disk,
     * because createTable would build a second, empty table.
     */
    private final String fansCheeringTable = "fansCheeringTable";
    private final String colUserId = "userId";
    /**
     * The post's own id, the key for upserts and per-post updates; separate from the
     * auto-incremented ID primary key, which only orders rows for deleteFirstNRows.
     */
    private final String colFansCheerngId = "fansCheeringId";
    private final String colUserName = "userName";
    private final String colPostCreatedTime = "postCreatedTime";
    private final String colUserAvatar = "userAvatar";
    private final String colPostImageUrl = "postImageUrl";
    private final String colPostContent = "postContent";
    private final String colLikeCount = "likeCount";
    private final String colCommentCount = "commentCount";
    /**
     * Holds the liked value as an INTEGER column; it is written from FansCheering.liked and read
     * back with getInt.
     */
    private final String colLiked = "colLiked";

    public FansCheeringDataTable(Context context, String dbName, int dbVersion) {
        super(context, dbName, dbVersion);
    }

    /**
     * The flag is set only after a successful create, so a failed createTable is retried on the
     * next initialize call on this instance.
     */
    public void initialize() {
        if (!isTableExist())
            createTable();
    }

    private Boolean isTableExist() {
        return tableCreated;
    }

    @Override
    public void createTable() {
        try {
            SQLiteDatabase mydb = this.getWritableDatabase();
            // SQLite applies a text encoding only before the database file has content, so this
            // takes effect only on a new database.
            mydb.execSQL("PRAGMA encoding = 'UTF-8'");
            // Placeholders are positional: the arguments on the next statement give fansCheeringId
            // INTEGER, userName, userAvatar, postImageUrl, postCreatedTime and postContent TEXT,
            // then likeCount, commentCount, userId and liked INTEGER. Adding a column means adding
            // a placeholder and an argument at matching positions. IF NOT EXISTS makes repeat
            // calls harmless.
            String query = "CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "%s INTEGER,%s TEXT,%s TEXT,%s TEXT,%s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER " +
                    ")";
            query = String.format(query, fansCheeringTable, "ID",
                    colFansCheerngId, colUserName, colUserAvatar, colPostImageUrl,
                    colPostCreatedTime, colPostContent, colLikeCount, colCommentCount, colUserId, colLiked);
            log(query);
            mydb.execSQL(query);
            log("Table is created");
            mydb.close();
            // Reached only if execSQL did not throw; on an exception the flag keeps its previous
            // value.
            tableCreated = true;
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    @Override
    public void upgradeDB() {
        log("Upgrade db");
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            // Dropping discards every cached post, so after an upgrade the table is rebuilt empty
            // and must be refilled by the callers.
            database.execSQL("DROP TABLE IF EXISTS " + fansCheeringTable);
            // Closed before createTable, which opens its own handle.
            database.close();
            createTable();
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    @Override
    public synchronized void clearDatabase() {
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            if (database != null) {
                // A null where clause deletes every row but keeps the table. SQLite's
                // AUTOINCREMENT counter is not reset, so new IDs continue above the old ones.
                database.delete(fansCheeringTable, null, new String[]{});
                database.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    public synchronized void deleteFirstNRows(int numberOfRows) {
        try {
            SQLiteDatabase writableDatabase = this.getWritableDatabase();
            if (writableDatabase != null) {
                {
                    // Removes the rows with the smallest IDs, the earliest inserted, because ID
                    // auto-increments. For example, with IDs 1 to 10 and numberOfRows 3, rows 1, 2
                    // and 3 go. An upsert that updates a row keeps its ID, so the row keeps its
                    // place. Zero deletes nothing. SQLite treats a negative LIMIT as no limit, so
                    // a negative count deletes all rows.
                    String deleteSql = "delete from " + fansCheeringTable +
                            " where ID in (select ID from " +
                            fansCheeringTable + " order by ID LIMIT " + numberOfRows + " );";
                    writableDatabase.execSQL(deleteSql);
                    writableDatabase.close();
                }
            }
        } catch (Exception ex) {
        }
    }

    public synchronized void deleteFansCheeringByUserId(int userId) {
        try {
            SQLiteDatabase writableDatabase = this.getWritableDatabase();
            if (writableDatabase != null) {
                {
                    // Removes every row for this user; no matching rows is not an error.
                    String deleteSql = "delete from " + fansCheeringTable +
                            " where " + colUserId + " = " + userId;
                    writableDatabase.execSQL(deleteSql);
                    writableDatabase.close();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Upserts one post. The result is true when a handle was obtained and no exception was thrown.
     * The row id returned by insert and the count returned by update are not checked. A null
     * argument returns false without touching the database.
     */
    public synchronized boolean addFansCheering(FansCheering fanscheering) {
        boolean success = false;
        if (fanscheering != null) {
            try {
                SQLiteDatabase database = this.getWritableDatabase();
                if (database != null) {
                    ContentValues values = new ContentValues();
                    // The id is formatted into the query. The cursor is used only for its row
                    // count, which decides between insert and update.
                    String query = "SELECT %s FROM %s WHERE %s=%s";
                    query = String.format(query, colFansCheerngId, fansCheeringTable,
                            colFansCheerngId, fanscheering.fansCheeringId);
                    Cursor cursor = database.rawQuery(query, new String[]{});
                    values.clear();
                    values.put(colUserName, fanscheering.userName);
                    values.put(colPostCreatedTime, fanscheering.createdTime);
                    values.put(colPostImageUrl, fanscheering.postImageUrl);
                    values.put(colUserAvatar, fanscheering.avatarUrl);
                    values.put(colPostContent, fanscheering.status);
                    values.put(colLikeCount, fanscheering.likeCount);
                    values.put(colCommentCount, fanscheering.commentCount);
                    values.put(colUserId, fanscheering.userId);
                    // The values deliberately lack fansCheeringId, so an update never rewrites the
                    // key. For example, id 42 absent gives a count of 0, so the key is added and
                    // the row is inserted. With id 42 present, the row where fansCheeringId is 42
                    // is updated in place.
                    values.put(colLiked, fanscheering.liked);

                    // Insert when the id is new, otherwise update the existing row
                    if (cursor.getCount() == 0) {
                        values.put(colFansCheerngId, fanscheering.fansCheeringId);
                        database.insert(fansCheeringTable, null, values);
                    } else {
                        // Updates every row with this id. Because inserts happen only when none
                        // exists, this is normally one row.
                        database.update(fansCheeringTable, values, colFansCheerngId + "=?", new String[]{String.valueOf(fanscheering.fansCheeringId)});
                    }
                    cursor.close();
                    database.close();
                    success = true;
                }
            } catch (Exception ex) {
                log(ex.toString());
            }
        }
        return success;
    }

    /**
     * Same upsert as addFansCheering, applied to each element with one shared handle and one
     * reused ContentValues. There is no transaction, so an exception partway leaves earlier
     * elements written and returns false. A null element throws inside the loop and has the same
     * effect. An empty list returns true.
     */
    public synchronized boolean addFansCheeringList(List<FansCheering> fanscheeringList) {
        boolean success = false;
        if (fanscheeringList != null) {
            try {
                SQLiteDatabase database = this.getWritableDatabase();
                if (database != null) {
                    ContentValues values = new ContentValues();
                    for (int i = 0; i < fanscheeringList.size(); i++) {
                        FansCheering fanscheering = fanscheeringList.get(i);
                        String query = "SELECT %s FROM %s WHERE %s=%s";
                        query = String.format(query, colFansCheerngId, fansCheeringTable, colFansCheerngId, fanscheering.fansCheeringId);
                        Cursor cursor = database.rawQuery(query, new String[]{});
                        // Clearing is required because the ContentValues is reused; otherwise a
                        // fansCheeringId put on an earlier insert would be included in a later
                        // update.
                        values.clear();
                        values.put(colUserName, fanscheering.userName);
                        values.put(colPostCreatedTime, fanscheering.createdTime);
                        values.put(colPostImageUrl, fanscheering.postImageUrl);
                        values.put(colUserAvatar, fanscheering.avatarUrl);
                        values.put(colPostContent, fanscheering.status);
                        values.put(colLikeCount, fanscheering.likeCount);
                        values.put(colCommentCount, fanscheering.commentCount);
                        values.put(colUserId, fanscheering.userId);
                        values.put(colLiked, fanscheering.liked);
                        if (cursor.getCount() == 0) {
                            values.put(colFansCheerngId, fanscheering.fansCheeringId);
                            database.insert(fansCheeringTable, null, values);
                        } else {
                            database.update(fansCheeringTable, values, colFansCheerngId + "=?",
                                    new String[]{String.valueOf(fanscheering.fansCheeringId)});
                        }
                        cursor.close();
                    }
                    database.close();
                    success = true;
                }
            } catch (Exception ex) {
                log(ex.toString());
                success = false;
            }
        }
        return success;
    }

    /**
     * Counts rows by fetching every id and reading the cursor's count. A failure returns 0, which
     * cannot be told apart from an empty table.
     */
    public synchronized int getRowCount() {
        int rowCount = 0;
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            if (database != null) {
                String query = "SELECT %s FROM %s";
                query = String.format(query, colFansCheerngId, fansCheeringTable);
                log(query);
                Cursor cursor = database.rawQuery(query, new String[]{});
                rowCount = cursor.getCount();
                cursor.close();
                database.close();
            }
        } catch (Exception e) {
            rowCount = 0;
        }
        return rowCount;
    }

    /**
     * The user id is appended to the format string before formatting, so the WHERE clause is
     * completed on the next line.
     */
    public synchronized int getRowCountByUser(int userId) {
        int rowCount = 0;
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            if (database != null) {
                String query = "SELECT %s FROM %s WHERE %s = " + userId;
                query = String.format(query, colFansCheerngId, fansCheeringTable, colUserId);
                log(query);
                Cursor cursor = database.rawQuery(query, new String[]{});
                rowCount = cursor.getCount();
                cursor.close();
                database.close();
            }
        } catch (Exception e) {
            rowCount = 0;
        }
        return rowCount;
    }

    /**
     * Returns a new list that is never null. It is empty when the user has no rows or the read
     * fails early. If a row fails to map, the rows already added are returned.
     */
    public synchronized List<FansCheering> getFansCheeringByUser(int userId) {
        List<FansCheering> fanscheering = new ArrayList<FansCheering>();
        FansCheering vo;
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            if (database != null) {
                String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s = " + userId;
                query = String.format(query, colFansCheerngId, colUserName, colPostImageUrl, colUserAvatar,
                        colPostCreatedTime, colPostContent, colLikeCount, colUserId, colCommentCount,
                        colLiked, fansCheeringTable, colUserId);
                log(query);
                Cursor cursor = database.rawQuery(query, new String[]{});
                // Both branches close the cursor and database, because the loop below needs a
                // first row to exist.
                if (cursor.getCount() == 0) {
                    cursor.close();
                    database.close();
                } else {
                    // moveToFirst followed by do-while is correct only because the count above is
                    // non-zero.
                    cursor.moveToFirst();
                    do {
                        vo = new FansCheering();
                        // Columns are looked up by name, so the order in the SELECT list does not
                        // need to match these assignments.
                        vo.fansCheeringId = cursor.getInt(cursor.getColumnIndex(colFansCheerngId));
                        vo.userName = cursor.getString(cursor.getColumnIndex(colUserName));
                        vo.avatarUrl = cursor.getString(cursor.getColumnIndex(colUserAvatar));
                        vo.postImageUrl = cursor.getString(cursor.getColumnIndex(colPostImageUrl));
                        vo.createdTime = cursor.getString(cursor.getColumnIndex(colPostCreatedTime));
                        vo.status = cursor.getString(cursor.getColumnIndex(colPostContent));
                        vo.likeCount = cursor.getInt(cursor.getColumnIndex(colLikeCount));
                        vo.userId = cursor.getInt(cursor.getColumnIndex(colUserId));
                        vo.commentCount = cursor.getInt(cursor.getColumnIndex(colCommentCount));
                        vo.liked = cursor.getInt(cursor.getColumnIndex(colLiked));
                        fanscheering.add(vo);
                    } while (cursor.moveToNext());
                    cursor.close();
                    database.close();
                }
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
        return fanscheering;
    }

    /**
     * Returns one row chosen uniformly at random, or null when the table is empty or the read
     * throws.
     */
    public synchronized FansCheering getRandomCheering() {
        SQLiteDatabase database = null;
        FansCheering vo = null;
        try {
            database = this.getReadableDatabase();
            if (database != null) {
                String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s";
                query = String.format(query, colFansCheerngId, colUserName, colPostImageUrl, colUserAvatar,
                        colPostCreatedTime, colPostContent, colLikeCount, colUserId, colCommentCount,
                        colLiked, fansCheeringTable);
                Cursor cursor = database.rawQuery(query, new String[]{});
                if (cursor.getCount() == 0) {
                    cursor.close();
                    database.close();
                } else {
                    int position = 0;
                    // With one row the position stays 0 and no Random is created. With 5 rows,
                    // nextInt(5) gives a position from 0 to 4, each equally likely.
                    if (cursor.getCount() > 1) {
                        Random random = new Random();
                        position = random.nextInt(cursor.getCount());
                    }
                    cursor.moveToPosition(position);
                    vo = new FansCheering();
                    vo.fansCheeringId = cursor.getInt(cursor.getColumnIndex(colFansCheerngId));
                    vo.userName = cursor.getString(cursor.getColumnIndex(colUserName));
                    vo.avatarUrl = cursor.getString(cursor.getColumnIndex(colUserAvatar));
                    vo.postImageUrl = cursor.getString(cursor.getColumnIndex(colPostImageUrl));
                    vo.createdTime = cursor.getString(cursor.getColumnIndex(colPostCreatedTime));
                    vo.status = cursor.getString(cursor.getColumnIndex(colPostContent));
                    vo.likeCount = cursor.getInt(cursor.getColumnIndex(colLikeCount));
                    vo.userId = cursor.getInt(cursor.getColumnIndex(colUserId));
                    vo.commentCount = cursor.getInt(cursor.getColumnIndex(colCommentCount));
                    vo.liked = cursor.getInt(cursor.getColumnIndex(colLiked));
                    cursor.close();
                    database.close();
                }
            }
        } catch (Exception e) {
            log(e.toString());
        }
        return vo;
    }

    /**
     * Returns every cached post in SQLite's default order, since the query has no ORDER BY. The
     * list is empty when the table is empty and is never null.
     */
    public synchronized List<FansCheering> getAllFansCheering() {
        List<FansCheering> fanscheering = new ArrayList<FansCheering>();
        FansCheering vo;
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            if (database != null) {
                String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s";
                query = String.format(query, colFansCheerngId, colUserName, colPostImageUrl, colUserAvatar,
                        colPostCreatedTime, colPostContent, colLikeCount, colUserId, colCommentCount, colLiked,
                        fansCheeringTable);
                log(query);
                Cursor cursor = database.rawQuery(query, new String[]{});
                // The empty case closes the cursor and database here, because the do-while below
                // assumes at least one row.
                if (cursor.getCount() == 0) {
                    cursor.close();
                    database.close();
                } else {
                    cursor.moveToFirst();
                    do {
                        vo = new FansCheering();
                        vo.fansCheeringId = cursor.getInt(cursor.getColumnIndex(colFansCheerngId));
                        vo.userName = cursor.getString(cursor.getColumnIndex(colUserName));
                        vo.avatarUrl = cursor.getString(cursor.getColumnIndex(colUserAvatar));
                        vo.postImageUrl = cursor.getString(cursor.getColumnIndex(colPostImageUrl));
                        vo.createdTime = cursor.getString(cursor.getColumnIndex(colPostCreatedTime));
                        vo.status = cursor.getString(cursor.getColumnIndex(colPostContent));
                        vo.likeCount = cursor.getInt(cursor.getColumnIndex(colLikeCount));
                        vo.userId = cursor.getInt(cursor.getColumnIndex(colUserId));
                        vo.commentCount = cursor.getInt(cursor.getColumnIndex(colCommentCount));
                        vo.liked = cursor.getInt(cursor.getColumnIndex(colLiked));
                        fanscheering.add(vo);
                    } while (cursor.moveToNext());
                    cursor.close();
                    database.close();
                }
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
        return fanscheering;
    }

    /**
     * Writes only the liked flag and like count (the key is set to its own value) for the row
     * matching item.fansCheeringId. It returns true when at least one row was updated. Every
     * exception, including SQLiteException, is caught and logged through WFLog, so none reaches
     * the caller. A null item is caught the same way and returns false.
     */
    public synchronized boolean updateLikeStatus(FansCheering item) throws SQLiteException {
        boolean result = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                ContentValues args = new ContentValues();
                args.put(colFansCheerngId, item.fansCheeringId);
                args.put(colLiked, item.liked);
                args.put(colLikeCount, item.likeCount);
                // The id is quoted as text, but because the column has INTEGER affinity, SQLite
                // converts '42' to 42 before comparing, so it still matches.
                if (db.update(fansCheeringTable, args, colFansCheerngId + "='" + item.fansCheeringId + "'", null) > 0) {
                    result = true;
                } else {
                    db.close();
                }
            }
        } catch (Exception ex) {
            WFLog.getInstance().logE(ex.toString());
        }
        return result;
    }
}
