/*
 * Keeps one lazily created instance that owns a data-table object for each kind of content, all
 * built with the same database name and version. The constructor creates every table object and
 * then calls initialize on each, so the first getInstance call does all table creation and later
 * calls return the cached instance. Table objects reach one another through getInstance, as the
 * cup table does with the champion table, and receive this same instance. clearAllDataTables
 * empties every table, and destroy drops the cached instance so the next getInstance builds a new
 * one.
 */
package com.dorvovio.wisefans.solarimpulse.model.db;

import android.content.Context;

import com.dorvovio.wisefans.solarimpulse.app.WISeFansApp;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;

public class DBHelper {
    private final static String dbName = "wisefans_nati_db";
    /**
     * Passed unchanged to every table constructor together with dbName, so all tables get the same
     * file name and version.
     */
    private final static int dbVersion = 6;

    private static DBHelper instance = null;
    /**
     * Unlike the other tables this field is static, so each new instance, such as one built after
     * destroy, replaces it for every holder.
     */
    static PlayerDataTable mPlayerTable = null;

    private TournamentDataTable mTournamentTable = null;
    private TicketDataTable mTicketDataTable = null;
    private SeasonDataTable mSeasonTable = null;
    private MatchDataTable mMatchTable = null;
    private AboutDataTable mAboutTable = null;
    private TitleDataTable mTitleTable = null;
    private CupDataTable mCupTable = null;
    private ChampionDataTable mChampionTable = null;

    TLFeedDataTable mFeedTable = null;
    TLHtmlDataTable mHtmlTable = null;
    TLMediaDataTable mMediaTable = null;

    PostDataTable mPostTable = null;
    NewsDataTable mNewsTable = null;
    FansCheeringDataTable mFansCheeringTable = null;
    CastDataTable mCastTable = null;
    static WKSessionStores store;

    /**
     * Private so that only getInstance builds it; construction runs initialize on every table, so
     * creating the helper does database work for each of them.
     */
    private DBHelper(Context context) {
        mPlayerTable = new PlayerDataTable(context, dbName, dbVersion);
        mPostTable = new PostDataTable(context, dbName, dbVersion);
        mNewsTable = new NewsDataTable(context, dbName, dbVersion);
        mFansCheeringTable = new FansCheeringDataTable(context, dbName, dbVersion);
        mCastTable = new CastDataTable(context, dbName, dbVersion);
        mTournamentTable = new TournamentDataTable(context, dbName, dbVersion);
        mTicketDataTable = new TicketDataTable(context, dbName, dbVersion);
        mSeasonTable = new SeasonDataTable(context, dbName, dbVersion);
        mMatchTable = new MatchDataTable(context, dbName, dbVersion);
        mAboutTable = new AboutDataTable(context, dbName, dbVersion);
        mTitleTable = new TitleDataTable(context, dbName, dbVersion);
        mCupTable = new CupDataTable(context, dbName, dbVersion);
        mChampionTable  = new ChampionDataTable(context, dbName, dbVersion);

        mFeedTable = new TLFeedDataTable(context, dbName, dbVersion);
        mHtmlTable = new TLHtmlDataTable(context, dbName, dbVersion);
        mMediaTable = new TLMediaDataTable(context, dbName, dbVersion);

        mFeedTable.initialize();
        mHtmlTable.initialize();
        mMediaTable.initialize();

        mChampionTable.initialize();
        mCupTable.initialize();
        mTitleTable.initialize();
        mAboutTable.initialize();
        mSeasonTable.initialize();
        mMatchTable.initialize();
        mTournamentTable.initialize();
        mTicketDataTable.initialize();
        mPlayerTable.initialize();
        mNewsTable.initialize();

        mFansCheeringTable.initialize();
        mCastTable.initialize();
    }

    /**
     * Built on first use from WISeFansApp.getContext(); every later call returns the same object
     * until destroy clears it.
     */
    public static DBHelper getInstance() {
        if (instance == null)
            instance = new DBHelper(WISeFansApp.getContext());
        return instance;
    }

    public PlayerDataTable getPlayerTable() {
        return mPlayerTable;
    }

    public PostDataTable getPostTable() {
        return mPostTable;
    }
    public NewsDataTable getNewsTable() { return mNewsTable; }

    public FansCheeringDataTable getFansCheeringTable() {
        return mFansCheeringTable;
    }
    public CastDataTable getCastTable() {
        return mCastTable;
    }

    public TournamentDataTable getTournamentTable() { return mTournamentTable; }

    public TicketDataTable getTicketDataTable() { return mTicketDataTable; }

    public SeasonDataTable getSeasonTable() { return mSeasonTable; }

    public MatchDataTable getMatchTable() { return mMatchTable; }

    public AboutDataTable getAboutTable() { return mAboutTable; }

    public TitleDataTable getTitleTable() { return mTitleTable; }

    public CupDataTable getCupTable() { return mCupTable; }

    public ChampionDataTable getChampionTable() { return mChampionTable; }

    public TLFeedDataTable getTLFeedTable() { return mFeedTable; }

    public TLHtmlDataTable getTLHtmlTable() {return mHtmlTable; }

    public TLMediaDataTable getTLMediaTable() { return mMediaTable; }

    /**
     * Tables are emptied, not dropped, so the cached instance and each table's created flag stay
     * valid; the cup table's clearDatabase logs and swallows its errors, so a failure there does
     * not stop the tables after it.
     */
    public void clearAllDataTables() {
        mPostTable.clearDatabase();
        mFeedTable.clearDatabase();
        mHtmlTable.clearDatabase();
        mMediaTable.clearDatabase();

        mChampionTable.clearDatabase();
        mCupTable.clearDatabase();
        mTitleTable.clearDatabase();
        mAboutTable.clearDatabase();
        mSeasonTable.clearDatabase();
        mMatchTable.clearDatabase();
        mTournamentTable.clearDatabase();
        mTicketDataTable.clearDatabase();
        mPlayerTable.clearDatabase();
        mNewsTable.clearDatabase();

        mFansCheeringTable.clearDatabase();
        mCastTable.clearDatabase();
    }

    public void destroy() {
        // Only the static reference is cleared: table objects already handed out keep working, and
        // the next getInstance builds new table objects and reruns initialize, whose IF NOT EXISTS
        // keeps the existing cup rows.
        instance = null;
    }
}
