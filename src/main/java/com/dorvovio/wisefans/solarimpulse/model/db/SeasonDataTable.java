/*
 * Stores seasons in a SQLite table, with one TEXT column per field, and uses the seasonId column
 * to look rows up. initialize creates the table once per instance and upgradeDB drops and
 * recreates it. addOrUpdateListSeason inserts or updates each season and passes its matches to the
 * match table obtained from DBHelper. The two getAllSeason methods rebuild Season objects, without
 * matches, from all rows or from one tournament's rows. The data methods open the database, close
 * it on their normal path, and log exceptions instead of throwing them.
 */
package com.dorvovio.wisefans.solarimpulse.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorvovio.wisefans.solarimpulse.match.model.Match;
import com.dorvovio.wisefans.solarimpulse.match.model.Season;

import java.util.ArrayList;
import java.util.List;

/**
 * SeasonDataTable
 * <p/>
 * Season database table <br>
 * <ul>
 * <li>
 * using for database</li>
 * <ul>
 */
public class SeasonDataTable extends BaseDataTable {

    /**
     * Every statement here is built from this table name and the column names below with
     * String.format.
     */
    private final String seasonTable = "seasonTable";

    /**
     * Only an insert writes this column, and addOrUpdateListSeason queries it to choose between
     * insert and update.
     */
    private final String colSeasonId = "seasonId";

    /**
     * getAllSeason(String) and clearDatabase(String) filter on this column.
     */
    private final String colTourId = "tourId";

    private final String colYear = "year";

    private final String colStartAt = "startAt";

    private final String colStatus = "status";

    public SeasonDataTable(Context context, String dbName, int version) {
        super(context, dbName, version);
    }

    /**
     * After a successful createTable the flag makes later calls do nothing; if the first attempt
     * failed, the next call tries again.
     */
    public void initialize() {
        if (!isTableExist()) {
            createTable();
        }
    }

    /**
     * Reads only the inherited tableCreated flag and does not ask SQLite, so a fresh instance
     * always attempts creation, which IF NOT EXISTS makes harmless.
     */
    private Boolean isTableExist() {
        return tableCreated;
    }

    @Override
    public void createTable() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("PRAGMA encoding = 'UTF-8'");
            // Every data column is TEXT, so ids and years are read back as strings.
            String createString = "CREATE TABLE IF NOT EXISTS %s(%s INTEGER AUTO_INCREMENT PRIMARY KEY,%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)";
            createString = String.format(createString, seasonTable, "ID", colSeasonId, colTourId, colYear, colStartAt, colStatus);
            log(createString);
            db.execSQL(createString);
            log("Table is created");
            db.close();
            // Set only after both statements succeed; after an exception the flag keeps its value.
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
            // Dropping the table discards every stored season, and createTable then builds an
            // empty one.
            db.execSQL("DROP TABLE IF EXISTS " + seasonTable);
            db.close();
            createTable();
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    /**
     * Does nothing for this table; deletions go through clearDatabase(String).
     */
    @Override
    public void clearDatabase() {

    }

    /**
     * Inserts new seasons or updates the stored ones, and stores their matches.
     */
    public synchronized boolean addOrUpdateListSeason(List<Season> listGame) {
        // A null list returns false; an empty list opens and closes the database and returns true.
        if (listGame == null) {
            return false;
        }

        DBHelper dbHelper = DBHelper.getInstance();
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }

