/*
 * Caches news items in a local SQLite table, one row per item, keyed by a numeric id and a string
 * id and tagged with a language. Writes go through addNewsList, which inserts new items and
 * updates ones already stored. Reads go through getNewsByCategory, getRandomNews and getRowCount;
 * all but the row count filter by the language that Utils.getLanguageforRequest returns at call
 * time. initialize must run before use so the table exists, and upgradeDB drops and rebuilds it.
 * Each data method opens its own database handle, closes it before returning on success, and is
 * synchronized on this instance so calls on it do not interleave.
 */
package com.dorvovio.wisefans.solarimpulse.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.solarimpulse.model.vo.News;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NewsDataTable extends BaseDataTable {
    /**
     * Table and column names used to build every SQL string below; changing one alters both the
     * schema in createTable and each query that reads or writes that column.
     */
    private final String newsTable = "newsTable";

    private final String colNewsId = "newsId";
    private final String colNewsIdStr = "newsIdStr";
    private final String colNewsContent = "newsContent";
    private final String colNewsCreatedTime = "newsCreatedTime";
    private final String colNewsThumbnail = "newsThumbnail";
    private final String colNewsDetailUrl = "newsDetailUrl";
    private final String colNewsCategory = "newsCategory";
    private final String colNewsCategoryName = "newsCategoryName";
    private final String colNewsTitle = "newsTitle";
    private final String colLang = "newsLang";

    private final String colLikeCount ="likeCount";
    private final String colCommentCount ="commentCount";
    private final String colShareCount ="shareCount";

    public NewsDataTable(Context context, String dbName, int dbVersion) {
        super(context, dbName, dbVersion);
    }

    /**
     * Creates the table only when the inherited tableCreated flag is false; createTable sets the
     * flag after a successful run, so a failed creation is retried on the next call.
     */
    public void initialize() {
        if (!isTableExist()) {
            createTable();
        }
    }

    /**
     * Reports only the in-memory flag, not whether the table is on disk; CREATE TABLE IF NOT
     * EXISTS makes a redundant creation harmless.
     */
    private Boolean isTableExist() {
        return tableCreated;
    }

    @Override
    public void createTable() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("PRAGMA encoding = 'UTF-8'");
            // After the table name, the fourteen placeholders are filled in order: ID, newsId,
            // content, thumbnail, detail URL, created time, category, category name, title,
            // language, string id and the three counts. newsId, category and the counts are
            // INTEGER; the rest are TEXT, and getRandomNews parses the created time with
            // datetime().
            String query = String.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER AUTO_INCREMENT PRIMARY KEY,%s INTEGER,%s TEXT,%s TEXT,%s TEXT,%s TEXT, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER,  %s INTEGER )",
                    newsTable, "ID", colNewsId,colNewsContent, colNewsThumbnail, colNewsDetailUrl, colNewsCreatedTime, colNewsCategory,
                    colNewsCategoryName, colNewsTitle, colLang,colNewsIdStr,colLikeCount,colCommentCount,colShareCount);
            log(query);
            db.execSQL(query);
            log("Table is created");
            db.close();
            // Set only after the SQL ran without throwing; any exception is logged and leaves the
            // flag unchanged.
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
            db.execSQL("DROP TABLE IF EXISTS " + newsTable);
            db.close();
            createTable();
        } catch (Exception ex) {
            ex.printStackTrace();
            log(ex.toString());
        }

    }

    @Override
    public synchronized void clearDatabase() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                // A null where clause matches every row, so this empties the table while keeping
                // its schema.
                db.delete(newsTable, null, new String[]{});
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
    }
    /**
     * Removes the n rows with the lowest rowid, which are the earliest inserted. The value of n is
     * concatenated into the SQL. A negative n removes every row, because SQLite treats a negative
     * LIMIT as no limit.
     */
    public synchronized void deleteFirstNRows(int n) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            if (db != null) {
                // For n = 3 the subquery picks the three smallest rowids and only those rows are
                // deleted; n = 0 deletes nothing.
                String sql = "delete from "+newsTable+" where "+"rowid" +" in (select "+"rowid"+" from "+newsTable+" order by "+"rowid"+" LIMIT "+n+" );";
                db.execSQL(sql);
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes rows of one category in the current request language only; rows of the same category
     * in other languages stay.
     */
    public synchronized void deleteNewsByCategory(int category) {
        try {
            String lang = Utils.getLanguageforRequest();
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                // The int category is concatenated into the SQL, while the language is bound as a
                // parameter.
                String sql = "delete from "+newsTable+" where "+colNewsCategory+" = "+category + " and "+colLang+" = ?";
                db.execSQL(sql, new Object[]{String.valueOf(lang)});
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts each item in list order and returns true once the loop finishes, including for an
     * empty list. It returns false for a null list, when no handle is obtained, or when any step
     * throws, in which case items processed earlier stay written because no transaction wraps the
     * loop.
     */
    public synchronized boolean addNewsList(List<News> newsList) {
        if (newsList == null)
            return false;

        try{
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues cv = new ContentValues();
                for(int i = 0; i < newsList.size(); i++){
                    News news = newsList.get(i);
                    // An item counts as stored only when both newsId and newsIdStr match; newsId
                    // is formatted straight into the SQL, newsIdStr is bound. For newsId 42 the
                    // query reads SELECT newsId FROM newsTable WHERE newsId=42 AND newsIdStr=?.
                    String query ="SELECT %s FROM %s WHERE %s=%s AND %s=?";
                    query = String.format(query, colNewsId, newsTable,colNewsId, news.newsId,colNewsIdStr);
                    Cursor cur = db.rawQuery(query, new String[] {String.valueOf(news.newsIdStr)});
                    // A single ContentValues object is reused for every item. It is cleared each
                    // time so no value carries over from the previous item. newsId is written
                    // along with the other fields.
                    cv.clear();
                    cv.put(colNewsId, news.newsId);
                    cv.put(colNewsContent, news.content);
                    cv.put(colNewsCreatedTime,news.createdDate);
                    cv.put(colNewsDetailUrl, news.newsDetailUrl);
                    cv.put(colNewsThumbnail, news.thumbnail);
                    cv.put(colNewsCategory, news.category);
                    cv.put(colNewsCategoryName, news.categoryName);
                    cv.put(colNewsTitle,news.title);
                    cv.put(colLang, news.lang);
                    cv.put(colNewsIdStr,news.newsIdStr);
                    cv.put(colLikeCount,news.likeCount);
                    cv.put(colCommentCount,news.commentCount);
                    cv.put(colShareCount,news.shareCount);
                    // No matching row means the item is new, so it is inserted as a fresh row.
                    if (cur.getCount() == 0) {
                        db.insert(newsTable, null, cv);
                    } else {
                        // A positive newsId updates every row with that id; otherwise rows are
                        // matched by newsIdStr alone.
                        if(news.newsId > 0)
                            db.update(newsTable, cv, colNewsId+"=?", new String[]{String.valueOf(news.newsId)});
                        else
                            db.update(newsTable, cv, colNewsIdStr+"=?", new String[]{news.newsIdStr});
                    }
                    cur.close();
                }
                db.close();
                return true;

            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return false;
    }
    /**
     * Counts rows across all languages and categories by fetching the newsId column and reading
     * the cursor size; returns 0 when the handle is null or the query throws.
     */
    public synchronized int getRowCount() {
        int rowCount = 0;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                String query = "SELECT %s FROM %s";
                query = String.format(query, colNewsId, newsTable);
                log(query);
                Cursor cur = db.rawQuery(query, new String[] {});
                rowCount = cur.getCount();
                cur.close();
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            rowCount = 0;
        }
        return rowCount;
    }

    /**
     * Returns items for the current request language, or an empty list when none match or on
     * failure; category -1 means any category.
     */
    public synchronized List<News> getNewsByCategory(int category,int limit,int offset) {
        String lang = Utils.getLanguageforRequest();
        List<News> news = new ArrayList<News>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {

                String query ;
                if(category==-1) {
                    // SQLite reads LIMIT offset,limit as skipping offset rows, then returning up
                    // to limit, so offset 20 and limit 10 yields the 21st to 30th matching rows.
                    // With no ORDER BY, the order of those rows is whatever SQLite produces.
                    query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s, %s, %s, %s FROM %s WHERE %s = ? LIMIT "+offset+","+limit;
                    query = String.format(query, colNewsId,colNewsIdStr, colNewsContent, colNewsDetailUrl, colNewsThumbnail, colNewsCreatedTime, colNewsCategory, colNewsTitle, colLikeCount,colCommentCount,colShareCount, newsTable, colLang);
                }else{
                    // Category, offset and limit are concatenated as ints and only the language is
                    // bound, so both branches take a single parameter.
                    query = "SELECT %s,%s, %s,%s,%s,%s,%s,%s, %s, %s, %s FROM %s WHERE %s = "+category+" AND %s = ? LIMIT "+offset+","+limit;
                    query = String.format(query, colNewsId, colNewsIdStr,colNewsContent, colNewsDetailUrl, colNewsThumbnail, colNewsCreatedTime, colNewsCategory, colNewsTitle, colLikeCount,colCommentCount,colShareCount, newsTable,colNewsCategory,colLang);
                }

                log(query);
                Cursor cur = db.rawQuery(query, new String[] {String.valueOf(lang)});
                // The moveToFirst/do-while loop below needs at least one row, which is why the
                // empty cursor is handled separately.
                if (cur.getCount() == 0) {
                    cur.close();
                    db.close();
                } else {
                    cur.moveToFirst();
                    do {
                        News vo = new News();
                        // Columns are looked up by name, so every column read here must appear in
                        // the SELECT list above.
                        vo.newsId = cur.getInt(cur.getColumnIndex(colNewsId));
                        vo.newsDetailUrl = cur.getString(cur.getColumnIndex(colNewsDetailUrl));
                        vo.thumbnail = cur.getString(cur.getColumnIndex(colNewsThumbnail));
                        vo.content = cur.getString(cur.getColumnIndex(colNewsContent));
                        vo.createdDate = cur.getString(cur.getColumnIndex(colNewsCreatedTime));
                        vo.category = cur.getInt(cur.getColumnIndex(colNewsCategory));
                        vo.title = cur.getString(cur.getColumnIndex(colNewsTitle));
                        vo.newsIdStr = cur.getString(cur.getColumnIndex(colNewsIdStr));
                        vo.likeCount = cur.getInt(cur.getColumnIndex(colLikeCount));
                        vo.commentCount = cur.getInt(cur.getColumnIndex(colCommentCount));
                        vo.shareCount = cur.getInt(cur.getColumnIndex(colShareCount));
                        news.add(vo);
                    } while (cur.moveToNext());
                    cur.close();
                    db.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            log(ex.toString());
        }
        return news;
    }


    /**
     * Returns one item from the current request language, or null when there is none or the query
     * fails.
     */
    public synchronized News getRandomNews(){
        News news = null;
        String lang = Utils.getLanguageforRequest();
        try{
            SQLiteDatabase db = getReadableDatabase();
            if(db != null){
                // datetime() turns the stored created time into a comparable value, so the newest
                // row comes first; strings it cannot parse give NULL, which sorts after all dates
                // in descending order.
                String query = "SELECT * FROM %s WHERE %s = ? ORDER BY datetime(%s) DESC LIMIT 1";

                query = String.format(query,newsTable,colLang,colNewsCreatedTime);
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(lang)});
                if(cur.getCount() == 0){
                    cur.close();
                    db.close();
                }else{
                    int position = 0;
                    if(cur.getCount()>1){
                        Random random = new Random();
                        position = random.nextInt(cur.getCount());
                    }
                    cur.moveToPosition(position);
                    News vo = new News();
                    // SELECT * returns every column, so categoryName can be read here as well.
                    vo.newsId = cur.getInt(cur.getColumnIndex(colNewsId));
                    vo.newsDetailUrl = cur.getString(cur.getColumnIndex(colNewsDetailUrl));
                    vo.thumbnail = cur.getString(cur.getColumnIndex(colNewsThumbnail));
                    vo.content = cur.getString(cur.getColumnIndex(colNewsContent));
                    vo.createdDate = cur.getString(cur.getColumnIndex(colNewsCreatedTime));
                    vo.categoryName = cur.getString(cur.getColumnIndex(colNewsCategoryName));
                    vo.title = cur.getString(cur.getColumnIndex(colNewsTitle));
                    vo.newsIdStr = cur.getString(cur.getColumnIndex(colNewsIdStr));
                    vo.likeCount = cur.getInt(cur.getColumnIndex(colLikeCount));
                    vo.commentCount = cur.getInt(cur.getColumnIndex(colCommentCount));
                    vo.shareCount = cur.getInt(cur.getColumnIndex(colShareCount));
                    vo.category = cur.getInt(cur.getColumnIndex(colNewsCategory));
                    news = vo;
                    cur.close();
                    db.close();

                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            log(ex.toString());
        }
        return news;
    }
}
