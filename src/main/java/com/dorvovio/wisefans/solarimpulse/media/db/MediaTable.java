/*
 * Stores media records (videos and photos with titles, file and thumbnail names, URLs, sizes,
 * timestamps, view, like and comment counts and like state) in one SQLite table, and copies them
 * to and from MediaItem objects. creatTable and deleteTable run DDL on a database the caller
 * passes in; each row method instead opens the app-private database by name for that call. The row
 * methods are synchronized on the instance and share the isBusy flag and the mDb handle: a call
 * sets isBusy, reassigns mDb, and clears isBusy before returning or after catching an exception. A
 * call that finds isBusy already set returns its empty result (false, null, 0 or an empty list)
 * without touching the database. The list and count queries, unlike fetchRow and fetchRandomRow,
 * keep only rows whose media_status is 'actived', and the list queries take their ORDER BY from
 * getSortDBString.
 */
package com.dorvovio.wisefans.solarimpulse.media.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorvovio.wisefans.solarimpulse.common.LiveHomeSession;
import com.dorvovio.wisefans.solarimpulse.media.MediaItem;
import com.dorvovio.wisefans.solarimpulse.media.util.MediaConfig;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.util.ArrayList;

/**
 * The column-name constants below feed both the DDL and every read and write, so a column added
 * here has to be added to the CREATE string, to both ContentValues blocks and to each
 * cursor-to-MediaItem copy. A table already on the device is not altered by such a change, because
 * creatTable only issues CREATE TABLE.
 */
public class MediaTable {
    /**
     * Used by the CREATE and DROP statements and by every query, insert, update and delete below.
     */
    private final String DATABASE_TABLE = "media_table";

    // Table fields
    private final String MEDIA_ID_FIELD = "media_id";
    private final String MEDIA_TITLE_FIELD = "media_title";
    private final String DESCRIPTION_FIELD = "media_description";
    private final String FILE_NAME_FIELD = "file_name";
    private final String HASH_CODE_FIELD = "hash_code";
    private final String WIDTH_FIELD = "width";
    private final String HEIGHT_FIELD = "height";
    private final String ALBUM_ID_FIELD = "album_id";
    private final String URL_FIELD = "url";
    private final String THUM_NAME = "thumb_name";
    private final String THUM_URL_FIELD = "thumb_url";
    private final String CREATED_AT_FIELD = "created_at";
    private final String UPDATED_AT_FIELD = "updated_at";
    private final String TYPE_FIELD = "type";
    private final String TAG_FIELD = "tag";
    private final String VIEW_NO_FIELD = "view_no";
    private final String LIKE_NO_FIELD = "like_no";
    private final String COMMENT_NO_FIELD = "comment_no";
    private final String LIKE_STATUS_FIELD = "like_status";
    private final String LIKE_FIELD_ID = "like_id";
    private final String MEDIA_STATUS_FIELD = "media_status";


    /**
     * media_id is NOT NULL but is neither a primary key nor unique, so inserting the same id twice
     * yields two rows. The declared type INTERGER contains "INT", so SQLite gives those columns
     * integer affinity. There is no IF NOT EXISTS, so running this against a database that already
     * has the table raises an SQL error.
     */
    private final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " ("
            + MEDIA_ID_FIELD + " INTERGER not null , " + MEDIA_TITLE_FIELD + " TEXT , "
            + DESCRIPTION_FIELD + " TEXT , " + FILE_NAME_FIELD + " TEXT , "
            + HASH_CODE_FIELD + " TEXT , " + WIDTH_FIELD + " INTERGER , "
            + HEIGHT_FIELD + " INTERGER , " + ALBUM_ID_FIELD + " INTERGER , "
            + URL_FIELD + " TEXT , " + THUM_NAME + " TEXT , "
            + THUM_URL_FIELD + " TEXT , " + CREATED_AT_FIELD + " INTERGER , "
            + UPDATED_AT_FIELD + " INTERGER , " + TYPE_FIELD + " TEXT , "
            + TAG_FIELD + " TEXT , " + VIEW_NO_FIELD + " INTERGER , "
            + LIKE_NO_FIELD + " INTERGER , " + COMMENT_NO_FIELD + " INTERGER"+ ", "
            + MEDIA_STATUS_FIELD + " TEXT" + ", "
            + LIKE_FIELD_ID + " TEXT" + ", "
            + LIKE_STATUS_FIELD + " TEXT" + ");";

    /**
     * IF EXISTS lets deleteTable succeed on a database that never had the table.
     */
    private final String DATABASE_DELETE = "drop table if exists " + DATABASE_TABLE;

    /**
     * Appended verbatim after the order column by getSortDBString, so they must stay valid SQL
     * keywords.
     */
    private final String DESC = "DESC";
    private final String ASC = "ASC";

    /**
     * Reassigned by every row method when it opens the database; it is only meaningful during the
     * call that set it.
     */
    private SQLiteDatabase mDb = null;
    /**
     * Set at the start of each row method and by creatTable. Because creatTable is not
     * synchronized, a row method can find the flag set and return its empty result instead of
     * waiting.
     */
    private boolean isBusy = false;
    /**
     * Used only to open the database file by name in each row method.
     */
    private Context mContext;

    /**
     * MediaTable Constructor.
     *
     * @param context context used to open the database
     */
    public MediaTable(final Context context) {
        super();
        mContext = context;
    }

    /**
     * Perform creation of the media table in the given database.
     *
     * @param dB database object
     * @throws SQLiteException SQLiteException
     */
    public void creatTable(final SQLiteDatabase dB) throws SQLiteException {
        // Runs without the instance lock; while it holds isBusy, any row method that starts
        // returns its empty result.
        try {
            isBusy = true;
            dB.execSQL(DATABASE_CREATE);
            isBusy = false;
        } catch (SQLException e) {
            isBusy = false;
        } catch (Exception ex) {
            // Other exceptions are logged but not rethrown; the flag is still cleared on the next
            // line.
            WFLog.getInstance().logE(ex.toString());
        }
        // Clears the flag on every path, including the logged-exception branch that does not reset
        // it itself.
        isBusy = false;
    }

