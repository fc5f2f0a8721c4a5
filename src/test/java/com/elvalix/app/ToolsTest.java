/*
 * Exercises the Tools screen reached from a chosen site's home page: which tool rows each role
 * sees, the activity log, invitations and password-guarded account settings. Helpers open each
 * screen the way a user would and read results from views, alerts and toasts. ask queries the site
 * directly to confirm what was stored. useSample swaps one line of sample data to change a role or
 * site setting. stopSite or a null network checks that failures show the connection message and
 * open nothing.
 */
package com.elvalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ToolsTest extends SiteTestCase {

	/**
	 * Signs in afresh on each call, so one test can open the tools of several sites in turn.
	 */
	private Tools tools(String siteTitle) {
		HomePage home = signedInHome();
		chooseSite(home, siteTitle);
		home.findViewById(R.id.home_relativelayout_imagebutton5).performClick();
		return next(home, Tools.class);
	}

	private static String started(Activity activity) {
		// Consumes the next started intent; if none was started, this throws.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void eachRoleGetsTheToolsThatToolSiteInfoGivesIt() throws Exception {
		Tools owner = tools("The Smith Family");
		// The owner sees the log and invitation rows; a guest on another site sees neither.
		assertEquals(View.VISIBLE, owner.findViewById(R.id.tools_relativelayout_linearlayout1).getVisibility());
		assertEquals(View.VISIBLE, owner.findViewById(R.id.tools_relativelayout_linearlayout2).getVisibility());
		Tools guest = tools("The Jones Family");
		assertEquals(View.GONE, guest.findViewById(R.id.tools_relativelayout_linearlayout1).getVisibility());
		assertEquals(View.GONE, guest.findViewById(R.id.tools_relativelayout_linearlayout2).getVisibility());

		// Changing the last field of the jones member line alters what the Tools screen does at
		// once. With 1 it starts the sign-in screen, and with 3 it starts the home page.
		useSample("member\tjones\t1\t5", "member\tjones\t1\t1");
		assertEquals(Tribalpage_login.class.getName(), started(tools("The Jones Family")));
		useSample("member\tjones\t1\t5", "member\tjones\t1\t3");
		assertEquals(HomePage.class.getName(), started(tools("The Jones Family")));
	}

	@Test
	public void theActivityLogShowsEachDayWithItsChanges() throws Exception {
		// Renames pid 4 through the site before the log is read, so today has exactly one change.
		ask("action=12&pid=4&fname=Pete&mname=&lname=Smith");
		Tools tools = tools("The Smith Family");
		tools.findViewById(R.id.tools_relativelayout_linearlayout1).performClick();
		settle();
		Tools_activitylog log = next(tools, Tools_activitylog.class);
		// Day headings use the MMM dd, yyyy pattern with US month names.
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US));
		// One heading for today, then the member who made the change, then the change itself.
		assertEquals(List.of(today, "Ann Smith", "Renamed Pete Smith"),
				visibleTexts(log.findViewById(R.id.activitylog_linearLayout1)));
	}

	private ActivityController<Tools_invitations> invitations() {
		Tools tools = tools("The Smith Family");
		tools.findViewById(R.id.tools_relativelayout_linearlayout2).performClick();
		settle();
		// Returned as a controller so callers can pause and resume it after a names pick.
		ActivityController<Tools_invitations> controller = Robolectric.buildActivity(Tools_invitations.class,
				shadowOf(tools).getNextStartedActivity()).setup();
		settle();
		return controller;
	}

	/**
	 * Validation alerts appear as soon as done is pressed; a real send also needs settle.
	 */
	private static void fill(Activity form, String name, String email) {
		((EditText) form.findViewById(R.id.editText1)).setText(name);
		((EditText) form.findViewById(R.id.editText2)).setText(email);
		form.findViewById(R.id.titlelayout_relativelayout1_imagebtn3).performClick();
	}

	@Test
	public void friendsAreInvitedWithTheirRoleAndMembersDenied() throws Exception {
		Tools_invitations invitations = invitations().get();
		invitations.findViewById(R.id.tools_invitation_relativelayout1_imagebutton3).performClick();
		// Item 1 of the add dialog opens the friend form, and item 0 the family-member pick used
		// in the next test.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		fill(invitations, "Bob Hill", "");
		assertEquals("Please, enter an Email-id to send ", alert());
		fill(invitations, "", "bob@example.com");
		assertEquals("Please, enter the name", alert());
		// The second role button is checked before sending. The row then shows Member, and the
		// site stores role 3.
		invitations.findViewById(R.id.button_two).performClick();
		fill(invitations, "Bob Hill", "bob@example.com");
		settle();
		View invitationsList = invitations.findViewById(R.id.invitations_linearLayout1);
		assertEquals(List.of("Bob Hill", "bob@example.com", "Member", ""), visibleTexts(invitationsList));
		assertTrue(ask("action=19").toString().contains("\"email\":\"bob@example.com\",\"role\":3"));

		// Built without an intent, this fresh screen loads the list from the site again.
		invitations = Robolectric.buildActivity(Tools_invitations.class).setup().get();
		settle();
		invitationsList = invitations.findViewById(R.id.invitations_linearLayout1);
		find(invitationsList, R.id.invitation_list_relativelayout, "Bob Hill").performClick();
		// Tapping a row loads its role into the radio group.
		assertEquals(R.id.button_two, checkedRole(invitations));
		// Delete keeps the row but turns it to Deny, stored as role -1 with pid -1.
		invitations.findViewById(R.id.invitation_delete).performClick();
		settle();
		assertEquals(List.of("Bob Hill", "bob@example.com", "Deny", ""), visibleTexts(invitationsList));
		assertTrue(ask("action=19").toString().contains("\"role\":-1,\"name\":\"Bob Hill\",\"pid\":\"-1\""));
		find(invitationsList, R.id.invitation_list_relativelayout, "Bob Hill").performClick();
		// getCheckedRadioButtonId gives -1 when no button is checked, so the next save asks for a
		// role.
		assertEquals(-1, checkedRole(invitations));
		invitations.findViewById(R.id.titlelayout_relativelayout1_imagebtn3).performClick();
		assertEquals("Please, select the role", alert());

		// After going back, a new friend invitation starts with the first role checked.
		invitations.findViewById(R.id.titlelayout_relativelayout1_imagebutton1).performClick();
		invitations.findViewById(R.id.tools_invitation_relativelayout1_imagebutton3).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(R.id.button_one, checkedRole(invitations));
	}

	private static int checkedRole(Activity invitations) {
		return ((RadioGroup) invitations.findViewById(R.id.segment_text)).getCheckedRadioButtonId();
	}

	@Test
	public void aFamilyMemberFoundByNameIsInvitedWithTheirParents() throws Exception {
		ActivityController<Tools_invitations> invitations = invitations();
		invitations.get().findViewById(R.id.tools_invitation_relativelayout1_imagebutton3).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ListOfNames names = next(invitations.get(), ListOfNames.class);
		((EditText) names.findViewById(R.id.names_edittext)).setText("pe");
		shadowOf((ListView) names.findViewById(R.id.names_list_listView1)).performItemClick(0);
		assertTrue(names.isFinishing());
		// The list returns by finishing, so the invitation screen reads the pick on resume.
		invitations.pause().resume();
		settle();
		// The bio adds the birth year and parents from the person's details, and the name field
		// takes last-name-first order.
		assertEquals("Peter Smith b.1953,  Son of John Smith & Mary Smith",
				((TextView) invitations.get().findViewById(R.id.friends_invitation_bio)).getText());
		assertEquals("Smith, Peter", ((EditText) invitations.get().findViewById(R.id.editText1)).getText().toString());
		assertEquals(R.id.button_one, checkedRole(invitations.get()));
		fill(invitations.get(), "Smith, Peter", "peter@example.com");
		settle();
		// A family member's invitation stores role 1 together with the person's pid.
		assertTrue(ask("action=19").toString().contains("\"role\":1,\"name\":\"Smith, Peter\",\"pid\":\"4\""));
	}

	@Test
	public void aGuestsSettingsShowTheGuestsOwnName() throws Exception {
		// Even on another family's site, the settings show the signed-in account's own name.
		Tools_settings settings = settings(tools("The Jones Family"), "secret");
		assertEquals("Ann Smith", ((EditText) settings.findViewById(R.id.tools_accountsettings_editText1)).getText().toString());
	}

	@Test
	public void anAccessCodeSiteClosesItsToolsWithANotice() throws Exception {
		// With the last field of the smith site line set to 0, both the log row and the
		// invitations row open a notice screen with the alert_tools text.
		useSample("site\tsmith\tThe Smith Family\t1", "site\tsmith\tThe Smith Family\t0");
		for (int row : new int[] { R.id.tools_relativelayout_linearlayout1, R.id.tools_relativelayout_linearlayout2 }) {
			Tools tools = tools("The Smith Family");
			tools.findViewById(row).performClick();
			settle();
			AlertPages notice = next(tools, AlertPages.class);
			assertEquals(notice.getString(R.string.alert_tools),
					((TextView) notice.findViewById(R.id.alert_content_textView1)).getText());
		}
	}

	private Tools_settings settings(Tools tools, String password) {
		// This row opens a password dialog whose view is an EditText. Only the sample account's
		// password leads to Tools_settings; for any other, null is returned and the started intent
		// stays unread.
		tools.findViewById(R.id.tools_relativelayout_linearlayout3).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(password);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		return password.equals("secret") ? next(tools, Tools_settings.class) : null;
	}

	@Test
	public void accountSettingsNeedThePasswordAndSaveTwoEqualNewOnes() throws Exception {
		Tools tools = tools("The Smith Family");
		settings(tools, "guess");
		assertEquals(" The Password is incorrect", alert());

		Tools_settings settings = settings(tools, "secret");
		assertEquals("Ann Smith", ((EditText) settings.findViewById(R.id.tools_accountsettings_editText1)).getText().toString());
		assertEquals("ann@example.com", ((EditText) settings.findViewById(R.id.tools_accountsettings_editText2)).getText().toString());
		EditText password = (EditText) settings.findViewById(R.id.tools_accountsettings_editText3);
		EditText again = (EditText) settings.findViewById(R.id.tools_accountsettings_editText4);
		View done = settings.findViewById(R.id.titlelayout_relativelayout1_imagebtn3);
		done.performClick();
		// Empty and mismatched passwords are caught on the device with toasts, before any request
		// is made.
		assertEquals("Passwords field is empty , please set a valid password ", ShadowToast.getTextOfLatestToast());
		password.setText("newer");
		again.setText("other");
		done.performClick();
		assertEquals("Passwords given does not match , Retype passwords ", ShadowToast.getTextOfLatestToast());

		((EditText) settings.findViewById(R.id.tools_accountsettings_editText1)).setText("Ann Jones");
		again.setText("newer");
		done.performClick();
		settle();
		assertEquals("Ann Jones", ask("action=19").getJSONArray("members").getJSONObject(0).getString("name"));
		// action=4 signs in with the new password and returns result 1, showing the change was
		// stored.
		assertEquals(1, ask("action=4&email=ann@example.com&password=newer").getInt("result"));

		stopSite();
		done.performClick();
		settle();
		// A later save that gets no answer shows the connection alert.
		assertEquals("Please check your Internet Connection", alert());
	}

	@Test
	public void aPasswordCheckThatGetsNoKeyOpensNoSettings() throws Exception {
		Tools tools = tools("The Smith Family");
		settings(tools, "secret");
		// After the key in the sample changes, and again once the site stops, a wrong password
		// still only shows the alert and starts nothing.
		useSample("k3y-ann-1", "k3y-ann-2");
		settings(tools, "guess");
		assertEquals(" The Password is incorrect", alert());
		assertNull(shadowOf(tools).getNextStartedActivity());

		stopSite();
		settings(tools, "guess");
		assertEquals(" The Password is incorrect", alert());
		assertNull(shadowOf(tools).getNextStartedActivity());
	}

	@Test
	public void settingsOpenOnlyWithTheMembersDetails() throws Exception {
		Tools tools = tools("The Smith Family");
		tools.findViewById(R.id.tools_relativelayout_linearlayout3).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("secret");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The looper and the task queue run once by hand so the password check completes. The site
		// then stops before the member details load, so settle runs that load against no server.
		shadowOf(Looper.getMainLooper()).idle();
		tasks.runAll();
		stopSite();
		settle();
		assertEquals("Please check your Internet Connection", alert());
		// Without the member details no settings screen opens.
		assertNull(shadowOf(tools).getNextStartedActivity());
	}

	@Test
	public void withoutANetworkTheToolsSayItAfterThePasswordDialog() throws Exception {
		Tools tools = tools("The Smith Family");
		tools.findViewById(R.id.tools_relativelayout_linearlayout3).performClick();
		// The password dialog is cancelled first. With no active network, the log row must then
		// alert instead of opening.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(tools.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		tools.findViewById(R.id.tools_relativelayout_linearlayout1).performClick();
		settle();
		assertEquals("Please check your Internet Connection", alert());
		assertNull(shadowOf(tools).getNextStartedActivity());
	}

	@Test
	public void theActivityLogLoadsOnceOverARotationAndSurvivesAFailedLoad() throws Exception {
		ask("action=12&pid=4&fname=Pete&mname=&lname=Smith");
		Tools tools = tools("The Smith Family");
		tools.findViewById(R.id.tools_relativelayout_linearlayout1).performClick();
		settle();
		ActivityController<Tools_activitylog> log = Robolectric.buildActivity(Tools_activitylog.class,
				shadowOf(tools).getNextStartedActivity()).setup();
		Configuration turned = new Configuration(log.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// A landscape change recreates the activity. activitylog_date still holding one entry
		// shows the log was not loaded twice.
		log.configurationChange(turned);
		settle();
		assertEquals(1, Appconstants.activitylog_date.size());
		// Three texts: the day heading, the member and the change.
		assertEquals(3, visibleTexts(log.get().findViewById(R.id.activitylog_linearLayout1)).size());

		stopSite();
		// With the site stopped, a freshly built log shows no texts and does not crash.
		Tools_activitylog failed = Robolectric.buildActivity(Tools_activitylog.class).setup().get();
		settle();
		assertEquals(List.of(), visibleTexts(failed.findViewById(R.id.activitylog_linearLayout1)));
	}

	@Test
	public void aFamilyMemberWhoseDetailsFailIsInvitedWithoutParents() throws Exception {
		ActivityController<Tools_invitations> invitations = invitations();
		invitations.get().findViewById(R.id.tools_invitation_relativelayout1_imagebutton3).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ListOfNames names = next(invitations.get(), ListOfNames.class);
		// Position 3 of the unfiltered list is picked. The action=11 call for pid 4 comes before
		// resume, and afterwards the bio holds only the name and birth year.
		shadowOf((ListView) names.findViewById(R.id.names_list_listView1)).performItemClick(3);
		ask("action=11&pid=4");
		invitations.pause().resume();
		settle();
		assertEquals("Peter Smith b.1953, ",
				((TextView) invitations.get().findViewById(R.id.friends_invitation_bio)).getText().toString());
	}

	@Test
	public void aFailedSendKeepsTheFormAndSaysSo() throws Exception {
		Tools_invitations invitations = invitations().get();
		invitations.findViewById(R.id.tools_invitation_relativelayout1_imagebutton3).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		stopSite();
		fill(invitations, "Bob Hill", "bob@example.com");
		settle();
		assertEquals("Please check your Internet Connection", alert());
		// The switcher stays on child 1, the friend form, so the typed details remain after the
		// failed send.
		assertEquals(1, ((ViewSwitcher) invitations.findViewById(R.id.tools_invitation_switcher)).getDisplayedChild());
	}
}
