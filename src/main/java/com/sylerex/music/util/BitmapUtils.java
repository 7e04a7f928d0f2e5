/*
 * Decodes image files and resources at a reduced size to save memory. Each decoder runs twice:
 * first with inJustDecodeBounds to read only the dimensions, then a real decode with a sample size
 * derived from them. decodeFile and decodeResource either use explicit target sizes or take the
 * activity's display size. getScaledBitmap builds on decodeFile and then resizes to an exact
 * bound. An OutOfMemoryError is caught, a collection is requested, and null is returned.
 */
package com.sylerex.music.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

public class BitmapUtils {

	private static final String TAG = "BitmapUtils";

	public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		Bitmap bitmap = null;
		try {
			// Returns null instead of throwing when the allocation runs out of memory.
			bitmap = Bitmap.createBitmap(width, height, config);

		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
			System.gc();
		}
		return bitmap;
	}

	public static Bitmap decodeFile(String filePathName, Activity oActivity) {
		DisplayMetrics oDisplayMetrics = new DisplayMetrics();
		oActivity.getWindowManager().getDefaultDisplay().getMetrics(oDisplayMetrics);
		return decodeFile(filePathName, oDisplayMetrics.widthPixels, oDisplayMetrics.heightPixels);
	}

	public static Bitmap decodeFile(String filePathName, int width, int height) {

		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePathName, options);

			options.inJustDecodeBounds = false;
			options.inDither = true;
			// Uses the larger shrink ratio so both sides fit: 1600x1200 into 480x800 gives max(3,
			// 1) = 3. Integer division gives 0 when the image is already smaller, and the decoder
			// treats values below 1 as 1.
			options.inSampleSize = Math.max(options.outWidth / width, options.outHeight / height);
			bitmap = BitmapFactory.decodeFile(filePathName, options);

		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
			System.gc();
		}
		return bitmap;
	}

	public static Bitmap decodeResource(int resID, Activity oActivity) {
		DisplayMetrics oDisplayMetrics = new DisplayMetrics();
		oActivity.getWindowManager().getDefaultDisplay().getMetrics(oDisplayMetrics);
		return decodeResource(oActivity, resID, oDisplayMetrics.widthPixels, oDisplayMetrics.heightPixels);
	}

	public static Bitmap decodeResource(Activity oActivity, int resID, int width, int height) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(oActivity.getResources(), resID, options);

			options.inJustDecodeBounds = false;
			options.inDither = true;
			options.inSampleSize = Math.max(options.outWidth / width, options.outHeight / height);
			bitmap = BitmapFactory.decodeResource(oActivity.getResources(), resID, options);

		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
			System.gc();
		}
		return bitmap;
	}

	/**
	 * Get a scaled bitmap according to imagePath and maxWidth.
	 * 
	 * @param imagePath
	 * @param maxWidth
	 * @return the scaled bitmap, or null if the file could not be decoded
	 */
	public static Bitmap getScaledBitmap(String imagePath, int maxWidth) {

		// Passes maxWidth as both target sides, so the decode is already subsampled before the
		// exact resize below.
		Bitmap bitmap = decodeFile(imagePath, maxWidth, maxWidth);

		Bitmap resizedBitmap = null;

		if (bitmap != null) {
			int targetWidth = bitmap.getWidth(), targetHeight = bitmap.getHeight();

			Log.e(TAG, "targetWidth=" + targetWidth + ", targetHeight=" + targetHeight);

			// Caps the longer side at maxWidth and keeps the aspect ratio. For example, a 500x300
			// decode with maxWidth 400 becomes 400 by round(400/500*300) = 240. Square images take
			// the else branch.
			if (targetWidth > targetHeight) {
				if (targetWidth > maxWidth) {
					targetWidth = maxWidth;
					targetHeight = Math.round(((float) maxWidth / bitmap.getWidth()) * bitmap.getHeight());
				}
			} else {
				if (targetHeight > maxWidth) {
					targetHeight = maxWidth;
					targetWidth = Math.round(((float) maxWidth / bitmap.getHeight()) * bitmap.getWidth());
				}
			}

			Log.e(TAG, "targetWidth=" + targetWidth + ", targetHeight=" + targetHeight);

			resizedBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);

			// createScaledBitmap can return the same object when no change is needed, so only a
			// distinct source is recycled.
			if (resizedBitmap != bitmap)
				bitmap.recycle();
			System.gc();
		}
		return resizedBitmap;
	}

	/* Decodes the resource subsampled by powers of two, then scales it to exactly w x h. */
	public static Bitmap getScaleBitmap(Resources r, int resId, int targetSize, int h){
        int w = targetSize;
        int sampleSize = 1;

        final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
        // RGB_565 stores no alpha and uses two bytes per pixel.
        sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        sBitmapOptions.inDither = false;
        
        sBitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(r, resId, sBitmapOptions);

        int nextWidth = sBitmapOptions.outWidth >> 1;
        int nextHeight = sBitmapOptions.outHeight >> 1;
        // Doubles the sample only while the halved size still exceeds both targets. For 1024x768
        // to 200x150: 512x384 gives sample 2, 256x192 gives sample 4, and 128x96 stops, so the
        // decode is 256x192.
        while (nextWidth > w && nextHeight > h) {
            sampleSize <<= 1;
            nextWidth >>= 1;
            nextHeight >>= 1;
        }
        
        sBitmapOptions.inSampleSize = sampleSize;
        sBitmapOptions.inJustDecodeBounds = false;
        Bitmap b = BitmapFactory.decodeResource(r, resId, sBitmapOptions);
        if (b != null) {
            // After the real decode, outWidth and outHeight hold the sampled size, so they decide
            // whether a final resize is needed.
            if (sBitmapOptions.outWidth != w || sBitmapOptions.outHeight != h) {
                Bitmap tmp = Bitmap.createScaledBitmap(b, w, h, true);
                if (tmp != b) b.recycle();
                b = tmp;
            }
        }
        
        return b;
    }

}
