package com.dorvovio.wisefans.solarimpulse.sosie;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.io.IOException;
import java.util.List;

/**
 * Surface showing the camera's live preview. Each time the surface gets its size, that size is
 * stored in SosieEngine's CAMERA_WIDTH and CAMERA_HEIGHT and the listener is told, so it can draw
 * over the preview at the same size. The camera may be null (none could be opened): the surface
 * then stays empty, and the listener is still told.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private final String TAG = CameraPreview.class.getSimpleName();

	/**
	 * Told when the preview surface has changed size.
	 */
	public interface UpdateCameraPreviewListener {
		public void onSurfaceChanged();
	}

	private SurfaceHolder mHolder;
	private Camera mCamera;
	private UpdateCameraPreviewListener mListener;

	@SuppressWarnings("deprecation")
	public CameraPreview(Context context, Camera camera, UpdateCameraPreviewListener listener) {
		super(context);
		mCamera = camera;
		mListener = listener;

		// Install a SurfaceHolder.Callback so we get notified when the underlying surface is
		// created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
		// deprecated setting, but required on Android versions prior to 3.0
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The surface has been created, now tell the camera where to draw the preview.
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The activity releases the camera; only the preview is stopped here.
		stopPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// The callback can arrive before a surface exists; there is nothing to preview on then.
		if (mHolder.getSurface() == null) {
			// preview surface does not exist
			return;
		}

		// The preview is stopped before it is changed, then restarted at the new size.
		stopPreview();
		// With no camera, the surface size is still stored and the listener still told.
		if (mCamera != null) {
			try {
				Camera.Parameters parameters = mCamera.getParameters();
				Camera.Size size = getBestPreviewSize(parameters.getSupportedPreviewSizes(), w, h);
				// Null means no sizes were reported or the surface has a zero side. The camera
				// then keeps its current preview size.
				if (size != null) {
					parameters.setPreviewSize(size.width, size.height);
					mCamera.setParameters(parameters);
				}
			} catch (Exception e) {
				WFLog.getInstance().logE(TAG, "Error setting camera parameters: " + e.getMessage());
			}
		}
		startPreview();

		// The surface size is stored, not the camera size chosen above, since that is what the
		// overlay is drawn over.
		SosieEngine engine = SosieEngine.getInstance();
		engine.CAMERA_WIDTH = w;
		engine.CAMERA_HEIGHT = h;
		if (mListener != null) {
			mListener.onSurfaceChanged();
		}
	}

	/**
	 * Starts the preview again after a photo was taken.
	 */
	public void reTake() {
		startPreview();
	}

	/**
	 * Shows the preview of another camera (after a switch); the old one has been released.
	 */
	public void updateCamera(Camera camera) {
		// The new camera must be open. The surface is attached to it by startPreview.
		mCamera = camera;
		startPreview();
	}

	private void startPreview() {
		if (mCamera == null) {
			return;
		}
		try {
			// Attached on every start because the camera may have been replaced since the last
			// start.
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			WFLog.getInstance().logE(TAG, "Error setting camera preview: " + e.getMessage());
		} catch (RuntimeException e) {
			WFLog.getInstance().logE(TAG, "Error starting camera preview: " + e.getMessage());
		}
	}

	private void stopPreview() {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
			// ignore: tried to stop a non-existent preview
		}
	}

	/**
	 * The supported size whose aspect ratio is nearest the surface's; the preview is turned to
	 * portrait, so the camera's width is compared with the surface's height.
	 */
	private Camera.Size getBestPreviewSize(List<Camera.Size> sizes, int w, int h) {
		// A zero side would divide by zero below.
		if (sizes == null || w == 0 || h == 0) {
			return null;
		}
		// Both ratios are taken long side over short side, so orientation does not matter. For a
		// 1080x1920 surface the target is 1.778: a 1920x1080 size differs by 0, and a 640x480 size
		// (1.333) differs by 0.444.
		final double targetRatio = (w < h) ? (double) h / w : (double) w / h;
		Camera.Size best = null;
		double bestDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
			double diff = Math.abs(ratio - targetRatio);
			// Between sizes of the same ratio, the larger one wins.
			if (diff < bestDiff - 0.001 || (Math.abs(diff - bestDiff) <= 0.001 && best != null
					&& size.width * size.height > best.width * best.height)) {
				best = size;
				bestDiff = diff;
			}
		}
		return best;
	}
}
