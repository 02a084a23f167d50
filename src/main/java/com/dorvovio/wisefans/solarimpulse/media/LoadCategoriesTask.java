/*
 * Loads album categories for display by merging server pages into the local album table, then
 * rereading rows from that table in pages of 50 in the configured sort order. Mode 0 either shows
 * cached rows first and refreshes the same page from the server, or, when the table is empty,
 * downloads up to eleven full pages. Any other mode fetches the server list without paging and
 * appends the matching table page. Rows collected on the background thread reach the caller's list
 * only in onProgressUpdate on the UI thread, and the returned connection-error flag is handed to
 * finish().
 */
package com.dorvovio.wisefans.solarimpulse.media;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvovio.wisefans.solarimpulse.config.ALog;
import com.dorvovio.wisefans.solarimpulse.media.db.AlbumTable;
import com.dorvovio.wisefans.solarimpulse.media.db.DBManager;
import com.dorvovio.wisefans.solarimpulse.media.provider.MediaWebService;
import com.dorvovio.wisefans.solarimpulse.media.util.MediaConfig;
import com.dorvovio.wisefans.solarimpulse.media.view.AlbumView;

import java.util.ArrayList;

public class LoadCategoriesTask extends AsyncTask<Void, Boolean, Boolean> {
	private static final String TAG = LoadCategoriesTask.class.getSimpleName();
    /**
     * Caps the extra requests after the first page in the empty-table path. With offSet starting
     * at 0 and every page full, requests run at offsets 0, 50, ..., 500, eleven in all, before the
     * loop breaks.
     */
    private static final int MAX_PAGES = 10;
    /**
     * The caller's list, which is replaced with the contents of listCategories each time progress
     * is published with data.
     */
    private ArrayList<CategoryItem> mOriginalList;
    
    /**
     * An abstract class rather than an interface so it can carry albumView, whose progress dialog
     * is closed once rows are shown.
     */
    public static abstract class IUpdate {
        public AlbumView albumView;

		public abstract void update(boolean hasMoreData);

		public abstract void cancel();

		public abstract void finish(boolean isUpdated, boolean isConnectionError);

	}

    private ArrayList<CategoryItem> listCategories;
    private Context mContext;
    private IUpdate mInterFace;
    private int sortType;
    private int mode;
    /**
     * Starts at the caller's list size, so paging continues after what is already displayed; it
     * serves as both the table offset and the server offset.
     */
    private int offSet = 0;

    public IUpdate getInterFace() {
        return mInterFace;
    }

    public void setInterFace(IUpdate mInterFace) {
        this.mInterFace = mInterFace;
    }

    public LoadCategoriesTask(IUpdate inter,
    		ArrayList<CategoryItem> list, Context context, int mode) {
        mInterFace = inter;
        // Background work fills this copy, so the caller's list is only touched on the UI thread.
        listCategories = new ArrayList<CategoryItem>();
        listCategories.addAll(list);
        mContext = context;
        this.mode = mode;
        MediaConfig mediaConfig = MediaConfig.getInstance(mContext.getApplicationContext());
        sortType = mediaConfig.getAlbumSortType();
        offSet = list.size();
        mOriginalList = list;
        ALog.d(TAG, "LoadCategoriesTask");
    }

