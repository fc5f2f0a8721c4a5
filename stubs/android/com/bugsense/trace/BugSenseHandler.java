/*
 * Stand-in for the BugSense crash-report service's client (com.bugsense.trace), which no registry
 * serves: it sends nothing and writes each reported exception to the log.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {

	private static final String TAG = "BugSense";

	public static void initAndStartSession(Context context, String apiKey) {
		Log.v(TAG, "session started by " + context.getClass().getSimpleName());
	}

	public static void sendException(Exception exception) {
		Log.w(TAG, "exception reported", exception);
	}
}
