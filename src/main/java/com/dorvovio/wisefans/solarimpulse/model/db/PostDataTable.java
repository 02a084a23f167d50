/*
 * Keeps social-media posts for each player in an SQLite table and converts rows to and from PostVO
 * objects. The constructor makes sure the table exists before any other call runs. addPost and
 * addPostList look a post up by post id and player id, then insert it or refresh its changing
 * fields. The read methods select columns, fill one PostVO per row by column name, and return a
 * single post, a list or a page. The data-access methods are synchronized on the instance and each
 * opens and closes its own database handle, while the two upgradeDB methods change or rebuild the
 * schema.
 */
package com.dorvovio.wisefans.solarimpulse.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorvovio.wisefans.solarimpulse.model.vo.PostVO;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.util.Vector;

public class PostDataTable extends BaseDataTable {
    /**
     * Column names used as SQL identifiers in the schema, in every query and as ContentValues
     * keys, so renaming one also changes the column that existing tables are expected to have.
     */
    private final String postTable = "postTable";
    private final String colPostId = "postId";
    private final String colPostContent = "postContent";
    private final String colPostCreatedTime = "postCreatedTime";
    private final String colPostUpdatedTime = "postUpdatedTime";
    private final String colPostType = "postPostType";
    private final String colPostMessageType = "postMessageType";
    private final String colPostFBLikeCount = "FBLikeCount";
    private final String colPostFBCommentCount = "FBCommentCount";
    private final String colPostFBLiked = "FBLiked";
    /**
     * These two columns are the ones upgradeDB(db, old, new) adds to tables built before version
     * 2.
     */
    public final String colPicture = "postFBPicture";
    public final String colLink = "postFBLink";

    private final String colPostWFCommentCount = "WFCommentCount";
    private final String colPostWFViewCount = "WFViewCount";
    private final String colPostWFLikeCount = "WFLikeCount";
    private final String colPostWFLiked = "WFLiked";

    public PostDataTable(Context context, String dbName, int version) {
        super(context, dbName, version);
        // Runs before any read or write so that later queries find postTable already in place.
        initializeDB(version);
    }

