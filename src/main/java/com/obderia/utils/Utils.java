/*
 * Static helpers, with no state kept between calls: an email check, taking a file name from a URL,
 * and loading and converting drawables.
 */
package com.obderia.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Patterns;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Utils {

	public static boolean isEmailValid(String email) {
		// null gives false instead of throwing.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The last path segment of an address: "https://host/img/ana.png" gives "ana.png".
	 */
	public static String GetFileNameFromUrl(String url) {
		// With no slash, lastIndexOf gives -1, so the whole string returns; a trailing slash gives
		// "".
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * Downloads the image at url and decodes it; srcName names the drawable's source.
	 */
	public static Drawable drawable_from_url(String url, String srcName) throws IOException {
		// Blocks on network I/O, so it must run off the UI thread.
		InputStream in = new URL(url).openStream();
		try {
			return Drawable.createFromStream(in, srcName);
		} finally {
			in.close();
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1; max with 1 keeps the bitmap at least 1 by
		// 1, since createBitmap rejects sizes below 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