            // One ContentValues serves every season and is cleared on each pass, so no column
            // carries over from the previous season.
            ContentValues cv = new ContentValues();
            for (int i = 0; i < listGame.size(); i++) {
                Season item = listGame.get(i);

                String queryString = "SELECT %s FROM %s WHERE %s=?";
                queryString = String.format(queryString, colSeasonId, seasonTable, colSeasonId);
                Cursor cur = db.rawQuery(queryString, new String[]{String.valueOf(item.getId())});

                cv.clear();
                cv.put(colTourId, item.getTournamentId());
                cv.put(colYear, item.getYear());
                // startAt and status are written only when both are non-empty. Otherwise an update
                // keeps the stored values and an insert leaves them null. Example: startAt set
                // with an empty status writes neither.
                if (!TextUtils.isEmpty(item.getStartAt())) {
                    if (!TextUtils.isEmpty(item.getStatus())) {
                        cv.put(colStartAt, item.getStartAt());
                        cv.put(colStatus, item.getStatus());
                    }
                }
                // Example: seasonId "12" not yet stored gives a count of 0, so the row is inserted
                // together with seasonId; a later call with "12" updates tourId and year on that
                // same row.
                if (cur.getCount() == 0) {
                    cv.put(colSeasonId, item.getId());
                    db.insert(seasonTable, null, cv);
                } else {
                    db.update(seasonTable, cv, colSeasonId + "=?",
                            new String[]{String.valueOf(item.getId())});
                }

                //Match list from season.
                ArrayList<Match> listMatch = item.getListMatch();
                // If an exception comes out of this call, the catch below returns false, and the
                // seasons written before it stay stored.
                dbHelper.getMatchTable().addOrUpdateMatches(listMatch);

                cur.close();
            }

            db.close();
        } catch (Exception ex) {
            log(ex.toString());
            return false;
        }
        return true;
    }

    /**
     * Returns every stored season, with matches not loaded. If the database is missing, has no
     * rows or throws, it returns what was built so far, possibly an empty list.
     */
    public List<Season> getAllSeason() {
        List<Season> listSeason = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return listSeason;
            }

            String queryString = "SELECT %s,%s,%s,%s,%s FROM %s";
            queryString = String.format(queryString, colSeasonId, colTourId, colYear, colStartAt, colStatus, seasonTable);

            log(queryString);

            Cursor cur = db.rawQuery(queryString, new String[]{});
            if (cur.getCount() == 0) {
                cur.close();
                db.close();
                return listSeason;
            }
            // The zero-count check above guarantees a first row, so the do-while reads at least
            // one.
            cur.moveToFirst();
            Season item;
            do {
                item = new Season();
                item.setId(cur.getString(cur.getColumnIndex(colSeasonId)));
                item.setTournamentId(cur.getString(cur.getColumnIndex(colTourId)));
                item.setYear(cur.getString(cur.getColumnIndex(colYear)));
                item.setStartAt(cur.getString(cur.getColumnIndex(colStartAt)));
                item.setStatus(cur.getString(cur.getColumnIndex(colStatus)));

                listSeason.add(item);
            } while (cur.moveToNext());
            cur.close();
            db.close();
        } catch (Exception ex) {
            log(ex.toString());
        }
        return listSeason;
    }

    /**
     * String.valueOf turns a null tournamentID into the text "null", which does not match rows
     * stored with a NULL tourId.
     */
    public ArrayList<Season> getAllSeason(String tournamentID) {
        ArrayList<Season> listSeason = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return listSeason;
            }

            String queryString = "SELECT %s,%s,%s,%s,%s FROM %s WHERE %s = ?";
            queryString = String.format(queryString, colSeasonId, colTourId, colYear, colStartAt, colStatus, seasonTable, colTourId);

            log(queryString);

            Cursor cur = db.rawQuery(queryString, new String[]{String.valueOf(tournamentID)});
            if (cur.getCount() == 0) {
                cur.close();
                db.close();
                return listSeason;
            }
            cur.moveToFirst();
            Season item;
            do {
                item = new Season();
                item.setId(cur.getString(cur.getColumnIndex(colSeasonId)));
                item.setTournamentId(cur.getString(cur.getColumnIndex(colTourId)));
                item.setYear(cur.getString(cur.getColumnIndex(colYear)));
                item.setStartAt(cur.getString(cur.getColumnIndex(colStartAt)));
                item.setStatus(cur.getString(cur.getColumnIndex(colStatus)));

                listSeason.add(item);
            } while (cur.moveToNext());
            cur.close();
            db.close();
        } catch (Exception ex) {
            log(ex.toString());
        }
        return listSeason;
    }

    /**
     * Deletes the seasons of one tournament and leaves their matches untouched.
     */
    public synchronized void clearDatabase(String tourId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.delete(seasonTable, colTourId + "=?",
                        new String[]{tourId});
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
    }
}
