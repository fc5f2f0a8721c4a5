/*
 * Stand-in for the SmartImageView widget (com.loopj.android.image), which no registry serves: an
 * ImageView that shows the image at a URL, loaded through the image loader stand-in.
 */
package com.loopj.android.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SmartImageView extends ImageView {

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		ImageLoader.getInstance().displayImage(url, this,
				new DisplayImageOptions.Builder().cacheInMemory().build(), null);
	}
}
