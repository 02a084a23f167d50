package com.dorvovio.wisefans.solarimpulse.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.task.UpdatePushNotification;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.players.LoadPlayerListenter;
import com.dorvovio.wisefans.solarimpulse.players.SelectFavoriteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Vector;

/**
 * The device's own calls: the player list read from the server and cached in the player table, the
 * favorites, views and push settings this device writes back, and the device token registration.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerProxyTest {

	static class Loaded implements LoadPlayerListenter {
		volatile String state;

		public void onPlayerLoadLocalError() {
			state = "local error";
		}

		public void onDataLoaded() {
			state = "loaded";
		}

		public void onDataLoadFail() {
			state = "fail";
		}
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		WebServiceConfig.X_WF_DEVICE_TOKEN = "device-" + System.nanoTime();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
		new PlayerProxy(RuntimeEnvironment.getApplication()).destroy();
		DBHelper.getInstance().destroy();
		WebServiceConfig.X_WF_DEVICE_TOKEN = "";
	}

	private PlayerProxy load(boolean fromServer) throws Exception {
		final Loaded l = new Loaded();
		PlayerProxy proxy = new PlayerProxy(RuntimeEnvironment.getApplication(), l);
		if (fromServer) {
			proxy.startGetPlayer();
		} else {
			proxy.startGetLocalPlayer();
		}
		TestSupport.waitFor(() -> l.state != null, 10000);
		assertEquals("loaded", l.state);
		return proxy;
	}

	private static PlayerVO byId(Vector<PlayerVO> list, String id) {
		for (PlayerVO p : list) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	@Test
	public void playersAreCachedAndFavoritesViewsAndSyncReachTheServer() throws Exception {
		PlayerProxy proxy = load(true);
		int count = PlayerProxy.getAllPlayerList().size();
		assertTrue(count > 1);
		assertEquals(count, DBHelper.getInstance().getPlayerTable().getAllPlayers().size());

		// A later start without network reads the same players back from the table.
		proxy.destroy();
		load(false);
		assertEquals(count, PlayerProxy.getAllPlayerList().size());

		// A favorite chosen here is sent for this device and comes back in the next read.
		PlayerVO notFavorite = null;
		for (PlayerVO p : PlayerProxy.getPlayerList()) {
			if (p.is_favorite == 0) {
				notFavorite = p;
			}
		}
		proxy.addFavorite(notFavorite);
		final String id = notFavorite.id;
		TestSupport.waitFor(() -> byId(Transporter.getInstance().getPlayerCDNData(), id).is_favorite == 1, 10000);

		// A viewed player gets the server's new view count, also in the table.
		final PlayerVO viewed = byId(PlayerProxy.getAllPlayerList(), id);
		final int before = viewed.WF_view_count;
		final boolean[] updated = new boolean[1];
		proxy.startPostPlayerView(viewed, () -> updated[0] = true);
		TestSupport.waitFor(() -> updated[0], 10000);
		assertEquals(before + 1, viewed.WF_view_count);
		assertEquals(before + 1, DBHelper.getInstance().getPlayerTable().getPlayer(id).WF_view_count);

		// The background syncs merge the server's players into the full list and send it back whole,
		// so the favorite stays.
		proxy.syncDataFromServerInBackground();
		proxy.syncDataToServerInBackground();
		assertEquals(1, byId(Transporter.getInstance().getPlayerCDNData(), id).is_favorite);
		assertEquals(count, PlayerProxy.getAllPlayerList().size());

		// A favorites update that waits on the proxy hears a finished view post as done, not failed.
		final int[] heard = new int[2];
		proxy.updateFavoriteChange(true, new SelectFavoriteActivity.UpdateListener() {
			public void onComplete() {
				heard[0]++;
			}

			public void onfail() {
				heard[1]++;
			}
		});
		proxy.startPostPlayerView(viewed, null);
		TestSupport.waitFor(() -> heard[0] + heard[1] == 2, 10000);
		assertEquals(0, heard[1]);
	}

	@Test
	public void deviceTokenAndPushSettings() throws Exception {
		WKSessionStores stores = WKSessionStores.getIntance();
		stores.saveBoolean("IS_REGISTERED_DEVICE_TOKEN", false);
		new DeviceProxy().registerDeviceToken();
		TestSupport.waitFor(() -> stores.getBoolean("IS_REGISTERED_DEVICE_TOKEN", false), 10000);

		// A new device has both kinds of push on; what it sends is what it reads back.
		assertEquals("enable", Transporter.getInstance().getPushMatchesSettings());
		stores.saveInt("PUSH_MATCHES_SETTINGS", -1);
		stores.saveInt("PUSH_NEWS_SETTINGS", 1);
		new UpdatePushNotification().execute();
		TestSupport.waitFor(() -> "disable".equals(Transporter.getInstance().getPushMatchesSettings()), 10000);
		assertEquals("enable", Transporter.getInstance().getPushNewsSettings());
		assertEquals("success", Transporter.getInstance().updatePushSettings(
				WebServiceConfig.GET_NOTIFY_SETTING_URL + "?os_name=Android", "match", "enable", "news", "disable"));
		assertEquals("disable", Transporter.getInstance().getPushNewsSettings());

		// Without a token the server refuses the registration and the flag stays unset.
		stores.saveBoolean("IS_REGISTERED_DEVICE_TOKEN", false);
		WebServiceConfig.X_WF_DEVICE_TOKEN = "";
		assertEquals(false, Transporter.getInstance().registerDeviceToken());
	}

	@Test
	public void aSyncOfTheChangedPlayersAloneKeepsTheOthersListed() throws Exception {
		PlayerProxy proxy = load(true);
		int count = PlayerProxy.getAllPlayerList().size();
		int shown = PlayerProxy.getPlayerList().size();
		Vector<PlayerVO> changed = new Vector<PlayerVO>();
		for (PlayerVO p : Transporter.getInstance().getPlayerCDNData()) {
			if (p.hide != 1 && changed.isEmpty()) {
				changed.add(p);
			}
		}
		proxy.onUpdatePlayerListLoaded(changed);
		assertEquals(count, PlayerProxy.getAllPlayerList().size());
		assertEquals(shown, PlayerProxy.getPlayerList().size());
	}
}
