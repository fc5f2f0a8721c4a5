/*
 * Stand-in for the old Universal Image Loader API (no longer in the served releases): fetches an
 * image URL on a background thread, decodes it, keeps it in a memory cache and sets it on the
 * ImageView on the main thread, telling the listener how it went.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private static ImageLoader instance;

	private final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/** The default settings are all this stand-in has, so there is nothing to keep. */
	public void init(ImageLoaderConfiguration configuration) {
	}

	public void clearMemoryCache() {
		synchronized (memoryCache) {
			memoryCache.clear();
		}
	}

	public void displayImage(final String url, final ImageView imageView, final DisplayImageOptions options,
			final ImageLoadingListener listener) {
		imageView.setTag(url);
		Bitmap cached;
		synchronized (memoryCache) {
			cached = memoryCache.get(url);
		}
		if (listener != null) {
			listener.onLoadingStarted();
		}
		if (cached != null) {
			imageView.setImageBitmap(cached);
			if (listener != null) {
				listener.onLoadingComplete();
			}
			return;
		}
		if (options.stubImage != 0) {
			imageView.setImageResource(options.stubImage);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				FailReason failure = null;
				Bitmap bitmap = null;
				try {
					bitmap = fetch(url, options.decodingType);
					if (bitmap == null) {
						failure = FailReason.IO_ERROR;
					} else if (options.cacheInMemory) {
						synchronized (memoryCache) {
							memoryCache.put(url, bitmap);
						}
					}
				} catch (IOException e) {
					failure = FailReason.IO_ERROR;
				} catch (OutOfMemoryError e) {
					failure = FailReason.MEMORY_OVERFLOW;
				} catch (RuntimeException e) {
					failure = FailReason.UNKNOWN;
				}
				final Bitmap loaded = bitmap;
				final FailReason reason = failure;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(imageView.getTag())) {
							return; // the view shows another URL by now
						}
						if (reason == null) {
							imageView.setImageBitmap(loaded);
							if (listener != null) {
								listener.onLoadingComplete();
							}
						} else if (listener != null) {
							listener.onLoadingFailed(reason);
						}
					}
				});
			}
		});
	}

	private static Bitmap fetch(String url, DecodingType decodingType) throws IOException {
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		if (decodingType == DecodingType.MEMORY_SAVING) {
			decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		}
		InputStream in = new URL(url).openStream();
		try {
			return BitmapFactory.decodeStream(in, null, decodeOptions);
		} finally {
			in.close();
		}
	}
}
