/*
 * Renders text as a 400 by 400 pixel QR code Drawable using ZXing, and returns null when the
 * encoder refuses the content.
 */
package com.zalrador.message.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** Pictures made by the app. */
public class ImageUtils {
	private static final int QR_SIZE = 400;

	/** A QR code of the content (black on white), or null when it cannot be encoded. */
	public static Drawable generateQRCode(String content, Context c) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
			// One ARGB int per pixel, 160000 in all, matching the size given to createBitmap.
			int[] pixels = new int[QR_SIZE * QR_SIZE];
			for (int y = 0; y < QR_SIZE; y++) {
				for (int x = 0; x < QR_SIZE; x++) {
					// The index is row-major: pixel (x=3, y=2) lands at 2*400+3 = 803; set modules
					// become black and the others white.
					pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
			return new BitmapDrawable(c.getResources(), bitmap);
		} catch (WriterException e) {
			return null;
		}
	}
}