    /**
     * add media item to database
     * @param media media item to insert
     * @return true if the insert was attempted
     * @throws SQLiteException
     */
    public synchronized boolean createRow(final MediaItem media) throws SQLiteException {
        // Stays false for the busy and open-failure exits and for any caught exception.
        boolean bReturn = false;
        try {
            // Returns without opening the database when the flag is set, so the item is not stored
            // and the caller has to retry.
            if (isBusy) {
                return false;
            } else {
                isBusy = true;
                // Each call opens the same private file; the schema must already exist, since this
                // method never runs creatTable.
                mDb = mContext.openOrCreateDatabase("wisfans_database", Context.MODE_PRIVATE, null);
                if (mDb == null) {
                    isBusy = false;
                    return bReturn;
                }
                // Every MediaItem field written here is paired with the column constant of the
                // same meaning; the key order does not matter to ContentValues.
                ContentValues initialValues = new ContentValues();
                initialValues.put(MEDIA_ID_FIELD, media.id);
                initialValues.put(MEDIA_TITLE_FIELD, media.title);
                initialValues.put(DESCRIPTION_FIELD, media.description);
                initialValues.put(FILE_NAME_FIELD, media.filename);
                initialValues.put(HASH_CODE_FIELD, media.hashCode);
                initialValues.put(WIDTH_FIELD, media.width);
                initialValues.put(HEIGHT_FIELD, media.height);
                initialValues.put(ALBUM_ID_FIELD, media.albumID);
                initialValues.put(URL_FIELD, media.url);
                initialValues.put(THUM_NAME, media.thumName);
                initialValues.put(THUM_URL_FIELD, media.urlThumbnail);
                initialValues.put(CREATED_AT_FIELD, media.createdAt);
                initialValues.put(UPDATED_AT_FIELD, media.updatedAt);
                initialValues.put(TYPE_FIELD, media.type);
                initialValues.put(TAG_FIELD, media.tag);
                initialValues.put(VIEW_NO_FIELD, media.viewNo);
                initialValues.put(LIKE_NO_FIELD, media.likeNo);
                initialValues.put(COMMENT_NO_FIELD, media.commentNo);
                initialValues.put(MEDIA_STATUS_FIELD, media.status);
                initialValues.put(LIKE_STATUS_FIELD, media.liked);
                initialValues.put(LIKE_FIELD_ID, media.like_id);
                // SQLiteDatabase.insert reports a failed insert by returning -1 rather than
                // throwing. That value is not read, so true means only that the call ran. No
                // uniqueness check is made, so an id that is already stored gains a second row;
                // checkRowExisted can be used to test first.
                mDb.insert(DATABASE_TABLE, null, initialValues);

                if (mDb != null) {
                    mDb.close();
                }
                isBusy = false;
                bReturn = true;
            }
        } catch (SQLiteException e) {
            isBusy = false;
            bReturn = false;
        } catch (Exception ex) {
            WFLog.getInstance().logE(ex.toString());
            bReturn = false;
            isBusy = false;
        }
        return bReturn;
    }

    /**
     * del media item from database
     * @param MediaID id of the media item to delete
     * @return true if the delete was attempted
     * @throws SQLiteException
     */
    public synchronized boolean deleteRow(final String MediaID) throws SQLiteException {
        // Reports whether the delete statement ran, not how many rows it removed.
        boolean bReturn = false;
        try {
            if (isBusy) {
                return false;
            } else {
                isBusy = true;
                mDb = mContext.openOrCreateDatabase("wisfans_database", Context.MODE_PRIVATE, null);

                if (mDb == null) {
                    isBusy = false;
                    return bReturn;
                }
                // The id is bound as a parameter, and every row with that media_id is removed, so
                // duplicates go together.
                String where = MEDIA_ID_FIELD + "=?";
                // String.valueOf turns a null id into the text "null", which is then compared as
                // text and does not match rows whose id is NULL.
                mDb.delete(DATABASE_TABLE, where, new String[]{String.valueOf(MediaID)});
                if (mDb != null) {
                    mDb.close();
                }
                isBusy = false;
                // Set even when no row matched, because the affected-row count returned by delete
                // is not read.
                bReturn = true;
            }
        } catch (SQLiteException e) {
            isBusy = false;
            bReturn = false;
        } catch (Exception ex) {
            WFLog.getInstance().logE(ex.toString());
            bReturn = false;
            isBusy = false;
        }
        return bReturn;
    }

    /**
     * delete all media item from database
     * @return true if the delete was attempted
     * @throws SQLiteException
     */
    public synchronized boolean deleteAllRow() throws SQLiteException {
        boolean bReturn = false;
        try {
            if (isBusy) {
                return false;
            } else {
                isBusy = true;
                mDb = mContext.openOrCreateDatabase("wisfans_database", Context.MODE_PRIVATE, null);

                if (mDb == null) {
                    isBusy = false;
                    return bReturn;
                }
                // A null WHERE clause removes every row while keeping the table and its schema.
                mDb.delete(DATABASE_TABLE, null, null);
                isBusy = false;
                // True means the delete ran; an already empty table also yields true.
                bReturn = true;
            }
        } catch (SQLiteException e) {
            isBusy = false;
            bReturn = false;
        } catch (Exception ex) {
            WFLog.getInstance().logE(ex.toString());
            bReturn = false;
            isBusy = false;
        }
        return bReturn;
    }

