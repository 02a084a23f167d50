/*
 * Keeps match records (the two teams with names and logos, stadium, start time, offset, ratio,
 * status, ticket link and language) in one SQLite table and reads them back by tournament and
 * season. initialize creates the table once, and upgradeDB drops and rebuilds it.
 * addOrUpdateMatches and updateMatch write rows keyed by matchId, the getters turn result rows
 * into Match and Team objects by column name, and the clearDatabase overloads delete rows for the
 * current request language. Every call opens its own database handle and closes it on the normal
 * path. The write methods are synchronized and the readers are not.
 */
package com.dorvovio.wisefans.solarimpulse.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.solarimpulse.match.model.Match;
import com.dorvovio.wisefans.solarimpulse.match.model.Team;
import com.dorvovio.wisefans.solarimpulse.util.DateUtils;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Column names are held as instance fields, and every SQL string is built from them with
 * String.format, so renaming a field's value renames the column everywhere at once.
 */
public class MatchDataTable extends BaseDataTable {

    private final String matchTable = "matchTable";
    private final String colMatchId = "matchId";
    private final String colTourId = "tourId";
    private final String colSeasonId = "seasonId";
    private final String colStadium = "stadium";
    private final String colHomeName = "homeName";
    private final String colHomeLogo = "homeLogo";
    private final String colAwayName = "awayName";
    private final String colAwayLogo = "awayLogo";
    private final String colStartAt = "startAt";
    /**
     * Start time stored as a number, which getNearlyTodayMatch compares against the current
     * instant in milliseconds, so it is expected to hold epoch milliseconds.
     */
    private final String colStartAtByLong = "startAtByLong";
    /**
     * Holds the signed whole-number offset that getNearlyTodayMatch turns into a "GMT+N" or
     * "GMT-N" zone id.
     */
    private final String colGMT = "GMT";
    private final String colRatio = "ratio";
    private final String colStatus = "status";
    private final String colUpdatedAt = "updatedAt";
    private final String colUrlTicket = "urlTicket";
    /**
     * Language tag for each row, and the only key that both clearDatabase overloads match on.
     */
    private final String colLang = "matchLang";

    public MatchDataTable(Context context, String dbName, int dbVersion) {
        super(context, dbName, dbVersion);
    }

    /**
     * Create the table only if this object has not already done so. CREATE TABLE IF NOT EXISTS
     * would also cope with an existing table, but the flag saves reopening the database.
     */
    public void initialize() {
        if (!isTableExist()) {
            createTable();
        }

    }

    /**
     * Reports the tableCreated flag, which createTable sets only after its statements run without
     * throwing. A failed create leaves it false, so the next initialize tries again.
     */
    private Boolean isTableExist() {
        if (tableCreated)
            return true;
        else {
            return false;
        }
    }

    @Override
    public void createTable() {

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            db.execSQL("PRAGMA encoding = 'UTF-8'");
            // Every data column is declared TEXT, so values such as startAtByLong are stored with
            // text affinity. Text ordering and comparison in the queries below follow from this.
            String query = String
                    .format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER AUTO_INCREMENT PRIMARY KEY,%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT,%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
                            matchTable, "ID", colMatchId, colTourId, colSeasonId, colStadium, colHomeName, colHomeLogo, colAwayName,
                            colAwayLogo, colStartAt, colStartAtByLong, colGMT, colRatio, colStatus, colUpdatedAt, colUrlTicket, colLang);
            log(query);
            db.execSQL(query);

            log("Table is created");
            db.close();
            // Set last, after close, so that any exception earlier in the block leaves the flag
            // false.
            tableCreated = true;
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    @Override
    public void upgradeDB() {
        // Dropping the table discards every cached row for all languages. Callers that need the
        // data must refill it through addOrUpdateMatches.
        log("Upgrade db");
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = String.format("DROP TABLE IF EXISTS %s", matchTable);
            // The DROP must succeed before createTable runs. If it throws, the catch below skips
            // the recreate, and the old table stays as it was.
            db.execSQL(query);
            db.close();

            // create db
            createTable();

        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    /**
     * Rewrites an existing row for match.getId() and never inserts. The result is true once the
     * database opened and the query ran, even when zero rows or more than one row matched and
     * nothing was written.
     */
    public synchronized boolean updateMatch(Match match) {
        boolean result = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db != null) {
                String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s=?";
                query = String.format(query, colStadium, colHomeName, colHomeLogo, colAwayName, colAwayLogo,
                        colStartAt, colGMT, colRatio, colStatus, colUpdatedAt, colUrlTicket, matchTable, colMatchId);
                // The selected columns are not read. Only the row count decides whether to update.
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(match.getId())});

