package com.dorvovio.wisefans.solarimpulse.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Bitmap helpers and the image loader's display options used by the lists.
 */
public class ImageUtils {

	/**
	 * Options that cache on disc, show defaultImage for an empty or failed uri and loadingImage
	 * while loading; 0 means no placeholder.
	 */
	public static DisplayImageOptions getDisplayImageOptions(int defaultImage, int loadingImage) {
		// A placeholder id of 0 leaves that slot without an image.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.showImageOnLoading(loadingImage)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Cuts a width x height rectangle out of the middle of the bitmap; a size larger than the
	 * bitmap is clamped to it.
	 */
	public static Bitmap cropCenterBitmap(Bitmap source, int width, int height) {
		width = Math.min(width, source.getWidth());
		height = Math.min(height, source.getHeight());
		// Example: a 1000x800 source with a 600x600 request is cut from (200, 100).
		int x = (source.getWidth() - width) / 2;
		int y = (source.getHeight() - height) / 2;
		// A width or height below 1 makes createBitmap throw.
		return Bitmap.createBitmap(source, x, y, width, height);
	}

	/**
	 * Decodes encoded image bytes (e.g. a camera JPEG) subsampled by a power of two, so the result
	 * is not much larger than reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromBytesArray(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only reads the image's size into options; no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int halfHeight = options.outHeight / 2;
		int halfWidth = options.outWidth / 2;
		// Doubling happens only while half the size at the current factor still covers the
		// request, so both sides stay at least the requested size. Example: 4000x3000 for 1000x750
		// gives 1, then 2, then 4. That is 1000x750.
		while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * Rotates by the given degrees (clockwise for a positive value). The source bitmap is recycled
	 * when a new one was made.
	 */
	public static Bitmap rotate(Bitmap source, int degrees) {
		// Covers 0, 360, -360 and every other full turn.
		if (source == null || degrees % 360 == 0) {
			return source;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		// Callers must not use source after this when a new bitmap came back.
		if (rotated != source) {
			source.recycle();
		}
		return rotated;
	}
}