    /**
     * fetch media item info from database
     * @param id media id
     * @return media
     * @throws SQLiteException
     */
    public synchronized MediaItem fetchRow(final String id) throws SQLiteException {
        // Null is returned for a busy table, a failed open, no matching row or a caught exception
        // alike, so callers cannot tell these cases apart from the result.
        MediaItem bReturn = null;
        try {
            if (isBusy) {
                return bReturn;
            } else {
                isBusy = true;
                mDb = mContext.openOrCreateDatabase("wisfans_database", Context.MODE_PRIVATE, null);
                if (mDb == null) {
                    isBusy = false;
                    return bReturn;
                }

                // The id is bound, so its text is passed as a value rather than spliced into the
                // SQL.
                String strSql = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + MEDIA_ID_FIELD + "=?";
                Cursor c = mDb.rawQuery(strSql, new String[]{String.valueOf(id)});
                MediaItem item;

                // With duplicate ids only the first row of the cursor is copied; SQLite does not
                // promise which duplicate comes first without ORDER BY.
                if (c.getCount() > 0) {
                    item = new MediaItem();
                    bReturn = item;
                    // A fresh cursor sits before the first row, so this move is needed before any
                    // getString call.
                    c.moveToFirst();
                    item.id = c.getString(c.getColumnIndexOrThrow(MEDIA_ID_FIELD));
                    item.title = c.getString(c.getColumnIndexOrThrow(MEDIA_TITLE_FIELD));
                    item.description = c.getString(c.getColumnIndexOrThrow(DESCRIPTION_FIELD));
                    item.filename = c.getString(c.getColumnIndexOrThrow(FILE_NAME_FIELD));
                    item.hashCode = c.getString(c.getColumnIndexOrThrow(HASH_CODE_FIELD));
                    // Width, height and the counters are read as int and the timestamps as long,
                    // matching how they were stored.
                    item.width = c.getInt(c.getColumnIndexOrThrow(WIDTH_FIELD));
                    item.height = c.getInt(c.getColumnIndexOrThrow(HEIGHT_FIELD));
                    item.albumID = c.getString(c.getColumnIndexOrThrow(ALBUM_ID_FIELD));
                    item.url = c.getString(c.getColumnIndexOrThrow(URL_FIELD));
                    item.urlThumbnail = c.getString(c.getColumnIndexOrThrow(THUM_URL_FIELD));
                    item.thumName = c.getString(c.getColumnIndexOrThrow(THUM_NAME));
                    item.createdAt = c.getLong(c.getColumnIndexOrThrow(CREATED_AT_FIELD));
                    item.updatedAt = c.getLong(c.getColumnIndexOrThrow(UPDATED_AT_FIELD));
                    item.type = c.getString(c.getColumnIndexOrThrow(TYPE_FIELD));
                    item.viewNo = c.getInt(c.getColumnIndexOrThrow(VIEW_NO_FIELD));
                    item.likeNo = c.getInt(c.getColumnIndexOrThrow(LIKE_NO_FIELD));
                    item.commentNo = c.getInt(c.getColumnIndexOrThrow(COMMENT_NO_FIELD));
                    item.status = c.getString(c.getColumnIndexOrThrow(MEDIA_STATUS_FIELD));
                    item.liked = c.getString(c.getColumnIndexOrThrow(LIKE_STATUS_FIELD));
                    item.like_id = c.getString(c.getColumnIndexOrThrow(LIKE_FIELD_ID));
                    c.close();
                }
                // Covers the no-match case, where the cursor was not closed inside the if block
                // above.
                if (c != null) {
                    c.close();
                }
                if (mDb != null) {
                    mDb.close();
                }
                isBusy = false;
            }
        } catch (SQLiteException e) {
            isBusy = false;
        } catch (Exception ex) {
            WFLog.getInstance().logE(ex.toString());
            isBusy = false;
        }
        return bReturn;
    }

