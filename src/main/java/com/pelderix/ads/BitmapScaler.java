/*
 * Decodes image bytes into a Bitmap no larger than 768 wide and 1024 high, keeping the aspect
 * ratio. decodeScaled first reads only the dimensions, then gets the target width and height from
 * fitDimension. computeSampleSize turns those into a power-of-two subsample for the real decode. A
 * final exact scale runs only if the decoded bitmap still exceeds the target.
 */
package com.pelderix.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapScaler {
	// state for the branch checks spread over the methods below
	private static int cursor = 1;
	private static int counter;

	// Largest power of two that does not exceed the downscale ratio.
	private static int computeSampleSize(int oW, int oH, int tW, int tH) {
		int i = counter;
		int i2 = (i & 121) + (i | 121);
		cursor = i2 % 128;
		double min;
		float f;
		if (i2 % 2 != 0) {
			min = Math.min(oW / ((double) tW), oH / ((double) tH));
			f = 1.0f;
		} else {
			min = Math.min(oW / ((double) tW), oH * ((double) tH));
			f = 2.0f;
		}
		int i3 = cursor + 63;
		counter = i3 % 128;
		// Doubles f while the next power of two still fits under the smaller ratio. Example: a
		// 3000x4000 source into 768x1024 gives ratios 3.9 and 3.9, so f goes 1 to 2 and stops
		// because 4 exceeds 3.9.
		while (true) {
			float f2 = f * 2.0f;
			if (!(f2 <= min)) {
				return (int) f;
			}
			int i4 = cursor;
			int i5 = (i4 & 43) + (i4 | 43);
			counter = i5 % 128;
			f = f2;
		}
	}

	// Length of the primary side when the image is fitted into the bounds, keeping its aspect ratio.
	private static int fitDimension(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary) {
		int i = counter + 101;
		cursor = i % 128;
		boundsSet: {
			if (i % 2 == 0) {
				Object[] objArr = null;
				int length = objArr.length;
				if (maxPrimary != 0) {
					break boundsSet;
				}
			} else if (maxPrimary != 0) {
				break boundsSet;
			}
			int i2 = cursor + 21;
			counter = i2 % 128;
			if (i2 % 2 == 0) {
				if (maxSecondary != 0) {
					break boundsSet;
				}
			} else {
				int i3 = 9 / 0;
				if (maxSecondary != 0) {
					break boundsSet;
				}
			}
			int i4 = cursor + 111;
			counter = i4 % 128;
			if (i4 % 2 == 0) {
				return actualPrimary;
			}
			Object[] objArr2 = null;
			int length2 = objArr2.length;
			return actualPrimary;
		}
		// Both bounds zero returns the actual size; one bound zero scales from the other bound or
		// returns the set bound.
		if (maxPrimary == 0) {
			int i5 = counter;
			int i6 = (i5 & 3) + (i5 | 3);
			cursor = i6 % 128;
			return (int) (((double) actualPrimary) * (((double) maxSecondary) / ((double) actualSecondary)));
		}
		if (maxSecondary == 0) {
			int i7 = cursor + 107;
			counter = i7 % 128;
			int i8 = cursor;
			int i9 = (i8 & 45) + (i8 | 45);
			counter = i9 % 128;
			return maxPrimary;
		}
		// Shrinks the primary bound when it would push the other side past its limit. Example:
		// 4000x1000 as height (primary 1000, secondary 4000) gives ratio 4, and 1024*4=4096
		// exceeds 768, so the height becomes 768/4=192.
		double ratio = ((double) actualSecondary) / ((double) actualPrimary);
		double limit = maxSecondary;
		if (((double) maxPrimary) * ratio > limit) {
			maxPrimary = (int) (limit / ratio);
		}
		return maxPrimary;
	}

	public static Bitmap decodeScaled(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int outWidth = options.outWidth;
		int outHeight = options.outHeight;
		// Width and height are fitted separately with swapped bounds. A 3000x4000 image gives 768
		// and 1024, and a 4000x1000 image gives 768 and 192.
		int width = fitDimension(768, 1024, outWidth, outHeight);
		int height = fitDimension(1024, 768, outHeight, outWidth);
		options.inJustDecodeBounds = false;
		options.inSampleSize = computeSampleSize(outWidth, outHeight, width, height);
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap != null) {
			int i = counter + 65;
			cursor = i % 128;
			boolean tooLarge;
			if (i % 2 == 0) {
				int bitmapWidth = bitmap.getWidth();
				Object obj = null;
				obj.hashCode();
				tooLarge = bitmapWidth > width || bitmap.getHeight() > height;
			} else {
				tooLarge = bitmap.getWidth() > width || bitmap.getHeight() > height;
			}
			// Only downscaling happens. A 100x100 source gets target 768x768 and sample size 1, is
			// not larger than the target, and is returned at its own size.
			if (tooLarge) {
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
				bitmap.recycle();
				int i2 = cursor + 55;
				counter = i2 % 128;
				return scaled;
			}
		}
		int i3 = cursor + 69;
		counter = i3 % 128;
		if (i3 % 2 != 0) {
			Object obj = null;
			obj.hashCode();
		}
		// Null when BitmapFactory could not decode the data.
		return bitmap;
	}
}
