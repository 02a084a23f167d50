/*
 * Loads an image file into a Bitmap, subsampling it when its pixel count exceeds a limit, then
 * turns it upright by its EXIF orientation tag. loadFromFile decodes only the bounds to choose
 * inSampleSize, decodes the pixels, asks getPictureRotationDegrees for the angle, and has
 * rotateBitmap make a turned copy. Out-of-memory errors are logged, not thrown, so the caller gets
 * null or the unrotated image; a missing file also gives null.
 */
package com.dorvovio.wisefans.fr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /**
     * Returns null when the file is missing or decoding fails; maxPixelSize must be above zero,
     * since it divides the pixel count.
     */
    public static Bitmap loadFromFile(String imagePath, int maxPixelSize) {
        final String tag = "ImageUtil.loadFromFile";

        File imageFile = null;
        Bitmap imageBitmap = null;

        imageFile = new File(imagePath);

        if (imageFile.exists()) {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // returns no pixels.
            bitmapOptions.inJustDecodeBounds = true;

            // Query image geometry with not loading pixel data
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bitmapOptions);

            // if image needs to be scaled down
            long imagePixelSize = bitmapOptions.outWidth * bitmapOptions.outHeight;
            if (imagePixelSize > maxPixelSize) {
                // compute the scale ratio for sub-sampling

                double scaleValue = Math.sqrt(bitmapOptions.outWidth * bitmapOptions.outHeight / maxPixelSize);

                // Need to round up scaleValue because we will use
                // Math.floor()
                // in decodeFile().
                long roundUpNumber = Math.round(scaleValue);
                // Rounding 0.5 above the value bumps the factor up: round(3.46) is 3 but
                // round(3.96) is 4, so 4 is used and decoding yields about 1000x750, under the
                // limit.
                if (roundUpNumber < Math.round(0.5 + scaleValue)) {
                    roundUpNumber = (int) Math.round(0.5 + scaleValue);
                }
                scaleValue = roundUpNumber;

                bitmapOptions.inSampleSize = (int) scaleValue;
                // Bounds are known, so the second decode reads the pixels at the chosen sample
                // size.
                bitmapOptions.inJustDecodeBounds = false;

                try {
                    imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bitmapOptions);
                } catch (OutOfMemoryError oomerr) {
                    // After this error imageBitmap stays null and null is returned.
                    Log.e(tag, "OutOfMemoryError DECODING the down-scaled image", oomerr);
                }
            } else {
                // no need to scale down

                try {
                    imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                } catch (OutOfMemoryError oomerr) {
                    Log.e(tag, "OutOfMemoryError DECODING the image", oomerr);
                }
            }

            if (null != imageBitmap) {
                int rotatedDegrees = 0;
                try {
                    // An unreadable EXIF block leaves the angle at 0, so the image is returned as
                    // decoded.
                    rotatedDegrees = getPictureRotationDegrees(imagePath);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

                // Only 90, 180 or 270 reach the rotation; every other orientation value gives 0.
                if (rotatedDegrees > 0) {
                    try {
                        Bitmap rotatedImageBitmap = rotateBitmap(imageBitmap, rotatedDegrees);
                        // The source is recycled only after the rotated copy exists; on
                        // OutOfMemoryError the original is kept and returned.
                        imageBitmap.recycle();
                        imageBitmap = rotatedImageBitmap;
                    } catch (OutOfMemoryError oomerr) {
                        Log.e(tag, "OutOfMemoryError ROTATING the image; return the non-rotated image", oomerr);
                    }
                }
            }

        } else {
            Log.e(tag, "Image file is non-existent or removed");
        }

        return imageBitmap;
    }

    /**
     * Returns a new bitmap and leaves src unrecycled, so the caller owns both.
     */
    public static Bitmap rotateBitmap(Bitmap src, int degrees) {
        int width = src.getWidth();
        int height = src.getHeight();
        // a half turn keeps the dimensions, a quarter turn swaps them
        Bitmap target = (degrees % 180 == 0)
                ? Bitmap.createBitmap(width, height, src.getConfig())
                : Bitmap.createBitmap(height, width, src.getConfig());
        Canvas canvas = new Canvas(target);

        Matrix mtx = new Matrix();
        mtx.postRotate(degrees);
        // The matrix form of createBitmap already yields the turned image; for 90 degrees a
        // 400x300 source gives 300x400, matching target.
        Bitmap tmpRotatedSrc = Bitmap.createBitmap(src, 0, 0, width, height, mtx, false);

        // Drawing at the origin fills target exactly, since both have the rotated size; the
        // temporary copy is then recycled.
        canvas.drawBitmap(tmpRotatedSrc, 0, 0, new Paint());
        tmpRotatedSrc.recycle();

        return target;
    }

    /**
     * ExifInterface throws IOException when the file cannot be read, and the caller treats that as
     * no rotation.
     */
    public static int getPictureRotationDegrees(String queryFileFullName) throws IOException {
        int rotate = 0;
        ExifInterface exifInterface = new ExifInterface(queryFileFullName);
        // A missing orientation tag defaults to ORIENTATION_NORMAL, so the switch leaves rotate at
        // 0.
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
        }

        return rotate;
    }
}
