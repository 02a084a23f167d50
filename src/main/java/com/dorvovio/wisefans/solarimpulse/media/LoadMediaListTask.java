/*
 * Loads one album's media items into the caller's list from the local media table, syncing them
 * with the server's first page of up to 100 items. Mode 0 downloads only when the album has no
 * cached rows. Otherwise it shows the cache and defers the server sync to a plain thread started
 * after finish(). Mode 1 syncs before reloading. When a sync succeeds with new items, a pending
 * timestamp held by the album table is saved as the album's lastCheckUpdated and then cleared.
 */
package com.dorvovio.wisefans.solarimpulse.media;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvovio.wisefans.solarimpulse.media.db.AlbumTable;
import com.dorvovio.wisefans.solarimpulse.media.db.DBManager;
import com.dorvovio.wisefans.solarimpulse.media.db.MediaTable;
import com.dorvovio.wisefans.solarimpulse.media.provider.MediaWebService;
import com.dorvovio.wisefans.solarimpulse.media.util.MediaConfig;

import java.util.ArrayList;

public class LoadMediaListTask extends AsyncTask<Void, MediaItem, Boolean> {
	
	/**
	 * Every server request here asks for offset 0 and this many items, so albums are synced one
	 * page deep.
	 */
	private static final int MAX_PHOTO_PER_REQUEST = 100;
	/**
	 * True when listMediaItems was reloaded from the table; reported to finish().
	 */
	private boolean isUpdated = false;
	/**
	 * 0 means the initial load and 1 a forced sync; any other value skips both the server and the
	 * reload.
	 */
	private int mode;
    public static interface IMediaItemUpdate {
        void update();

        void cancel();

		void finish(boolean isUpdated, boolean isConnectionError);
    }

    private ArrayList<MediaItem> listMediaItems;
    private Context mContext;
    private IMediaItemUpdate mInterFace;
    private String mAlbumID;
    /**
     * Set in mode 0 when cached rows exist, so onPostExecute runs the server sync on a separate
     * thread.
     */
    private boolean updateBackground = false;

    public IMediaItemUpdate getInterFace() {
        return mInterFace;
    }

    public void setInterFace(IMediaItemUpdate mInterFace) {
        this.mInterFace = mInterFace;
    }

