/*
 * Wipes the local media cache in the background. It clears the album and media tables, resets the
 * web service's updated time, then deletes each entry of folderPath, reporting a running count to
 * IUpdate on the UI thread.
 */
package com.dorvovio.wisefans.solarimpulse.media;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvovio.wisefans.solarimpulse.media.db.DBManager;
import com.dorvovio.wisefans.solarimpulse.media.provider.MediaWebService;

import java.io.File;

public class DeletingTask extends AsyncTask<Void, Integer, Void>
{

	private String folderPath;
	private Context mContext;
	private IUpdate mInterFace;

	public static interface IUpdate
	{
		void update(int count);

		void cancel();

		void finish();
	}

	public DeletingTask(String folderPath, Context context, IUpdate interUpdate)
	{
		super();
		this.folderPath = folderPath;
		this.mContext = context;
		this.mInterFace = interUpdate;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		DBManager.getInstance(mContext).getAlbumTable().deleteAllRow();
		DBManager.getInstance(mContext).getMediaTable().deleteAllRow();
		MediaWebService.getInstance(mContext).resetUpdatedTime();
		int count =0;
		File folder = new File(folderPath);
		// File.list() yields null when the path is not a readable directory. The task then ends
		// without progress reports, though the tables are already cleared.
		String[] files = folder.list();
		if (files == null)
		{
			return null;
		}
		for (String temp : files)
		{
			File fileDelete = new File(folder, temp);
			fileDelete.delete();
			// The count is published before it is incremented, so three files report 0, 1 and 2.
			publishProgress(count);
			count++;
		}
		return null;
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		mInterFace.cancel();
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
		mInterFace.update(values[0]);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		mInterFace.finish();
	}

}
