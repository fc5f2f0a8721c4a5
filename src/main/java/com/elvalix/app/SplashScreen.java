package com.elvalix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher screen. It opens Tribalpage_login, which goes on to HomePage when a key is stored.
 */
public class SplashScreen extends Activity {

	public static boolean showTreesList = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = new Intent(getApplicationContext(), Tribalpage_login.class);
		startActivity(in);
		finish();
	}
}
