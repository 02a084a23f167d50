/*
 * Caches timeline feeds in a SQLite table and builds them into month groups for display.
 * addFeedList inserts each feed as a new row and passes its html, video, audio and image lists to
 * the html and media tables from DBHelper. getAllFeeds reads back one row per feedId, takes day,
 * month and year from occurredTime, and reattaches html, horizontal and audio items from those
 * tables. getGroupListTimeLine sorts the feeds, takes a prefix of them and buckets that prefix by
 * month and year. The writers and getGroupListTimeLine synchronize on the instance; getAllFeeds
 * does not.
 */
package com.dorvovio.wisefans.solarimpulse.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.solarimpulse.timeline.model.Feed;
import com.dorvovio.wisefans.solarimpulse.timeline.model.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * TLFeedDataTable
 * <p/>
 * Feed database table <br>
 * <ul>
 * <li>
 * using for database
 * </li>
 * <ul>
 */
public class TLFeedDataTable extends BaseDataTable {

    private final String tlFeedTable = "tlFeedTable";

    private final String colFeedId = "feedId";

    private final String colTitle = "title";

    private final String colDescription = "description";

    private final String colType = "type";

    private final String colReferenceLink = "referenceLink";

    private final String colThumbnail = "thumbnail";

    private final String colCommentNo = "commentNo";

    private final String colLikeNo = "likeNo";

    private final String colStatus = "status";

    /**
     * getAllFeeds reads this value by fixed character positions, so stored values must keep year,
     * month and day in the first ten characters.
     */
    private final String colOccurredTime = "occurredTime";

    private final String colUpdatedAt = "updatedAt";

    public TLFeedDataTable(Context context, String dbName, int version) {
        super(context, dbName, version);
    }

    public void initialize() {
        if (!isTableExist()) {
            createTable();
        }
    }

    /**
     * Reflects only the inherited flag set by createTable, not the actual database schema.
     */
    private Boolean isTableExist() {
        return tableCreated;
    }

    @Override
    public void createTable() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("PRAGMA encoding = 'UTF-8'");
            // Every column, including the counts, is TEXT, so numbers come back as strings.
            String createString = "CREATE TABLE IF NOT EXISTS %s(%s INTEGER AUTO_INCREMENT PRIMARY KEY,%s TEXT,%s TEXT,%s TEXT,%s TEXT, %s TEXT,%s TEXT,%s TEXT, %s TEXT,%s TEXT,%s TEXT,%s TEXT)";
            createString = String.format(createString, tlFeedTable, "ID",
                    colFeedId, colTitle, colDescription, colType, colReferenceLink, colThumbnail, colCommentNo, colLikeNo, colStatus, colUpdatedAt, colOccurredTime);

            log(createString);
            db.execSQL(createString);

