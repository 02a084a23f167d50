package com.dorvovio.wisefans.solarimpulse.media.wkbitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorvovio.wisefans.solarimpulse.media.util.ImageUntils;
import com.dorvovio.wisefans.solarimpulse.media.util.ImportFile;

import java.io.File;

/**
 * An ImageResizer whose data are urls: each image is downloaded to the temp folder, decoded to
 * the fetcher's size, and the download removed (the decoded bitmap stays in the ImageCache).
 */
public class ImageFetcher extends ImageResizer {

	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		String url = String.valueOf(data);
		// The temp name is the url's MD5, so the same url always uses the same temp file.
		String fileName = "fetch_" + ImageCache.hashKeyForDisk(url);
		ImportFile.fetchTempImage(url, fileName);
		File file = new File(ImageUntils.getTempLocationFolder() + fileName);
		// No file after the fetch: nothing is decoded and null goes back to the worker.
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = decodeSampledBitmapFromFile(file.getAbsolutePath(), mImageWidth, mImageHeight);
		// The download is removed once decoded; the cache keeps the bitmap.
		file.delete();
		return bitmap;
	}
}
