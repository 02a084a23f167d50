/*
 * Keeps a local SQLite table named "playerTable" of player records and converts its rows to and
 * from PlayerVO objects. initialize or createTable builds the table from a format template whose
 * placeholders are filled by the column-name fields in a fixed order, and upgradeDB drops the
 * table and builds it again. The read methods run raw SELECT queries and copy each cursor row into
 * a new PlayerVO. addPlayerList inserts or overwrites whole records, while updatePlayer rewrites
 * only some columns of a row that already exists. The query and write methods are synchronized on
 * the instance, and each opens a database handle and closes it when it finishes normally.
 */
package com.dorvovio.wisefans.solarimpulse.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.solarimpulse.config.ALog;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.util.Vector;

/**
 * Relies on BaseDataTable for the SQLite handles and for the tableCreated flag that initialize
 * checks.
 */
public class PlayerDataTable extends BaseDataTable {

    /**
     * These string values are the real SQL column names. Renaming one changes the schema only for
     * newly created tables, because createTable uses CREATE TABLE IF NOT EXISTS; an existing table
     * keeps its old columns until upgradeDB rebuilds it.
     */
    private final String colPlayerFavorite = "playerFavorite";
    private final String colPlayerFacebook = "playerFacebook";
    private final String colPlayerTwitter = "playerTwitter";
    private final String colPlayerUpdateTime = "playerUpdateTime";
    private final String colPlayerName = "playerName";
    private final String colPlayerPopularName = "playerPopularName";
    private final String colPlayerBirthday = "playerBirthday";
    private final String colPlayerPlaceOfBirth = "playerPlaceOfBirth";
    private final String colPlayerNumber = "playerNumber";
    private final String colPlayerPosition = "playerPosition";
    private final String colPlayerJoinedDate = "playerJoinedDate";
    private final String colPlayerPreviousClub = "playerPreviousClub";
    private final String colPlayerBiography = "playerBiography";
    private final String colPlayerBiographyUrl = "playerBiographyUrl";
    private final String colPlayerImageLink = "playerImageLink";
    private final String colPlayerImagePath = "playerImagePath";
    private final String colPlayerStatus = "playerStatus";


    private final String colPlayerHide = "playerHide";         //内部字段
    private final String colPlayerLatestPost = "LatestPost";  //内部字段
    private final String colPlayerLatestPostType = "LatestPostType";  //内部字段
    private final String colPlayerUreadCount = "UreadCount";   //内部字段 未读消息数
    private final String colPlayerLatestPostTime = "LatestPostTime"; //内部字段 最新消息时间
    private final String colPlayerViewCount = "WFViewCount";
    private final String colPlayerLikeCount = "WFLikeCount";
    private final String colPlayerLiked = "WFLiked";
    private final String colPlayerMyPostOnly = "MyPostOnly";
    /**
     * Holds the integer sort order that callers get back in PlayerVO.sorder. The SQL queries here
     * sort by popular name, not by this column.
     */
    private final String colPlayerSorder = "sorder";
    private final String colPlayerGroup = "playerGroup";

    public PlayerDataTable(Context context, String dbName, int dbVersion) {
        super(context, dbName, dbVersion);
    }

    /**
     * Calls createTable only while tableCreated is false. createTable sets the flag after its
     * statement succeeds, so later calls on the same instance skip the database work.
     */
    public void initialize() {
        if (!isTableExist()) {
            createTable();
        }
    }

    /**
     * Returns the in-memory flag only; it does not ask SQLite whether the table exists.
     */
    private Boolean isTableExist() {
        return tableCreated;
    }

