/* Stand-in for the old Universal Image Loader API (no longer in the served releases): how to decode. */
package com.nostra13.universalimageloader.core;

public enum DecodingType {
	FAST, MEMORY_SAVING
}
