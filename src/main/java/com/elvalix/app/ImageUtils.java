package com.elvalix.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	static final int MAX_SIDE = 1024;

	/**
	 * Writes a JPEG copy of the image at pathFrom to pathTo, scaled down by powers of two until
	 * neither side is over MAX_SIDE. Throws when the image can't be read or the copy written.
	 */
	public static void resampleImageAndSaveToNewLocation(String pathFrom, String pathTo) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathFrom, options);
		int sampleSize = 1;
		while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(pathFrom, options);
		if (bitmap == null) {
			throw new IOException("Can't read the image " + pathFrom);
		}
		FileOutputStream out = new FileOutputStream(pathTo);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
			bitmap.recycle();
		}
	}
}
