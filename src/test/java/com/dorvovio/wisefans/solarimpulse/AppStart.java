package com.dorvovio.wisefans.solarimpulse;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.app.AccountCreationNotificationActivity;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.app.LoginWisFanActivity;
import com.dorvovio.wisefans.solarimpulse.app.SignUpActivity;
import com.dorvovio.wisefans.solarimpulse.app.WISeFansSplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start: runs the app from its launcher activity as Android would, with the server stand-in.
 * Not a test (its name does not end in Test); run it with
 * {@code mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dapp.account=email:password
 * or facebook|twitter[:email:password]]
 * [-Dapp.tap=cell] [-Dapp.menu=row]}. Each screen reached is printed (its class and visible texts) and
 * drawn to target/screens/NN-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The server is up before the splash starts requesting, and the finally stops it even when
		// a step throws.
		TestSupport.startServer();
		try {
			Host host = new Host(new File(System.getProperty("app.screens", "target/screens")));
			host.launch();
			String account = System.getProperty("app.account", "");
			String social = account.replaceFirst(":.*", "");
			if ((social.equals("facebook") || social.equals("twitter")) && host.current() instanceof SignUpActivity) {
				host.signInWith(social, account.substring(social.length()).replaceFirst("^:", ""));
			} else if (account.contains(":") && host.current() instanceof SignUpActivity) {
				host.signIn(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
			}
			// Taps and menu rows only run once Home is in front.
			if (host.current() instanceof HomeActivity) {
				String cell = System.getProperty("app.tap", "");
				if (cell.length() > 0) {
					host.tap(cell);
				}
				String row = System.getProperty("app.menu", "");
				if (row.length() > 0) {
					host.menu(row);
				}
			}
			// Activities are drawn when they are left, so the one still in front at the end has to
			// be drawn here.
			host.leave(host.current());
		} finally {
			TestSupport.stopServer();
		}
	}

	/**
	 * Plays Android's part: runs the main looper against the wall clock, starts the services and
	 * activities the app asks for, hands results back, and draws each screen.
	 */
	public static class Host {
		/** Uncaught exceptions of the app's threads (timers, AsyncTasks). */
		public final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
		/**
		 * The stack and requestCodes run in parallel: entry i of one belongs to entry i of the
		 * other, so every add or remove must touch both.
		 */
		private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
		private final List<Integer> requestCodes = new ArrayList<Integer>();
		/**
		 * Activities already drawn, so that each one is drawn at most once.
		 */
		private final Set<Activity> shown = new HashSet<Activity>();
		/**
		 * WebViews already fetched for; step visits open dialogs every turn, and this keeps each
		 * page to one fetch.
		 */
		private final Set<View> browsed = new HashSet<View>();
		private final File dir;
		private int count;
		/**
		 * Where the main looper's clock stands; step advances the looper by the wall time since
		 * then.
		 */
		private long clock = System.currentTimeMillis();

		public Host(File dir) {
			this.dir = dir;
			if (dir != null) {
				dir.mkdirs();
				// Old pictures go first, so the numbering from 01 is not mixed with an earlier
				// run's.
				for (File old : dir.listFiles()) {
					if (old.getName().endsWith(".png")) {
						old.delete();
					}
				}
			}
			// This replaces the handler for every thread of the JVM, so errors on timer and
			// AsyncTask threads are kept in errors.
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread t, Throwable e) {
					errors.add(e);
					e.printStackTrace();
				}
			});
		}

		public Activity current() {
			// Null once the stack is empty.
			return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
		}

		/** Launches the manifest's launcher activity and follows the app to sign-up or Home. */
		public Activity launch() throws Exception {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), WISeFansSplash.class));
			Application app = RuntimeEnvironment.getApplication();
			// Android grants the manifest's permissions at install.
			Shadows.shadowOf(app).grantPermissions(app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
			stack.add(Robolectric.buildActivity(WISeFansSplash.class, intent).setup());
			// -1 marks a start that is not for a result, which keeps requestCodes aligned with the
			// stack.
			requestCodes.add(-1);
			return await(60000, SignUpActivity.class, HomeActivity.class);
		}

		/** Signs in through SignUpActivity's own path: email, then password, then the notice. */
		public Activity signIn(String email, String password) throws Exception {
			((TextView) find(R.id.edt_signup_email)).setText(email);
			find(R.id.btn_signup_continue).performClick();
			await(20000, LoginWisFanActivity.class);
			return password(password);
		}

		/** The password step of LoginWisFanActivity, then the notice, to Home. */
		private Activity password(String password) throws Exception {
			((TextView) find(R.id.edt_pass)).setText(password);
			find(R.id.btnLogin).performClick();
			await(20000, AccountCreationNotificationActivity.class);
			find(R.id.btn_continue).performClick();
			return await(20000, HomeActivity.class);
		}

		/**
		 * Signs in with "Continue with Facebook" or "Continue with Twitter" (network: facebook or
		 * twitter), playing the browser for the sign-in dialog; where the app then asks for an e-mail
		 * or a password, the account (email:password) answers, or the start stops there.
		 */
		public Activity signInWith(String network, String account) throws Exception {
			// Resets the toasts, so a toast counted below can only come after this click.
			ShadowToast.reset();
			find(network.equals("facebook") ? R.id.btn_signup_facebook : R.id.btn_signup_twitter).performClick();
			long end = System.currentTimeMillis() + 60000;
			while (!(current() instanceof LoginWisFanActivity || current() instanceof AccountCreationNotificationActivity)) {
				Dialog d = ShadowDialog.getLatestDialog();
				// A toast while still on sign-up and with no dialog showing means the app wants
				// the e-mail address.
				if (current() instanceof SignUpActivity && ShadowToast.shownToastCount() > 0 && (d == null || !d.isShowing())) {
					// The app asks for the e-mail address.
					return account.contains(":") ? signIn(account.substring(0, account.indexOf(':')),
							account.substring(account.indexOf(':') + 1)) : current();
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("still on " + name(current()) + " after signing in with " + network);
				}
				step();
			}
			if (current() instanceof LoginWisFanActivity) {
				// Lets the password screen finish its setup before it is typed into.
				settle(1000);
				// Only the password after the first colon is used here, because the e-mail comes
				// from the linked social account.
				return account.contains(":") ? password(account.substring(account.indexOf(':') + 1)) : current();
			}
			// The notice screen came up directly, so the social account is already linked.
			settle(1000);
			find(R.id.btn_continue).performClick();
			return await(20000, HomeActivity.class);
		}

		/** Taps a home-grid cell (news, video, ... moreapp: the layout_cell_* views). */
		public Fragment tap(String cell) throws Exception {
			return click("layout_cell_" + cell, cell);
		}

		/**
		 * Opens the sliding menu with the header's menu button and clicks a row: a layout_* row of
		 * SlidingMenuFragment (player, elenco, matches, fanscheering, tweet, more_app, search, setting,
		 * timeline, home ...), or the grid cell's name for the same screen (social, bio, match ...).
		 */
		public Fragment menu(String row) throws Exception {
			// Draws the current screen before the menu covers it.
			leave(current());
			find(R.id.btn_slide_menu).performClick();
			settle(500);
			// Grid names become row names, and names not in the list pass as they stand. No target
			// is itself a key, so one pass is enough.
			for (String[] alias : MENU_ALIASES) {
				if (alias[0].equals(row)) {
					row = alias[1];
				}
			}
			return click("layout_" + row, "menu-" + row);
		}

		private static final String[][] MENU_ALIASES = { { "social", "player" }, { "bio", "elenco" },
				{ "match", "matches" }, { "cheering", "fanscheering" }, { "comment", "tweet" }, { "moreapp", "more_app" } };

		private Fragment click(String idName, String label) throws Exception {
			Activity a = current();
			leave(a);
			// getIdentifier gives 0 for an unknown name, and then no view is looked up.
			int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
			View v = id == 0 ? null : a.getWindow().getDecorView().findViewById(id);
			if (v == null) {
				throw new IllegalArgumentException("no view " + idName + " on " + a.getClass().getSimpleName());
			}
			v.performClick();
			settle(3000);
			// This marks the activity as shown, so a later leave does not draw the same screen a
			// second time.
			shot(label);
			return screen();
		}

		/** The fragment HomeActivity shows in R.id.main_container, or null. */
		public Fragment screen() {
			return screen(current());
		}

		private static Fragment screen(Activity a) {
			// Null for an activity without support fragments, or when main_container holds
			// nothing.
			return a instanceof FragmentActivity ? ((FragmentActivity) a).getSupportFragmentManager()
					.findFragmentById(R.id.main_container) : null;
		}

		/** Runs the app until one of the given activities is in front. */
		public Activity await(long ms, Class<?>... targets) throws Exception {
			// Deadlines use the wall clock, which step keeps the looper in line with.
			long end = System.currentTimeMillis() + ms;
			while (true) {
				for (Class<?> c : targets) {
					if (c.isInstance(current())) {
						// The target gets a second to do its first work before the caller acts on
						// it.
						settle(1000);
						return current();
					}
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("still on " + name(current()) + " after " + ms + " ms");
				}
				step();
			}
		}

		public void settle(long ms) throws Exception {
			long end = System.currentTimeMillis() + ms;
			while (System.currentTimeMillis() < end) {
				step();
			}
		}

		/** One turn: the main looper up to now, started services, a started or finished activity. */
		public void step() throws Exception {
			long now = System.currentTimeMillis();
			// Advances the looper by the elapsed wall time, but by at least 1 ms, so its clock
			// moves on every turn.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - clock)));
			clock = now;
			Application app = RuntimeEnvironment.getApplication();
			Intent service;
			// Every service started since the last turn is created and given one start command,
			// with flags 0 and startId 1.
			while ((service = Shadows.shadowOf(app).getNextStartedService()) != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
				Robolectric.buildService(c, service).create().startCommand(0, 1);
			}
			// Goes over a copy, because browsing can run the app's WebViewClient while the dialogs
			// are listed.
			for (Dialog d : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
				if (d.isShowing()) {
					browse(d.getWindow().getDecorView());
				}
			}
			// Only one started activity is handled per turn; any further ones wait for the next
			// turn. A negative request code marks a plain start.
			ShadowActivity.IntentForResult next = Shadows.shadowOf(app).getNextStartedActivityForResult();
			// An intent with no component names no class of this app.
			if (next != null && next.intent.getComponent() == null) {
				// Another app (a chooser, mail, a browser, the gallery) would show; the app stays in front.
				System.out.println("OUTSIDE " + describe(next.intent));
			} else if (next != null) {
				if (current() != null) {
					leave(current());
					// The covered activity pauses before the new one is set up, as on a device.
					top().pause();
				}
				@SuppressWarnings("unchecked")
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
				ActivityController<? extends Activity> started = Robolectric.buildActivity(c, next.intent);
				if (next.requestCode >= 0) {
					// Started for a result: the activity knows its caller (and so its calling package).
					Shadows.shadowOf(started.get()).setCallingActivity(current().getComponentName());
				}
				stack.add(started.setup());
				requestCodes.add(next.requestCode);
				if (stack.size() > 1) {
					// The covered activity is stopped only after the new one is resumed.
					stack.get(stack.size() - 2).stop();
				}
			}
			// A finished activity leaves the stack; the one beneath gets its result and comes back.
			for (int i = stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> done = stack.get(i);
				if (done.get().isFinishing()) {
					leave(done.get());
					boolean front = i == stack.size() - 1;
					stack.remove(i);
					int requestCode = requestCodes.remove(i);
					(front ? done.pause().stop() : done).destroy();
					if (front && !stack.isEmpty()) {
						ShadowActivity shadow = Shadows.shadowOf(done.get());
						// A result goes back only to a start made for a result.
						if (requestCode >= 0) {
							Shadows.shadowOf(current()).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
						}
						// The activity beneath was stopped when it was covered, so it restarts and
						// then resumes.
						top().restart().resume();
					}
				}
			}
			// Gives background threads time to run between turns.
			Thread.sleep(20);
		}

		/** An intent that leaves the app: action, type, data and extras (an inner intent in full). */
		private static String describe(Intent i) {
			StringBuilder sb = new StringBuilder("action=" + i.getAction() + " type=" + i.getType() + " data=" + i.getData());
			Bundle extras = i.getExtras();
			for (String key : extras == null ? Collections.<String>emptySet() : extras.keySet()) {
				Object v = extras.get(key);
				// Inner intents, such as a chooser's target, are described in full inside
				// brackets.
				sb.append(' ').append(key).append('=').append(v instanceof Intent ? "[" + describe((Intent) v) + "]" : v);
			}
			return sb.toString();
		}

		/**
		 * Plays the browser for a dialog's WebView, which doesn't load pages here: fetches the page it
		 * loads from the stand-in and hands a redirect to its WebViewClient, as a WebView would.
		 */
		private void browse(View v) throws Exception {
			// browsed.add comes last, so a WebView only counts as fetched once it has a URL.
			if (v instanceof WebView && Shadows.shadowOf((WebView) v).getLastLoadedUrl() != null && browsed.add(v)) {
				HttpURLConnection c = (HttpURLConnection) new URL(Shadows.shadowOf((WebView) v).getLastLoadedUrl()).openConnection();
				// Redirects are not followed, so the first response's Location header is what the
				// WebViewClient receives.
				c.setInstanceFollowRedirects(false);
				String to = c.getHeaderField("Location");
				if (to != null) {
					Shadows.shadowOf((WebView) v).getWebViewClient().shouldOverrideUrlLoading((WebView) v, to);
				}
			} else if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					browse(((ViewGroup) v).getChildAt(i));
				}
			}
		}

		/**
		 * Draws an activity once, when it is left (after it has done its work on screen), or at the
		 * end for the one in front.
		 */
		public void leave(Activity a) throws Exception {
			if (a != null && shown.add(a)) {
				shot(null, a);
			}
		}

		private ActivityController<? extends Activity> top() {
			return stack.get(stack.size() - 1);
		}

		private void shot(String label) throws Exception {
			Activity a = current();
			shown.add(a);
			shot(label, a);
		}

		private void shot(String label, Activity a) throws Exception {
			if (a == null || dir == null) {
				return;
			}
			// For example "SignUpActivity", or "HomeActivity-news" for a labelled shot.
			String name = a.getClass().getSimpleName() + (label == null ? "" : "-" + label);
			Fragment f = screen(a);
			View decor = a.getWindow().getDecorView();
			List<String> texts = new ArrayList<String>();
			texts(decor, texts);
			Dialog d = ShadowDialog.getLatestDialog();
			// Only the latest dialog is drawn over the screen.
			View top = d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
			if (top != null) {
				texts.add("[dialog]");
				texts(top, texts);
			}
			// The count rises even when nothing gets drawn, so the numbers follow the order of the
			// SCREEN lines, e.g. "03-HomeActivity-news.png".
			File png = new File(dir, String.format("%02d-%s.png", ++count, name));
			// A window that has not been laid out has zero size, so no file is written, though its
			// texts are still printed.
			if (decor.getWidth() > 0 && decor.getHeight() > 0) {
				Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				decor.draw(canvas);
				if (top != null && top.getWidth() > 0) {
					// Centres the dialog on the screen: a 1080x1920 screen with a 900x600 dialog
					// gives an offset of (90, 660).
					canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
					top.draw(canvas);
				}
				FileOutputStream out = new FileOutputStream(png);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
			System.out.println("SCREEN " + png.getName() + " " + a.getClass().getName()
					+ (f != null ? " / " + f.getClass().getName() : "") + "\n  " + texts);
		}

		private static void texts(View v, List<String> out) {
			// isShown skips hidden views and views under hidden parents. Empty texts are left out,
			// and newlines are flattened so each text stays on one line.
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
				out.add(((TextView) v).getText().toString().replace('\n', ' '));
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					texts(((ViewGroup) v).getChildAt(i), out);
				}
			}
		}

		private View find(int id) {
			View v = current().findViewById(id);
			if (v == null) {
				throw new AssertionError("view not found on " + name(current()));
			}
			return v;
		}

		private static String name(Activity a) {
			return a == null ? "nothing" : a.getClass().getSimpleName();
		}
	}
}
