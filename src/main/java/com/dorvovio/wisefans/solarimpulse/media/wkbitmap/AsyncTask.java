package com.dorvovio.wisefans.solarimpulse.media.wkbitmap;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The platform AsyncTask with the executor the bitmap loading runs on: two threads, so image
 * loads neither wait behind nor block the app's other background tasks.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		// Threads are numbered from 1 so they can be told apart.
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "wkbitmap AsyncTask #" + mCount.getAndIncrement());
		}
	};

	/**
	 * At most two loads run at once; further ones wait in the pool's unbounded queue.
	 */
	public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2, sThreadFactory);
}
