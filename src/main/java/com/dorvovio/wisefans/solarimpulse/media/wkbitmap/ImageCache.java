package com.dorvovio.wisefans.solarimpulse.media.wkbitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Two-level cache of loaded bitmaps: a memory LRU cache sized as a share of the app's memory, and
 * files in a disk folder. The disk files carry a prefix, so the folder may be shared with other
 * files and clearCache removes only this cache's own.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";
	private static final String DISK_FILE_PREFIX = "wkbitmap_";

	private LruCache<String, Bitmap> mMemoryCache;
	private ImageCacheParams mCacheParams;

	private ImageCache(ImageCacheParams cacheParams) {
		mCacheParams = cacheParams;
		mMemoryCache = new LruCache<String, Bitmap>(mCacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Size in kilobytes, like memCacheSize.
				int bytes = bitmap.getRowBytes() * bitmap.getHeight();
				// LruCache measures entries in sizeOf units, so memCacheSize is in kilobytes. A
				// 200x200 ARGB_8888 bitmap is 160000 bytes, counted as 156. Each entry counts at
				// least 1.
				return bytes == 0 ? 1 : Math.max(1, bytes / 1024);
			}
		};
	}

	/**
	 * Returns the cache kept by a retained, view-less fragment of this fragment manager, so one
	 * cache outlives configuration changes; it is made from cacheParams the first time.
	 */
	public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
		RetainFragment retainFragment = findOrCreateRetainFragment(fragmentManager);
		ImageCache imageCache = (ImageCache) retainFragment.getObject();
		// Params are used only the first time; later calls get the existing cache whatever params
		// they pass.
		if (imageCache == null) {
			imageCache = new ImageCache(cacheParams);
			retainFragment.setObject(imageCache);
		}
		return imageCache;
	}

	public void addBitmapToCache(String data, Bitmap bitmap) {
		if (data == null || bitmap == null) {
			return;
		}
		// An entry already in memory is not replaced.
		if (mMemoryCache.get(data) == null) {
			mMemoryCache.put(data, bitmap);
		}
		File file = getDiskCacheFile(data);
		// An existing file is never rewritten, so the first bitmap stored under a key stays on
		// disk.
		if (file != null && !file.exists()) {
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				bitmap.compress(mCacheParams.compressFormat, mCacheParams.compressQuality, out);
			} catch (IOException e) {
				// A partly written file is removed so a later read does not decode it.
				file.delete();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
				}
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String data) {
		return mMemoryCache.get(data);
	}

	/**
	 * Reads the disk cache; call it off the UI thread.
	 */
	public Bitmap getBitmapFromDiskCache(String data) {
		File file = getDiskCacheFile(data);
		if (file == null || !file.exists()) {
			return null;
		}
		// The memory cache is not filled here; ImageWorker stores the result through
		// addBitmapToCache.
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * Empties the memory cache and deletes this cache's files on disk.
	 */
	public void clearCache() {
		mMemoryCache.evictAll();
		File dir = getDiskCacheDir();
		// listFiles returns null when the folder cannot be listed.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.getName().startsWith(DISK_FILE_PREFIX)) {
				f.delete();
			}
		}
	}

	private File getDiskCacheDir() {
		if (mCacheParams.diskCacheDir == null) {
			return null;
		}
		File dir = new File(mCacheParams.diskCacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private File getDiskCacheFile(String data) {
		File dir = getDiskCacheDir();
		return dir == null ? null : new File(dir, DISK_FILE_PREFIX + hashKeyForDisk(data));
	}

	/**
	 * MD5 of the key in hex, a safe file name for any url.
	 */
	public static String hashKeyForDisk(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(key.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				String hex = Integer.toHexString(0xFF & b);
				// toHexString drops the leading zero, so a byte like 0x0a is padded to "0a"; an
				// MD5 key is always 32 characters.
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Without MD5, the string's hash code is used; it may be negative.
			return String.valueOf(key.hashCode());
		}
	}

	/**
	 * Settings of a cache: the disk folder, the memory size in kilobytes and how bitmaps are
	 * written to disk.
	 */
	public static class ImageCacheParams {
		public String diskCacheDir;
		public int memCacheSize = 1024 * 5; // 5MB
		public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
		public int compressQuality = 70;

		public ImageCacheParams(String diskCacheDir) {
			this.diskCacheDir = diskCacheDir;
		}

		/**
		 * Sizes the memory cache as a share (e.g. 0.25f) of the app's maximum memory.
		 */
		public void setMemCacheSizePercent(float percent) {
			// Call before the cache is built, which reads memCacheSize once. Example: 0.25f of 64
			// MB gives 16384 KB.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	private static RetainFragment findOrCreateRetainFragment(FragmentManager fm) {
		RetainFragment mRetainFragment = (RetainFragment) fm.findFragmentByTag(TAG);
		if (mRetainFragment == null) {
			mRetainFragment = new RetainFragment();
			// The add is applied later on the main thread; findFragmentByTag sees the fragment
			// only after that.
			fm.beginTransaction().add(mRetainFragment, TAG).commitAllowingStateLoss();
		}
		return mRetainFragment;
	}

	/**
	 * A fragment without a view, kept across configuration changes, that holds the cache.
	 */
	public static class RetainFragment extends Fragment {
		private Object mObject;

		public RetainFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retained, so the same instance, and so the same cache, survives activity
			// re-creation.
			setRetainInstance(true);
		}

		public void setObject(Object object) {
			mObject = object;
		}

		public Object getObject() {
			return mObject;
		}
	}
}
