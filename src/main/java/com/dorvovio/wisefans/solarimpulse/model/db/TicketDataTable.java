/*
 * Keeps tournaments in a SQLite table keyed by tournament id and language. It assembles full
 * tournament trees by combining this table with the season and match tables reached through
 * DBHelper.getInstance(). Writes go through addOrUpdateTour or addOrUpdateListTour, which insert
 * or update each tournament row and then pass its season list to the season table. Reads return
 * plain tournaments filtered by request language or by id, and getFullListTournament and
 * getTournamentById attach seasons and their matches to them.
 */
package com.dorvovio.wisefans.solarimpulse.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.match.model.Match;
import com.dorvovio.wisefans.solarimpulse.match.model.Season;
import com.dorvovio.wisefans.solarimpulse.match.model.Tournament;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TicketDataTable extends BaseDataTable {

    /**
     * The names start with ticket, but the rows hold Tournament id, name and language. The where
     * clauses below also repeat ticketId and ticketLang as literals, so renaming a column means
     * changing those strings too.
     */
    private final String tourTable = "ticketTable";
    private final String colTourId = "ticketId";
    private final String colTourName = "ticketName";
    private final String colLang = "ticketLang";

    public TicketDataTable(Context context, String dbName, int dbVersion) {
        super(context, dbName, dbVersion);
    }

    /**
     * Creates the table only while tableCreated is false; the flag stays false after a failed
     * createTable, so a later call retries.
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

            // A tournament can appear once per language, since lookups and updates match on both
            // ticketId and ticketLang.
            String sql = String.format(
                    "CREATE TABLE IF NOT EXISTS %s(%s INTEGER AUTO_INCREMENT PRIMARY KEY,%s TEXT, %s TEXT, %s TEXT)",
                    tourTable, "ID",
                    colTourId, colTourName, colLang
            );

            log(sql);
            db.execSQL(sql);
            log("Table is created");
            db.close();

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
            // Drops stored tournaments of every language before recreating the table; this method
            // leaves the season and match tables alone.
            String sql = "DROP TABLE IF EXISTS " + tourTable;
            db.execSQL(sql);
            db.close();
            createTable();
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    /**
     * Looks up the row for this id and language. Exactly one match is updated, no match is
     * inserted with the id added, and two or more matches leave the table unchanged; the season
     * list is passed on in every case. Returns false when tour is null or on an exception.
     */
    public boolean addOrUpdateTour(Tournament tour) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null && tour != null) {
                String query = "SELECT %s FROM %s WHERE %s=? AND %s=?";
                query = String.format(query, colTourId, tourTable, colTourId, colLang);

                Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(tour.getId()), String.valueOf(tour.getLang())});

                ContentValues cv = new ContentValues();

                cv.put(colTourName, tour.getName());
                cv.put(colLang, tour.getLang());

                if (cursor.getCount() == 1) {
                    db.update(tourTable, cv, "ticketId=? AND ticketLang=?", new String[]{String.valueOf(tour.getId()), String.valueOf(tour.getLang())});
                } else if (cursor.getCount() == 0) {
                    cv.put(colTourId, tour.getId());

                    db.insert(tourTable, null, cv);
                }

                ArrayList<Season> listSeason = tour.getListSeason();
                DBHelper.getInstance().getSeasonTable().addOrUpdateListSeason(listSeason);

                cursor.close();
                db.close();

                return true;
            }

        } catch (Exception ex) {
            log(ex.toString());
        }

        return false;
    }

    /**
     * Batch form of addOrUpdateTour that returns false for a null or empty list. Unlike
     * addOrUpdateTour, any existing count above zero leads to an update.
     */
    public synchronized boolean addOrUpdateListTour(ArrayList<Tournament> tournaments) {
        if (tournaments != null && tournaments.size() != 0) {
            if (WebServiceConfig.sSyncMatches) {
                log("sync matchesssssssssssssssssssssss");
                // The call removes only this table's rows for the current request language and
                // also clears the season and match tables. Because Java monitors are reentrant,
                // calling this synchronized method from here does not block.
                clearDatabase();
            }

            DBHelper dbHelper = DBHelper.getInstance();

            try {
                SQLiteDatabase db = this.getWritableDatabase();
                if (db != null) {
                    Tournament tour;
                    ContentValues cv = new ContentValues();

                    for (int i = 0; i < tournaments.size(); i++) {
                        tour = tournaments.get(i);

                        String query = "SELECT %s FROM %s WHERE %s=? AND %s=?";
                        query = String.format(query, colTourId, tourTable, colTourId, colLang);
                        Cursor cur = db.rawQuery(query, new String[]{String.valueOf(tour.getId()), String.valueOf(tour.getLang())});

                        // Clearing is needed because colTourId is put only on insert; without it,
                        // the id of an earlier inserted tournament would be written into a later
                        // updated row.
                        cv.clear();

                        cv.put(colTourName, tour.getName());
                        cv.put(colLang, tour.getLang());

                        if (cur.getCount() == 0) {
                            cv.put(colTourId, tour.getId());
                            db.insert(tourTable, null, cv);
                        } else {
                            // Any count above zero leads to update here, so duplicate ids all get
                            // the same new name.
                            db.update(tourTable, cv, "ticketId=? AND ticketLang=?", new String[]{String.valueOf(tour.getId()), String.valueOf(tour.getLang())});
                        }

                        ArrayList<Season> listSeason = tour.getListSeason();
                        // Seasons are stored inside the loop, one tournament at a time, so each
                        // tournament's seasons are written even when its own row was only updated.
                        dbHelper.getSeasonTable().addOrUpdateListSeason(listSeason);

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

    /**
     * Returns only tournaments stored under the current Utils.getLanguageforRequest() value, so
     * rows of other languages stay hidden. The language is placed into the SQL text rather than
     * bound as an argument.
     */
    public synchronized List<Tournament> getListTournament() {
        List<Tournament> list = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                Tournament tour;

                String query = "SELECT %s,%s,%s FROM %s WHERE %s = '%s'";
                query = String.format(query, colTourId, colTourName, colLang, tourTable, colLang, Utils.getLanguageforRequest());
                log(query);
                Cursor cur = db.rawQuery(query, new String[0]);
                if (cur.getCount() == 0) {
                    cur.close();
                    db.close();
                } else {
                    cur.moveToFirst();

                    do {
                        tour = new Tournament();

                        tour.setId(cur.getString(cur.getColumnIndex(colTourId)));
                        tour.setName(cur.getString(cur.getColumnIndex(colTourName)));
                        tour.setLang(cur.getString(cur.getColumnIndex(colLang)));

                        list.add(tour);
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

    public synchronized Tournament getTournament(String id) {
        Tournament tour = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                // Filters on id alone, so when an id is stored under several languages, the row
                // used is whichever one the cursor yields first.
                String query = "SELECT %s,%s,%s FROM %s WHERE %s = ?";
                query = String.format(query, colTourId, colTourName, colLang, tourTable, colTourId);
                log(query);
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(id)});
                if (cur.getCount() == 0) {
                    cur.close();
                    db.close();
                } else {
                    boolean moveToFirst = cur.moveToFirst();
                    if (moveToFirst) {
                        tour = new Tournament();

                        tour.setId(cur.getString(cur.getColumnIndex(colTourId)));
                        tour.setName(cur.getString(cur.getColumnIndex(colTourName)));
                        tour.setLang(cur.getString(cur.getColumnIndex(colLang)));
                    }

                    cur.close();
                    db.close();
                }
            }
        } catch (Exception e) {
            log(e.toString());
        }

        return tour;
    }

    /**
     * Builds the tree for the current language. Each tournament gets its seasons and each season
     * its matches; matches are sorted before being set, and seasons are sorted after all their
     * matches are attached, both by their natural ordering. A null season or match list leaves
     * that field as it was.
     */
    public List<Tournament> getFullListTournament() {
        DBHelper dbHelper = DBHelper.getInstance();

        List<Tournament> list = this.getListTournament();
        ArrayList<Season> listSeason;
        ArrayList<Match> listMatch;

        for (Tournament tour : list) {
            // Should be get all season
            listSeason = dbHelper.getSeasonTable().getAllSeason(tour.getId());

            if (listSeason != null) {
                for (Season season : listSeason) {
                    // The cast requires getAllMatchById to return an ArrayList at run time; any
                    // other List type throws ClassCastException here.
                    listMatch = (ArrayList<Match>) dbHelper.getMatchTable().getAllMatchById(tour.getId(), season.getId());
                    if (listMatch != null) {
                        Collections.sort(listMatch);

                        season.setListMatch(listMatch);
                    }

                }

                Collections.sort(listSeason);
                tour.setListSeason(listSeason);
            }
        }

        return list;
    }

    /**
     * Builds the same tree as getFullListTournament but for one id, without sorting seasons or
     * matches, and it sets a null match list on the season as is. Returns null when no row has the
     * id.
     */
    public Tournament getTournamentById(String id) {
        DBHelper dbHelper = DBHelper.getInstance();

        Tournament tour = getTournament(id);

        if (tour != null) {
            ArrayList<Season> listSeason = dbHelper.getSeasonTable().getAllSeason(tour.getId());
            ArrayList<Match> listMatch;
            if (listSeason != null) {
                for (Season season : listSeason) {
                    listMatch = (ArrayList<Match>) dbHelper.getMatchTable().getAllMatchById(tour.getId(), season.getId());
                    season.setListMatch(listMatch);
                }
            }

            tour.setListSeason(listSeason);
        }

        return tour;
    }

    @Override
    public synchronized void clearDatabase() {
        DBHelper dbHelper = DBHelper.getInstance();
        try {
            SQLiteDatabase db = getWritableDatabase();

            if (db != null) {
                // Only the current request language's tournaments are deleted here; the season and
                // match tables are then cleared through their own clearDatabase calls.
                db.delete(tourTable, colLang+"=?", new String[]{Utils.getLanguageforRequest()});
                db.close();
                dbHelper.getSeasonTable().clearDatabase();
                dbHelper.getMatchTable().clearDatabase();
            }
        } catch (Exception e) {
            this.log(e.toString());
        }
    }
}
