/* Stand-in for the old Universal Image Loader API (no longer in the served releases): load callbacks. */
package com.nostra13.universalimageloader.core;

public interface ImageLoadingListener {

	void onLoadingStarted();

	void onLoadingFailed(FailReason failReason);

	void onLoadingComplete();
}
