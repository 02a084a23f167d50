/*
 * Loads one screen's items in two stages on background threads, choosing tables, asset files and
 * server calls by comparing mType with the simple names of the fragment holder classes. loadFromDB
 * reads the local table, keeps a non-empty result for getData and posts MSG_UPDATE_UI, then posts
 * MSG_LOAD_SERVER while no server load has run. loadFromServer fetches from the server, or from
 * bundled JSON assets when offline, writes what it gets into the database and posts MSG_LOAD_DB so
 * the caller can reread it, or MSG_UPDATE_UI when nothing came back. Results reach the caller only
 * through messages on the supplied Handler.
 */
package com.dorvovio.wisefans.solarimpulse.common;

import android.content.Context;
import android.os.Handler;

import com.dorvovio.wisefans.solarimpulse.club.HistoryFragmentHolder;
import com.dorvovio.wisefans.solarimpulse.club.IntroductionFragmentHolder;
import com.dorvovio.wisefans.solarimpulse.match.MatchFragmentHolder;
import com.dorvovio.wisefans.solarimpulse.match.model.Tournament;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import com.dorvovio.wisefans.solarimpulse.view.store.TicketFragmentHolder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class LoadingService<DATA extends AdapterItem> {
    private Context mContext;
    private ArrayList<DATA> mData;
    private boolean isLoadedServer = false;
    private boolean isPushNotification = false;
    private boolean isLoading = false;
    private DBHelper mDbHelper;
    /**
     * Receives every status message; all sends come from worker threads, so the Handler decides
     * which thread handles them.
     */
    private Handler mCallBackHandler;
    /**
     * Non-null switches loadFromServer from list mode to single-item mode; see setPushInfo.
     */
    private HashMap<String, String> mPushInfo;
    /**
     * Compared with simple class names; unknown values load nothing, and loadFromServer then posts
     * MSG_UPDATE_UI.
     */
    private String mType;

    public LoadingService(String type, Context context, Handler mCallBackHandler) {
        super();
        this.mType = type;
        this.mDbHelper = DBHelper.getInstance();
        this.mCallBackHandler = mCallBackHandler;
        this.mContext = context;
    }

    /**
     * Leaves mContext null. loadFromDB never reads it, but loadFromServer and saveUpdatedTime use
     * it for the network check, assets and preferences, so server loads need the other
     * constructor.
     */
    public LoadingService(String type, Handler mCallBackHandler) {
        super();
        this.mDbHelper = DBHelper.getInstance();
        this.mType = type;
        this.mCallBackHandler = mCallBackHandler;
    }

    /**
     * Runs on a new thread each call; nothing stops two loads running at once, so callers track
     * isLoading themselves.
     */
    public void loadFromServer() {

        Runnable r = new Runnable() {

            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                ArrayList<DATA> tempData = null;
                DATA pushData = null;
                // Marked before any fetch, so a loadFromDB started meanwhile will not ask for
                // another server load, even if this one later fails.
                setLoadedServer(true);
                setLoading(true);
                //load match list
                if (MatchFragmentHolder.class.getSimpleName().equalsIgnoreCase(mType)) {
                    // List mode replaces or merges the whole match list; push mode fetches only
                    // the match named in the push payload.
                    if (!isPushNotification()) {
                        if (Utils.checkNetworkAvailable(mContext)) {
                            tempData = (ArrayList<DATA>) Transporter.getInstance().getMatches();
                        } else {
                            String lang = Utils.getLanguageforRequest();
                            // Offline fallback reads a JSON file bundled per language, e.g.
                            // "match/pt/match_data.json" when the request language is "pt".
                            String url = "match/" + lang + "/match_data.json";
                            try {
                                InputStream is = mContext.getAssets().open(url);
                                // The buffer is sized from available() and filled by a single
                                // read, so the whole asset is read in one pass.
                                int size = is.available();
                                byte[] buffer = new byte[size];
                                is.read(buffer);
                                is.close();
                                String json = new String(buffer);
                                tempData = (ArrayList<DATA>) Transporter
                                        .getInstance().parseMatchesJson(json, 0, false);
                            } catch (Exception ex) {
                                WFLog.getInstance().logD(ex.getMessage() + "");
                            }
                        }
                        if (tempData != null && tempData.size() > 0) {
                            // With sSyncMatches set, the table is emptied first so the stored list
                            // matches the fetched one; otherwise rows are added or updated and old
                            // ones stay.
                            if (WebServiceConfig.sSyncMatches) {
                                mDbHelper.getTournamentTable().clearDatabase();
                            }
                            mDbHelper.getTournamentTable().addOrUpdateListTour((ArrayList<Tournament>) tempData);
                        }
                    } else {
                        // load single match from server
                        if (mPushInfo != null) {
                            pushData = (DATA) Transporter.getInstance().getDetailMatch(mPushInfo.get(Constants.PUSH_OBJECT_ID));
                            if (pushData != null) {
                                mDbHelper.getTournamentTable().addOrUpdateTour((Tournament) pushData);
                            }
                        }
                    }
                }
                //load match incoming
                if (TicketFragmentHolder.class.getSimpleName().equalsIgnoreCase(mType)) {
                    if (!isPushNotification()) {
                        if (Utils.checkNetworkAvailable(mContext)) {
                            tempData = (ArrayList<DATA>) Transporter.getInstance().getMatchesPending();
                        } else {
                            String lang = Utils.getLanguageforRequest();
                            String url = "ticket/" + lang + "/ticket_data.json";
                            try {
                                InputStream is = mContext.getAssets().open(url);
                                int size = is.available();
                                byte[] buffer = new byte[size];
                                is.read(buffer);
                                is.close();
                                String json = new String(buffer);
                                tempData = (ArrayList<DATA>) Transporter
                                        .getInstance().parseMatchesJson(json, 0, true);
                            } catch (Exception ex) {
                                WFLog.getInstance().logD(ex.getMessage() + "");
                            }
                        }
                        if (tempData != null && tempData.size() > 0) {
                            if (WebServiceConfig.sSyncMatches) {
                                mDbHelper.getTicketDataTable().clearDatabase();
                            }
                            mDbHelper.getTicketDataTable().addOrUpdateListTour((ArrayList<Tournament>) tempData);
                        }
                    } else {
                        // load single match from server
                        if (mPushInfo != null) {
                            pushData = (DATA) Transporter.getInstance().getDetailMatch(mPushInfo.get(Constants.PUSH_OBJECT_ID));
                            if (pushData != null) {
                                mDbHelper.getTicketDataTable().addOrUpdateTour((Tournament) pushData);
                            }
                        }
                    }
                } else if (IntroductionFragmentHolder.class.getSimpleName().equals(mType)) {
                    //Introduction fragment
                    if (Utils.checkNetworkAvailable(mContext)) {
                        // Online, Introduction and History both call getAbout(); only their
                        // offline asset files differ, and both store into the about table, whose
                        // rows loadFromDB later splits by category.
                        tempData = (ArrayList<DATA>) Transporter.getInstance().getAbout();
                    } else {
                        String lang = Utils.getLanguageforRequest();
                        String url = "html/" + lang + "/introduction.json";
                        try {
                            InputStream is = mContext.getAssets().open(url);
                            int size = is.available();
                            byte[] buffer = new byte[size];
                            is.read(buffer);
                            is.close();
                            String json = new String(buffer);
                            tempData = (ArrayList<DATA>) Transporter.getInstance().parseAboutJson(json);
                        } catch (Exception ex) {
                            WFLog.getInstance().logD(ex.getMessage() + "");
                        }
                    }
                    if (tempData != null && tempData.size() > 0) {
                        mDbHelper.getAboutTable().addOrUpdateList((ArrayList) tempData);
                    }
                } else if (HistoryFragmentHolder.class.getSimpleName().equals(mType)) {
                    //History fragment
                    if (Utils.checkNetworkAvailable(mContext)) {
                        tempData = (ArrayList<DATA>) Transporter.getInstance().getAbout();
                    } else {
                        String lang = Utils.getLanguageforRequest();
                        String url = "html/" + lang + "/history.json";
                        try {
                            InputStream is = mContext.getAssets().open(url);
                            int size = is.available();
                            byte[] buffer = new byte[size];
                            is.read(buffer);
                            is.close();
                            String json = new String(buffer);
                            tempData = (ArrayList<DATA>) Transporter.getInstance().parseAboutJson(json);
                        } catch (Exception ex) {
                            WFLog.getInstance().logD(ex.getMessage() + "");
                        }
                    }
                    if (tempData != null && tempData.size() > 0) {
                        mDbHelper.getAboutTable().addOrUpdateList((ArrayList) tempData);
                    }
                }
                // The single "|" evaluates both sides, which here only changes nothing since
                // neither has side effects. Success is any non-empty list or a fetched push item.
                if ((tempData != null && tempData.size() > 0) | pushData != null) {
                    // Only full list loads record an update time; a single pushed item does not
                    // refresh the whole list.
                    if (!isPushNotification()) {
                        saveUpdatedTime();
                    }
                    // isLoading stays true here; the caller is expected to reread the database,
                    // and loadFromDB then clears it.
                    mCallBackHandler.sendEmptyMessage(Constants.MSG_LOAD_DB);
                } else {
                    // Nothing new arrived, so the caller keeps what it showed from the database.
                    setLoading(false);
                    mCallBackHandler.sendEmptyMessage(Constants.MSG_UPDATE_UI);
                }
            }
        };

        Thread t = new Thread(r);
        t.start();
    }

    @SuppressWarnings("unchecked")
    public void loadFromDB() {
        Runnable r = new Runnable() {

            @Override
            public void run() {
                ArrayList<DATA> tempData = null;
                setLoading(true);
                if (MatchFragmentHolder.class.getSimpleName().equalsIgnoreCase(mType)) {
                    tempData = (ArrayList<DATA>) mDbHelper.getTournamentTable().getFullListTournament();
                } else if (TicketFragmentHolder.class.getSimpleName().equalsIgnoreCase(mType)) {
                    tempData = (ArrayList<DATA>) mDbHelper.getTicketDataTable().getFullListTournament();
                } else if (IntroductionFragmentHolder.class.getSimpleName().equals(mType)) {
                    // Introduction and History share the about table and are told apart only by
                    // these category strings.
                    tempData = (ArrayList<DATA>) mDbHelper.getAboutTable().getAboutByCategory(
                            Constants.CATEGORY_INTRODUCTION);
                } else if (HistoryFragmentHolder.class.getSimpleName().equals(mType)) {
                    tempData = (ArrayList<DATA>) mDbHelper.getAboutTable().getAboutByCategory(
                            Constants.CATEGORY_HISTORY);
                }
                // An empty or null result leaves earlier data and isLoading=true in place, and
                // sends no UI update.
                if (tempData != null && tempData.size() > 0) {
                    setData(tempData);
                    //after loaded from DB, then request update from server
                    setLoading(false);
                    mCallBackHandler.sendEmptyMessage(Constants.MSG_UPDATE_UI);
                }
                // Asks for a server refresh even after a successful read, so stored data is shown
                // first and updated later.
                if (!isLoadedServer()) {
                    mCallBackHandler.sendEmptyMessage(Constants.MSG_LOAD_SERVER);
                }
            }

        };
        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Stores the last-updated time held in WebServiceConfig under a preference key equal to mType;
     * unknown types store nothing.
     */
    private void saveUpdatedTime() {
        // Save local update time
        if (IntroductionFragmentHolder.class.getSimpleName().equals(mType)) {
            Utils.savePreference(mContext, mType,
                    WebServiceConfig.sIntroductionLastUpdatedTime);
        } else if (HistoryFragmentHolder.class.getSimpleName().equals(mType)) {
            Utils.savePreference(mContext, mType,
                    WebServiceConfig.sHistoryLastUpdatedTime);
        } else if (TicketFragmentHolder.class.getSimpleName().equals(mType)) {
            Utils.savePreference(mContext, mType, WebServiceConfig.sTicketUpdatedTime);
        } else if (MatchFragmentHolder.class.getSimpleName().equals(mType)) {
            Utils.savePreference(mContext, mType, WebServiceConfig.sMatchesLastUpdatedTime);
        }
    }

    private void setData(ArrayList<DATA> list) {
        this.mData = list;
    }

    /**
     * Null until a loadFromDB run finds rows; afterwards it is the list from that run, replaced by
     * the next non-empty read.
     */
    public ArrayList<DATA> getData() {
        return mData;
    }

    /**
     * Clears the server-loaded flag so the next loadFromDB asks for a server load again.
     */
    public void resetLoadServer() {
        this.isLoadedServer = false;
    }

    public boolean isLoadedServer() {
        return isLoadedServer;
    }

    public void setLoadedServer(boolean isLoadedServer) {
        this.isLoadedServer = isLoadedServer;
    }

    public boolean isPushNotification() {
        return isPushNotification;
    }

    public void setPushNotification(boolean isPushNotification) {
        this.isPushNotification = isPushNotification;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    /**
     * The push flag follows the argument: null selects list loading, any map selects loading the
     * single item under PUSH_OBJECT_ID. Call it before loadFromServer so the flag and map are set
     * for that run.
     */
    public void setPushInfo(HashMap<String, String> mPushInfo) {
        if (mPushInfo == null) {
            setPushNotification(false);
        } else {
            setPushNotification(true);
        }
        this.mPushInfo = mPushInfo;
    }

    public HashMap<String, String> getPushInfo() {
        return mPushInfo;
    }
}
