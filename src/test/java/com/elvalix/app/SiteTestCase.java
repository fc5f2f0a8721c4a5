package com.elvalix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sitestub.SiteStub;

/**
 * Runs the app against the family-site stand-in, started once in this JVM on a free port and
 * loaded again from the sample data before each test. tribal_url points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTestCase {

	static final Path SAMPLE = Paths.get("stubs/site/sample-site.txt");
	static SiteStub site = start(0);
	static int stoppedPort;

	PausedExecutorService tasks;

	private static SiteStub start(int port) {
		try {
			SiteStub stub = new SiteStub(port, SAMPLE);
			System.setProperty("tribal_url", "http://127.0.0.1:" + stub.port() + "/");
			return stub;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Before
	public void resetSite() throws IOException {
		if (stoppedPort != 0) {
			site = start(stoppedPort);
			stoppedPort = 0;
		}
		site.load(SAMPLE);
		// a fresh start of the app, as after its process ended: no flag left by an earlier test's screens
		Appconstants.homeClick = false;
		Appconstants.listClick = false;
		Appconstants.toolsflag = false;
		FamilyDetails.proImageFlag = false;
		FamilyDetails.name_edit_class_flag = 0;
		Names_edit_add.Names_edit_add_flag = false;
		ListOfNames.familyflag = false;
		ListOfNames.tools_rsume = false;
		UploadPhoto.update_flag = false;
		tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	/** Loads the sample data into the stand-in with one text replaced. */
	static void useSample(String from, String to) throws IOException {
		Path data = Files.createTempFile("site", ".txt");
		Files.writeString(data, Files.readString(SAMPLE).replace(from, to));
		site.load(data);
	}

	/** Stops the stand-in: every call fails, as without a server, until the next test starts it again. */
	static void stopSite() {
		stoppedPort = site.port();
		site.stop();
	}

	/** Runs the AsyncTasks and main-thread messages until none are left. */
	void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (tasks.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs in afresh as the sample account and returns the home page, which lists the sites. */
	HomePage signedInHome() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		Tribalpage_login login = Robolectric.buildActivity(Tribalpage_login.class).setup().get();
		((EditText) login.findViewById(R.id.tribalpage_login_editText1)).setText("ann@example.com");
		((EditText) login.findViewById(R.id.tribalpage_login_editText2)).setText("secret");
		login.findViewById(R.id.tribalpage_login_imagebutton1).performClick();
		settle();
		return next(login, HomePage.class);
	}

	/** Taps the site of the given title in the home page's site list. */
	void chooseSite(HomePage home, String title) {
		ViewGroup rows = (ViewGroup) ((ViewGroup) home.findViewById(R.id.login_initiallist_linearLayout1)).getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (((TextView) row.findViewById(R.id.initiallist_list_textView1)).getText().toString().equals(title)) {
				row.findViewById(R.id.initiallist_list_relative1).performClick();
				settle();
				return;
			}
		}
		throw new AssertionError("no site " + title);
	}

	/** Signs in and chooses the sample owner's own site. */
	HomePage ownSite() {
		HomePage home = signedInHome();
		chooseSite(home, "The Smith Family");
		return home;
	}

	/** Opens the names list from the home page of the sample owner's site. */
	ListOfNames namesList() {
		HomePage home = ownSite();
		home.findViewById(R.id.home_relativelayout_imagebutton2).performClick();
		return next(home, ListOfNames.class);
	}

	/** Opens the person at this position of the names list (Ann, John, Mary, Peter Smith). */
	FamilyDetails person(int position) {
		ListOfNames names = namesList();
		shadowOf((ListView) names.findViewById(R.id.names_list_listView1)).performItemClick(position);
		return next(names, FamilyDetails.class);
	}

	/** The visible texts under root, in order. */
	static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<>();
		if (root.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (root instanceof TextView) {
			texts.add(((TextView) root).getText().toString());
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				texts.addAll(visibleTexts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The first visible view with this id under root whose texts include text, or null. */
	static View find(View root, int id, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root.getId() == id && visibleTexts(root).contains(text)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), id, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the FamilyDetails row that shows text, under the view with id under. */
	void clickRow(Activity activity, int under, String text) {
		View row = find(activity.findViewById(under), R.id.family_extra_main_layout, text);
		if (row == null) {
			throw new AssertionError("no row " + text);
		}
		row.performClick();
		settle();
	}

	/** Asks the stand-in, as the sample owner on the Smith site, and returns the result. */
	static JSONObject ask(String parameters) throws Exception {
		URL url = new URL(System.getProperty("tribal_url")
				+ "tribe/ajaxss?servicename=MobileJSON&mid=1&key=k3y-ann-1&userid=smith&" + parameters);
		try (InputStream in = url.openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("result");
		}
	}

	/** Creates the activity that the given one started last. */
	<T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		settle();
		return activity;
	}
}
