/*
 * Shows a camera preview on a SurfaceView. The preview starts when the surface appears, restarts
 * on each size or format change, and stops when the surface goes away. After releaseCamera frees
 * the camera and nulls it, the callbacks do nothing. Preview errors are logged, not thrown.
 */
package com.evranor.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

/** Shows the camera's preview; the camera may be null when it could not be opened. */
public class CameraSurface extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "CameraSurface";
	private Camera camera;

	public CameraSurface(Context context, Camera camera) {
		super(context);
		this.camera = camera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			// The orientation is read from camera 0, so it is set only when the device reports at
			// least one camera.
			if (Camera.getNumberOfCameras() > 0) {
				camera.setDisplayOrientation(displayOrientation());
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			Log.w(TAG, "Camera preview failed", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Stops and restarts the preview so the new surface size and screen rotation take effect.
		stopPreview();
		surfaceCreated(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopPreview();
	}

	public void releaseCamera() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void stopPreview() {
		try {
			if (camera != null) {
				camera.stopPreview();
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "Camera already released", e);
		}
	}

	/** Degrees that turn the back camera's image upright on the current screen. */
	private int displayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		// For example, sensor orientation 90 with the screen turned 90 gives (90 - 90 + 360) % 360
		// = 0. The + 360 keeps the result from going negative.
		int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
		return (info.orientation - degrees + 360) % 360;
	}
}
