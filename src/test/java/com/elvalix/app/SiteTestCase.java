package com.elvalix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
	static final SiteStub site = start();

	PausedExecutorService tasks;

	private static SiteStub start() {
		try {
			SiteStub stub = new SiteStub(0, SAMPLE);
			System.setProperty("tribal_url", "http://127.0.0.1:" + stub.port() + "/");
			return stub;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Before
	public void resetSite() throws IOException {
		site.load(SAMPLE);
		tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	/** Runs the AsyncTasks and main-thread messages until none are left. */
	void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (tasks.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs in as the sample account and returns the home page, which lists the sites. */
	HomePage signedInHome() {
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