                ContentValues cv = new ContentValues();
                // Guards against updating when the id is absent or duplicated. tourId and seasonId
                // are left out of the values, so an update keeps the row's original tournament and
                // season.
                if (cur.getCount() == 1) {
                    cv.put(colStadium, match.getStadium());
                    // A Match whose home or away team is null throws here. The catch logs it and
                    // the method returns false.
                    cv.put(colHomeName, match.getTeamHome().getName());
                    cv.put(colHomeLogo, match.getTeamHome().getLogoLink());
                    cv.put(colAwayName, match.getTeamAway().getName());
                    cv.put(colAwayLogo, match.getTeamAway().getLogoLink());
                    cv.put(colStartAt, match.getStartTime());
                    cv.put(colGMT, match.getGMT());
                    cv.put(colRatio, match.getRatio());
                    cv.put(colStatus, match.getStatus());
                    cv.put(colUpdatedAt, match.getUpdatedTime());
                    cv.put(colStartAtByLong, match.getStartTimeByLong());
                    cv.put(colUrlTicket, match.getUrlTicket());
                    cv.put(colLang, match.getLanguage());
                    db.update(matchTable, cv, colMatchId + "=?",
                            new String[]{String.valueOf(match.getId())});
                }
                cur.close();
                db.close();
                result = true;
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
        return result;
    }

    /**
     * Upserts each match by matchId in list order. A null list returns false without touching the
     * database, and an empty list opens and closes it and returns true.
     */
    public synchronized boolean addOrUpdateMatches(List<Match> list) {
        boolean result = false;
        if (list != null) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                if (db != null) {
                    // A single ContentValues is reused across iterations. The clear() in each
                    // iteration stops one match's values, especially matchId, from leaking into
                    // the next row.
                    ContentValues cv = new ContentValues();
                    for (int i = 0; i < list.size(); i++) {
                        Match match = list.get(i);
                        String query = "SELECT %s FROM %s WHERE %s=?";
                        query = String.format(query, colMatchId, matchTable, colMatchId);
                        // The count of rows with this id picks the branch. 0 inserts a new row,
                        // and 1 or more updates every row with that id.
                        Cursor cur = db.rawQuery(query, new String[]{String.valueOf(match.getId())});
                        cv.clear();
                        cv.put(colTourId, match.getTournamentId());
                        cv.put(colSeasonId, match.getSeasonId());
                        cv.put(colStadium, match.getStadium());
                        cv.put(colHomeName, match.getTeamHome().getName());
                        cv.put(colHomeLogo, match.getTeamHome().getLogoLink());
                        cv.put(colAwayName, match.getTeamAway().getName());
                        cv.put(colAwayLogo, match.getTeamAway().getLogoLink());
                        cv.put(colStartAt, match.getStartTime());
                        cv.put(colStartAtByLong, match.getStartTimeByLong());
                        cv.put(colGMT, match.getGMT());
                        cv.put(colRatio, match.getRatio());
                        cv.put(colStatus, match.getStatus());
                        cv.put(colUpdatedAt, match.getUpdatedTime());
                        cv.put(colUrlTicket, match.getUrlTicket());
                        cv.put(colLang, match.getLanguage());
                        if (cur.getCount() == 0) {
                            // matchId is added only on insert. On update the WHERE clause already
                            // fixes the id, so the value set stays free of the key.
                            cv.put(colMatchId, match.getId());
                            db.insert(matchTable, null, cv);
                        } else {
                            db.update(matchTable, cv, colMatchId + "=?",
                                    new String[]{String.valueOf(match.getId())});
                        }
                        // No transaction wraps the loop. If match k throws, matches 0..k-1 remain
                        // written, the catch logs the error, and the method returns false.
                        cur.close();
                    }
                    db.close();
                    result = true;
                }
            } catch (Exception ex) {
                log(ex.toString());
            }

        }
        return result;
    }

    /**
     * Returns the row of the given tournament with the greatest startAt, or null when there is
     * none or on any error. It is also the first step of getNearlyTodayMatch.
     */
    public Match getLastestMatch(String tourID) {
        Match match = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                // ORDER BY startAt DESC compares TEXT values character by character. It gives
                // chronological order only when start times share one fixed-width format, such as
                // "yyyy-MM-dd HH:mm:ss".
                String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s = ? ORDER BY %s DESC LIMIT 1";
                query = String.format(query, colMatchId, colTourId, colSeasonId, colStadium, colHomeName, colHomeLogo, colAwayName,
                        colAwayLogo, colStartAt, colGMT, colRatio, colStatus, colUpdatedAt, colStartAtByLong, colUrlTicket,
                        matchTable, colTourId, colStartAt);

                log(query);
                // tourID is passed as a bound argument. String.valueOf turns a null id into the
                // text "null", which then matches no real tournament.
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(tourID)});

                if (cur.getCount() == 0) {
                    cur.close();
                    db.close();
                } else {
                    cur.moveToFirst();

                    match = new Match();
                    Team home = new Team();
                    Team away = new Team();
                    // Columns are looked up by name through getColumnIndex, so the order of names
                    // in the SELECT list can change without breaking this mapping.
                    home.setName(cur.getString(cur.getColumnIndex(colHomeName)));
                    home.setLogoLink(cur.getString(cur.getColumnIndex(colHomeLogo)));
                    away.setName(cur.getString(cur.getColumnIndex(colAwayName)));
                    away.setLogoLink(cur.getString(cur.getColumnIndex(colAwayLogo)));
                    match.setTeamHome(home);
                    match.setTeamAway(away);
                    match.setId(cur.getString(cur.getColumnIndex(colMatchId)));
                    match.setTournamentId(cur.getString(cur.getColumnIndex(colTourId)));
                    match.setSeasonId(cur.getString(cur.getColumnIndex(colSeasonId)));
                    match.setStadium(cur.getString(cur.getColumnIndex(colStadium)));
                    match.setStartTime(cur.getString(cur.getColumnIndex(colStartAt)));
                    match.setGMT(cur.getString(cur.getColumnIndex(colGMT)));
                    match.setRatio(cur.getString(cur.getColumnIndex(colRatio)));
                    match.setStatus(cur.getString(cur.getColumnIndex(colStatus)));
                    match.setUrlTicket(cur.getString(cur.getColumnIndex(colUrlTicket)));
                    match.setUpdatedTime(cur.getString(cur.getColumnIndex(colUpdatedAt)));
                    cur.close();
                    db.close();
                }
            }
        } catch (Exception e) {
            log(e.toString());
        }
        return match;
    }

    /**
     * Picks the tournament's waiting match with the smallest startAt text, which is the earliest
     * one under the same text-ordering rule as getLastestMatch. It returns null when no waiting
     * match exists.
     */
    public Match getRandomUpcommingMatch(String tourID) {
        Match listMatch = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                // The status value 'waiting' is written straight into the SQL. Only rows whose
                // status text equals it exactly are candidates.
                String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s ='waiting' AND %s = ? ORDER BY %s ASC LIMIT 1";

                query = String.format(query, colMatchId, colTourId, colSeasonId, colStadium, colHomeName, colHomeLogo, colAwayName,
                        colAwayLogo, colStartAt, colGMT, colRatio, colStatus, colUpdatedAt, colUrlTicket,
                        matchTable, colStatus, colTourId, colStartAt);
                log(query);
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(tourID)});
                if (cur.getCount() == 0) {
                    cur.close();
                    db.close();
                } else if (cur.getCount() == 0) {
                    listMatch = null;
                } else {
                    // With LIMIT 1 the cursor has at most one row, so position 0 is the only one
                    // to read.
                    cur.moveToPosition(0);
                    Match match = new Match();
                    Team home = new Team();
                    Team away = new Team();
                    home.setName(cur.getString(cur.getColumnIndex(colHomeName)));
                    home.setLogoLink(cur.getString(cur.getColumnIndex(colHomeLogo)));
                    away.setName(cur.getString(cur.getColumnIndex(colAwayName)));
                    away.setLogoLink(cur.getString(cur.getColumnIndex(colAwayLogo)));
                    match.setTeamHome(home);
                    match.setTeamAway(away);
                    match.setId(cur.getString(cur.getColumnIndex(colMatchId)));
                    match.setTournamentId(cur.getString(cur.getColumnIndex(colTourId)));
                    match.setSeasonId(cur.getString(cur.getColumnIndex(colSeasonId)));
                    match.setStadium(cur.getString(cur.getColumnIndex(colStadium)));
                    match.setStartTime(cur.getString(cur.getColumnIndex(colStartAt)));
                    match.setGMT(cur.getString(cur.getColumnIndex(colGMT)));
                    match.setRatio(cur.getString(cur.getColumnIndex(colRatio)));
                    match.setStatus(cur.getString(cur.getColumnIndex(colStatus)));
                    match.setUrlTicket(cur.getString(cur.getColumnIndex(colUrlTicket)));
                    match.setUpdatedTime(cur.getString(cur.getColumnIndex(colUpdatedAt)));
                    listMatch = match;
                    cur.close();
                    db.close();
                }
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
        return listMatch;
    }

    /**
     * Finds the tournament's match whose startAtByLong lies closest to now, past or future. The
     * latest match's GMT offset builds the time zone, so a tournament with no rows returns null
     * before any clock work.
     */
    public Match getNearlyTodayMatch(String tourID) {
        Match match = null;
        Match latestMatch = getLastestMatch(tourID);
        if (latestMatch == null) {
            return null;
        } else {
            StringBuilder gmt = new StringBuilder("GMT");
            // Integer.valueOf runs outside every try block here. A null or non-integer GMT value
            // throws to the caller instead of returning null.
            if (Integer.valueOf(latestMatch.getGMT()) >= 0) {
                // Positive offsets need an explicit plus sign, for example "7" becomes "GMT+7". A
                // negative one like "-5" already carries its sign and becomes "GMT-5".
                gmt.append("+" + latestMatch.getGMT());
            } else {
                gmt.append(latestMatch.getGMT());
            }
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
            f.setTimeZone(TimeZone.getTimeZone(gmt.toString()));
            long time = 0;
            try {
                // Formatting now and parsing it back in the same zone gives the current instant
                // truncated to whole seconds. For example, 12:00:00.750 gives a value ending in
                // 000 ms.
                Date d = f.parse(f.format(new Date()));
                time = d.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A parse failure leaves time at 0, and 0 is treated as no usable clock, so the method
            // returns null.
            if (time == 0) {
                return null;
            } else {
                try {
                    SQLiteDatabase db = this.getReadableDatabase();
                    if (db != null) {
                        // time is formatted into the SQL as a quoted literal, and
                        // ABS(startAtByLong - 'time') makes SQLite convert both sides to numbers.
                        // If now is 1000 and the rows hold 900 and 1300, the distances are 100 and
                        // 300, so the 900 row comes first.
                        String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s = ? ORDER BY ABS(%s - '%s') ASC";
                        query = String.format(query, colMatchId, colTourId, colSeasonId, colStadium, colHomeName, colHomeLogo, colAwayName,
                                colAwayLogo, colStartAt, colGMT, colRatio, colStatus, colUpdatedAt, colUrlTicket,
                                matchTable, colTourId, colStartAtByLong, time);
                        log(query);
                        Cursor cur = db.rawQuery(query, new String[]{String.valueOf(tourID)});

                        if (cur.getCount() == 0) {
                            cur.close();
                            db.close();
                        } else {
                            // No LIMIT is set, so every row of the tournament is fetched, but only
                            // the first row, the nearest one, is mapped.
                            cur.moveToFirst();

                            match = new Match();
                            Team home = new Team();
                            Team away = new Team();
                            home.setName(cur.getString(cur.getColumnIndex(colHomeName)));
                            home.setLogoLink(cur.getString(cur.getColumnIndex(colHomeLogo)));
                            away.setName(cur.getString(cur.getColumnIndex(colAwayName)));
                            away.setLogoLink(cur.getString(cur.getColumnIndex(colAwayLogo)));
                            match.setTeamHome(home);
                            match.setTeamAway(away);
                            match.setId(cur.getString(cur.getColumnIndex(colMatchId)));
                            match.setTournamentId(cur.getString(cur.getColumnIndex(colTourId)));
                            match.setSeasonId(cur.getString(cur.getColumnIndex(colSeasonId)));
                            match.setStadium(cur.getString(cur.getColumnIndex(colStadium)));
                            match.setStartTime(cur.getString(cur.getColumnIndex(colStartAt)));
                            match.setGMT(cur.getString(cur.getColumnIndex(colGMT)));
                            match.setRatio(cur.getString(cur.getColumnIndex(colRatio)));
                            match.setStatus(cur.getString(cur.getColumnIndex(colStatus)));
                            match.setUrlTicket(cur.getString(cur.getColumnIndex(colUrlTicket)));
                            match.setUpdatedTime(cur.getString(cur.getColumnIndex(colUpdatedAt)));
                            cur.close();
                            db.close();
                        }
                    }
                } catch (Exception e) {
                    log(e.toString());
                }
            }
        }
        return match;
    }

    /**
     * Returns every match for one tournament and season in whatever order SQLite yields rows,
     * since no ORDER BY is given. The list is empty, never null, when nothing matches or an error
     * occurs.
     */
    public List<Match> getAllMatchById(String tourId, String seasonId) {
        List<Match> listMatch = new ArrayList<Match>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s=? AND %s=?";

                query = String.format(query, colMatchId, colTourId, colSeasonId, colStadium, colHomeName, colHomeLogo, colAwayName,
                        colAwayLogo, colStartAt, colGMT, colRatio, colStatus, colUpdatedAt, colUrlTicket,
                        matchTable, colTourId, colSeasonId);
                // Both ids are bound, so the row must match the tournament and the season
                // together.
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(tourId), String.valueOf(seasonId)});

                if (cur.getCount() == 0) {
                    cur.close();
                    db.close();
                } else {
                    // The do-while relies on the count check above, which guarantees at least one
                    // row before moveToFirst.
                    cur.moveToFirst();
                    do {
                        Match match = new Match();
                        Team home = new Team();
                        Team away = new Team();
                        home.setName(cur.getString(cur.getColumnIndex(colHomeName)));
                        home.setLogoLink(cur.getString(cur.getColumnIndex(colHomeLogo)));
                        away.setName(cur.getString(cur.getColumnIndex(colAwayName)));
                        away.setLogoLink(cur.getString(cur.getColumnIndex(colAwayLogo)));
                        match.setTeamHome(home);
                        match.setTeamAway(away);
                        match.setId(cur.getString(cur.getColumnIndex(colMatchId)));
                        match.setTournamentId(cur.getString(cur.getColumnIndex(colTourId)));
                        match.setSeasonId(cur.getString(cur.getColumnIndex(colSeasonId)));
                        match.setStadium(cur.getString(cur.getColumnIndex(colStadium)));
                        match.setStartTime(cur.getString(cur.getColumnIndex(colStartAt)));
                        match.setGMT(cur.getString(cur.getColumnIndex(colGMT)));
                        match.setRatio(cur.getString(cur.getColumnIndex(colRatio)));
                        match.setStatus(cur.getString(cur.getColumnIndex(colStatus)));
                        match.setUrlTicket(cur.getString(cur.getColumnIndex(colUrlTicket)));
                        match.setUpdatedTime(cur.getString(cur.getColumnIndex(colUpdatedAt)));
                        // Only this reader fills displayTime, by converting the stored start time
                        // with DateUtils.getLocalTimeString. Matches from the other getters leave
                        // it unset.
                        match.setDisplayTime(DateUtils.getLocalTimeString(match.getStartTime()));
                        listMatch.add(match);
                    } while (cur.moveToNext());
                    cur.close();
                    db.close();
                }
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
        return listMatch;
    }

    @Override
    public synchronized void clearDatabase() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db != null) {
                // If the language returned has changed since the rows were written, this delete
                // matches none of them.
                db.delete(matchTable, colLang + "=?", new String[]{Utils.getLanguageforRequest()});
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    /**
     * Narrows the delete to one season within the current request language. Rows of the same
     * season stored under another language are kept.
     */
    public synchronized void clearDatabase(String seasonID) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db != null) {
                // The " and " join needs its surrounding spaces. Both placeholders are bound in
                // order, language first, then seasonID.
                db.delete(matchTable, colLang + "=? and " + colSeasonId + "=?"
                        , new String[]{Utils.getLanguageforRequest(), seasonID});
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
    }
}
