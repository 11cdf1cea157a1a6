package com.galmera.applauncher.utils;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Drives the camera LED as a torch. isCameraAvailable is false when opening the camera or setting
 * up the preview failed, or after cleanUp, and the methods check it before using ledCamera.
 */
public class FlashLight {

	Camera ledCamera;
	boolean ledIsOn = false;
	boolean isCameraAvailable;

	public boolean getIsOn() {
		return ledIsOn;
	}

	public void setSurfaceHolder(SurfaceHolder mHolder) {
		if (isCameraAvailable)
			try {
				ledCamera.setPreviewDisplay(mHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	public void stopPreview() {
		if (isCameraAvailable && ledCamera != null) {
			ledCamera.stopPreview();
		}
	}

	public FlashLight(SurfaceHolder mHolder) {
		try {
			ledCamera = Camera.open();
			isCameraAvailable = true;
			try {
				ledCamera.setPreviewDisplay(mHolder);
			} catch (IOException e) {
				e.printStackTrace();
				isCameraAvailable = false;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			isCameraAvailable = false;
		}
	}

	public FlashLight() {
		try {
			ledCamera = Camera.open();
			isCameraAvailable = true;
			// From API 11 on, a SurfaceTexture gives the preview a target without a visible view,
			// and the preview is started at once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				try {
					ledCamera.setPreviewTexture(new SurfaceTexture(0));
				} catch (IOException e) {
					e.printStackTrace();
					isCameraAvailable = false;
				}
				ledCamera.startPreview();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			isCameraAvailable = false;
		}
	}

	public void turnOn(boolean toOn) {
		if (isCameraAvailable) {
			try {
				Camera.Parameters mParameters = ledCamera.getParameters();
				mParameters.setFlashMode(toOn ? Camera.Parameters.FLASH_MODE_TORCH
						: Camera.Parameters.FLASH_MODE_OFF);
				ledCamera.setParameters(mParameters);
				ledIsOn = toOn;

				// The flash mode is set before the preview is started or stopped.
				if (ledIsOn)
					ledCamera.startPreview();
				else
					ledCamera.stopPreview();
			} catch (Exception ex) {
				Log.d("Tag", ex.getMessage());
			}
		}
	}

	public void turnOff() {
		// Does nothing unless the torch is currently on through turnOn(true).
		if (isCameraAvailable && ledIsOn) {
			ledIsOn = false;
			try {
				Camera.Parameters mParameters = ledCamera.getParameters();
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				ledCamera.setParameters(mParameters);
				ledCamera.stopPreview();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Releases the camera so it can be opened again elsewhere, also when setting up the preview
	 * failed after it was opened.
	 */
	public void cleanUp() {
		if (ledCamera != null) {
			ledCamera.release();
			ledCamera = null;
			isCameraAvailable = false;
		}
	}
}
