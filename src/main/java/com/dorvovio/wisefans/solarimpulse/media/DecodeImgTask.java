/*
 * Makes sure an image file exists in the media folder, downloading it by url when it is missing,
 * then decodes it off the UI thread to a Bitmap whose size depends on ImgType. The caller's
 * IUpdate receives the result through finish(), or a cancel() call, on the UI thread, and both
 * callbacks are skipped when the interface is null. taskID is only stored and returned, so callers
 * can tell tasks apart.
 */
package com.dorvovio.wisefans.solarimpulse.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dorvovio.wisefans.solarimpulse.media.util.ImageUntils;
import com.dorvovio.wisefans.solarimpulse.media.util.ImportFile;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class DecodeImgTask extends AsyncTask<Void, Void, Bitmap>
{

    private IUpdate mInterFace;

    public static enum ImgType
    {
        TYPE_THUMBNAIL, TYPE_FULL_VIEW
    }

    private String url;

    private Context context;

    private ImgType type;

    private String fileName;

    private Bitmap bitmap;

    private int mFullSize;
    
    public IUpdate getInterFace()
	{
		return mInterFace;
	}

	public void setInterFace(IUpdate mInterFace)
	{
		this.mInterFace = mInterFace;
	}

	private int taskID;
    public int getTaskID()
	{
		return taskID;
	}

	public void setTaskID(int taskID)
	{
		this.taskID = taskID;
	}

    /**
     * Callback contract for the task; finish() gets the decoded Bitmap or null.
     */
    public static interface IUpdate
    {
        void update();

        void cancel();

        void finish(Bitmap bitmap);
    }

    public DecodeImgTask(IUpdate inter, String url, Context ctx,
            ImgType type, String fileName, int fullSize)
    {
        mInterFace = inter;
        this.url = url;
        this.context = ctx;
        this.type = type;
        this.fileName = fileName;
        this.mFullSize = fullSize;
    }

    @Override
    protected Bitmap doInBackground(Void... params)
    {
        // fetch the image if it is not cached yet, then decode it
        String filePath = ImageUntils.getMediaLocationFolder() + fileName;
        File f = new File(filePath);
        // A cached file named fileName skips the download. The download itself is named by a SHA-1
        // Base64 hash of the url, and if hashing throws, imageName keeps its initial value and
        // fetchImage still runs.
        if (!f.exists()) {
            String imageName = "";
            try {
                imageName = ImageUntils.genSHA1InBase64(url);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            ImportFile.fetchImage(url, imageName);
        }

        try
        {
            // Full view decodes against mFullSize from the constructor, and thumbnails against the
            // fixed THUMBNAIL_SIZE_WIDTH.
            if (type == ImgType.TYPE_FULL_VIEW)
            {
                // full view
                bitmap = ImageUntils.loadFromUrl(context,
                        filePath, mFullSize);
            }
            else
            // gridview thumb image
            {
                bitmap = ImageUntils.loadFromUrl(
                        context, filePath,
                        ImageUntils.THUMBNAIL_SIZE_WIDTH);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // The field stays null when loadFromUrl throws IOException, so finish() then receives
        // null.
        return bitmap;
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        if(mInterFace != null)
        {
        	mInterFace.cancel();
        }
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {
        super.onPostExecute(result);
        if(mInterFace != null)
        {
        	mInterFace.finish(result);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values)
    {
        super.onProgressUpdate();
        mInterFace.update();
    }

}