    /**
     * Cycles through the five most recently updated videos or photos,
     * remembering the last shown index in the session.
     */
    public synchronized MediaItem fetchRandomRow(final boolean isVideo) throws SQLiteException {
        // Stays null when no row of the requested type exists or the table is busy.
        MediaItem bReturn = null;
        try {
            if (isBusy) {
                return bReturn;
            } else {
                isBusy = true;
                mDb = mContext.openOrCreateDatabase("wisfans_database", Context.MODE_PRIVATE, null);
                if (mDb == null) {
                    isBusy = false;
                    return bReturn;
                }

                String strSql;
                // The literal 'video' or 'photo' must equal the stored type text exactly, since
                // SQLite compares with binary collation. Unlike the list queries, there is no
                // status filter, so inactive items can be returned. LIMIT 5 keeps the five rows
                // with the largest updated_at.
                if (isVideo == true) {
                    strSql = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + TYPE_FIELD + " ='video" + "' ORDER BY " + UPDATED_AT_FIELD + " DESC " + "LIMIT 5";
                } else {
                    strSql = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + TYPE_FIELD + " ='photo" + "' ORDER BY " + UPDATED_AT_FIELD + " DESC " + "LIMIT 5";
                }
                Cursor c = mDb.rawQuery(strSql, new String[]{});
                MediaItem item;
                int count = c.getCount();
                if(count > 0){
                    // LiveHomeSession keeps separate last-shown indexes for videos and photos,
                    // read and written here.
                    LiveHomeSession sessionManagement = new LiveHomeSession();
                    int lastIdx;
                    if (isVideo == true) {
                       lastIdx = sessionManagement.getLastVideoIdx();
                    } else {
                        lastIdx = sessionManagement.getLastPhotoIdx();
                    }
                    // Advances the remembered index and wraps it. With 5 rows: stored 2 gives 3,
                    // stored 4 gives 0. If the table now has only 3 rows and the stored value is
                    // 4, it gives 0, so a shrinking result set restarts at the newest row. With 1
                    // row the result is 0 each time.
                    if(lastIdx >= count-1){
                        lastIdx = 0;
                    }
                    else {
                        lastIdx++;
                    }
                    // The new index is saved before the row is read, so a failure while copying
                    // the row still advances the rotation.
                    if (isVideo == true) {
                        sessionManagement.saveLastVideoIndex(lastIdx);
                    }
                    else {
                        sessionManagement.saveLastPhotoIndex(lastIdx);
                    }
                    // Needed because the cursor starts before the first row. A stored value below
                    // -1 would leave the position invalid, the following getString would throw,
                    // and the catch below would return null.
                    c.moveToPosition(lastIdx);

                    item = new MediaItem();
                    bReturn = item;

                    item.id = c.getString(c.getColumnIndexOrThrow(MEDIA_ID_FIELD));
                    item.title = c.getString(c.getColumnIndexOrThrow(MEDIA_TITLE_FIELD));
                    item.description = c.getString(c.getColumnIndexOrThrow(DESCRIPTION_FIELD));
                    item.filename = c.getString(c.getColumnIndexOrThrow(FILE_NAME_FIELD));
                    item.hashCode = c.getString(c.getColumnIndexOrThrow(HASH_CODE_FIELD));
                    item.width = c.getInt(c.getColumnIndexOrThrow(WIDTH_FIELD));
                    item.height = c.getInt(c.getColumnIndexOrThrow(HEIGHT_FIELD));
                    item.albumID = c.getString(c.getColumnIndexOrThrow(ALBUM_ID_FIELD));
                    item.url = c.getString(c.getColumnIndexOrThrow(URL_FIELD));
                    item.urlThumbnail = c.getString(c.getColumnIndexOrThrow(THUM_URL_FIELD));
                    item.thumName = c.getString(c.getColumnIndexOrThrow(THUM_NAME));
                    item.createdAt = c.getLong(c.getColumnIndexOrThrow(CREATED_AT_FIELD));
                    item.updatedAt = c.getLong(c.getColumnIndexOrThrow(UPDATED_AT_FIELD));
                    item.type = c.getString(c.getColumnIndexOrThrow(TYPE_FIELD));
                    item.viewNo = c.getInt(c.getColumnIndexOrThrow(VIEW_NO_FIELD));
                    item.likeNo = c.getInt(c.getColumnIndexOrThrow(LIKE_NO_FIELD));
                    item.commentNo = c.getInt(c.getColumnIndexOrThrow(COMMENT_NO_FIELD));
                    item.status = c.getString(c.getColumnIndexOrThrow(MEDIA_STATUS_FIELD));
                    item.liked = c.getString(c.getColumnIndexOrThrow(LIKE_STATUS_FIELD));
                    item.like_id = c.getString(c.getColumnIndexOrThrow(LIKE_FIELD_ID));
                    c.close();
                }
                if (c != null) {
                    c.close();
                }
                if (mDb != null) {
                    mDb.close();
                }
                isBusy = false;
            }
        } catch (SQLiteException e) {
            isBusy = false;
        } catch (Exception ex) {
            WFLog.getInstance().logE(ex.toString());
            isBusy = false;
        }
        return bReturn;
    }

    /**
     * check media item existed or not
     * @param id media id
     * @return false only if the lookup ran and found no row, or the table is busy
     * @throws SQLiteException
     */
    public synchronized boolean checkRowExisted(final String id) throws SQLiteException {
        // Starts true, so a failed open or a caught exception reports the id as existing; only a
        // completed lookup with zero rows, or a busy table, gives false.
        boolean bReturn = true;
        try {
            if (isBusy) {
                return false;
            } else {
                isBusy = true;
                mDb = mContext.openOrCreateDatabase("wisfans_database", Context.MODE_PRIVATE, null);
                if (mDb == null) {
                    isBusy = false;
                    // An unopenable database also counts as existing.
                    return true;
                }

                // Only the id column is selected because the row count alone decides the answer.
                String strSql = "SELECT " + MEDIA_ID_FIELD + " FROM " + DATABASE_TABLE + " WHERE " + MEDIA_ID_FIELD + "=?";
                Cursor c = mDb.rawQuery(strSql, new String[]{String.valueOf(id)});

                // One or more matches give true; duplicate ids are not distinguished from a single
                // row.
                if (c.getCount() == 0) {
                    bReturn = false;
                } else {
                    bReturn = true;
                }
                if (c != null) {
                    c.close();
                }
                if (mDb != null) {
                    mDb.close();
                }
                isBusy = false;
            }
        } catch (SQLiteException e) {
            isBusy = false;
        } catch (Exception ex) {
            WFLog.getInstance().logE(ex.toString());
            isBusy = false;
        }
        return bReturn;
    }

