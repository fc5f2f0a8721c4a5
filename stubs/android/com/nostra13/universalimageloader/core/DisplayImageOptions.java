/* Stand-in for the old Universal Image Loader API (no longer in the served releases): how one image is shown. */
package com.nostra13.universalimageloader.core;

public final class DisplayImageOptions {

	final int stubImage;
	final boolean cacheInMemory;
	final DecodingType decodingType;

	private DisplayImageOptions(Builder builder) {
		stubImage = builder.stubImage;
		cacheInMemory = builder.cacheInMemory;
		decodingType = builder.decodingType;
	}

	public static class Builder {
		private int stubImage;
		private boolean cacheInMemory;
		private DecodingType decodingType = DecodingType.FAST;

		public Builder showStubImage(int stubImageRes) {
			stubImage = stubImageRes;
			return this;
		}

		public Builder cacheInMemory() {
			cacheInMemory = true;
			return this;
		}

		/** This stand-in keeps no disc cache: every image that is not in memory is fetched again. */
		public Builder cacheOnDisc() {
			return this;
		}

		public Builder decodingType(DecodingType type) {
			decodingType = type;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
