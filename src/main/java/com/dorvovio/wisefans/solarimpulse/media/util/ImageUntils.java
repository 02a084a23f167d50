package com.dorvovio.wisefans.solarimpulse.media.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dorvovio.wisefans.solarimpulse.app.WISeFansApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Local storage of downloaded media: the cache folders, file names made from urls, and decoding
 * of the stored images at a bounded size.
 */
public class ImageUntils {

	/**
	 * Width and height that grid thumbnails and avatars are decoded to.
	 */
	public static final int THUMBNAIL_SIZE_WIDTH = 200;
	public static final int THUMBNAIL_SIZE_HEIGHT = 200;

	private static final String MEDIA_FOLDER = "media";
	private static final String TEMP_FOLDER = "temp";

	/**
	 * SHA-1 of the text in url-safe Base64 without padding, so it can be used as a file name.
	 */
	public static String genSHA1InBase64(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		// UTF-8 is named so the same url gives the same name whatever the default charset.
		byte[] digest = md.digest(text.getBytes("UTF-8"));
		// URL_SAFE avoids '/' and '+', NO_WRAP keeps one line. The 20-byte digest gives 27
		// characters without padding.
		return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	/**
	 * Folder of the cached media files, ending with a separator; made when missing.
	 */
	public static String getMediaLocationFolder() {
		return getFolder(MEDIA_FOLDER);
	}

	/**
	 * Folder of temporary downloads, ending with a separator; made when missing.
	 */
	public static String getTempLocationFolder() {
		return getFolder(TEMP_FOLDER);
	}

	private static String getFolder(String name) {
		Context context = WISeFansApp.getContext();
		File root = context.getExternalFilesDir(null);
		// External storage may be unavailable; the internal files folder is used then, so the path
		// can differ between calls.
		if (root == null) {
			root = context.getFilesDir();
		}
		File folder = new File(root, name);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath() + File.separator;
	}

	/**
	 * Decodes the image file at path, subsampled so its width is not much more than size. Returns
	 * null when the file is not an image; throws when it is missing.
	 */
	public static Bitmap loadFromUrl(Context context, String path, int size) throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Bounds decoding only fills the sizes; they stay at -1 or 0 when the file is not an
		// image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Only width counts. Width 1000, size 200: sample 2 (500), 4 (250), then stops since
		// 1000/8 = 125 < 200; the result is 250 wide. A size of 0 or less decodes at full size.
		while (size > 0 && options.outWidth / (sampleSize * 2) >= size) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Scales the bitmap down so its longer side is at most maxSize, keeping its proportions; a
	 * smaller bitmap is returned as it is.
	 */
	public static Bitmap resizeBitmapToSmaller(Bitmap bitmap, int maxSize) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longer = Math.max(width, height);
		if (longer <= maxSize) {
			return bitmap;
		}
		// Example: 1600x900 with maxSize 400 gives scale 0.25 and 400x225.
		float scale = (float) maxSize / longer;
		return Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
	}

	/**
	 * Writes the bitmap as a PNG named fileName into folder (which ends with a separator) and
	 * returns the file's path, or null when it could not be written.
	 */
	public static String saveImageToLocalfile(String fileName, Bitmap bitmap, String folder) {
		File file = new File(folder + fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
