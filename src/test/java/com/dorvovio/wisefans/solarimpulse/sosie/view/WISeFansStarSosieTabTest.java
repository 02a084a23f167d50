/*
 * Drives the home screen's star look-alike tab and the camera screen under Robolectric with native
 * graphics. The photo method draws a bitmap and writes it as a PNG into the activity's cache
 * directory. The takePhoto method then clicks the capture view, chooses the first dialog item and
 * checks that TakePhotoActivity was started for a result. It hands back that file's path as the
 * FILE_NAME extra. The test server is started once before the class and stopped after it, so both
 * tests run against the same server.
 */
package com.dorvovio.wisefans.solarimpulse.sosie.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.View;
import android.widget.Adapter;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.TestSupport;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.app.TwitterShareActivity;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.sosie.SosieEngine;
import com.dorvovio.wisefans.solarimpulse.sosie.TakePhotoActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Star look-alike: a photo from the camera screen is searched for a face, compared with each
 * player's model (assets/sosie/<id>) and the players ranked; a photo without a face is refused.
 * The native stand-in loads in one class loader per JVM: keep every star test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WISeFansStarSosieTabTest {

	/**
	 * Runs once for the class, so every test shares one server.
	 */
	@BeforeClass
	public static void up() throws Exception {
		TestSupport.startServer();
	}

	@AfterClass
	public static void down() {
		TestSupport.stopServer();
	}

	/** A photo file: a skin-coloured face on a blue ground, or only the ground. */
	static String photo(Activity a, boolean face) throws Exception {
		// For example, the oval spans x 90 to 230 and y 80 to 260, so the 140 by 180 pixel face
		// sits fully inside the 320 by 400 frame.
		Bitmap b = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.rgb(40, 80, 200));
		if (face) {
			Paint p = new Paint();
			p.setColor(Color.rgb(224, 172, 140));
			c.drawOval(90, 80, 230, 260, p);
		}
		// Separate names let the face and no-face photos live side by side in the cache. PNG is
		// lossless, so the quality value of 100 has no effect.
		File f = new File(a.getCacheDir(), face ? "face.png" : "noface.png");
		FileOutputStream os = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		return f.getAbsolutePath();
	}

	/** Taps the photo, picks the camera and returns from it with the file, as the camera screen does. */
	static void takePhoto(HomeActivity home, String path) {
		home.findViewById(R.id.panel1_img_capture).performClick();
		// Item 0 of the latest dialog chooses the camera, and that click is what records the
		// started intent read on the next line.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult started = Shadows.shadowOf(home).getNextStartedActivityForResult();
		assertEquals(TakePhotoActivity.class.getName(), started.intent.getComponent().getClassName());
		// Delivers the result to the home screen with the same intent it started, RESULT_OK and
		// the photo path.
		Shadows.shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("FILE_NAME", path));
	}

	@Test
	public void findsTheFaceRanksPlayersAndSharesTheResult() throws Exception {
		// Sets an application id only when none is set yet, so an existing one is kept.
		if (com.facebook.Settings.getApplicationId() == null) com.facebook.Settings.setApplicationId("123");
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.settle(500);
		home.onItemMenuClickListener(HomeActivity.TYPE_STAR, false);
		TestSupport.settle(300);
		final HorizontalListView list = (HorizontalListView) home.findViewById(R.id.player_image_list);
		// The ranking needs the three listed players and each one's model file. A null path or a
		// file not yet on disk counts as not ready, so the wait goes on until all three exist or
		// the time runs out.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 15000);
		TestSupport.waitFor(() -> {
			for (String id : new String[] { "11", "12", "13" }) {
				String p = SosieEngine.getInstance().getPlayerClassifyFilePath(id, SosieEngine.PLAYER_MODEL_FILE);
				if (p == null || !new File(p).exists()) return false;
			}
			return true;
		}, 10000);

		// no face: refused, nothing ranked
		takePhoto(home, photo(home, false));
		// Waits for any toast, then requires its text to be the detection-failure string while the
		// results panel stays hidden.
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		assertEquals(home.getString(R.string.fr_detect_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, home.findViewById(R.id.panel2).getVisibility());

		takePhoto(home, photo(home, true));
		TestSupport.waitFor(() -> home.findViewById(R.id.panel2).getVisibility() == View.VISIBLE, 15000);
		Adapter ranked = list.getAdapter();
		// Expects ranks 11, 12 and 13 in that order, with strictly falling match percentages.
		PlayerVO first = (PlayerVO) ranked.getItem(0), second = (PlayerVO) ranked.getItem(1), third = (PlayerVO) ranked.getItem(2);
		assertEquals("11", first.id);
		assertEquals("12", second.id);
		assertEquals("13", third.id);
		assertTrue(first.frPercent > second.frPercent && second.frPercent > third.frPercent);

		// share by Twitter: the combined picture is saved and handed to the Twitter screen
		home.imvSwitchPlayer.performClick();
		// Item 1 of the share dialog chooses Twitter. The saved picture is then decoded with
		// bounds only, which reads its size without loading pixels, and must be 600 by 640.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent tweet = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(TwitterShareActivity.class.getName(), tweet.getComponent().getClassName());
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(tweet.getStringExtra("URL_IMAGE"), o);
		assertEquals(600, o.outWidth);
		assertEquals(640, o.outHeight);
	}

	/** The camera screen frees the camera while it is in the background, and shows it again on return. */
	@Test
	public void theCameraIsFreedInTheBackground() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registers one back-facing camera under id 0 so the camera screen has a device to open.
		ShadowCamera.addCameraInfo(0, back);
		ActivityController<TakePhotoActivity> screen = Robolectric.buildActivity(TakePhotoActivity.class).setup();
		// Read by reflection, so this field name must match the activity's field.
		Camera first = ReflectionHelpers.getField(screen.get(), "mCamera");
		// Pausing and stopping must release the first camera. Restarting must then hold a camera
		// that is open and previewing.
		screen.pause().stop();
		assertTrue(Shadows.shadowOf(first).isReleased());
		screen.restart().start().resume();
		Camera again = ReflectionHelpers.getField(screen.get(), "mCamera");
		assertFalse(Shadows.shadowOf(again).isReleased());
		assertTrue(Shadows.shadowOf(again).isPreviewing());
		screen.pause().stop().destroy();
	}
}
