/*
 * Checks that the splash screen starts the sign-in screen, and that the sign-in screen built from
 * that intent has both input fields and the sign-in button.
 */
package com.elvalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends SiteTestCase {

	@Test
	public void launcherReachesTheSignInScreen() {
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Only the first activity the splash started is checked.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Tribalpage_login.class.getName(), next.getComponent().getClassName());

		Activity login = Robolectric.buildActivity(Tribalpage_login.class, next).setup().get();
		assertNotNull(login.findViewById(R.id.tribalpage_login_editText1));
		assertNotNull(login.findViewById(R.id.tribalpage_login_editText2));
		assertNotNull(login.findViewById(R.id.tribalpage_login_imagebutton1));
	}
}