    @Override
    protected Boolean doInBackground(Void... params) {
    	ALog.d(TAG, "doInBackground");
    	boolean isConnectionError = false;
    	boolean isDBError = false;
    	boolean hasNew = false;
    	AlbumTable table = DBManager.getInstance(mContext).getAlbumTable();
    	if(mode == 0) {
    		int coutRow = table.fetchPhotoCount();
    		MediaWebService serv = MediaWebService.getInstance(mContext);
			ArrayList<CategoryItem> list = null;
    		// The table already has rows: publish the cached page at once, then fetch the same
    		// page from the server and reread it.
    		if(coutRow >= 1) {
    			// load first page from database, 50 an page
    			ALog.d(TAG, "doInBackground, count = " + coutRow + ", mode = MODE_INIT");
	    		ArrayList<CategoryItem> listDB = table.fetchLimittedRows(offSet,
	    				50, sortType, false);
		        for(int i = 0; i < listDB.size(); i ++) {
		        	this.listCategories.add(listDB.get(i));
		        }
		        
		        publishProgress(false);

	        	try {
					list = serv.getCategoryList(50, offSet);
				} catch (Exception e) {
					e.printStackTrace();
					isConnectionError = true;
				}
	    		
		    	if(list != null) {
		    		if(list.size() > 0) {
		    			hasNew = true;
		    		}
			    	for(int i = 0 ; i < list.size(); i ++) {
			    		CategoryItem item = list.get(i);
			    		// Active items are inserted or updated, "deleted" items are removed if
			    		// present, and other statuses are ignored; any failed write sets
			    		// isDBError.
			    		if(item.status.equalsIgnoreCase("actived")) {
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
				    			boolean ret = table.updateRow(item);
				    			if(!ret)
				    			{
				    				isDBError = true;
				    			}
				    		}
			    		} else if(item.status.equalsIgnoreCase("deleted")) {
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
			    	// The re-read of the same range replaces the first read.
			    	listCategories.subList(offSet, listCategories.size()).clear();
			    	listDB = table.fetchLimittedRows(offSet, 50, sortType, false);

			    	for (int i = 0; i < listDB.size(); i++) {
			        	this.listCategories.add(listDB.get(i));
			        }

			        // The second publish shows the page as refreshed from the server.
			        publishProgress(false);
		    	}
		        
		        // The stored update time advances only when the server returned items and neither
		        // the request nor any write failed.
		        if(hasNew && (!isConnectionError)  && (!isDBError))
		    	{
		        	serv.updateLastUpdatedTime();
		    	}
		        
		        // With nothing to show, the update time is reset.
		        if(listCategories.size() < 1) {
		        	serv.resetUpdatedTime();
		        }
    		} else {
				// get new items and download
				try {
					// Empty table: fetch the first page. In this path existing rows are not
					// updated, and any status other than "actived" deletes the row.
					list = serv
							.getCategoryList(
									50,
									offSet);
				} catch (Exception e) {
					e.printStackTrace();
					isConnectionError = true;
				}
	    		
		    	if(list != null) {
			    	for(int i = 0 ; i < list.size(); i ++)
			    	{
			    		CategoryItem item = list.get(i);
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
			    	
			    	// After this first page is stored, the displayed list is rebuilt from table
			    	// offset 0, not from offSet.
			    	listCategories.clear();

				    ArrayList<CategoryItem> listDB = table.fetchLimittedRows(
				    		0, 50,
				    		sortType, false);
			        for (int i = 0; i < listDB.size(); i++) {
			        	this.listCategories.add(listDB.get(i));
			        }
		    	}
		    	
		        
		        // The value passed as update()'s argument here is the connection-error flag.
		        publishProgress(isConnectionError);

		        int pageCount = 0;
	        	// Further pages are fetched only while the previous one came back exactly full.
	        	// For pages of 50, 50 and 20 this makes two extra requests, and rows from them go
	        	// only to the table, not to listCategories.
	        	while(!isConnectionError && list != null && !list.isEmpty() && list.size() == 50) {
	        		if (pageCount < MAX_PAGES)
	        		{
	        			pageCount++;
	        			
	        			// The offset advances before each request, so the n-th extra page starts
	        			// 50 times n past the initial offSet.
	        			offSet += list.size();
	        			
		    			try {
							list = serv.getCategoryList(50, offSet);
							
			    			if(list != null) {
			    				for(int i = 0 ; i < list.size(); i ++)
			    				{
			    					CategoryItem item = list.get(i);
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
                                    }
                                    else
                                    {
                                        if (table.checkRowExisted(item.id))
                                        {
                                            boolean ret = table
                                                    .deleteRow(item.id);
                                            if (!ret)
                                            {
                                                isDBError = true;
                                            }

                                        }
                                    }
			    				}
			    			}
						} catch (Exception e) {
							e.printStackTrace();
							// An exception ends the loop at the next check, because
							// isConnectionError is part of its condition.
							isConnectionError = true;
						}
	        			
	        		}
		        	else
		        	{
		        		break;
		        	}
		        }
	        	
                // Here the update time advances when anything is listed and nothing failed,
                // whether or not the server had items.
                if (listCategories.size() > 0 && (!isConnectionError)
                        && (!isDBError))
	    		{
	    			serv.updateLastUpdatedTime();
	    		}
	    		
	    		if(listCategories.size() < 1) {
		        	serv.resetUpdatedTime();
		        }
    		}	    	
    	} else {
    		MediaWebService serv = MediaWebService.getInstance(mContext);
    		ArrayList<CategoryItem> list = null;
        	// get new items and download
        	try {
				// Non-initial modes fetch the server list with no paging arguments.
				list = serv.getCategoryList();
			} catch (Exception e) {
				e.printStackTrace();
				isConnectionError = true;
			}
        	
    		ALog.d(TAG, "doInBackground, count = , mode = UPDATE");
	    	if(list != null) {
	    		if(list.size() > 0) {
	    			hasNew = true;
			    	for(int i = 0 ; i < list.size(); i ++)
			    	{
			    		CategoryItem item = list.get(i);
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
			    			boolean ret = table.updateRow(item);
			    			if(!ret)
			    			{
			    				isDBError = true;
			    			}
			    		}
                        }
                        else
                        {
                            // Only "deleted" removes a row here; other non-active statuses are
                            // ignored.
                            if (item.status.equalsIgnoreCase("deleted")) {
                                if (table.checkRowExisted(item.id)) {
                                    boolean ret = table.deleteRow(item.id);
                                    if (!ret) {
                                        isDBError = true;
                                    }

                                }
                            }
                        }
			    	}
	    		}

		    	// The table page at offSet is appended only when the server call returned a list,
		    	// so a connection failure adds nothing.
		    	ArrayList<CategoryItem> listDB = table.fetchLimittedRows(offSet,
		    			50, sortType, false);
		        for (int i = 0; i < listDB.size(); i++) {
		        	this.listCategories.add(listDB.get(i));
		        }
	    	}
	        
            if (hasNew && (!isConnectionError) && (!isDBError))
	    	{
	    		
		    	serv.updateLastUpdatedTime();
		    	
	    	}
	    		
	    	if(listCategories.size() < 1)
	    	{
	        	serv.resetUpdatedTime();
	        }
	        
	        publishProgress(isConnectionError);
    	}
        // This becomes finish()'s isConnectionError, while isUpdated is always passed as false.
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
        ALog.d(TAG, "onPostExecute, mInteface=" + mInterFace);
        if(mInterFace != null) {
        	mInterFace.finish(false, result);
        }
        
    }
    
    @Override
    protected void onProgressUpdate(Boolean... values) {
        super.onProgressUpdate(values);
        // An empty result leaves the caller's list and dialog untouched, but update() is called
        // every time.
        if (listCategories != null && listCategories.size() > 0)
        {
            mOriginalList.clear();
            mOriginalList.addAll(listCategories);
            if (mInterFace.albumView != null)
            {
                mInterFace.albumView.closeProgressDialog();
            }
        }
        mInterFace.update(values[0]);
    }
}