    /**
     * Builds the table at most once per tableCreated flag: the flag is set only after a handle was
     * obtained and the create step ran, so a constructor that got no handle leaves it false for
     * the next instance to retry.
     */
    private void initializeDB(int version) {
        if (!tableCreated) {
            SQLiteDatabase db = null;
            try {
                // If this throws SQLiteException, the method waits 200 ms and tries once more; a
                // second failure is not caught and propagates out of the constructor.
                db = getWritableDatabase();
            } catch (SQLiteException e) {
                // retry once after a short pause if the database is busy
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    // An interrupt only cuts the pause short, and the retry still happens.
                    e1.printStackTrace();
                }
                db = getWritableDatabase();
            }
            if (db != null) {
                // isTableExists is checked first so that an existing table and its rows are kept
                // instead of being recreated.
                if (isTableExists(db, postTable)) {
                    log("PostDataTable >> isTableExists >>> existing ");
                } else {
                    log("PostDataTable >> isTableExists >>> not existing ");
                    onCreateTable(db);
                }
                db.close();
                // This is set even when onCreateTable logged an error, because that method
                // swallows its own exceptions.
                tableCreated = true;
            }
        }
    }

    @Override
    protected void log(String infor) {
        // Routes every message from this class to the debug level of the shared WFLog instance.
        WFLog.getInstance().logD(infor);
    }

    @Override
    public void createTable() {

    }

    /**
     * Creates postTable if it is missing. Any SQL error is only logged, so callers cannot tell
     * whether the table exists afterwards.
     */
    public void onCreateTable(SQLiteDatabase db) {
        log("PostDataTable >>> onCreate db ");
        String query;
        try {
            db.execSQL("PRAGMA encoding = 'UTF-8'");

            // Arguments fill the placeholders strictly by position, so the argument order fixes
            // each column's type: postId, content, picture and link are TEXT, the times, post type
            // and seven counter or flag columns are INTEGER, message type is TEXT, and playerId is
            // TEXT NOT NULL with a foreign key to playerTable.
            query = String.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER AUTO_INCREMENT PRIMARY KEY,%s TEXT,%s TEXT,  %s TEXT, %s TEXT, %s INTEGER,%s INTEGER,%s INTEGER, %s TEXT, %s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER, %s INTEGER,%s TEXT NOT NULL, FOREIGN KEY (%s) REFERENCES %s (%s) )",
                    postTable,
                    "ID",
                    colPostId,
                    colPostContent,
                    colPicture,
                    colLink,
                    colPostCreatedTime,
                    colPostUpdatedTime,
                    colPostType,
                    colPostMessageType,
                    colPostFBLikeCount,
                    colPostFBCommentCount,
                    colPostFBLiked,
                    colPostWFViewCount,
                    colPostWFCommentCount,
                    colPostWFLikeCount,
                    colPostWFLiked,
                    "playerId",
                    "playerId",
                    "playerTable",
                    "playerId"
            );
            log(query);
            db.execSQL(query);
            log("Table is created");
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    /**
     * Changes the schema only when the target version is exactly 2; any other newVersion leaves
     * the table untouched whatever oldVersion is.
     */
    public void upgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
        log("onUpgrade db " + "oldVersion = " + oldVersion + " newVersion " + newVersion);
        String query = null;
        if (newVersion == 2) {
            try {
                // The two columns are added one after the other. If either ALTER fails, for
                // example because a column already exists, the catch block drops the table and
                // rebuilds it, which deletes every stored post.
                query = "ALTER TABLE " + postTable + " ADD COLUMN " + colPicture + " TEXT";
                db.execSQL(query);
                log("Table is added Column " + colPicture);

                query = "ALTER TABLE " + postTable + " ADD COLUMN " + colLink + " TEXT";
                db.execSQL(query);
                log("Table is added Column " + colLink);
            } catch (Exception ex) {
                WFLog.getInstance().logE("PostDataTable", ex.toString());
                db.execSQL("DROP TABLE IF EXISTS " + postTable);
                onCreateTable(db);
            }
        }
    }

    @Override
    public void upgradeDB() {
        log("Upgrade db");
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + postTable);
            onCreateTable(db);
        } catch (Exception ex) {
            log(ex.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Writes a batch of posts for one player and returns how many inserts were issued. For a list
     * of 3 posts where 1 is already stored, it returns 2. A null list returns 0 without opening
     * the database, and any exception stops the batch, leaving the rows written so far in place.
     */
    public synchronized int addPostList(Vector<PostVO> postList, String playerId) {
        if (postList == null)
            return 0;
        int added = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                PostVO postVO;
                String query;
                // One ContentValues object is reused for every post. It is cleared each iteration
                // so that identity fields put for an earlier insert don't leak into a later
                // update.
                ContentValues cv = new ContentValues();
                WFLog.getInstance().logD("addPostList" + postList.size());
                for (int i = 0; i < postList.size(); i++) {
                    postVO = postList.get(i);
                    query = "SELECT %s FROM %s WHERE (%s = ?) AND (%s = ?)";
                    query = String.format(query, colPostId,
                            postTable, colPostId,
                            "playerId"
                    );
                    // A post counts as existing only when both its post id and the given playerId
                    // match.
                    Cursor cur = db.rawQuery(query, new String[]{String.valueOf(postVO.id), String.valueOf(playerId)});
                    cv.clear();
                    // These are the fields refreshed on both insert and update. Unlike addPost,
                    // the FB liked flag is not written here, so an update keeps the stored value.
                    cv.put(colPostUpdatedTime, postVO.updated_time);
                    cv.put(colPostCreatedTime, postVO.created_time);
                    cv.put(colPostFBLikeCount, postVO.FB_like_count);
                    cv.put(colPostFBCommentCount, postVO.FB_comment_count);
                    cv.put(colPicture, postVO.picture);
                    cv.put(colLink, postVO.link);

                    // Identity and content fields (id, player, message, types) are written only
                    // for new rows; existing rows keep their original values.
                    if (cur.getCount() == 0) {
                        cv.put(colPostId, postVO.id);
                        cv.put("playerId", playerId);
                        cv.put(colPostContent, postVO.message);
                        cv.put(colPostMessageType, postVO.message_type);
                        cv.put(colPostType, postVO.post_type);

                        db.insert(postTable, null, cv);
                        added++;
                    } else {
                        // The update matches on post id alone, not on player id.
                        db.update(postTable, cv, colPostId + "=?", new String[]{String.valueOf(postVO.id)});
                    }
                    cur.close();
                }
                db.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return added;
    }

    /**
     * Single-post version of addPostList: it returns 1 when the post was inserted and 0 when it
     * was updated or an exception was logged. A null postVO throws inside the try and therefore
     * also yields 0.
     */
    public synchronized int addPost(PostVO postVO, String playerId) {
        int added = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                String query;
                ContentValues cv = new ContentValues();
                query = "SELECT %s FROM %s WHERE (%s = ?) AND (%s = ?)";
                query = String.format(query, colPostId,
                        postTable, colPostId,
                        "playerId"
                );
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(postVO.id), String.valueOf(playerId)});

                cv.clear();
                cv.put(colPostUpdatedTime, postVO.updated_time);
                cv.put(colPostCreatedTime, postVO.created_time);
                cv.put(colPostFBLikeCount, postVO.FB_like_count);
                cv.put(colPostFBCommentCount, postVO.FB_comment_count);
                // Unlike the batch method, this also stores the FB liked flag on both insert and
                // update.
                cv.put(colPostFBLiked, postVO.FB_liked);
                cv.put(colPicture, postVO.picture);
                cv.put(colLink, postVO.link);

                if (cur.getCount() == 0) {
                    cv.put(colPostId, postVO.id);
                    cv.put("playerId", playerId);
                    cv.put(colPostContent, postVO.message);
                    cv.put(colPostMessageType, postVO.message_type);
                    cv.put(colPostType, postVO.post_type);

                    db.insert(postTable, null, cv);
                    added++;
                } else {
                    db.update(postTable, cv, colPostId + "=?", new String[]{String.valueOf(postVO.id)});
                }

                cur.close();
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }

        return added;
    }

    /**
     * Returns null when the player has no rows, but returns an empty vector when an exception
     * occurs, so callers must handle both cases. Rows come back in whatever order SQLite returns
     * them, with no sorting.
     */
    public synchronized Vector<PostVO> getAllPosts(String playerId) {
        Vector<PostVO> postList = new Vector<PostVO>();
        String query = "";
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s=?";
                query = String.format(query,
                        colPostId,
                        "playerId",
                        colPostContent,
                        colPicture,
                        colLink,
                        colPostCreatedTime,
                        colPostType,
                        colPostMessageType,
                        colPostUpdatedTime,
                        colPostFBLikeCount,
                        colPostFBCommentCount,
                        colPostFBLiked,
                        postTable,
                        "playerId"
                );
                // Each value is read through getColumnIndex by name, so the order of the selected
                // columns does not matter to the mapping below.
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(playerId)});
                if (cur.getCount() == 0) {
                    cur.close();
                    db.close();
                    // The early return closes both the cursor and the handle, because the usual
                    // close calls are in the other branch.
                    return null;
                } else {
                    // moveToFirst followed by do/while is safe here only because the count check
                    // above guarantees at least one row.
                    cur.moveToFirst();
                    do {
                        PostVO postVO = new PostVO();
                        postVO.id = cur.getString(cur.getColumnIndex(colPostId));
                        postVO.message = cur.getString(cur.getColumnIndex(colPostContent));
                        postVO.picture = cur.getString(cur.getColumnIndex(colPicture));
                        postVO.link = cur.getString(cur.getColumnIndex(colLink));
                        postVO.post_type = cur.getInt(cur.getColumnIndex(colPostType));
                        postVO.updated_time = cur.getLong(cur.getColumnIndex(colPostUpdatedTime));
                        postVO.created_time = cur.getLong(cur.getColumnIndex(colPostCreatedTime));
                        postVO.FB_like_count = cur.getInt(cur.getColumnIndex(colPostFBLikeCount));
                        postVO.FB_comment_count = cur.getInt(cur.getColumnIndex(colPostFBCommentCount));
                        postVO.FB_liked = cur.getInt(cur.getColumnIndex(colPostFBLiked));

                        postList.add(postVO);
                    } while (cur.moveToNext());
                    cur.close();
                    db.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return postList;
    }

    /**
     * Returns the newest post of the player by created time. When there is none, or the handle is
     * null, it returns the blank PostVO made at the start rather than null.
     */
    public synchronized PostVO getLatestPost(String playerId) {
        PostVO postVO = new PostVO();

        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return postVO;
            }
            String[] columns = new String[]{
                    colPostId,
                    "playerId",
                    colPostContent,
                    colPicture,
                    colLink,
                    colPostCreatedTime,
                    colPostType,
                    colPostMessageType,
                    colPostUpdatedTime,
                    colPostFBLikeCount,
                    colPostFBCommentCount,
                    colPostFBLiked,
            };
            // Sorting by created time in descending order puts the newest post first; the loop
            // below reads only that row and then breaks.
            Cursor cur = db.query(postTable, columns, "playerId" + "=?", new String[]{String.valueOf(playerId)}, null, null, colPostCreatedTime + " DESC");

            while (cur.moveToNext()) {
                postVO = new PostVO();
                postVO.id = cur.getString(cur.getColumnIndex(colPostId));
                postVO.message = cur.getString(cur.getColumnIndex(colPostContent));
                postVO.picture = cur.getString(cur.getColumnIndex(colPicture));
                postVO.link = cur.getString(cur.getColumnIndex(colLink));
                postVO.post_type = cur.getInt(cur.getColumnIndex(colPostType));
                postVO.updated_time = cur.getLong(cur.getColumnIndex(colPostUpdatedTime));
                postVO.created_time = cur.getLong(cur.getColumnIndex(colPostCreatedTime));
                postVO.FB_like_count = cur.getInt(cur.getColumnIndex(colPostFBLikeCount));
                postVO.FB_comment_count = cur.getInt(cur.getColumnIndex(colPostFBCommentCount));
                postVO.FB_liked = cur.getInt(cur.getColumnIndex(colPostFBLiked));

                break;
            }
        } catch (Exception ex) {
            log(ex.toString());
        }

        return postVO;
    }

    /**
     * Returns one page of the player's posts, newest first. LIMIT is totalItem and OFFSET is
     * startIndex, so startIndex 20 with totalItem 10 gives the 21st to 30th newest posts. An empty
     * page yields an empty vector, not null.
     */
    public synchronized Vector<PostVO> getPostsByIndex(String playerId, int startIndex, int totalItem) {
        Vector<PostVO> postList = new Vector<PostVO>();
        String query = "";
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                // The two numbers are written into the SQL text with %d instead of being bound,
                // while playerId is passed as an argument for the ? placeholder.
                query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s=? ORDER BY %s DESC LIMIT %d OFFSET %d";
                query = String.format(query,
                        colPostId,
                        "playerId",
                        colPostContent,
                        colPostContent,
                        colPicture,
                        colLink,
                        colPostCreatedTime,
                        colPostType,
                        colPostMessageType,
                        colPostUpdatedTime,
                        colPostFBLikeCount,
                        colPostFBCommentCount,
                        colPostFBLiked,
                        postTable,
                        "playerId",
                        colPostCreatedTime,
                        totalItem,
                        startIndex
                );
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(playerId)});
                if (cur.getCount() == 0) {
                    cur.close();
                    db.close();
                } else {
                    cur.moveToFirst();
                    do {
                        PostVO postVO = new PostVO();
                        postVO.id = cur.getString(cur.getColumnIndex(colPostId));
                        postVO.message = cur.getString(cur.getColumnIndex(colPostContent));
                        postVO.picture = cur.getString(cur.getColumnIndex(colPicture));
                        postVO.link = cur.getString(cur.getColumnIndex(colLink));
                        postVO.post_type = cur.getInt(cur.getColumnIndex(colPostType));
                        postVO.updated_time = cur.getLong(cur.getColumnIndex(colPostUpdatedTime));
                        postVO.created_time = cur.getLong(cur.getColumnIndex(colPostCreatedTime));
                        postVO.FB_like_count = cur.getInt(cur.getColumnIndex(colPostFBLikeCount));
                        postVO.FB_comment_count = cur.getInt(cur.getColumnIndex(colPostFBCommentCount));
                        postVO.FB_liked = cur.getInt(cur.getColumnIndex(colPostFBLiked));

                        postList.add(postVO);
                    } while (cur.moveToNext());
                    cur.close();
                    db.close();
                }
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
        return postList;
    }

    /**
     * Returns the post only when exactly one row matches both post id and player id; zero matches,
     * several matches or an exception all give null.
     */
    public synchronized PostVO getPostById(String playerId, String postId) {
        String query = "";
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE (%s=?) AND (%s=?)";
                query = String.format(query,
                        colPostId,
                        "playerId",
                        colPostContent,
                        colPicture,
                        colLink,
                        colPostCreatedTime,
                        colPostType,
                        colPostMessageType,
                        colPostUpdatedTime,
                        colPostFBLikeCount,
                        colPostFBCommentCount,
                        colPostFBLiked,
                        postTable,
                        colPostId,
                        "playerId"
                );
                WFLog.getInstance().logD(query);
                // Argument order matches the WHERE clause: postId fills the first ?, playerId the
                // second.
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(postId), String.valueOf(playerId)});
                if (cur.getCount() == 1) {
                    cur.moveToFirst();
                    PostVO postVO = new PostVO();
                    postVO.id = cur.getString(cur.getColumnIndex(colPostId));
                    postVO.message = cur.getString(cur.getColumnIndex(colPostContent));
                    postVO.picture = cur.getString(cur.getColumnIndex(colPicture));
                    postVO.link = cur.getString(cur.getColumnIndex(colLink));
                    postVO.post_type = cur.getInt(cur.getColumnIndex(colPostType));
                    postVO.updated_time = cur.getLong(cur.getColumnIndex(colPostUpdatedTime));
                    postVO.created_time = cur.getLong(cur.getColumnIndex(colPostCreatedTime));
                    postVO.FB_like_count = cur.getInt(cur.getColumnIndex(colPostFBLikeCount));
                    postVO.FB_comment_count = cur.getInt(cur.getColumnIndex(colPostFBCommentCount));
                    postVO.FB_liked = cur.getInt(cur.getColumnIndex(colPostFBLiked));

                    cur.close();
                    db.close();
                    return postVO;
                } else {
                    cur.close();
                    db.close();
                }
            }
        } catch (Exception ex) {
            log(ex.toString());
        }

        return null;
    }

    /**
     * Overwrites only the two FB counters of every row whose post id matches, whatever the player;
     * the other columns and the liked flag are left unchanged.
     */
    public synchronized void updateCountPost(PostVO postVO) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues cv = new ContentValues();
                cv.put(colPostFBCommentCount, postVO.FB_comment_count);
                cv.put(colPostFBLikeCount, postVO.FB_like_count);
                db.update(postTable, cv, colPostId + "=?", new String[]{String.valueOf(postVO.id)});
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    /**
     * Like updateCountPost, but it also writes the FB liked flag. The row is again matched by post
     * id only.
     */
    public synchronized void updatePost(PostVO postVO) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues cv = new ContentValues();
                cv.put(colPostFBLikeCount, postVO.FB_like_count);
                cv.put(colPostFBCommentCount, postVO.FB_comment_count);
                cv.put(colPostFBLiked, postVO.FB_liked);
                db.update(postTable, cv, colPostId + "=?", new String[]{String.valueOf(postVO.id)});
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    /**
     * Writes the same two counter columns as updateCountPost, matched by post id only.
     */
    public synchronized void updateFBLikeCommentCountOfPost(PostVO postVO) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues cv = new ContentValues();
                cv.put(colPostFBLikeCount, postVO.FB_like_count);
                cv.put(colPostFBCommentCount, postVO.FB_comment_count);
                db.update(postTable, cv, colPostId + "=?", new String[]{String.valueOf(postVO.id)});

                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    @Override
    public synchronized void clearDatabase() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                // A null WHERE clause makes the delete remove every row, so the empty argument
                // array binds nothing.
                db.delete(postTable, null, new String[]{});
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
    }
}
