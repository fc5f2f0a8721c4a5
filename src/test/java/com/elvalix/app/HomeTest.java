/*
 * Robolectric tests of HomePage: the site list, choosing a site and the role that choice applies,
 * a site's notice, both logout buttons, the guest limit on adding photos, and what screens do with
 * no network or no answer. The tests build screens through methods inherited from SiteTestCase and
 * drive them by clicking views, calling settle after most clicks. They then check view texts,
 * which ViewSwitcher child is shown, stored preferences, the static Appconstants flags and the
 * next started activity. Child 0 of the switcher is the home view and child 1 is the site list, so
 * several tests check the switch between them.
 */
package com.elvalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends SiteTestCase {

	/**
	 * Reads the view with this id as a TextView and returns its text as a String; any other view
	 * type makes the cast throw.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ViewGroup siteRows(HomePage home) {
		return (ViewGroup) ((ViewGroup) home.findViewById(R.id.login_initiallist_linearLayout1)).getChildAt(0);
	}

	@Test
	public void theSiteListShowsEachSiteAndChoosingOneAppliesItsRole() {
		HomePage home = signedInHome();
		ViewGroup rows = siteRows(home);
		// Two rows, one for each sample site, with Smith first.
		assertEquals(2, rows.getChildCount());
		View smith = rows.getChildAt(0);
		assertEquals("The Smith Family", ((TextView) smith.findViewById(R.id.initiallist_list_textView1)).getText());
		assertEquals("4", ((TextView) smith.findViewById(R.id.initiallist_list_textView2)).getText());
		assertEquals("0", ((TextView) smith.findViewById(R.id.initiallist_list_textView3)).getText());

		chooseSite(home, "The Smith Family");
		assertEquals("The Smith Family", text(home, R.id.home_relativelayout_textview));
		// Choosing a site switches back to child 0, the home view, and puts the site's name in its
		// title.
		assertEquals(0, ((ViewSwitcher) home.findViewById(R.id.login_intial_switcher)).getDisplayedChild());
		assertFalse(Appconstants.edit_btn_disable);

		home.findViewById(R.id.titlelayout_relativelayout1_imagebutton1).performClick();
		settle();
		chooseSite(home, "The Jones Family");
		assertEquals("The Jones Family", text(home, R.id.home_relativelayout_textview));
		assertTrue(Appconstants.edit_btn_disable);
	}

	@Test
	public void aRoleThatMayNotSeeTheSiteLogsOut() throws Exception {
		Path data = Files.createTempFile("site", ".txt");
		// A temporary copy of SAMPLE has the Jones member line's last field changed from 5 to -2.
		// With that value, choosing Jones must start Tribalpage_login and finish HomePage.
		Files.writeString(data, Files.readString(SAMPLE).replace("member\tjones\t1\t5", "member\tjones\t1\t-2"));
		site.load(data);
		HomePage home = signedInHome();
		chooseSite(home, "The Jones Family");
		assertEquals(Tribalpage_login.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void aSiteNoticeShowsOnceAndOkReturnsHome() {
		HomePage home = signedInHome();
		chooseSite(home, "The Jones Family");
		// A second HomePage is built after Jones was chosen, and the notice must appear on that
		// screen.
		ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class).setup();
		settle();
		home = controller.get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.login_initiallist_alert_page).getVisibility());
		assertEquals("Welcome", text(home, R.id.home_alert_title_textView1));
		assertEquals("The Jones reunion is in June.", text(home, R.id.home_alert_content_textView1));

		home.findViewById(R.id.home_alert_ok).performClick();
		settle();
		assertEquals(View.GONE, home.findViewById(R.id.login_initiallist_alert_page).getVisibility());
		assertEquals(0, ((ViewSwitcher) home.findViewById(R.id.login_intial_switcher)).getDisplayedChild());
		assertEquals("The Jones Family", text(home, R.id.home_relativelayout_textview));

		// Pausing and resuming runs the resume path again, and the notice must stay hidden, so it
		// shows only once.
		controller.pause().resume();
		settle();
		assertEquals(View.GONE, home.findViewById(R.id.login_initiallist_alert_page).getVisibility());
	}

	@Test
	public void treesShowsTheSiteListAndCancelRestoresTheTitle() {
		HomePage home = ownSite();
		home.findViewById(R.id.titlelayout_relativelayout1_imagebutton1).performClick();
		settle();
		assertEquals(1, ((ViewSwitcher) home.findViewById(R.id.login_intial_switcher)).getDisplayedChild());
		assertEquals(2, siteRows(home).getChildCount());

		home.findViewById(R.id.login_initiallist_relativelayout1_imagebutton1).performClick();
		assertEquals(0, ((ViewSwitcher) home.findViewById(R.id.login_intial_switcher)).getDisplayedChild());
		assertEquals("The Smith Family", text(home, R.id.home_relativelayout_textview));
	}

	@Test
	public void eitherLogoutButtonClearsTheKeyAndShowsSignIn() {
		// The same check runs for each logout button, and each pass starts from a fresh ownSite
		// screen.
		for (int button : new int[] { R.id.titlelayout_relativelayout1_imagebtn3, R.id.login_initiallist_logout }) {
			HomePage home = ownSite();
			home.findViewById(button).performClick();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
			// getString returns the null default only when the preference is absent, so an empty
			// stored value would fail this check.
			assertNull(prefs.getString("key", null));
			assertNull(prefs.getString("memberid", null));
			next(home, Tribalpage_login.class);
		}
	}

	@Test
	public void aGuestGetsTheGuestNoticeInsteadOfAddingPhotos() {
		HomePage home = signedInHome();
		chooseSite(home, "The Jones Family");
		home.findViewById(R.id.home_relativelayout_imagebutton3).performClick();
		settle();
		AlertPages alert = next(home, AlertPages.class);
		assertEquals("Guest Account", text(alert, R.id.alert_title_textView1));
		assertEquals(alert.getString(R.string.alert_photo), text(alert, R.id.alert_content_textView1));
	}

	@Test
	public void withoutANetworkEachCheckingScreenSaysSo() {
		HomePage home = ownSite();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the screens' connection checks find no network.
		shadowOf(cm).setActiveNetworkInfo(null);

		home.findViewById(R.id.titlelayout_relativelayout1_imagebutton1).performClick();
		settle();
		assertEquals("Please check your Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		home.findViewById(R.id.home_relativelayout_imagebutton3).performClick();
		settle();
		assertEquals("Please check your Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The offline message appears only as a dialog, and HomePage stays open.
		assertFalse(home.isFinishing());

		for (Class<? extends Activity> screen : new Class[] { ListOfNames.class, Photoalbum.class, Tools.class }) {
			// Reset clears the latest dialog, so a dialog left by the previous screen can't pass
			// the check for this one.
			ShadowAlertDialog.reset();
			Robolectric.buildActivity(screen).setup();
			settle();
			assertEquals(screen.getSimpleName(), "Please check your Internet Connection",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}

		// An empty key is stored before the login screen is built, and its button is then tapped
		// while offline. This screen's expected message ends with a space, unlike the others.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putString("key", "").commit();
		Tribalpage_login login = Robolectric.buildActivity(Tribalpage_login.class).setup().get();
		login.findViewById(R.id.tribalpage_login_imagebutton1).performClick();
		assertEquals("Please check your Internet Connection ",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void theSiteListIsShownOnceAfterLeavingAndComingBack() {
		signedInHome();
		ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class).setup();
		settle();
		controller.pause().resume();
		settle();
		HomePage home = controller.get();
		// One child shows the site list was not added again when the screen was rebuilt and
		// resumed.
		assertEquals(1, ((ViewGroup) home.findViewById(R.id.login_initiallist_linearLayout1)).getChildCount());
		assertEquals(2, siteRows(home).getChildCount());
		assertEquals(1, ((ViewSwitcher) home.findViewById(R.id.login_intial_switcher)).getDisplayedChild());
	}

	@Test
	public void aSitesListThatGetsNoAnswerShowsNoEarlierSites() {
		signedInHome();
		// The site stops answering after a sign-in that loaded the sites. A fresh HomePage must
		// then show zero rows, not the rows from before.
		stopSite();
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		settle();
		assertEquals(0, siteRows(home).getChildCount());
	}
}
