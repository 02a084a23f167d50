package com.dorvovio.wisefans.solarimpulse.model.task;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AsyncTask with a pool of two background threads that comment tasks run on, so that loading,
 * updating and posting comments do not wait behind the other tasks of the app.
 */
public abstract class WKAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		// Numbering starts at 1, so the threads are named "WKAsyncTask #1" and "WKAsyncTask #2".
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "WKAsyncTask #" + mCount.getAndIncrement());
		}
	};

	/**
	 * Fixed at two threads: a third task waits in the queue until one of them finishes. Only tasks
	 * started with executeOnExecutor on this executor run here.
	 */
	public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2, sThreadFactory);
}
