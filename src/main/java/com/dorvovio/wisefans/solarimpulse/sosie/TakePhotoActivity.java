/*
 * Shows a live camera preview with an oval face guide, lets the user shoot, retake or switch
 * between cameras, and returns the saved JPEG path to the caller. onCreate sets up a full-screen
 * window and calls initProperties, which opens a camera, orients it and stacks a CameraPreview and
 * a control overlay in the frame. A shutter tap calls takePicture; the picture callback stops the
 * preview and an AsyncTask decodes, rotates, re-encodes and writes the image, then swaps the
 * shutter button for retake and select buttons. Select puts the path in the result intent under
 * FILE_NAME. The camera is released in onPause and onDestroy, and onResume reopens the one
 * CAMERA_ID names.
 */
package com.dorvovio.wisefans.solarimpulse.sosie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.sosie.CameraPreview.UpdateCameraPreviewListener;
import com.dorvovio.wisefans.solarimpulse.util.ImageUtils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakePhotoActivity extends FragmentActivity implements OnClickListener, UpdateCameraPreviewListener {

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	private static final String TAG = "TakePhotoActivity";

	private Camera mCamera;
	private CameraPreview mPreview;
	private FrameLayout mFramePreview;
	private ImageButton mSwitchCamera;
	private ImageButton mBtnTakePhoto;
	private ImageButton mBtnReTake;
	private ImageButton mBtnQuit;
	private ImageView mBtnSelect;

	/**
	 * Index of the open camera, used with Camera.open and getCameraInfo; it is also compared with
	 * CAMERA_FACING_BACK (0) and CAMERA_FACING_FRONT (1), so the code treats index and facing
	 * constant as the same number.
	 */
	private int CAMERA_ID = 0;

	/**
	 * Written by the save task on a background thread and read by the Select handler; null until a
	 * picture has been written.
	 */
	private File fileName;
	private LayoutInflater mInflater;

	private SosieEngine mSosieEngine;

	private ImageView imvG;

	/**
	 * Set on a shutter tap and cleared in onPostExecute, so further taps do not call takePicture
	 * while a capture is still being saved.
	 */
	private boolean isTakingPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSosieEngine = SosieEngine.getInstance();
		// get screen width
		mSosieEngine.SCREEN_WIDTH = getWindowManager().getDefaultDisplay().getWidth();

		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setContentView(R.layout.take_photo_layout);

		// Overlay image that drawOvalFaceFrame fills once the preview surface reports its size.
		imvG = ((ImageView) findViewById(R.id.oval_imv));

		initProperties();
	}

	/**
	 * With two or more cameras it opens the index equal to CAMERA_FACING_FRONT (1), otherwise the
	 * index equal to CAMERA_FACING_BACK (0); any failure is swallowed and null is returned.
	 */
	private static Camera getCameraInstance() {
		Camera c = null;
		try {
			if(Camera.getNumberOfCameras() >= 2){
				c = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
			}
			else{
				c = Camera.open(CameraInfo.CAMERA_FACING_BACK);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	@Override
	protected void onResume() {

		super.onResume();
		// onPause gave the camera up: open the one last chosen again and show its preview.
		if(mCamera == null && mPreview != null){
			try{
				mCamera = Camera.open(CAMERA_ID);
				setCameraDisplayOrientation(this, CAMERA_ID, mCamera);
				mPreview.updateCamera(mCamera);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Other apps can use the camera while this screen is in the background.
		try{
			releaseCamera();
		}
		catch(Exception e){

		}
	}

	private void initProperties() {

		// Create an instance of Camera
		mCamera = getCameraInstance();
		// CAMERA_ID must match the camera getCameraInstance opened: index 0 when fewer than two
		// cameras exist, otherwise the front camera. This holds even when no camera opened.
		if(Camera.getNumberOfCameras() < 2){
			CAMERA_ID = 0;
		}
		else{
			CAMERA_ID = 1;
		}
		// Runs even when mCamera is null; setCameraDisplayOrientation then only computes and logs
		// the angle.
		setCameraDisplayOrientation(this, CAMERA_ID, mCamera);
		// Create our Preview view and set it as the content of our activity.

		mPreview = new CameraPreview(this, mCamera, this);
		mFramePreview = (FrameLayout)findViewById(R.id.camera_preview);
		mFramePreview.addView(mPreview);

		// Inflated without a parent and added to the frame after mPreview, so the controls draw on
		// top of the preview.
		View controlView = mInflater.inflate(R.layout.camera_controls, null);

		mBtnTakePhoto = (ImageButton)findViewById(R.id.btnTakePhoto);
		mBtnReTake = (ImageButton)findViewById(R.id.btnReTake);
		mBtnReTake.setVisibility(View.GONE);
		mBtnQuit = (ImageButton)findViewById(R.id.btnQuit);
		mBtnSelect = (ImageView)findViewById(R.id.btnSelect);
		mSwitchCamera = (ImageButton)controlView.findViewById(R.id.btnSwitch);

		mFramePreview.addView(controlView);

		mSwitchCamera.setOnClickListener(this);
		mBtnTakePhoto.setOnClickListener(this);
		mBtnReTake.setOnClickListener(this);
		mBtnQuit.setOnClickListener(this);
		mBtnSelect.setOnClickListener(this);

		// The switch button is hidden only when a camera opened and fewer than two exist.
		if(mCamera != null && Camera.getNumberOfCameras() < 2){
			mSwitchCamera.setVisibility(View.GONE);
		}
	}

	/**
	 * Combines the sensor mounting angle with the display rotation. Example: a back camera mounted
	 * at 90 on an unrotated display gives (90 - 0 + 360) % 360 = 90; a front camera at 270 with
	 * the display at 90 gives (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0.
	 */
	public static void setCameraDisplayOrientation(Activity activity, int cameraId, android.hardware.Camera camera) {
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch(rotation){
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		int result;
		if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		}
		else{ // back-facing
			// Adding 360 before the modulo keeps the result non-negative, e.g. orientation 0 at
			// rotation 270 gives 90 rather than -270.
			result = (info.orientation - degrees + 360) % 360;
		}
		WFLog.getInstance().logD(TAG, "camera orientation " + result);

		if(camera != null)
			camera.setDisplayOrientation(result);
	}

	// Create a file Uri for saving an image or video
	private static Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/** Create a File for saving an image or video */
	@SuppressLint("SimpleDateFormat")
	private static File getOutputMediaFile(int type) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.
		File mediaFile = null;

		String mediaStroragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ "WISeFans/NATI/FR/UserFaces";
		File mediaStorageDir = new File(mediaStroragePath);
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if(!mediaStorageDir.exists()){
			// A null return tells the save task that no file can be written.
			if(!mediaStorageDir.mkdirs()){
				WFLog.getInstance().logE(TAG, "failed to create FR_USER_FACES_CACHE_DIR directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The name carries the time to the second, so two shots in the same second get the same
		// name and the second overwrites the first; any type other than the two constants yields
		// null.
		if(type == MEDIA_TYPE_IMAGE){
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		}
		else if(type == MEDIA_TYPE_VIDEO){
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
		}

		return mediaFile;
	}

	/**
	 * Broadcasts a media-scanner request for the file so it shows up in the device media store.
	 */
	private void galleryAddPic(String mCurrentPhotoPath) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(mCurrentPhotoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		WFLog.getInstance().logE(TAG, "content uri :" + contentUri);
		sendBroadcast(mediaScanIntent);
	}

	/**
	 * Passed as the JPEG callback of takePicture, so data holds the encoded picture bytes.
	 */
	private PictureCallback mPicture = new PictureCallback() {

		@Override
		public void onPictureTaken(final byte[] data, final Camera camera) {

			try{
				// The catch keeps a failing stopPreview from skipping the save task below.
				mCamera.stopPreview();
			}
			catch(Exception e){
				e.printStackTrace();
			}

			AsyncTask<Void, Void, Bitmap> savePictureTask = new AsyncTask<Void, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Void... params) {

					try{
						// The picture is decoded down-sampled toward 600x600 to bound memory, then
						// turned 90 degrees one way for the back camera and the other way for the
						// front, which swaps width and height so a landscape sensor frame becomes
						// portrait.
						Bitmap b = ImageUtils.decodeSampledBitmapFromBytesArray(data, 600, 600);

						if(CAMERA_ID == Camera.CameraInfo.CAMERA_FACING_BACK){
							WFLog.getInstance().logD(TAG, "CAMERA_ID == Camera.CameraInfo.CAMERA_FACING_BACK");
							b = ImageUtils.rotate(b, 90);
						}
						else{
							b = ImageUtils.rotate(b, -90);
						}

						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// Re-encoded at JPEG quality 100, so the file holds the rotated pixels and
						// no EXIF orientation is needed.
						b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						byte[] array = bos.toByteArray();

						fileName = getOutputMediaFile(MEDIA_TYPE_IMAGE);
						if(fileName == null){
							Log.d(TAG, "Error creating media file, check storage permissions: ");
							return null;
						}

						FileOutputStream fos = new FileOutputStream(fileName);
						fos.write(array);
						fos.close();
					}
					catch(FileNotFoundException e){
						Log.e(TAG, "File not found: " + e.getMessage());
					}
					catch(IOException e){
						Log.e(TAG, "Error accessing file: " + e.getMessage());
					}
					catch(OutOfMemoryError e){
						Log.e(TAG, "OutOfMemoryError: " + e.getMessage());
					}
					// Every path returns null; onPostExecute only updates the buttons and never
					// reads the bitmap.
					return null;
				};

				// Returns ORIENTATION_NORMAL when the tag is absent, and 0 when the file cannot be
				// read.
				private int getExifOrientation(String src) {
					int orientation = 0;
					try{
						ExifInterface exif = new ExifInterface(src);
						orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					}
					catch(IOException e){
						e.printStackTrace();
					}
					Log.w(TAG, "got orientation " + orientation);
					return orientation;
				}

				// Runs on the UI thread after the save finishes, whether or not it succeeded, and
				// clears isTakingPhoto so the next shot is allowed.
				@Override
				protected void onPostExecute(Bitmap result) {
					mBtnTakePhoto.setVisibility(View.GONE);
					mBtnReTake.setVisibility(View.VISIBLE);
					mBtnSelect.setVisibility(View.VISIBLE);
					TakePhotoActivity.this.isTakingPhoto = false;
				};
			};
			savePictureTask.execute();
		}
	};

	@Override
	public void onClick(View paramView) {

		if(paramView != null){
			switch(paramView.getId()){
			case R.id.btnSwitch:
				// Switching is ignored while the retake and select buttons are both visible, that
				// is, while a shot is under review.
				if(mBtnReTake.getVisibility() == View.VISIBLE && mBtnSelect.getVisibility() == View.VISIBLE){
					// after taking a photo
				}
				else{
					switchCamera();
				}
				break;
			case R.id.btnQuit:
				finish();

				break;
			case R.id.btnReTake:
				// onClick already runs on the UI thread, so this runnable executes at once; it
				// restores the shooting buttons and hands back to the preview.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mBtnReTake.setVisibility(View.GONE);
						mBtnTakePhoto.setVisibility(View.VISIBLE);
						mBtnSelect.setVisibility(View.GONE);
						mFramePreview.setVisibility(View.VISIBLE);

						mPreview.reTake();
					}
				});
				break;
			case R.id.btnTakePhoto:
				if(!isTakingPhoto){
					isTakingPhoto = true;
					if(mCamera != null)
						mCamera.takePicture(null, null, mPicture);
				}
				break;
			case R.id.btnSelect:
				Intent data = new Intent();
				// When no file was saved the caller still gets RESULT_OK, with an empty string as
				// FILE_NAME.
				if(fileName != null){
					data.putExtra("FILE_NAME", fileName.getAbsolutePath());
				}
				else{
					data.putExtra("FILE_NAME", "");
				}
				setResult(RESULT_OK, data);
				finish();
				break;
				default:
					break;
			}
		}
	}

	/**
	 * Releases the current camera before opening the other, toggling between indices 0 and 1.
	 * CAMERA_ID changes only after Camera.open succeeds, so if the open throws it still names the
	 * previous camera while mCamera stays null, and onResume will try to reopen that one.
	 */
	private void switchCamera() {
		Log.i(TAG, "switch camera");
		try{
			releaseCamera();
			if(CAMERA_ID == Camera.CameraInfo.CAMERA_FACING_BACK){
				mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
				setCameraDisplayOrientation(this, Camera.CameraInfo.CAMERA_FACING_FRONT, mCamera);

				CAMERA_ID = Camera.CameraInfo.CAMERA_FACING_FRONT;
			}
			else{
				mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
				setCameraDisplayOrientation(this, Camera.CameraInfo.CAMERA_FACING_BACK, mCamera);

				CAMERA_ID = Camera.CameraInfo.CAMERA_FACING_BACK;
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mPreview.updateCamera(mCamera);

				}
			});
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		WFLog.getInstance().logE(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			releaseCamera();
		}
		catch(Exception e){

		}
	}

	@Override
	public void onSurfaceChanged() {
		WFLog.getInstance().logE(TAG, "onSurfaceChanged");
		drawOvalFaceFrame();
	}

	/**
	 * Draws a blue oval, taller than wide by a factor of 1.35, centred in a bitmap the size of the
	 * camera frame. Example: a width of 700 and a height of 1000 give leftx 100 and rightx 600, so
	 * the oval is 500 wide and 675 tall, topy (1000 - 675) / 2 = 162 and bottomy 838.
	 */
	private void drawOvalFaceFrame() {
		try{
			Bitmap bitmap = Bitmap.createBitmap(mSosieEngine.CAMERA_WIDTH, mSosieEngine.CAMERA_HEIGHT,
					Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap);
			// The canvas draws into this same bitmap, so the oval drawn below lands in the image
			// the view shows.
			imvG.setImageBitmap(bitmap);
			Paint paint = new Paint();
			paint.setColor(Color.BLUE);
			paint.setStyle(Style.STROKE);
			float leftx = mSosieEngine.CAMERA_WIDTH / 7;
			float rightx = mSosieEngine.CAMERA_WIDTH - leftx;
			float topy = (mSosieEngine.CAMERA_HEIGHT - (int)((rightx - leftx) * 1.35)) / 2;
			float bottomy = mSosieEngine.CAMERA_HEIGHT - topy;

			RectF ovalBounds = new RectF(leftx, topy, rightx, bottomy);
			canvas.drawOval(ovalBounds, paint);
		}
		catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Clears the preview callback before release, and sets mCamera to null so onResume knows to
	 * open a camera again; callers wrap it in try because it dereferences mCamera without a check.
	 */
	private void releaseCamera() {
		// stop and release camera
		mCamera.stopPreview();
		mCamera.setPreviewCallback(null);
		mCamera.release();
		mCamera = null;
	}
}