    /**
     * get all video item and sort follow type param
     * @param type: sort type video list follow time, view, like... 
     * @return media list
     * @throws SQLiteException
     */
    public synchronized ArrayList<MediaItem> fetchAllVideoItem(final int type) throws SQLiteException {
        // An empty list covers a busy table, a failed open, no matches and errors alike.
        ArrayList<MediaItem> bReturn = new ArrayList<>();
        try {
            if (isBusy) {
                return bReturn;
            } else {
                isBusy = true;
                mDb = mContext.openOrCreateDatabase("wisfans_database", Context.MODE_PRIVATE, null);
                if (mDb == null) {
                    isBusy = false;
                    return bReturn;
                }
                // Returns {column, direction}; an unknown type falls back to updated_at DESC.
                String[] sortParam = getSortDBString(type);

                String strSql = "";
                // Keeps only active videos and returns all of them with no LIMIT; the sort column
                // and direction are concatenated into the SQL, which is why they come only from
                // the fixed constants of getSortDBString.
                strSql = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + TYPE_FIELD + "='video" + "' AND " + MEDIA_STATUS_FIELD +"='actived'"+ " ORDER BY " + sortParam[0] + " " + sortParam[1];
                Cursor c = mDb.rawQuery(strSql, new String[]{});
                MediaItem item;

                int numRows = c.getCount();
                if (numRows > 0) {
                    c.moveToFirst();
                    // The loop is bounded by getCount and advances with moveToNext, so each pass
                    // copies exactly one row into a new MediaItem.
                    for (int i = 0; i < numRows; ++i) {
                        item = new MediaItem();
                        item.id = c.getString(c.getColumnIndexOrThrow(MEDIA_ID_FIELD));
                        item.title = c.getString(c.getColumnIndexOrThrow(MEDIA_TITLE_FIELD));
                        item.description = c.getString(c.getColumnIndexOrThrow(DESCRIPTION_FIELD));
                        item.filename = c.getString(c.getColumnIndexOrThrow(FILE_NAME_FIELD));
                        item.hashCode = c.getString(c.getColumnIndexOrThrow(HASH_CODE_FIELD));
                        item.width = c.getInt(c.getColumnIndexOrThrow(WIDTH_FIELD));
                        item.height = c.getInt(c.getColumnIndexOrThrow(HEIGHT_FIELD));
                        item.albumID = c.getString(c.getColumnIndexOrThrow(ALBUM_ID_FIELD));
                        item.url = c.getString(c.getColumnIndexOrThrow(URL_FIELD));
                        item.urlThumbnail = c.getString(c.getColumnIndexOrThrow(THUM_URL_FIELD));
                        item.thumName = c.getString(c.getColumnIndexOrThrow(THUM_NAME));
                        item.createdAt = c.getLong(c.getColumnIndexOrThrow(CREATED_AT_FIELD));
                        item.updatedAt = c.getLong(c.getColumnIndexOrThrow(UPDATED_AT_FIELD));
                        item.type = c.getString(c.getColumnIndexOrThrow(TYPE_FIELD));
                        item.viewNo = c.getInt(c.getColumnIndexOrThrow(VIEW_NO_FIELD));
                        item.likeNo = c.getInt(c.getColumnIndexOrThrow(LIKE_NO_FIELD));
                        item.commentNo = c.getInt(c.getColumnIndexOrThrow(COMMENT_NO_FIELD));
                        item.status = c.getString(c.getColumnIndexOrThrow(MEDIA_STATUS_FIELD));
                        item.liked = c.getString(c.getColumnIndexOrThrow(LIKE_STATUS_FIELD));
                        item.like_id = c.getString(c.getColumnIndexOrThrow(LIKE_FIELD_ID));
                        bReturn.add(item);
                        c.moveToNext();
                    }
                }
                if (c != null) {
                    c.close();
                }
                if (mDb != null) {
                    mDb.close();
                }
                isBusy = false;
            }
        } catch (SQLiteException e) {
            // Because items are added as they are copied, an exception partway through returns the
            // rows read before it rather than an empty list.
            e.printStackTrace();
            isBusy = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            WFLog.getInstance().logE(ex.toString());
            isBusy = false;
        }
        return bReturn;
    }
    
