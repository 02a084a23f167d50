/*
 * Reads a picture's EXIF orientation and turns it into degrees, then rotates a bitmap by that
 * angle with a Matrix. getPictureRotationDegrees maps the three rotate tags to 90, 180 or 270 and
 * everything else to 0. rotateBitmap returns null instead of throwing when memory runs out.
 */
package com.dorvovio.wisefans.solarimpulse.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class WindowBackgroundUtil {
	/**
	 * Rotate bitmap in the degrees angle.
	 *
	 * @param bitmap
	 * @param degrees
	 * 
	 * @return the rotated bitmap
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		
		// Rotate the bitmap


		Bitmap rotatedBitmap = null;
		try {
			rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError ex1) {
			ex1.printStackTrace();
		}

		return rotatedBitmap;
	}
	
	public static int getPictureRotationDegrees(String picPath) throws IOException {
		// The constructor throws IOException for an unreadable file. A missing tag defaults to
		// ORIENTATION_NORMAL and so gives 0.
		ExifInterface exifInterface = new ExifInterface(picPath);
		int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int rotationDegree = 0;
		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotationDegree = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotationDegree = 180;
			break;		
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotationDegree = 270;
			break;
		// Flip and transverse orientations also land here and give 0.
		default:
			break;
		}
		return rotationDegree;
	}
}
