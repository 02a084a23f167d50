/*
 * Runs the account flows against the test server. Registration and login go through the
 * WFAccountProxy singleton with a Result listener. Duplicate registration, Facebook social login,
 * linking and unlinking go through Transporter. Password reset, email checks and verification go
 * through MediaWebService, and certificate retrieval through GetDigitalIDTask. Each test starts
 * the server and logs the proxy out first. Teardown stops the server, logs out and destroys the
 * proxy. Asynchronous calls are awaited by polling a field that their callback sets.
 */
package com.dorvovio.wisefans.solarimpulse.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.account.GetDigitalIDTask;
import com.dorvovio.wisefans.solarimpulse.media.provider.MediaWebService;
import com.dorvovio.wisefans.solarimpulse.model.task.AccountListener;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * The account calls (Transporter's register, login, social login, link and unlink; MediaWebService's
 * reset, verify and certificate requests) as WFAccountProxy and the account tasks run them against
 * the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WFAccountProxyTest {

	/** Records what a WFAccountTask reports. */
	static class Result implements AccountListener {
		/**
		 * This is volatile because the callback may write it on another thread while the test
		 * thread polls it. It stays null until a callback fires, which is the wait condition.
		 */
		volatile String outcome;

		public void onSuccess() {
			outcome = "ok";
		}

		public void onFail(String message) {
			// The prefix lets one string tell success from failure and still carry the server's
			// message. Tests compare it with "fail:" plus a Transporter constant.
			outcome = "fail:" + message;
		}
	}

	private WFAccountProxy proxy;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// The logout clears any session an earlier test left in the shared singleton.
		proxy = WFAccountProxy.getInstance();
		proxy.logout();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
		proxy.logout();
		proxy.destroy();
	}

	/**
	 * Waits up to 10 seconds and returns "ok" or "fail:" followed by the message.
	 */
	private String login(String email, String password) throws Exception {
		final Result r = new Result();
		proxy.login(email, password, r);
		TestSupport.waitFor(() -> r.outcome != null, 10000);
		return r.outcome;
	}

	/**
	 * Only the Facebook id and a token built from it are set; every other field keeps its WFUser
	 * default.
	 */
	private WFUser fbUser(String fbId) {
		WFUser u = new WFUser();
		u.socialUserId = fbId;
		u.FBToken = "fb-token-" + fbId;
		return u;
	}

	@Test
	public void registerThenLoginReturnsTheSameAccount() throws Exception {
		WFUser user = new WFUser();
		user.username = "new.fan";
		user.name = "New Fan";
		user.email = "new.fan@example.com";
		user.password = "pass123";
		final Result r = new Result();
		proxy.register(user, r);
		TestSupport.waitFor(() -> r.outcome != null, 10000);
		assertEquals("ok", r.outcome);
		// Registration alone leaves the proxy logged in with the new id, so no separate login is
		// needed here.
		String userId = proxy.getWFUserId();
		assertFalse(userId.isEmpty());
		assertTrue(proxy.isLoggedIn());

		proxy.logout();
		assertFalse(proxy.isLoggedIn());
		assertEquals("ok", login("new.fan@example.com", "pass123"));
		// A fresh login must return the same id the registration produced, along with the stored
		// username and name.
		assertEquals(userId, proxy.getCurrentUser().userId);
		assertEquals("new.fan", proxy.getCurrentUser().username);
		assertEquals("New Fan", proxy.getCurrentUser().name);

		// The same username again is refused with the server's text.
		WFUser again = new WFUser();
		again.username = "new.fan";
		again.email = "other@example.com";
		again.password = "x";
		// This is called synchronously on Transporter, bypassing the proxy; only the error text is
		// checked.
		assertEquals(Transporter.REGISTER_ERROR_USERNAME_EXISTS, Transporter.getInstance().executeRegister(again).errorMsg);
	}

	@Test
	public void wrongPasswordOrServerDownFails() throws Exception {
		// A refused login reports the Transporter constant and leaves no current user.
		assertEquals("fail:" + Transporter.LOGIN_ERROR_USERNAME_PASS_INCORRECT, login("fan.one@example.com", "wrong"));
		assertNull(proxy.getCurrentUser());

		TestSupport.stopServer();
		String down = login("fan.one@example.com", "secret1");
		// With the server stopped, the login still ends in onFail. A length over 5 means some
		// message follows the "fail:" prefix.
		assertTrue(down, down.startsWith("fail:") && down.length() > 5);
		assertFalse(proxy.isLoggedIn());
	}

	@Test
	public void linkedFacebookLogsIntoTheAccountUntilUnlinked() throws Exception {
		assertEquals("ok", login("fan.one@example.com", "secret1"));
		// As the accounts screen links: the signed-in user with the Facebook id and token.
		WFUser link = fbUser("555");
		// The link request carries the signed-in id, session token and username along with the
		// Facebook fields.
		link.userId = proxy.getWFUserId();
		link.sessionToken = proxy.getWFAccessToken();
		link.username = proxy.getCurrentUser().username;
		final Result linked = new Result();
		proxy.linkFB(link, linked);
		TestSupport.waitFor(() -> linked.outcome != null, 10000);
		assertEquals("ok", linked.outcome);
		// A successful link fills updatedAt on the object passed in.
		assertFalse(link.updatedAt.isEmpty());

		WFUser social = Transporter.getInstance().executeSocialLogin(fbUser("555"));
		assertEquals("", social.errorMsg);
		// An empty errorMsg means success; the Facebook id now resolves to account "1", the one
		// signed in above.
		assertEquals("1", social.userId);

		WFUser unlink = new WFUser();
		unlink.userId = "1";
		assertEquals("", Transporter.getInstance().executeUnlinkFB(unlink).errorMsg);
		// After unlinking account "1", the same Facebook id must no longer resolve to it.
		assertNotEquals("1", Transporter.getInstance().executeSocialLogin(fbUser("555")).userId);
	}

	@Test
	public void resetVerifyAndDigitalId() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MediaWebService ws = MediaWebService.getInstance(app);
		// Element 0 is "0" for a known address; for an unknown one it is another code, with a
		// message in element 1.
		assertEquals("0", ws.requestPassWordReset("fan.two@example.com")[0]);
		String[] unknown = ws.requestPassWordReset("nobody@example.com");
		assertNotEquals("0", unknown[0]);
		assertNotNull(unknown[1]);

		// fan.two is not verified until the verification mail is asked for (and followed).
		assertEquals(0, ws.checkEmailIsUsed("fan.two@example.com"));
		assertFalse(proxy.isEmailVerified());
		assertEquals("ok", login("fan.two@example.com", "secret2"));
		ws.requestVerifyEmail(proxy.getWFAccessToken());
		ws.checkEmailIsUsed("fan.two@example.com");
		// The verified flag is read only after requestVerifyEmail and a further checkEmailIsUsed
		// call made while logged in.
		assertTrue(proxy.isEmailVerified());
		assertEquals(1, ws.checkEmailIsUsed("nobody@example.com"));

		final String[] got = new String[2];
		// The callback receives the certificate text and a message; the wait ends when either
		// arrives, within 30 seconds.
		new GetDigitalIDTask((cert, message) -> {
			got[0] = cert;
			got[1] = message;
		}, app).execute("fan.two@example.com");
		TestSupport.waitFor(() -> got[1] != null || got[0] != null, 30000);
		// The certificate in got[0] must be non-null; got[1], the task's message, is only the
		// failure text.
		assertNotNull(got[1], got[0]);
		// The text is parsed as X.509 from its ASCII bytes, and its subject must contain the
		// requested address.
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(got[0].getBytes("US-ASCII")));
		assertTrue(cert.getSubjectX500Principal().toString(), cert.getSubjectX500Principal().toString().contains("fan.two@example.com"));
	}
}