    /**
     * get all photo item and sort follow type param
     * @param type: sort type photo list follow time, view, like... 
     * @return media list
     * @throws SQLiteException
     */
    public synchronized ArrayList<MediaItem> fetchAllPhotoItem(final int type) throws SQLiteException {
        // Mirrors fetchAllVideoItem, returning an empty or partial list on the same conditions.
        ArrayList<MediaItem> bReturn = new ArrayList<>();
        try {
            if (isBusy) {
                return bReturn;
            } else {
                isBusy = true;
                mDb = mContext.openOrCreateDatabase("wisfans_database", Context.MODE_PRIVATE, null);
                if (mDb == null) {
                    isBusy = false;
                    return bReturn;
                }
                String[] sortParam = getSortDBString(type);

                String strSql = "";
                    // Same query as fetchAllVideoItem except that it matches type 'photo'.
                    strSql = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + TYPE_FIELD + "='photo" + "' AND " + MEDIA_STATUS_FIELD +"='actived'"+ " ORDER BY " + sortParam[0] + " " + sortParam[1];
                Cursor c = mDb.rawQuery(strSql, new String[]{});
                MediaItem item;

                int numRows = c.getCount();
                if (numRows > 0) {
                    c.moveToFirst();
                    for (int i = 0; i < numRows; ++i) {
                        item = new MediaItem();
                        item.id = c.getString(c.getColumnIndexOrThrow(MEDIA_ID_FIELD));
                        item.title = c.getString(c.getColumnIndexOrThrow(MEDIA_TITLE_FIELD));
                        item.description = c.getString(c.getColumnIndexOrThrow(DESCRIPTION_FIELD));
                        item.filename = c.getString(c.getColumnIndexOrThrow(FILE_NAME_FIELD));
                        item.hashCode = c.getString(c.getColumnIndexOrThrow(HASH_CODE_FIELD));
                        item.width = c.getInt(c.getColumnIndexOrThrow(WIDTH_FIELD));
                        item.height = c.getInt(c.getColumnIndexOrThrow(HEIGHT_FIELD));
                        item.albumID = c.getString(c.getColumnIndexOrThrow(ALBUM_ID_FIELD));
                        item.url = c.getString(c.getColumnIndexOrThrow(URL_FIELD));
                        item.urlThumbnail = c.getString(c.getColumnIndexOrThrow(THUM_URL_FIELD));
                        item.thumName = c.getString(c.getColumnIndexOrThrow(THUM_NAME));
                        item.createdAt = c.getLong(c.getColumnIndexOrThrow(CREATED_AT_FIELD));
                        item.updatedAt = c.getLong(c.getColumnIndexOrThrow(UPDATED_AT_FIELD));
                        item.type = c.getString(c.getColumnIndexOrThrow(TYPE_FIELD));
                        item.viewNo = c.getInt(c.getColumnIndexOrThrow(VIEW_NO_FIELD));
                        item.likeNo = c.getInt(c.getColumnIndexOrThrow(LIKE_NO_FIELD));
                        item.commentNo = c.getInt(c.getColumnIndexOrThrow(COMMENT_NO_FIELD));
                        item.status = c.getString(c.getColumnIndexOrThrow(MEDIA_STATUS_FIELD));
                        item.liked = c.getString(c.getColumnIndexOrThrow(LIKE_STATUS_FIELD));
                        item.like_id = c.getString(c.getColumnIndexOrThrow(LIKE_FIELD_ID));
                        bReturn.add(item);
                        c.moveToNext();
                    }
                }
                if (c != null) {
                    c.close();
                }
                if (mDb != null) {
                    mDb.close();
                }
                isBusy = false;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            isBusy = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            WFLog.getInstance().logE(ex.toString());
            isBusy = false;
        }
        return bReturn;
    }


    /**
     * Fetches one page of active videos or photos, sorted by the given sort type.
     */
    public synchronized ArrayList<MediaItem> fetchLimittedRows(final int offset, final int lenth, final int type, final boolean isVideo) throws SQLiteException {
        // One page of results; an empty list is returned for a busy table, a failed open, an
        // offset past the end, or an error.
        ArrayList<MediaItem> bReturn = new ArrayList<>();
        try {
            if (isBusy) {
                return bReturn;
            } else {
                isBusy = true;
                mDb = mContext.openOrCreateDatabase("wisfans_database", Context.MODE_PRIVATE, null);
                if (mDb == null) {
                    isBusy = false;
                    return bReturn;
                }
                String[] sortParam = getSortDBString(type);

                String strSql = "";
                // isVideo selects 'video'; false selects 'photo', so this method never mixes the
                // two types.
                String strType = "photo";
                if (isVideo) {
                    strType = "video";
                }
                // SQLite reads "LIMIT a, b" as offset a, count b: offset 20 and lenth 10 give rows
                // 21 to 30 of the sorted list. A negative lenth removes the upper bound in SQLite.
                // Rows that tie on the sort column have no fixed order, so they can shift between
                // pages.
                strSql = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + TYPE_FIELD + "='"
                        + strType + "' AND " + MEDIA_STATUS_FIELD +"='actived'"+ " ORDER BY " + sortParam[0] + " " + sortParam[1]
                        + " LIMIT " + offset + ", " + lenth;

                Cursor c = mDb.rawQuery(strSql, new String[]{});
                MediaItem item;

                int numRows = c.getCount();
                if (numRows > 0) {
                    c.moveToFirst();
                    for (int i = 0; i < numRows; ++i) {
                        item = new MediaItem();
                        item.id = c.getString(c.getColumnIndexOrThrow(MEDIA_ID_FIELD));
                        item.title = c.getString(c.getColumnIndexOrThrow(MEDIA_TITLE_FIELD));
                        item.description = c.getString(c.getColumnIndexOrThrow(DESCRIPTION_FIELD));
                        item.filename = c.getString(c.getColumnIndexOrThrow(FILE_NAME_FIELD));
                        item.hashCode = c.getString(c.getColumnIndexOrThrow(HASH_CODE_FIELD));
                        item.width = c.getInt(c.getColumnIndexOrThrow(WIDTH_FIELD));
                        item.height = c.getInt(c.getColumnIndexOrThrow(HEIGHT_FIELD));
                        item.albumID = c.getString(c.getColumnIndexOrThrow(ALBUM_ID_FIELD));
                        item.url = c.getString(c.getColumnIndexOrThrow(URL_FIELD));
                        item.urlThumbnail = c.getString(c.getColumnIndexOrThrow(THUM_URL_FIELD));
                        item.thumName = c.getString(c.getColumnIndexOrThrow(THUM_NAME));
                        item.createdAt = c.getLong(c.getColumnIndexOrThrow(CREATED_AT_FIELD));
                        item.updatedAt = c.getLong(c.getColumnIndexOrThrow(UPDATED_AT_FIELD));
                        item.type = c.getString(c.getColumnIndexOrThrow(TYPE_FIELD));
                        item.viewNo = c.getInt(c.getColumnIndexOrThrow(VIEW_NO_FIELD));
                        item.likeNo = c.getInt(c.getColumnIndexOrThrow(LIKE_NO_FIELD));
                        item.commentNo = c.getInt(c.getColumnIndexOrThrow(COMMENT_NO_FIELD));
                        item.status = c.getString(c.getColumnIndexOrThrow(MEDIA_STATUS_FIELD));
                        item.liked = c.getString(c.getColumnIndexOrThrow(LIKE_STATUS_FIELD));
                        item.like_id = c.getString(c.getColumnIndexOrThrow(LIKE_FIELD_ID));
                        bReturn.add(item);
                        c.moveToNext();
                    }
                }
                if (c != null) {
                    c.close();
                }
                if (mDb != null) {
                    mDb.close();
                }
                isBusy = false;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            isBusy = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            WFLog.getInstance().logE(ex.toString());
            isBusy = false;
        }
        return bReturn;
    }

    /**
     * fetchAllRowsInAlbum
     * @param albumID album id
     * @param type sort type
     * @param filterType MediaConfig.FILTER_BY_ALL, FILTER_BY_PHOTO or FILTER_BY_VIDEO
     * @return media list
     * @throws SQLiteException
     */
    public synchronized ArrayList<MediaItem> fetchAllRowsInAlbum(final String albumID, final int type, final int filterType) throws SQLiteException {
        // Returns an empty list for a busy table, a failed open, no matches or an error.
        ArrayList<MediaItem> bReturn = new ArrayList<>();
        try {
            if (isBusy) {
                return bReturn;
            } else {
                isBusy = true;
                mDb = mContext.openOrCreateDatabase("wisfans_database", Context.MODE_PRIVATE, null);
                if (mDb == null) {
                    isBusy = false;
                    return bReturn;
                }
                String[] sortParam = getSortDBString(type);

                String strSql = "";
                String strType = "";
                // A filterType matching none of the three constants leaves strType empty, which
                // behaves like FILTER_BY_ALL.
                if (filterType == MediaConfig.FILTER_BY_ALL) {
                    strType = "";
                } else if (filterType == MediaConfig.FILTER_BY_PHOTO) {
                    strType = " AND type='photo'";
                } else if (filterType == MediaConfig.FILTER_BY_VIDEO) {
                    strType = " AND type='video'";
                }
                // The album id is bound. Because album_id has integer affinity, SQLite applies
                // that affinity to the bound text, so an id such as "12" is compared as the number
                // 12.
                strSql = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + ALBUM_ID_FIELD + "=? AND " + MEDIA_STATUS_FIELD +"='actived'"+ strType + " ORDER BY " + sortParam[0] + " " + sortParam[1];
                Cursor c = mDb.rawQuery(strSql, new String[]{String.valueOf(albumID)});
                MediaItem item;

                int numRows = c.getCount();
                if (numRows > 0) {
                    c.moveToFirst();
                    for (int i = 0; i < numRows; ++i) {
                        item = new MediaItem();
                        item.id = c.getString(c.getColumnIndexOrThrow(MEDIA_ID_FIELD));
                        item.title = c.getString(c.getColumnIndexOrThrow(MEDIA_TITLE_FIELD));
                        item.description = c.getString(c.getColumnIndexOrThrow(DESCRIPTION_FIELD));
                        item.filename = c.getString(c.getColumnIndexOrThrow(FILE_NAME_FIELD));
                        item.hashCode = c.getString(c.getColumnIndexOrThrow(HASH_CODE_FIELD));
                        item.width = c.getInt(c.getColumnIndexOrThrow(WIDTH_FIELD));
                        item.height = c.getInt(c.getColumnIndexOrThrow(HEIGHT_FIELD));
                        item.albumID = c.getString(c.getColumnIndexOrThrow(ALBUM_ID_FIELD));
                        item.url = c.getString(c.getColumnIndexOrThrow(URL_FIELD));
                        item.urlThumbnail = c.getString(c.getColumnIndexOrThrow(THUM_URL_FIELD));
                        item.thumName = c.getString(c.getColumnIndexOrThrow(THUM_NAME));
                        item.createdAt = c.getLong(c.getColumnIndexOrThrow(CREATED_AT_FIELD));
                        item.updatedAt = c.getLong(c.getColumnIndexOrThrow(UPDATED_AT_FIELD));
                        item.type = c.getString(c.getColumnIndexOrThrow(TYPE_FIELD));
                        item.viewNo = c.getInt(c.getColumnIndexOrThrow(VIEW_NO_FIELD));
                        item.likeNo = c.getInt(c.getColumnIndexOrThrow(LIKE_NO_FIELD));
                        item.commentNo = c.getInt(c.getColumnIndexOrThrow(COMMENT_NO_FIELD));
                        item.status = c.getString(c.getColumnIndexOrThrow(MEDIA_STATUS_FIELD));
                        item.liked = c.getString(c.getColumnIndexOrThrow(LIKE_STATUS_FIELD));
                        item.like_id = c.getString(c.getColumnIndexOrThrow(LIKE_FIELD_ID));
                        bReturn.add(item);
                        c.moveToNext();
                    }
                }
                if (c != null) {
                    c.close();
                }
                if (mDb != null) {
                    mDb.close();
                }
                isBusy = false;
            }
        } catch (SQLiteException e) {
            isBusy = false;
        } catch (Exception ex) {
            WFLog.getInstance().logE(ex.toString());
            isBusy = false;
        }
        return bReturn;
    }

    /**
     * Counts active photos in one album; 0 is also returned for a busy table, a failed open or an
     * error.
     */
    public synchronized int fetchCountPhoto(final String albumID) throws SQLiteException {
        int bReturn = 0;
        try {
            if (isBusy) {
                return bReturn;
            } else {
                isBusy = true;
                mDb = mContext.openOrCreateDatabase("wisfans_database", Context.MODE_PRIVATE, null);
                if (mDb == null) {
                    isBusy = false;
                    return bReturn;
                }

                String strSql = "";
                // The count comes from the cursor's row count, so the selected columns and the
                // ORDER BY by title do not change the result.
                strSql = "SELECT " + MEDIA_ID_FIELD + "," + MEDIA_STATUS_FIELD + " FROM " + DATABASE_TABLE + " WHERE " + ALBUM_ID_FIELD + "=? AND " + TYPE_FIELD + "='photo' AND " + MEDIA_STATUS_FIELD +"='actived'" + " ORDER BY " + MEDIA_TITLE_FIELD;
                Cursor c = mDb.rawQuery(strSql, new String[]{String.valueOf(albumID)});

                int numRows = c.getCount();
                bReturn = numRows;

                if (c != null) {
                    c.close();
                }
                if (mDb != null) {
                    mDb.close();
                }
                isBusy = false;
            }
        } catch (SQLiteException e) {
            isBusy = false;
        } catch (Exception ex) {
            WFLog.getInstance().logE(ex.toString());
            isBusy = false;
        }
        return bReturn;
    }

    /**
     * Counts active videos across all albums; 0 also stands for busy, a failed open or an error.
     */
    public synchronized int fetchCountVideo() throws SQLiteException {
        int bReturn = 0;
        try {
            if (isBusy) {
                return bReturn;
            } else {
                isBusy = true;
                mDb = mContext.openOrCreateDatabase("wisfans_database", Context.MODE_PRIVATE, null);
                if (mDb == null) {
                    isBusy = false;
                    return bReturn;
                }

                String strSql = "";
                // Only the row count is used, so just two narrow columns are selected.
                strSql = "SELECT " + MEDIA_ID_FIELD + "," + MEDIA_STATUS_FIELD + " FROM " + DATABASE_TABLE + " WHERE " + TYPE_FIELD + "='video' AND " + MEDIA_STATUS_FIELD +"='actived'";
                Cursor c = mDb.rawQuery(strSql, new String[]{});

                int numRows = c.getCount();
                bReturn = numRows;

                if (c != null) {
                    c.close();
                }
                if (mDb != null) {
                    mDb.close();
                }
                isBusy = false;
            }
        } catch (SQLiteException e) {
            isBusy = false;
        } catch (Exception ex) {
            WFLog.getInstance().logE(ex.toString());
            isBusy = false;
        }
        return bReturn;
    }

    /**
     * Overload without an album: counts active photos in the whole table, with the same 0 on busy
     * or failure.
     */
    public synchronized int fetchCountPhoto() throws SQLiteException {
        int bReturn = 0;
        try {
            if (isBusy) {
                return bReturn;
            } else {
                isBusy = true;
                mDb = mContext.openOrCreateDatabase("wisfans_database", Context.MODE_PRIVATE, null);
                if (mDb == null) {
                    isBusy = false;
                    return bReturn;
                }

                String strSql = "";
                    strSql = "SELECT " + MEDIA_ID_FIELD + "," + MEDIA_STATUS_FIELD + " FROM " + DATABASE_TABLE + " WHERE " + TYPE_FIELD + "='photo" + "' AND " + MEDIA_STATUS_FIELD +"='actived'";
                Cursor c = mDb.rawQuery(strSql, new String[]{});

                int numRows = c.getCount();
                bReturn = numRows;

                if (c != null) {
                    c.close();
                }
                if (mDb != null) {
                    mDb.close();
                }
                isBusy = false;
            }
        } catch (SQLiteException e) {
            isBusy = false;
        } catch (Exception ex) {
            WFLog.getInstance().logE(ex.toString());
            isBusy = false;
        }
        return bReturn;
    }

    /**
     * update Media Item
     * @param item media item with the new values
     * @return true if a row was updated
     * @throws SQLiteException
     */
    public synchronized boolean updateRow(final MediaItem item) throws SQLiteException {
        // True only when the update touched at least one row.
        boolean bReturn = false;
        try {
            if (isBusy) {
                return false;
            } else {
                isBusy = true;
                mDb = mContext.openOrCreateDatabase("wisfans_database", Context.MODE_PRIVATE, null);
                if (mDb == null) {
                    isBusy = false;
                    return bReturn;
                }
                ContentValues args = new ContentValues();
                // media_id is rewritten with the same value used in the WHERE clause, so the row
                // keeps its key.
                args.put(MEDIA_ID_FIELD, item.id);
                args.put(MEDIA_TITLE_FIELD, item.title);
                args.put(DESCRIPTION_FIELD, item.description);
                args.put(FILE_NAME_FIELD, item.filename);
                args.put(HASH_CODE_FIELD, item.hashCode);
                args.put(WIDTH_FIELD, item.width);
                args.put(HEIGHT_FIELD, item.height);
                args.put(ALBUM_ID_FIELD, item.albumID);
                args.put(URL_FIELD, item.url);
                args.put(THUM_NAME, item.thumName);
                args.put(THUM_URL_FIELD, item.urlThumbnail);
                args.put(CREATED_AT_FIELD, item.createdAt);
                args.put(UPDATED_AT_FIELD, item.updatedAt);

                args.put(TYPE_FIELD, item.type);
                args.put(TAG_FIELD, item.tag);
                args.put(VIEW_NO_FIELD, item.viewNo);
                args.put(LIKE_NO_FIELD, item.likeNo);
                args.put(COMMENT_NO_FIELD, item.commentNo);
                args.put(MEDIA_STATUS_FIELD, item.status);
                args.put(LIKE_STATUS_FIELD, item.liked);
                args.put(LIKE_FIELD_ID, item.like_id);

                String where = MEDIA_ID_FIELD + "=?";
                // Every row sharing item.id is overwritten with these values. An id with no stored
                // row gives 0 affected rows, so this method does not insert; createRow has to be
                // used for new items.
                if (mDb.update(DATABASE_TABLE, args, where, new String[]{String.valueOf(item.id)}) > 0) {
                    bReturn = true;
                }
                // Closed only on the success path, before clearing the flag.
                mDb.close();
                isBusy = false;
            }
        } catch (SQLiteException e) {
            isBusy = false;
        } catch (Exception ex) {
            WFLog.getInstance().logE(ex.toString());
            isBusy = false;
        }
        return bReturn;
    }

    /**
     * Maps a sort type to its order field and direction.
     */
    public String[] getSortDBString(final int type) {
        // Defaults give newest-first by updated_at, used for SORT_BY_DATE_DESC or any unlisted
        // type.
        String strOrderField = UPDATED_AT_FIELD;
        String strOrder = DESC;
        // Example: SORT_BY_VIEWS yields {"view_no", "DESC"}, which the list queries turn into
        // "ORDER BY view_no DESC"; SORT_BY_NAME yields title ascending.
        switch (type) {
            case MediaConfig.SORT_BY_DATE_ASC:
                strOrderField = UPDATED_AT_FIELD;
                strOrder = ASC;
                break;
            case MediaConfig.SORT_BY_NAME:
                strOrderField = MEDIA_TITLE_FIELD;
                strOrder = ASC;
                break;
            case MediaConfig.SORT_BY_VIEWS:
                strOrderField = VIEW_NO_FIELD;
                strOrder = DESC;
                break;
            case MediaConfig.SORT_BY_LIKES:
                strOrderField = LIKE_NO_FIELD;
                strOrder = DESC;
                break;
        }
        // Index 0 is the column and index 1 the direction; the callers read exactly these two
        // slots.
        String[] rtStr = new String[2];
        rtStr[0] = strOrderField;
        rtStr[1] = strOrder;
        return rtStr;
    }

    /**
     * Perform deletion of the table in this database.
     *
     * @param dB database object
     * @throws SQLiteException SQLiteException
     */
    public void deleteTable(final SQLiteDatabase dB)
            throws SQLiteException {
        // Uses the caller's database and neither closes it nor touches isBusy or the instance
        // lock.
        try {
            dB.execSQL(DATABASE_DELETE);
        } catch (SQLException e) {
            // SQL errors reach the caller unchanged.
            throw e;
        } catch (Exception ex) {
            WFLog.getInstance().logE(ex.toString());
            // Any other exception is logged and replaced by a bare SQLiteException, so its message
            // is kept only in the log.
            throw new SQLiteException();
        }
    }

}