    public LoadMediaListTask(IMediaItemUpdate inter,
    		ArrayList<MediaItem> list, Context context, String albumID, int mode) {
    	this.mode = mode;
        mInterFace = inter;
        // Kept by reference, not copied: the list is cleared and refilled on the background
        // thread.
        listMediaItems = list;
        mContext = context;
        mAlbumID = albumID;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
    	boolean isConnectionError = false;
    	boolean isDBError = false;
    	boolean hasNew = false;
    	MediaTable table = DBManager.getInstance(mContext.getApplicationContext()).getMediaTable();
    	
    	if (mode == 0) {
    		int coutRow = table.fetchCountPhoto(mAlbumID);
    		// No cached rows: download synchronously and insert only new active items, leaving
    		// existing rows and other statuses alone.
    		if (coutRow < 1) {
	    		MediaWebService serv = MediaWebService.getInstance(mContext);
				ArrayList<MediaItem> list = null;
		    	try {
					// A failed request marks a connection error; list stays null and nothing is
					// written.
					list = serv.getMediaList(mAlbumID, 0, MAX_PHOTO_PER_REQUEST, false);
					
				} catch (Exception e) {
					e.printStackTrace();
					isConnectionError = true;
				}
		    	
		    	if(list != null) {
		    		if(list.size() > 0) {
		    			hasNew = true;
		    		}
			    	for(int i = 0 ; i < list.size(); i ++)
			    	{
			    		MediaItem item = list.get(i);
			    		if(item.status.equalsIgnoreCase("actived"))
			    		{
				    		if(!table.checkRowExisted(item.id))
				    		{
				    			boolean ret = table.createRow(item);
				    			if(!ret)
				    			{
				    				isDBError = true;
				    			}
				    		}
			    		}
					}
		    	}
    		
    		} else {
    			updateBackground = true;
    		}
    		// Mode 0 always reloads from the table, whether or not the download worked.
    		isUpdated = true;

    	} else if (mode == 1){
    		MediaWebService serv = MediaWebService.getInstance(mContext);
        	ArrayList<MediaItem> list = null;
        	try {
        		list = serv.getMediaList(mAlbumID, 0, MAX_PHOTO_PER_REQUEST, false);
			} catch (Exception e) {
				e.printStackTrace();
				isConnectionError = true;
			}

	    	
	    	// Active items are inserted or updated; any other status deletes the row if present.
	    	if(list != null) {
	    		if(list.size() > 0) {
	    			hasNew = true;
			    	for(int i = 0 ; i < list.size(); i ++)
			    	{
			    		MediaItem item = list.get(i);
			    		if (item.status.equalsIgnoreCase("actived"))
                        {
			    			if(!table.checkRowExisted(item.id))
				    		{
				    			boolean ret = table.createRow(item);
				    			if(!ret)
				    			{
				    				isDBError = true;
				    			}
				    		}
				    		else
				    		{
					    		boolean ret = table.updateRow(list.get(i));
					    		if(!ret)
				    			{
				    				isDBError = true;
				    			}
				    		}
                        }
                        else
                        {
                            if (table.checkRowExisted(item.id))
                            {
                                boolean ret = table.deleteRow(item.id);
                                if (!ret)
                                {
                                    isDBError = true;
                                }

                            }
                        }
			    	}
	    		}
    		
		    	// The reload happens only when the server returned items, so a failed or empty
		    	// sync leaves the caller's list unchanged.
		    	if(list.size() > 0) {
		    		isUpdated = true;
		    	}
	    	}
    	} 
    	if(isUpdated) {
    		listMediaItems.clear();
            // Sort and filter types come from MediaConfig at the time of the call.
            ArrayList<MediaItem> listDB = table.fetchAllRowsInAlbum(mAlbumID, 
        			MediaConfig.getInstance(mContext.getApplicationContext()).getItemSortType(),
			        MediaConfig.getInstance(mContext.getApplicationContext()).getFilterType());
	        for(int i = 0; i < listDB.size(); i ++) {
	        	this.listMediaItems.add(listDB.get(i));
	        }
    	}
    	
    	AlbumTable tableAlbum = DBManager.getInstance(mContext.getApplicationContext()).getAlbumTable();
    	CategoryItem itemDB = tableAlbum.fetchRow(mAlbumID);
    	
    	// The pending time is written into the album row and cleared only if it is positive; a
    	// zero value leaves the stored row unchanged.
    	if(hasNew && (!isConnectionError) && (!isDBError))
    	{
	    	if(itemDB != null)
	    	{
	    		itemDB.lastCheckUpdated = tableAlbum.lastUpdatedTimeTmp;
	    		if(itemDB.lastCheckUpdated > 0)
	    		{
	    			tableAlbum.updateRow(itemDB);
	    			tableAlbum.lastUpdatedTimeTmp = 0;
	    		}
	    		
	    	}
    	}
	    		
		// An album with no items to show gets lastCheckUpdated written as 0, and the pending time
		// is cleared.
		if(listMediaItems.size() < 1 && itemDB != null)
		{
	    	itemDB.lastCheckUpdated = 0;
	    	tableAlbum.updateRow(itemDB);
	    	tableAlbum.lastUpdatedTimeTmp = 0;
	    	
	    }
    	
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
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(mInterFace != null) {
        	// finish() runs before the refresh thread starts, so the caller shows table data
        	// first.
        	mInterFace.finish(isUpdated, result);
        }
        
        
        // Repeats the mode 1 sync off the UI thread but neither reloads listMediaItems nor calls
        // back, so new rows appear only on a later load.
        Runnable r = new Runnable() {
			
			@Override
			public void run() {
				// refresh cached items from the server after showing the database content
				if(updateBackground) {
					boolean isConnectionError = false;
			    	boolean isDBError = false;
			    	boolean hasNew = false;
			    	MediaTable table = DBManager.getInstance(mContext.getApplicationContext()).getMediaTable();
		    		MediaWebService serv = MediaWebService.getInstance(mContext);
					ArrayList<MediaItem> list = null;
			    	try {
						list = serv.getMediaList(mAlbumID, 0, MAX_PHOTO_PER_REQUEST, false);
					} catch (Exception e) {
						e.printStackTrace();
						isConnectionError = true;
					}
			    	
			    	if(list != null) {
			    		if(list.size() > 0) {
			    			hasNew = true;
			    		}
				    	for(int i = 0 ; i < list.size(); i ++)
				    	{
				    		MediaItem item = list.get(i);
                            if (item.status
                                    .equalsIgnoreCase("actived"))
                            {
				    		if(!table.checkRowExisted(item.id))
				    		{
				    			boolean ret = table.createRow(item);
				    			if(!ret)
				    			{
				    				isDBError = true;
				    			}
				    		}
                            else
                            {
                                boolean ret = table.updateRow(list.get(i));
                                if (!ret)
                                {
                                    isDBError = true;
                                }
                            }
                            }
                    		else
                    		{
                    			if(table.checkRowExisted(item.id))
	    			    		{
	    			    			boolean ret = table.deleteRow(item.id);
	    			    			if(!ret)
	    			    			{
	    			    				isDBError = true;
	    			    			}
	    			    			
	    			    		}	
                    		}
				    	}
			    	}
			    	
			    	// Applies the same timestamp rule as doInBackground, after the deferred sync.
			    	if(hasNew && (!isConnectionError) && (!isDBError))
		        	{
			    		AlbumTable tableAlbum = DBManager.getInstance(mContext.getApplicationContext()).getAlbumTable();
			        	CategoryItem itemDB = tableAlbum.fetchRow(mAlbumID);
			        	if(itemDB != null)
				    	{
			        		itemDB.lastCheckUpdated = tableAlbum.lastUpdatedTimeTmp;
			        		if(itemDB.lastCheckUpdated > 0)
			        		{
			        			tableAlbum.updateRow(itemDB);
			        			tableAlbum.lastUpdatedTimeTmp = 0;
			        		}
				    	}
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
        mInterFace.update();
    }
}
