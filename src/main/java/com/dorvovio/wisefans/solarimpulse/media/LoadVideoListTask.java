/*
 * Syncs the video list from the web service into the local media table, then refills the caller's
 * list from that table in the configured sort order. In mode 0 the network is called right away
 * only when the table holds no videos. Otherwise the cached rows are shown at once, and the
 * network sync runs later on a plain thread started from onPostExecute. Mode 1 always fetches,
 * upserting active items and deleting inactive ones already stored. The last-updated time moves
 * forward only after a non-empty fetch with no connection or database error, and it is reset
 * whenever the caller's list ends up empty.
 */
package com.dorvovio.wisefans.solarimpulse.media;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvovio.wisefans.solarimpulse.media.db.DBManager;
import com.dorvovio.wisefans.solarimpulse.media.db.MediaTable;
import com.dorvovio.wisefans.solarimpulse.media.provider.MediaWebService;
import com.dorvovio.wisefans.solarimpulse.media.util.MediaConfig;

import java.util.ArrayList;

public class LoadVideoListTask extends AsyncTask<Void, MediaItem, Boolean> {

    private ArrayList<MediaItem> listMediaItems;
    private VideoItemUpdate mInterFace;
    /**
     * This is written in doInBackground and read in onPostExecute; true means the caller's list
     * was reloaded from the table.
     */
    private boolean isUpdated = false;
    private Context mContext;
    private int mode;
    /**
     * This is set only in mode 0 when the table already has videos, and it tells the thread
     * started in onPostExecute to do the network sync.
     */
    private boolean updateBackground = false;

