/*
 * Exercises the account screens (sign-up, sign-in, password reset, social linking and the digital
 * ID) against the StubServer. Each test builds an activity with Robolectric, types into its
 * fields, clicks a button, then polls through TestSupport.waitFor for a started activity, a toast,
 * a dialog or a flag set by an AccountListener. Started activities are never run for the test:
 * their intents are read from the shadow, and the next screen is built from that intent where
 * needed. Sign-in state lives in the WFAccountProxy singleton, which is shared across tests, so
 * each test ends by logging out. The tests expect the server to accept fan.one and fan.two with
 * their passwords.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.model.task.AccountListener;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-up, sign-in, password reset, linked accounts and the digital ID, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	@BeforeClass
	public static void up() throws Exception {
		TestSupport.startServer();
	}

	@AfterClass
	public static void down() {
		TestSupport.stopServer();
	}

	@Before
	public void facebookApp() {
		if (com.facebook.Settings.getApplicationId() == null) com.facebook.Settings.setApplicationId("123");
	}

	@After
	public void signOut() {
		// The proxy singleton keeps its current user between tests; logging out here stops one
		// test's sign-in from changing the next one's starting state.
		WFAccountProxy.getInstance().logout();
	}

	/**
	 * Assumes the view exists and is a TextView such as an EditText; otherwise it fails with a
	 * NullPointerException or ClassCastException.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * The one-element array lets the lambda keep the intent it polled. getNextStartedActivity
	 * consumes the intent, so each started intent is returned once; waitFor fails after 10 s.
	 */
	static Intent next(final Activity a) throws Exception {
		final Intent[] got = new Intent[1];
		TestSupport.waitFor(() -> (got[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null, 10000);
		return got[0];
	}

	/**
	 * Passes as soon as any toast exists, including one shown earlier in the same test.
	 */
	static void waitToast() throws Exception {
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
	}

	/** Signs in through the proxy the screens use. */
	static void signIn(String email, String password) throws Exception {
		// Set on success and on failure alike, so signIn only waits for an answer; callers check
		// isLoggedIn themselves.
		final boolean[] done = new boolean[1];
		WFAccountProxy.getInstance().login(email, password, new AccountListener() {
			public void onSuccess() { done[0] = true; }
			public void onFail(String msg) { done[0] = true; }
		});
		TestSupport.waitFor(() -> done[0], 10000);
	}

	@Test
	public void knownEmailLeadsToSignInWhichRefusesWrongPassword() throws Exception {
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		type(signUp, R.id.edt_signup_email, "fan.one@example.com");
		signUp.findViewById(R.id.btn_signup_continue).performClick();
		Intent toLogin = next(signUp);
		assertEquals(LoginWisFanActivity.class.getName(), toLogin.getComponent().getClassName());

		// Built from the sign-up screen's intent, so the login screen receives the email typed
		// there.
		LoginWisFanActivity login = Robolectric.buildActivity(LoginWisFanActivity.class, toLogin).setup().get();
		type(login, R.id.edt_pass, "wrong");
		login.findViewById(R.id.btnLogin).performClick();
		waitToast();
		// Only the end of the toast text is compared with the incorrect-password string.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(login.getString(R.string.username_password_incorrect)));
		assertFalse(WFAccountProxy.getInstance().isLoggedIn());

		type(login, R.id.edt_pass, "secret1");
		login.findViewById(R.id.btnLogin).performClick();
		Intent notify = next(login);
		assertEquals(AccountCreationNotificationActivity.class.getName(), notify.getComponent().getClassName());
		// The notice's mode extra is expected to be 2 after this sign-in, whereas the registration
		// test expects 1.
		assertEquals(2, notify.getIntExtra("FLAG_ACCOUNT_CREATION_NOTIFY", 0));
		assertTrue(WFAccountProxy.getInstance().isLoggedIn());
		assertEquals("fan.one@example.com", WFAccountProxy.getInstance().getCurrentUser().email);
	}

	@Test
	public void newEmailRegistersAnAccountThatCanSignInLater() throws Exception {
		SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		type(a, R.id.edt_signup_email, "new.fan@example.com");
		a.findViewById(R.id.btn_signup_continue).performClick();
		// An unknown email does not start another activity; the register fields become visible on
		// the same screen.
		TestSupport.waitFor(() -> a.findViewById(R.id.signup_register_layout).getVisibility() == View.VISIBLE, 10000);

		type(a, R.id.edt_signup_name, "New Fan");
		type(a, R.id.edt_signup_username, "new_fan");
		type(a, R.id.edt_signup_password, "pw123456");
		type(a, R.id.edt_signup_confirm_password, "other");
		a.findViewById(R.id.btn_signup_register).performClick();
		// Checked with no wait, so the mismatch toast must appear during the click itself, before
		// any server request.
		assertEquals(a.getString(R.string.signup_password_mismatch), ShadowToast.getTextOfLatestToast());

		type(a, R.id.edt_signup_confirm_password, "pw123456");
		a.findViewById(R.id.btn_signup_register).performClick();
		Intent notify = next(a);
		assertEquals(AccountCreationNotificationActivity.class.getName(), notify.getComponent().getClassName());
		assertEquals(1, notify.getIntExtra("FLAG_ACCOUNT_CREATION_NOTIFY", 0));

		// Logging out first makes signIn perform a fresh login with the new credentials instead of
		// reusing the registration session.
		WFAccountProxy.getInstance().logout();
		signIn("new.fan@example.com", "pw123456");
		assertTrue(WFAccountProxy.getInstance().isLoggedIn());
	}

	@Test
	public void socialAccountOfNoUserGoesToTheEmailStep() throws Exception {
		// The Twitter session is written before the screen is built, so the Twitter button finds a
		// stored token when clicked.
		RuntimeEnvironment.getApplication().getSharedPreferences("twitter_session", 0).edit()
				.putString("access_token", "77-newfan").putString("access_token_secret", "s").commit();
		SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		a.findViewById(R.id.btn_signup_twitter).performClick();
		waitToast();
		assertEquals(a.getString(R.string.signup_social_not_linked), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.signup_email_layout).getVisibility());
		assertFalse(WFAccountProxy.getInstance().isLoggedIn());
	}

	@Test
	public void passwordStepLinksThePendingFacebookAccount() throws Exception {
		// Email, social id and Facebook token are passed as the password step receives them when a
		// social account is waiting to be linked.
		Intent i = new Intent().putExtra(LoginWisFanActivity.KEY_EMAIL, "fan.two@example.com")
				.putExtra(LoginWisFanActivity.KEY_SOCIAL_ID, "100000000000077").putExtra(LoginWisFanActivity.KEY_FBTOKEN, "fb-77");
		LoginWisFanActivity a = Robolectric.buildActivity(LoginWisFanActivity.class, i).setup().get();
		type(a, R.id.edt_pass, "secret2");
		a.findViewById(R.id.btnLogin).performClick();
		// Only marks that the sign-in has finished; the started intent is not checked.
		next(a);
		// A Facebook sign-in with that account now signs fan.two in.
		WFUser fb = new WFUser();
		fb.socialUserId = "100000000000077";
		fb.FBToken = "fb-77";
		// done[0] records any answer and done[1] only success, so the wait also ends on failure
		// and the assertion then tells the two apart.
		final boolean[] done = new boolean[2];
		WFAccountProxy.getInstance().login(fb, new AccountListener() {
			public void onSuccess() { done[0] = done[1] = true; }
			public void onFail(String msg) { done[0] = true; }
		});
		TestSupport.waitFor(() -> done[0], 10000);
		assertTrue(done[1]);
		assertEquals("fan.two@example.com", WFAccountProxy.getInstance().getCurrentUser().email);
	}

	@Test
	public void forgotPasswordConfirmsForKnownAddressAndReportsUnknownOne() throws Exception {
		Intent i = new Intent().putExtra(LoginWisFanActivity.KEY_EMAIL, "fan.two@example.com");
		final LoginWisFanActivity a = Robolectric.buildActivity(LoginWisFanActivity.class, i).setup().get();
		a.findViewById(R.id.forgotPasswordView).performClick();
		// For a known address the result is shown in a dialog, not a toast, so the test polls for
		// a showing dialog containing the success string.
		TestSupport.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && dialogText(d).contains(a.getString(R.string.reset_pass_success));
		}, 10000);

		i = new Intent().putExtra(LoginWisFanActivity.KEY_EMAIL, "nobody@example.com");
		LoginWisFanActivity b = Robolectric.buildActivity(LoginWisFanActivity.class, i).setup().get();
		b.findViewById(R.id.forgotPasswordView).performClick();
		waitToast();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("nobody@example.com"));
	}

	/**
	 * Joins the text of every TextView in the dialog's view tree, one per line, whether shown or
	 * not.
	 */
	static String dialogText(Dialog d) {
		StringBuilder sb = new StringBuilder();
		collect(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup)
			for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) collect(((android.view.ViewGroup) v).getChildAt(k), sb);
	}

	@Test
	public void verifiedUserGetsDigitalIdFromAccountNotice() throws Exception {
		signIn("fan.one@example.com", "secret1");
		// Marks the email as verified and overwrites any stored digital ID before the notice
		// screen is built.
		WFAccountProxy.getInstance().commitEmailVerified(true);
		WFAccountProxy.getInstance().saveDigitalID("");
		// mode 4, as the splash opens it for a verified user
		Intent i = new Intent().putExtra("FLAG_ACCOUNT_CREATION_NOTIFY", 4);
		AccountCreationNotificationActivity a = Robolectric.buildActivity(AccountCreationNotificationActivity.class, i).setup().get();
		assertEquals(a.getString(R.string.account_digital_id_being_prepare_body), ((TextView) a.findViewById(R.id.tv_body)).getText().toString());
		a.findViewById(R.id.btn_continue).performClick();
		// Up to 20 s for the stored digital ID to contain CERTIFICATE after the continue click.
		TestSupport.waitFor(() -> {
			String id = WFAccountProxy.getInstance().getDigitalID();
			return id != null && id.contains("CERTIFICATE");
		}, 20000);

		// Built without extras, the screen is expected to show the signed-in user's email in its
		// issuer field.
		DigitalIDCreationNotificationActivity shown = Robolectric.buildActivity(DigitalIDCreationNotificationActivity.class).setup().get();
		assertTrue(((TextView) shown.findViewById(R.id.tv_issuer)).getText().toString().contains("fan.one@example.com"));
	}

	@Test
	public void linkedAccountsAskForSignInFirstAndThenShowTheUser() throws Exception {
		// No one is signed in here, since the previous test's state was cleared, so the link
		// button is expected to start SignUpActivity.
		MyAccountsSettingActivity a = Robolectric.buildActivity(MyAccountsSettingActivity.class).setup().get();
		a.findViewById(R.id.btn_link_facebook).performClick();
		assertEquals(SignUpActivity.class.getName(), next(a).getComponent().getClassName());

		signIn("fan.two@example.com", "secret2");
		// A new instance is built so the screen is set up while the user is signed in.
		a = Robolectric.buildActivity(MyAccountsSettingActivity.class).setup().get();
		String shown = ((TextView) a.findViewById(R.id.txt_my_account)).getText().toString();
		// The shown text is the failure message, so a mismatch reports what the screen actually
		// displayed.
		assertTrue(shown, shown.contains("Fan Two") && shown.contains("fan.two@example.com"));
	}
}
