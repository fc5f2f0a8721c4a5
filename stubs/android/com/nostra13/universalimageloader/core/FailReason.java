/* Stand-in for the old Universal Image Loader API (no longer in the served releases): why a load failed. */
package com.nostra13.universalimageloader.core;

public enum FailReason {
	IO_ERROR, MEMORY_OVERFLOW, UNKNOWN
}
