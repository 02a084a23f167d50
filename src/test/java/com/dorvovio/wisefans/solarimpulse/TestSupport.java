package com.dorvovio.wisefans.solarimpulse;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubserver.AndroidHttps;
import stubserver.StubServer;

/**
 * Shared by the tests: the server stand-in, and waiting for the app's background work the way the
 * device's main looper would run it.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Starts the server stand-in (stubs/java/stubserver) on the wisefans.server setting's port, with
	 * Android's way of https connections (AndroidHttps) in this JVM.
	 */
	public static StubServer startServer() throws Exception {
		// Installed before the server starts, so every connection of this JVM is made Android's
		// way.
		AndroidHttps.install();
		return StubServer.start();
	}

	public static void stopServer() {
		StubServer.stop();
	}

	/**
	 * Runs the main looper, letting background threads (AsyncTasks) work, until the condition holds;
	 * fails after timeoutMs.
	 */
	public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Runs what is due on the main looper now; the loop repeats, so results that
			// background threads post later are handled too.
			ShadowLooper.idleMainLooper();
			// A null result counts as not met.
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			// The condition is checked before the deadline, so a condition met on the last turn
			// still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within " + timeoutMs + " ms");
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper and the background threads for about ms milliseconds. */
	public static void settle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// A last run for work that was posted during the final sleep.
		ShadowLooper.idleMainLooper();
	}
}
