package com.elvalix.app;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The Activity of the screens that show photo grids and galleries; holds the shared image loader.
 */
public class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
