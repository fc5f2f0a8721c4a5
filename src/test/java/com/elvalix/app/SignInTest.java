/*
 * Checks the sign-in screen against the local site server. A right password stores the key and
 * member id in the default SharedPreferences and moves on to the home page. Wrong, empty or
 * unanswered sign-ins instead show a titled alert and start nothing. signIn fills both fields,
 * taps the button and settles. latestAlert joins the dialog's title and message so one string
 * checks both.
 */
package com.elvalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignInTest extends SiteTestCase {

	private Tribalpage_login signIn(String email, String password) {
		Tribalpage_login login = Robolectric.buildActivity(Tribalpage_login.class).setup().get();
		((EditText) login.findViewById(R.id.tribalpage_login_editText1)).setText(email);
		((EditText) login.findViewById(R.id.tribalpage_login_editText2)).setText(password);
		login.findViewById(R.id.tribalpage_login_imagebutton1).performClick();
		settle();
		return login;
	}

	private static String latestAlert() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Title and message are joined with ": ", so expected strings must match the title
		// exactly, including its leading space.
		return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	@Test
	public void rightPasswordStoresTheKeyAndOpensHome() {
		Tribalpage_login login = signIn("ann@example.com", "secret");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);
		// The key and member id are the values the sample site returns for this account.
		assertEquals("k3y-ann-1", prefs.getString("key", null));
		assertEquals("1", prefs.getString("memberid", null));
		next(login, HomePage.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheSiteReason() {
		Tribalpage_login login = signIn("ann@example.com", "wrong");
		// The message is the reason the site sent back for the failed sign-in.
		assertEquals(" LogIn Failed : The password is wrong.", latestAlert());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAreAskedFor() {
		signIn("", "secret");
		// Each empty field gets its own message.
		assertEquals(" LogIn Failed : Please enter the email id", latestAlert());
		signIn("ann@example.com", "");
		assertEquals(" LogIn Failed : Please enter the password", latestAlert());
	}

	@Test
	public void aStoredKeySkipsTheSignInScreen() {
		// The first sign-in leaves the key in preferences, which nothing clears before the second
		// screen is built.
		Tribalpage_login first = signIn("ann@example.com", "secret");
		Tribalpage_login again = Robolectric.buildActivity(Tribalpage_login.class).setup().get();
		assertEquals(HomePage.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// With a stored key the login screen starts the home page and finishes itself during
		// setup.
		assertTrue(again.isFinishing());
	}

	@Test
	public void aSignInThatGetsNoAnswerStaysOnTheSignInScreen() {
		stopSite();
		Tribalpage_login login = signIn("ann@example.com", "secret");
		assertEquals(" LogIn Failed : Please check your Internet Connection ", latestAlert());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		// An unanswered sign-in stores no key.
		assertEquals(null, PreferenceManager.getDefaultSharedPreferences(login).getString("key", null));
	}
}
