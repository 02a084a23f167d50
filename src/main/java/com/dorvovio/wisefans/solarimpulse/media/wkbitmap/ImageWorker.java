package com.dorvovio.wisefans.solarimpulse.media.wkbitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads bitmaps into ImageViews in the background: the memory cache is asked first, then the disk
 * cache, then processBitmap makes the bitmap. A view reused for another image cancels the load it
 * was waiting for, and shows the loading image meanwhile.
 */
public abstract class ImageWorker {
	private ImageCache mImageCache;
	private int mLoadingImageResId = 0;

	protected Resources mResources;

	protected ImageWorker(Context context) {
		mResources = context.getResources();
	}

	public void loadImage(Object data, ImageView imageView) {
		if (data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (mImageCache != null) {
			// Only the memory cache is read on the calling thread; disk and processBitmap run in
			// the task.
			bitmap = mImageCache.getBitmapFromMemCache(String.valueOf(data));
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(data, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			// The drawable ties the task to the view, so a reused view can find and cancel it.
			final AsyncDrawable asyncDrawable = new AsyncDrawable(
					mLoadingImageResId != 0 ? mResources.getDrawable(mLoadingImageResId) : null, task);
			imageView.setImageDrawable(asyncDrawable);
			// Without an ImageCache, every load calls processBitmap again.
			task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, data);
		}
	}

	public void setLoadingImage(int resId) {
		mLoadingImageResId = resId;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
	}

	/**
	 * Empties the memory cache at once and the disk cache in the background.
	 */
	public void clearCache() {
		if (mImageCache == null) {
			return;
		}
		// A final local, so the task clears this cache even if another is added later.
		final ImageCache cache = mImageCache;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				cache.clearCache();
				return null;
			}
		}.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
	}

	/**
	 * Makes the bitmap of data, e.g. by downloading and decoding it; runs in the background.
	 */
	protected abstract Bitmap processBitmap(Object data);

	/**
	 * Cancels the load the view waits for unless it is for the same data; false when the same data
	 * is already loading.
	 */
	private static boolean cancelPotentialWork(Object data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			final Object bitmapData = bitmapWorkerTask.data;
			// A task that has not started has null data, so it is cancelled even for the same
			// data.
			if (bitmapData == null || !bitmapData.equals(data)) {
				bitmapWorkerTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				return ((AsyncDrawable) drawable).getBitmapWorkerTask();
			}
		}
		return null;
	}

	private class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {
		private Object data;
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			// data is set only when the task runs, not when it is queued.
			data = params[0];
			final String dataString = String.valueOf(data);
			Bitmap bitmap = null;

			// Each step checks the view still waits for this task, so a reused view skips loads it
			// no longer needs.
			if (mImageCache != null && !isCancelled() && getAttachedImageView() != null) {
				bitmap = mImageCache.getBitmapFromDiskCache(dataString);
			}
			if (bitmap == null && !isCancelled() && getAttachedImageView() != null) {
				bitmap = processBitmap(data);
			}
			// Stored even when cancelled meanwhile, so a later request finds it.
			if (bitmap != null && mImageCache != null) {
				mImageCache.addBitmapToCache(dataString, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				// A cancelled task never sets its bitmap, even when the load finished.
				bitmap = null;
			}
			final ImageView imageView = getAttachedImageView();
			if (bitmap != null && imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}

		/**
		 * The view, while it still waits for this task.
		 */
		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
			// Null when the view was collected or now waits for another task.
			if (this == bitmapWorkerTask) {
				return imageView;
			}
			return null;
		}
	}

	/**
	 * Shows the loading image and remembers the task that loads the view's bitmap.
	 */
	private static class AsyncDrawable extends LayerDrawable {
		/**
		 * Weak, so the drawable does not keep a finished task alive.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Drawable loading, BitmapWorkerTask bitmapWorkerTask) {
			// LayerDrawable needs a layer; a transparent colour is used when no loading image is
			// set.
			super(new Drawable[] { loading != null ? loading : new ColorDrawable(0) });
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}
}