    @Override
    public void createTable() {
        // Placeholders match format arguments by position: first the table name, then 30 column
        // names, with "ID" as the integer primary key. Each column's SQL type comes from its slot.
        // For example, slot 17 is INTEGER and receives colPlayerViewCount. Adding or reordering a
        // column means editing the template and the argument list together.
        String templ = "CREATE TABLE IF NOT EXISTS %s(" + "%s INTEGER AUTO_INCREMENT PRIMARY KEY," + "%s TEXT," +
                "%s INTEGER," + "%s TEXT, " + "%s TEXT," + "%s TEXT," + "%s TEXT," + "%s TEXT," + "%s TEXT," +
                "%s TEXT," + "%s TEXT," + "%s TEXT," + "%s TEXT," + "%s TEXT," + "%s TEXT," + "%s TEXT," + "%s INTEGER," +
                "%s INTEGER, " +
                "%s INTEGER," + "%s TEXT," + "%s TEXT, " + "%s INTEGER," + "%s TEXT, " + "%s INTEGER, " + "%s INTEGER, " +
                "%s INTEGER, " + "%s INTEGER, " + "%s INTEGER, " + "%s TEXT, " + "%s TEXT" + ")";
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("PRAGMA encoding = 'UTF-8'");
            // Note that colPlayerBirthday sits in the fifth column slot and colPlayerStatus in the
            // eighth, both TEXT. The argument order, not the field order, decides where each
            // column lands.
            String sql = String.format(templ, "playerTable",
                    "ID", "playerId",
                    colPlayerFavorite, colPlayerFacebook,
                    colPlayerBirthday, colPlayerTwitter,
                    colPlayerUpdateTime, colPlayerStatus,
                    colPlayerName, colPlayerPopularName,
                    colPlayerPlaceOfBirth, colPlayerNumber,
                    colPlayerPosition, colPlayerJoinedDate,
                    colPlayerPreviousClub, colPlayerBiography,
                    colPlayerViewCount, colPlayerLikeCount, colPlayerLiked,
                    colPlayerImageLink, colPlayerImagePath,
                    colPlayerHide, colPlayerLatestPost, colPlayerUreadCount,
                    colPlayerLatestPostTime, colPlayerMyPostOnly,
                    colPlayerLatestPostType, colPlayerSorder,
                    colPlayerBiographyUrl, colPlayerGroup);
            log(sql);
            db.execSQL(sql);
            db.close();
            // Set only after execSQL succeeds. If it throws, the flag stays false and the next
            // initialize tries again.
            tableCreated = true;
        } catch (Exception ex) {
            // Creation errors are printed and swallowed, so callers get no signal that the table
            // may be missing.
            ex.printStackTrace();

        }
    }

    @Override
    public void upgradeDB() {
        // Drops the table and rebuilds it, so every stored row is lost, including the values kept
        // only in this table such as hide state, unread counts and latest-post data.
        log("Upgrade db");
        try {
            SQLiteDatabase dbVar = this.getWritableDatabase();
            // The handle is closed before createTable opens its own writable handle.
            dbVar.execSQL("DROP TABLE IF EXISTS " + "playerTable");
            dbVar.close();
            createTable();
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    /**
     * Returns only rows whose status is exactly 'activated', sorted by popular name. Returns null
     * rather than an empty Vector when no row matches. Returns a Vector, possibly empty, if an
     * exception is caught.
     */
    public synchronized Vector<PlayerVO> getAllPlayers() {
        Vector<PlayerVO> playerList = new Vector<PlayerVO>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                // Has 22 column placeholders, then the table name, the status column for the WHERE
                // clause and the ORDER BY column, for 25 arguments in all. colPlayerPopularName
                // appears twice in the argument list, so it fills two select slots.
                String templ = "SELECT" + " %s," + " %s," + " %s," + " %s," + " %s," + " %s," + " %s," + " %s,"
                        + " %s," + " %s," + " %s," + " %s," + " %s," + " %s, " + " %s," + " %s, " + " %s," +
                        " %s, " + " %s," + " %s, " + " %s, " + " %s" + " FROM %s WHERE %s ='activated' ORDER BY %s ASC";

                String query = String.format(templ, "playerId", colPlayerFavorite,
                        colPlayerImageLink, colPlayerName,
                        colPlayerPopularName, colPlayerPosition,
                        colPlayerFacebook, colPlayerTwitter,
                        colPlayerHide, colPlayerLatestPost, colPlayerUreadCount,
                        colPlayerLatestPostTime, colPlayerStatus,
                        colPlayerViewCount, colPlayerMyPostOnly,
                        colPlayerLatestPostType,
                        colPlayerPopularName,
                        colPlayerNumber, colPlayerSorder,
                        colPlayerBiography, colPlayerBiographyUrl, colPlayerGroup,
                        "playerTable", colPlayerStatus,
                        colPlayerPopularName);
                log(query);

                // The query has no '?' markers, so an empty argument array is passed.
                Cursor cur = db.rawQuery(query, new String[]{});
                // On an empty result, both the cursor and the database are closed before the early
                // null return.
                if (cur.getCount() == 0) {
                    cur.close();
                    db.close();
                    return null;
                }
                // moveToFirst is safe here because the count check above guarantees at least one
                // row. The do-while then reads the first row before advancing.
                cur.moveToFirst();
                do {
                    PlayerVO vo = new PlayerVO();
                    // Each column index is looked up by name, so the order of the SELECT list does
                    // not matter. Only the selected columns are copied; birthday, update time,
                    // place of birth, joined date, previous club, image path and like fields keep
                    // PlayerVO's defaults.
                    vo.id = cur.getString(cur.getColumnIndex("playerId"));
                    vo.is_favorite = cur.getInt(cur.getColumnIndex(colPlayerFavorite));
                    vo.name = cur.getString(cur.getColumnIndex(colPlayerName));
                    vo.number = cur.getString(cur.getColumnIndex(colPlayerNumber));
                    vo.popular_name = cur.getString(cur.getColumnIndex(colPlayerPopularName));
                    vo.position = cur.getString(cur.getColumnIndex(colPlayerPosition));
                    vo.image = cur.getString(cur.getColumnIndex(colPlayerImageLink));
                    vo.facebook = cur.getString(cur.getColumnIndex(colPlayerFacebook));
                    vo.twitter = cur.getString(cur.getColumnIndex(colPlayerTwitter));
                    vo.hide = cur.getInt(cur.getColumnIndex(colPlayerHide));
                    vo.latest_post = cur.getString(cur.getColumnIndex(colPlayerLatestPost));
                    vo.uread_count = cur.getInt(cur.getColumnIndex(colPlayerUreadCount));
                    // Read as a long because the latest-post time column is INTEGER and may hold
                    // values beyond int range.
                    vo.latest_post_time = cur.getLong(cur.getColumnIndex(colPlayerLatestPostTime));
                    vo.status = cur.getString(cur.getColumnIndex(colPlayerStatus));
                    vo.WF_view_count = cur.getInt(cur.getColumnIndex(colPlayerViewCount));
                    vo.myPostOnly = cur.getInt(cur.getColumnIndex(colPlayerMyPostOnly));
                    vo.latest_post_type = cur.getInt(cur.getColumnIndex(colPlayerLatestPostType));
                    vo.sorder = cur.getInt(cur.getColumnIndex(colPlayerSorder));
                    vo.biography = cur.getString(cur.getColumnIndex(colPlayerBiography));
                    vo.biographyUrl = cur.getString(cur.getColumnIndex(colPlayerBiographyUrl));
                    vo.group = cur.getString(cur.getColumnIndex(colPlayerGroup));
                    playerList.add(vo);
                } while (cur.moveToNext());
                // These closes run only on the normal path. If a read inside the loop throws, the
                // catch block prints the error and the list built so far is returned.
                cur.close();
                db.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return playerList;
    }

    //随机取一个Pilot player
    public synchronized PlayerVO getRandomPlayer() {
        // Result stays null unless exactly one row is found, and also on any exception.
        PlayerVO playerVO = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                // String.format turns each '%%' into a literal '%'. For example, the first pattern
                // becomes LIKE '%pilot%', which matches any position containing that word. Rows
                // with status 'deleted' are skipped, and ORDER BY RANDOM() LIMIT 1 picks one match
                // at random.
                String templ = "SELECT * FROM %s WHERE %s !='deleted' AND (%s LIKE '%%pilot%%' OR %s LIKE '%%PILOT%%') ORDER BY RANDOM() LIMIT 1";
                String query = String.format(templ, "playerTable",
                        colPlayerStatus, colPlayerPosition, colPlayerPosition);
                ALog.d("PlayerDataTable", "query=" + query);
                Cursor cur = db.rawQuery(query, new String[]{});
                // With LIMIT 1 the count is 0 or 1, so this branch returns null when no
                // pilot-position player exists.
                if (cur.getCount() != 1) {
                    cur.close();
                    db.close();
                    return playerVO;
                }
                cur.moveToFirst();
                playerVO = new PlayerVO();
                // Uses SELECT *, so every column is available. Only the same fields as in
                // getPlayer are copied.
                playerVO.id = cur.getString(cur.getColumnIndex("playerId"));
                playerVO.is_favorite = cur.getInt(cur.getColumnIndex(colPlayerFavorite));
                playerVO.name = cur.getString(cur.getColumnIndex(colPlayerName));
                playerVO.number = cur.getString(cur.getColumnIndex(colPlayerNumber));
                playerVO.popular_name = cur.getString(cur.getColumnIndex(colPlayerPopularName));
                playerVO.position = cur.getString(cur.getColumnIndex(colPlayerPosition));
                playerVO.image = cur.getString(cur.getColumnIndex(colPlayerImageLink));
                playerVO.facebook = cur.getString(cur.getColumnIndex(colPlayerFacebook));
                playerVO.twitter = cur.getString(cur.getColumnIndex(colPlayerTwitter));
                playerVO.hide = cur.getInt(cur.getColumnIndex(colPlayerHide));
                playerVO.latest_post = cur.getString(cur.getColumnIndex(colPlayerLatestPost));
                playerVO.uread_count = cur.getInt(cur.getColumnIndex(colPlayerUreadCount));
                playerVO.latest_post_time = cur.getLong(cur.getColumnIndex(colPlayerLatestPostTime));
                playerVO.status = cur.getString(cur.getColumnIndex(colPlayerStatus));
                playerVO.WF_view_count = cur.getInt(cur.getColumnIndex(colPlayerViewCount));
                playerVO.myPostOnly = cur.getInt(cur.getColumnIndex(colPlayerMyPostOnly));
                playerVO.latest_post_type = cur.getInt(cur.getColumnIndex(colPlayerLatestPostType));
                playerVO.sorder = cur.getInt(cur.getColumnIndex(colPlayerSorder));
                playerVO.biography = cur.getString(cur.getColumnIndex(colPlayerBiography));
                playerVO.biographyUrl = cur.getString(cur.getColumnIndex(colPlayerBiographyUrl));
                playerVO.group = cur.getString(cur.getColumnIndex(colPlayerGroup));
                cur.close();
                db.close();
                // Logs the view count, which lets a reader check what updatePlayer or
                // addPlayerList last wrote.
                WFLog.getInstance().logD("Plyaerdatatable", "getPlayer vo.WF_view_count = " + playerVO.WF_view_count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return playerVO;
    }

    /**
     * Looks up a single row by the text playerId column. Returns null when the count is not
     * exactly 1, so two rows sharing an id also give null.
     */
    public synchronized PlayerVO getPlayer(String playerId) {
        PlayerVO playerVO = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                // Has 21 column placeholders, then the table name and the column for the WHERE
                // clause. The id is bound through '?', not formatted into the SQL text.
                String templ = "SELECT " + " %s," + " %s," + " %s," + " %s," + " %s," + " %s, " +
                        " %s," + " %s, " + " %s, " + " %s, " + " %s, " + " %s, " + " %s, " + " %s, " + " %s, "
                        + " %s," + " %s," + " %s," + " %s," + " %s, " + " %s " + " FROM %s WHERE %s=?";

                String query = String.format(templ, "playerId", colPlayerFavorite,
                        colPlayerImageLink,
                        colPlayerName, colPlayerPopularName,
                        colPlayerPosition, colPlayerFacebook,
                        colPlayerTwitter, colPlayerHide, colPlayerLatestPost,
                        colPlayerUreadCount, colPlayerLatestPostTime, colPlayerStatus, colPlayerViewCount,
                        colPlayerMyPostOnly, colPlayerLatestPostType, colPlayerNumber,
                        colPlayerSorder, colPlayerBiography, colPlayerBiographyUrl, colPlayerGroup,
                        "playerTable", "playerId");
                // String.valueOf turns a null playerId into the text "null", so a null id searches
                // for that literal value instead of throwing.
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(playerId)});
                if (cur.getCount() != 1) {
                    cur.close();
                    db.close();
                    return playerVO;
                }
                cur.moveToFirst();
                playerVO = new PlayerVO();
                // Fields are filled by column-name lookup. Columns left out of the SELECT, such as
                // birthday, are not set on the returned object.
                playerVO.id = cur.getString(cur.getColumnIndex("playerId"));
                playerVO.is_favorite = cur.getInt(cur.getColumnIndex(colPlayerFavorite));
                playerVO.name = cur.getString(cur.getColumnIndex(colPlayerName));
                playerVO.number = cur.getString(cur.getColumnIndex(colPlayerNumber));
                playerVO.popular_name = cur.getString(cur.getColumnIndex(colPlayerPopularName));
                playerVO.position = cur.getString(cur.getColumnIndex(colPlayerPosition));
                playerVO.image = cur.getString(cur.getColumnIndex(colPlayerImageLink));
                playerVO.facebook = cur.getString(cur.getColumnIndex(colPlayerFacebook));
                playerVO.twitter = cur.getString(cur.getColumnIndex(colPlayerTwitter));
                playerVO.hide = cur.getInt(cur.getColumnIndex(colPlayerHide));
                playerVO.latest_post = cur.getString(cur.getColumnIndex(colPlayerLatestPost));
                playerVO.uread_count = cur.getInt(cur.getColumnIndex(colPlayerUreadCount));
                playerVO.latest_post_time = cur.getLong(cur.getColumnIndex(colPlayerLatestPostTime));
                playerVO.status = cur.getString(cur.getColumnIndex(colPlayerStatus));
                playerVO.WF_view_count = cur.getInt(cur.getColumnIndex(colPlayerViewCount));
                playerVO.myPostOnly = cur.getInt(cur.getColumnIndex(colPlayerMyPostOnly));
                playerVO.latest_post_type = cur.getInt(cur.getColumnIndex(colPlayerLatestPostType));
                playerVO.sorder = cur.getInt(cur.getColumnIndex(colPlayerSorder));
                playerVO.biography = cur.getString(cur.getColumnIndex(colPlayerBiography));
                playerVO.biographyUrl = cur.getString(cur.getColumnIndex(colPlayerBiographyUrl));
                playerVO.group = cur.getString(cur.getColumnIndex(colPlayerGroup));
                cur.close();
                db.close();
                WFLog.getInstance().logD("Plyaerdatatable", "getPlayer vo.WF_view_count = " + playerVO.WF_view_count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return playerVO;
    }

    //更新非核心数据
    public synchronized void updatePlayer(PlayerVO player) {
        // The SELECT only checks that exactly one row exists for player.id; its column list is
        // never read. When the count is 0 or more than 1, nothing is written.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db != null) {
                String templ = "SELECT" + " %s," + " %s," + " %s," + " %s," + " %s," + " %s," + " %s," + " %s," +
                        " %s," + " %s," + " %s," + " %s," + " %s," + " %s, " + " %s," + " %s, " + " %s, " + " %s,"
                        + " %s, " + " %s, "
                        + " %s FROM %s WHERE %s=?";
                String query = String.format(templ, "playerId", colPlayerFavorite, colPlayerImageLink,
                        colPlayerName, colPlayerPopularName,
                        colPlayerPosition, colPlayerFacebook,
                        colPlayerTwitter, colPlayerHide, colPlayerLatestPost, colPlayerUreadCount,
                        colPlayerLatestPostTime, colPlayerStatus, colPlayerViewCount, colPlayerMyPostOnly,
                        colPlayerLatestPostType, colPlayerNumber, colPlayerSorder, colPlayerBiography, colPlayerBiographyUrl, colPlayerGroup,
                        "playerTable", "playerId");
                // Runs the existence check on the same writable handle that the update below uses.
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(player.id)});
                ContentValues cv = new ContentValues();
                if (cur.getCount() == 1) {
                    // Only these 14 columns are rewritten. Name, number, popular name, position,
                    // Facebook, Twitter, birthday and update time keep their stored values. Use
                    // addPlayerList to replace those columns.
                    cv.put(colPlayerFavorite, player.is_favorite);
                    cv.put(colPlayerHide, player.hide);
                    cv.put(colPlayerLatestPost, player.latest_post);
                    cv.put(colPlayerUreadCount, player.uread_count);
                    cv.put(colPlayerImageLink, player.image);
                    cv.put(colPlayerLatestPostTime, player.latest_post_time);
                    cv.put(colPlayerStatus, player.status);
                    cv.put(colPlayerViewCount, player.WF_view_count);
                    cv.put(colPlayerMyPostOnly, player.myPostOnly);
                    cv.put(colPlayerLatestPostType, player.latest_post_type);
                    cv.put(colPlayerSorder, player.sorder);
                    cv.put(colPlayerBiography, player.biography);
                    cv.put(colPlayerBiographyUrl, player.biographyUrl);
                    cv.put(colPlayerGroup, player.group);
                    // Updates by playerId. The count check above guarantees exactly one row
                    // matches.
                    db.update("playerTable", cv, "playerId" + "=?",
                            new String[]{String.valueOf(player.id)});
                    WFLog.getInstance().logD("Plyaerdatatable", "updatePlayer ok  player.WF_view_count = " + player.WF_view_count);
                }
                cur.close();
                db.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inserts each player whose id is not stored yet and overwrites every listed column of an
     * existing one. Returns false for a null list or after any exception. Rows are written one at
     * a time with no enclosing transaction, so rows handled before an exception stay written.
     */
    public synchronized boolean addPlayerList(Vector<PlayerVO> pl) {
        try {
            if (pl != null) {
                SQLiteDatabase db = this.getWritableDatabase();
                if (db != null) {
                    // One ContentValues object is reused for all players. It is cleared at the
                    // start of each pass so that playerId, added only on insert, does not carry
                    // over into a later update.
                    ContentValues cv = new ContentValues();
                    for (int i = 0; i < pl.size(); i++) {
                        PlayerVO playerVO = pl.get(i);
                        String query = "SELECT %s FROM %s WHERE %s=?";
                        query = String.format(query, "playerId",
                                        "playerTable", "playerId");
                        // Only the row count of this cursor is used, to choose between insert and
                        // update for this id.
                        Cursor cur = db.rawQuery(query, new String[]{String.valueOf(playerVO.id)});
                        cv.clear();
                        cv.put(colPlayerHide, playerVO.hide);
                        cv.put(colPlayerLatestPost, playerVO.latest_post);
                        cv.put(colPlayerLatestPostTime, playerVO.latest_post_time);
                        cv.put(colPlayerUreadCount, playerVO.uread_count);
                        cv.put(colPlayerImageLink, playerVO.image);
                        cv.put(colPlayerFavorite, playerVO.is_favorite);
                        // The update time is written here, but the read methods never return it.
                        cv.put(colPlayerUpdateTime, playerVO.updated_time);
                        cv.put(colPlayerStatus, playerVO.status);
                        cv.put(colPlayerBirthday, playerVO.birthday);
                        cv.put(colPlayerFacebook, playerVO.facebook);
                        cv.put(colPlayerPosition, playerVO.position);
                        // The image path column gets the same value as the image link,
                        // player.image.
                        cv.put(colPlayerImagePath, playerVO.image);
                        cv.put(colPlayerName, playerVO.name);
                        cv.put(colPlayerNumber, playerVO.number);
                        cv.put(colPlayerPopularName, playerVO.popular_name);
                        cv.put(colPlayerTwitter, playerVO.twitter);
                        cv.put(colPlayerViewCount, playerVO.WF_view_count);
                        cv.put(colPlayerMyPostOnly, playerVO.myPostOnly);
                        cv.put(colPlayerLatestPostType, playerVO.latest_post_type);
                        cv.put(colPlayerSorder, playerVO.sorder);
                        cv.put(colPlayerBiography, playerVO.biography);
                        cv.put(colPlayerBiographyUrl, playerVO.biographyUrl);
                        cv.put(colPlayerGroup, playerVO.group);
                        // A count of 0 means a new player, so playerId is added and the row is
                        // inserted. Any other count leads to an update, which changes every row
                        // carrying that id.
                        if (cur.getCount() == 0) {
                            cv.put("playerId", playerVO.id);
                            db.insert("playerTable", null, cv);
                        } else {
                            db.update("playerTable", cv, "playerId" +
                                    "=?", new String[]{String.valueOf(playerVO.id)});
                        }
                        cur.close();
                    }
                    db.close();
                    // Returns true once the loop finishes, including for an empty list, which
                    // writes nothing.
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes every row because the WHERE clause is null, but keeps the table and its schema, so
     * tableCreated and initialize are unaffected.
     */
    @Override
    public synchronized void clearDatabase() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db != null) {
                db.delete("playerTable", null, new String[]{});
                db.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
