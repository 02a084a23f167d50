/*
 * Loads the next page of up to 50 media rows from the local media table on a background thread and
 * appends them to a list the caller owns. The page starts at the caller's offset and follows the
 * sort type stored in MediaConfig. The number of rows added then goes to the IUpdate listener's
 * finish on the UI thread, or cancel is called if the task is cancelled. The listener can be
 * replaced or cleared through the setter, and a null listener is skipped.
 */
package com.dorvovio.wisefans.solarimpulse.media;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvovio.wisefans.solarimpulse.media.db.DBManager;
import com.dorvovio.wisefans.solarimpulse.media.db.MediaTable;
import com.dorvovio.wisefans.solarimpulse.media.util.MediaConfig;

import java.util.ArrayList;

public class LoadMoreMediaTask extends AsyncTask<Void, Void, Integer> {

    private ArrayList<MediaItem> listCategories;
    private IUpdate mInterFace;
    private Context mContext;
    private int offSet;
    private boolean mHasVideo;

    public LoadMoreMediaTask(IUpdate mInterFace, ArrayList<MediaItem> listCategories, Context context, int offSet, boolean hasVideo) {
        this.mInterFace = mInterFace;
        this.listCategories = listCategories;
        this.mContext = context;
        this.offSet = offSet;
        this.mHasVideo = hasVideo;
    }

    @Override
    protected Integer doInBackground(Void... values) {
        MediaTable table = DBManager.getInstance(mContext).getMediaTable();
        // The page size is fixed at 50, so an offset of 100 asks for the rows that follow the
        // first 100, filtered by whether video is included.
        ArrayList<MediaItem> listDB = table.fetchLimittedRows(offSet, 50, MediaConfig.getInstance(mContext.getApplicationContext()).getItemSortType(), mHasVideo);
        // Rows are added to the caller's list in place, so the list is extended rather than
        // replaced.
        for (int i = 0; i < listDB.size(); i++)
            listCategories.add(listDB.get(i));
        // This is the count added by this page and is 0 when the fetch returned no rows.
        return listDB.size();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if(mInterFace != null) {
        	mInterFace.cancel();
        }
    }

    @Override
    protected void onPostExecute(final Integer result) {
        super.onPostExecute(result);
        if (mInterFace != null)
            mInterFace.finish(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate();
    }

    public IUpdate getInterFace() {
        return mInterFace;
    }

    public void setInterFace(IUpdate mInterFace) {
        this.mInterFace = mInterFace;
    }

    public interface IUpdate {
        public void finish(int result);

        public void cancel();
    }
}
