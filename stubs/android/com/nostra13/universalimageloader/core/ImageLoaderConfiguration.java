/* Stand-in for the old Universal Image Loader API (no longer in the served releases): the loader's settings. */
package com.nostra13.universalimageloader.core;

import android.content.Context;

public final class ImageLoaderConfiguration {

	private ImageLoaderConfiguration() {
	}

	public static ImageLoaderConfiguration createDefault(Context context) {
		return new ImageLoaderConfiguration();
	}
}
