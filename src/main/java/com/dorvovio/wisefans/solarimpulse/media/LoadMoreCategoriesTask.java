/*
 * Reads a page of up to 50 albums from the local album table, in the configured sort order and
 * starting at the given offset. It then appends them to the caller's list on the UI thread and
 * reports how many were read.
 */
package com.dorvovio.wisefans.solarimpulse.media;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvovio.wisefans.solarimpulse.media.db.AlbumTable;
import com.dorvovio.wisefans.solarimpulse.media.db.DBManager;
import com.dorvovio.wisefans.solarimpulse.media.util.MediaConfig;

import java.util.ArrayList;

public class LoadMoreCategoriesTask extends AsyncTask<Void, Void, Integer> {
    public static interface IUpdate {
        void cancel();

		void finish(int count);
    }

    private ArrayList<CategoryItem> listCategories;
    private Context mContext;
    private IUpdate mInterFace;
    /**
     * Row index in the album table where this page starts.
     */
    private int offSet;
    /**
     * Forwarded unchanged as the final argument of fetchLimittedRows.
     */
    private boolean mHasVideo;
    private ArrayList<CategoryItem> mLoaded;

    public IUpdate getInterFace() {
        return mInterFace;
    }

    public void setInterFace(IUpdate mInterFace) {
        this.mInterFace = mInterFace;
    }

    public LoadMoreCategoriesTask(IUpdate inter,
    		ArrayList<CategoryItem> list, Context context, int offSet, boolean hasVideo) {
        mInterFace = inter;
        listCategories = list;
        mContext = context;
        this.offSet = offSet;
        this.mHasVideo = hasVideo;
    }

    @Override
    protected Integer doInBackground(Void... params) {
    	AlbumTable table = DBManager.getInstance(mContext).getAlbumTable();
    	ArrayList<CategoryItem> listDB = table.fetchLimittedRows(offSet, 50,
        		MediaConfig.getInstance(mContext.getApplicationContext()).getAlbumSortType()
        		, mHasVideo);
        // onPostExecute adds these to the caller's list on the UI thread, just before finish().
        mLoaded = listDB;
        // This count is what finish() receives; it is zero when the page came back empty.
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
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // A cancelled task skips onPostExecute, so its rows are never added and only cancel() is
        // called.
        listCategories.addAll(mLoaded);
        if(mInterFace != null) {
        	mInterFace.finish(result);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate();
        
    }
}