            log("Table is created");
            db.close();
            // Set only when creation succeeded, so initialize retries after a failure.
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
            // Drops every cached feed; the html and media tables are not touched here.
            db.execSQL("DROP TABLE IF EXISTS " + tlFeedTable);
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
                // A null where clause deletes every row; the related html and media rows stay in
                // their own tables.
                db.delete(tlFeedTable, null, new String[]{});
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    /**
     * Inserts without checking for an existing feedId, so storing the same feed twice adds a
     * second row, and its html rows are appended again as well. A null list returns false.
     */
    public synchronized boolean addFeedList(List<Feed> feedList) {
        if (feedList == null) {
            return false;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }
            ContentValues cv = new ContentValues();
            for (int i = 0; i < feedList.size(); i++) {
                Feed item = feedList.get(i);
                cv.clear();
                cv.put(colFeedId, item.getId());
                cv.put(colTitle, item.getTitle());
                cv.put(colDescription, item.getDescription());
                cv.put(colType, item.getType());
                cv.put(colReferenceLink, item.getReferenceLink());
                cv.put(colThumbnail, item.getThumbnail());
                cv.put(colCommentNo, item.getCommentNo());
                cv.put(colLikeNo, item.getLikeNo());
                cv.put(colStatus, item.getStatus());
                cv.put(colUpdatedAt, item.getUpdatedAt());
                cv.put(colOccurredTime, item.getOccurredTime());
                db.insert(tlFeedTable, null, cv);

                // getAllFeeds finds these html entries by the feedId each Html carries, so that
                // value must equal the feed's id.
                DBHelper.getInstance().getTLHtmlTable().addHtmlList(item.getHtmlsList());
                DBHelper.getInstance().getTLMediaTable().addMediaList(item.getVideoList());
                DBHelper.getInstance().getTLMediaTable().addMediaList(item.getAudioList());
                DBHelper.getInstance().getTLMediaTable().addMediaList(item.getImageList());
            }

            db.close();
        } catch (Exception ex) {
            log(ex.toString());
            return false;
        }
        return true;
    }

    public List<Feed> getAllFeeds() {
        List<Feed> item = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return item;
            }

            // GROUP BY feedId yields one row per feedId even when duplicates were stored; SQLite
            // takes the other columns from one of the grouped rows.
            String queryString = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s GROUP BY %s";
            queryString = String.format(
                    queryString, colFeedId, colTitle, colDescription, colType, colReferenceLink,
                    colThumbnail, colCommentNo, colLikeNo, colStatus, colUpdatedAt, colOccurredTime, tlFeedTable, colFeedId);
            Cursor cur = db.rawQuery(queryString, new String[]{});
            if (cur.getCount() == 0) {
                cur.close();
                db.close();
                return item;
            }
            cur.moveToFirst();
            Feed vo;
            do {
                vo = new Feed();
                vo.setId(cur.getString(cur.getColumnIndex(colFeedId)));
                vo.setTitle(cur.getString(cur.getColumnIndex(colTitle)));
                vo.setDescription(cur.getString(cur.getColumnIndex(colDescription)));
                vo.setType(cur.getString(cur.getColumnIndex(colType)));
                vo.setReferenceLink(cur.getString(cur.getColumnIndex(colReferenceLink)));
                vo.setThumbnail(cur.getString(cur.getColumnIndex(colThumbnail)));
                vo.setCommentNo(cur.getString(cur.getColumnIndex(colCommentNo)));
                vo.setLikeNo(cur.getString(cur.getColumnIndex(colLikeNo)));
                vo.setStatus(cur.getString(cur.getColumnIndex(colStatus)));
                vo.setUpdatedAt(cur.getString(cur.getColumnIndex(colUpdatedAt)));
                vo.setOccurredTime(cur.getString(cur.getColumnIndex(colOccurredTime)));
                // Characters 0-4, 5-7 and 8-10 give year, month and day, as in a yyyy-MM-dd
                // prefix. A null or shorter value throws, and the catch below returns the feeds
                // built so far.
                vo.setDay(vo.getOccurredTime().substring(8, 10));
                vo.setMonth(vo.getOccurredTime().substring(5, 7));
                vo.setYear(vo.getOccurredTime().substring(0, 4));
                // Each feed adds three queries, two against the media table and one against the
                // html table.
                vo.setHorizontalList(DBHelper.getInstance().getTLMediaTable().getHorizontalItemByFeedId(vo.getId()));
                vo.setAudioList(DBHelper.getInstance().getTLMediaTable().getMediasByType(vo.getId(),"audio"));
                vo.setHtmlsList(DBHelper.getInstance().getTLHtmlTable().getHtmlByFeedId(vo.getId()));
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
     * Returns null once startPoint reaches the number of stored feeds. Otherwise it returns month
     * groups for the first startPoint+count feeds in sorted order.
     */
    public synchronized ArrayList<Group> getGroupListTimeLine(int startPoint, int count) {
        ArrayList<Feed> feeds = (ArrayList<Feed>) getAllFeeds();
        ArrayList<Group> groups = new ArrayList<Group>();
        // Collections.sort uses Feed's natural ordering, which decides which feeds fall inside the
        // window.
        Collections.sort(feeds);

        //Checking: loading all data from database done!
        if (startPoint >= feeds.size()) {
            return null;
        }

        // Clamps the window to the end of the list. Example: with 25 feeds, startPoint 20 and
        // count 10 give count 5, and startPoint 25 returns null above.
        if (startPoint + count > feeds.size()) {
            count = feeds.size() - startPoint;
        }

        ArrayList<Feed> feedsSupport = new ArrayList<Feed>();
        // Copies from index 0, not from startPoint, so each call regroups every feed up to
        // startPoint+count, earlier pages included.
        for (int i = 0; i < startPoint + count; i++) {
            feedsSupport.add(feeds.get(i));
        }

        // Group the feeds by month and year, removing each grouped feed from the working list.
        int i = 0;
        // i stays 0 because the --i/++i pair cancels, so each pass takes the head of the working
        // list. The loop ends once every feed has been moved into a group.
        while ( feedsSupport.size()>0 ) {
            Feed aFeed1 = feedsSupport.get(i);
            ArrayList<Feed> feedsInGroup = new ArrayList<Feed>();
            feedsInGroup.add(aFeed1);

            Group group= new Group();
            // Integer.valueOf turns month "07" into 7; non-numeric text throws
            // NumberFormatException, which this method does not catch.
            group.setMonth(Integer.valueOf(aFeed1.getMonth()));
            group.setYear(Integer.valueOf(aFeed1.getYear()));
            group.setFeedList(feedsInGroup);

            for(int j=i+1; j<feedsSupport.size(); j++){
                Feed aFeed2 = feedsSupport.get(j);
                if (aFeed1.getMonth().equals(aFeed2.getMonth()) && aFeed1.getYear().equals(aFeed2.getYear())) {
                    feedsInGroup.add(aFeed2);
                    // Removing an item shifts later feeds left, and j-- makes the next iteration
                    // check the feed that moved into position j.
                    feedsSupport.remove(aFeed2);
                    j--;
                }
            } //End for

            // The head is removed only after the scan, so that scan can start just past it.
            feedsSupport.remove(aFeed1);

            groups.add(group);
            --i;
            ++i;
        }

        //Sort group by year and month.
        Collections.sort(groups);

        // After Group's natural sort, every group whose year differs from the previous group's is
        // marked as top of year. Because lastYear starts at 0, the first group is marked whenever
        // its year is non-zero. Example: groups with years Y, Y, Z mark the first and the third.
        int lastYear = 0;
        for (Group aGroup : groups) {
            if (lastYear != aGroup.getYear()) {
                lastYear = aGroup.getYear();
                aGroup.setTopOfYear(true);
            }
        }
        return groups;
    }
}