    public LoadVideoListTask(VideoItemUpdate interFace, ArrayList<MediaItem> listMediaItems, Context context, int mode) {
        this.mode = mode;
        this.mInterFace = interFace;
        this.listMediaItems = listMediaItems;
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... values) {

        // These flags collect failures across the whole loop, so one failed row marks the entire
        // run as failed.
        boolean isConnectionError = false;
        boolean isDBError = false;
        boolean hasNew = false;
        MediaTable table = DBManager.getInstance(mContext.getApplicationContext()).getMediaTable();

        if (mode == 0) {
            // A count below 1 means nothing is cached, so the network is called now; otherwise the
            // sync is put off until after the listener has been told.
            if (table.fetchCountVideo() < 1) {
                MediaWebService serv = MediaWebService.getInstance(mContext);
                ArrayList<MediaItem> list = null;
                try {
                    list = serv.getVideoList();
                } catch (Exception ex) {
                    isConnectionError = true;
                }

                // The list stays null when getVideoList threw, so a connection error writes
                // nothing to the table.
                if (list != null) {

                    if (list.size() > 0)
                        hasNew = true;
                    for (int i = 0; i < list.size(); i++) {
                        MediaItem item = list.get(i);
                        // Only items whose status matches "actived" (ignoring case) are stored; in
                        // mode 0 the other items are ignored rather than deleted.
                        if (item.status.equalsIgnoreCase("actived")) {
                            if (!table.checkRowExisted(item.id)) {
                                boolean ret = table.createRow(item);
                                if (!ret)
                                    isDBError = true;
                            } else {
                                boolean ret = table.updateRow(item);
                                if (!ret)
                                    isDBError = true;
                            }
                        }
                    }
                }
            } else {
                updateBackground = true;
            }

            // Mode 0 always reloads from the table, even after a failed fetch, so any cached rows
            // still reach the caller.
            isUpdated = true;
        } else if (mode == 1) {
            // Mode 1 forces a full refresh whatever the table already holds.
            MediaWebService serv = MediaWebService.getInstance(mContext);
            ArrayList<MediaItem> list = null;
            try {
                list = serv.getVideoList();
            } catch (Exception ex) {
                isConnectionError = true;
            }

            if (list != null) {

                if (list.size() > 0)
                    hasNew = true;
                for (int i = 0; i < list.size(); i++) {
                    MediaItem item = list.get(i);
                    if (item.status.equalsIgnoreCase("actived")) {
                        if (!table.checkRowExisted(item.id)) {
                            boolean ret = table.createRow(item);
                            if (!ret)
                                isDBError = true;
                        } else {
                            boolean ret = table.updateRow(list.get(i));
                            if (!ret)
                                isDBError = true;
                        }
                    } else if (table.checkRowExisted(item.id)) {
                        // An inactive item is deleted only if it is already stored; if it was
                        // never stored it is skipped.
                        boolean ret = table.deleteRow(item.id);
                        if (!ret)
                            isDBError = true;
                    }
                }

                // An empty or failed fetch leaves isUpdated false, so the caller's list is kept as
                // it was.
                if (list.size() > 0)
                    isUpdated = true;
            }
        }

        if (isUpdated) {
            // The list is cleared before the refill so it mirrors the table exactly and does not
            // collect duplicates.
            listMediaItems.clear();
            ArrayList<MediaItem> listDB = table.fetchAllVideoItem(MediaConfig.getInstance(mContext.getApplicationContext()).getItemSortType());
            for (int i = 0; i < listDB.size(); i++)
                listMediaItems.add(listDB.get(i));
        }

        // For example, a fetch of 10 items where one createRow fails leaves the last-updated time
        // unchanged, so the next sync is not skipped.
        if (hasNew && !isConnectionError && !isDBError) {
            MediaWebService.getInstance(mContext).updateLastUpdatedTimeVideo();
        }

        // This runs even after a successful sync, so an empty result never leaves a stored
        // last-updated time behind.
        if (listMediaItems.size() < 1) {
            MediaWebService.getInstance(mContext).resetLastUpdatedTimeVideo();
        }

        // The result reports only the connection error; false does not mean that any data changed.
        return isConnectionError;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if(mInterFace != null) {
        	mInterFace.cancel();
        }
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        if (mInterFace != null)
            mInterFace.finish(isUpdated, result);

        // The thread is started on every completion but only does work when updateBackground is
        // set. Its results change only the table and the last-updated time, not listMediaItems,
        // and the listener is not told.
        Runnable r = new Runnable() {

            @Override
            public void run() {
                if (LoadVideoListTask.this.updateBackground) {
                    boolean isConnectionError = false;
                    boolean isDBError = false;
                    boolean hasNew = false;
                    MediaTable table = DBManager.getInstance(mContext.getApplicationContext()).getMediaTable();

                    MediaWebService serv = MediaWebService.getInstance(mContext);
                    ArrayList<MediaItem> list = null;
                    try {
                        list = serv.getVideoList();
                    } catch (Exception ex) {
                        isConnectionError = true;
                    }

                    if (list != null) {

                        if (list.size() > 0)
                            hasNew = true;
                        for (int i = 0; i < list.size(); i++) {
                            MediaItem item = list.get(i);
                            // The same upsert and delete rules as mode 1 apply here.
                            if (item.status.equalsIgnoreCase("actived")) {
                                if (!table.checkRowExisted(item.id)) {
                                    boolean ret = table.createRow(item);
                                    if (!ret)
                                        isDBError = true;
                                } else {
                                    boolean ret = table.updateRow(list.get(i));
                                    if (!ret)
                                        isDBError = true;
                                }
                            } else if (table.checkRowExisted(item.id)) {
                                boolean ret = table.deleteRow(item.id);
                                if (!ret)
                                    isDBError = true;
                            }
                        }
                    }

                    // The same rule for the last-updated time applies here, but the background
                    // path never resets it.
                    if (hasNew && !isConnectionError && !isDBError) {
                        MediaWebService.getInstance(mContext).updateLastUpdatedTimeVideo();
                    }
                }
            }
        };

        Thread th = new Thread(r);
        th.start();
    }

    @Override
    protected void onProgressUpdate(MediaItem... values) {
        super.onProgressUpdate();
        // Relays each progress event to the listener's update.
        mInterFace.update();
    }

    public VideoItemUpdate getInterFace() {
        return mInterFace;
    }

    public void setInterFace(VideoItemUpdate mInterFace) {
        this.mInterFace = mInterFace;
    }

    /**
     * The listener receives finish(updated, connectionError), where updated is true only if the
     * caller's list was refilled.
     */
    public interface VideoItemUpdate {
        public void update();

        public void finish(boolean updated, boolean connectionError);

        public void cancel();
    }
}
