/*
 * Robolectric tests of the birthdays screen (Events) and the names list (ListOfNames): what their
 * rows show, filtering, opening a person, adding and deleting a person, a rotation, and requests
 * that get no answer. Rows are read back by asking each list's adapter for every row view and
 * joining the texts of chosen ids. Site data is checked through ask, which returns the JSON answer
 * to an action query such as action=24 for the names or action=2&pid=… for one person.
 */
package com.elvalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NamesTest extends SiteTestCase {

	/**
	 * Returns one string per adapter position, with the given ids' texts joined and no separator
	 * between them. For example, the three names ids give "Ann Smithb.1950". A null adapter gives
	 * an empty list, because the loop condition tests for null first.
	 */
	private static List<String> rows(ListView list, int... ids) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new row each time, so no two reads
			// share a recycled view.
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder text = new StringBuilder();
			for (int id : ids) {
				text.append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(text.toString());
		}
		return rows;
	}

	private static List<String> names(ListOfNames names) {
		return rows((ListView) names.findViewById(R.id.names_list_listView1), R.id.names_list_first,
				R.id.names_list_last, R.id.names_list_year);
	}

	@Test
	public void birthdaysListTheLivingWithTheirDayAndOpenThem() {
		HomePage home = ownSite();
		home.findViewById(R.id.home_relativelayout_imagebutton1).performClick();
		Events events = next(home, Events.class);
		ListView list = (ListView) events.findViewById(R.id.event_birthday_listView);
		List<String> rows = rows(list, R.id.event_birthday_listview_textview1, R.id.event_birthday_listview_textView2);
		// Three of the four people are listed; John, who has a death year (1920-1990), has no
		// birthday row.
		assertEquals(3, rows.size());
		assertTrue(rows.containsAll(List.of("Ann SmithMar 05", "Mary SmithJun 15", "Peter SmithDec 24")));

		// The row is clicked by the index where Peter was found, because only membership and not
		// order is asserted.
		shadowOf(list).performItemClick(rows.indexOf("Peter SmithDec 24"));
		FamilyDetails peter = next(events, FamilyDetails.class);
		assertEquals("Peter", ((TextView) peter.findViewById(R.id.family_fn)).getText());
	}

	@Test
	public void namesFilterByFirstOrLastNameAndOpenThePerson() {
		ListOfNames names = namesList();
		assertEquals(List.of("Ann Smithb.1950", "John Smith1920-1990", "Mary Smithb.1925", "Peter Smithb.1953"),
				names(names));
		EditText search = (EditText) names.findViewById(R.id.names_edittext);
		// Matching ignores case and checks both names: "PE" keeps only Peter, while "smi" keeps
		// all four through the last name.
		search.setText("PE");
		assertEquals(List.of("Peter Smithb.1953"), names(names));
		search.setText("smi");
		assertEquals(4, names(names).size());
		search.setText("Zed");
		assertEquals(List.of(), names(names));
		// A filter with no matches also shows this toast.
		assertEquals("There is no related names to show", ShadowToast.getTextOfLatestToast());

		names.findViewById(R.id.locations_close_imageButton1).performClick();
		assertEquals(4, names(names).size());
		search.setText("mary");
		shadowOf((ListView) names.findViewById(R.id.names_list_listView1)).performItemClick(0);
		FamilyDetails mary = next(names, FamilyDetails.class);
		assertEquals("Mary", ((TextView) mary.findViewById(R.id.family_fn)).getText());
	}

	@Test
	public void aNewPersonNeedsBothNamesAndOpensWhenAdded() throws Exception {
		ListOfNames names = namesList();
		names.findViewById(R.id.titlelayout_relativelayout1_imagebtn3).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("New Female Person", ((TextView) names.findViewById(R.id.textView1)).getText());
		((EditText) names.findViewById(R.id.names_female_linearlayout_Linearlayout3_edittext)).setText("Brown");
		names.findViewById(R.id.name_list_done).performClick();
		// A last name alone is rejected with this alert, whose text ends with a space.
		assertEquals("First and Last name are required ",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		((EditText) names.findViewById(R.id.names_female_linearlayout_Linearlayout1_edittext)).setText("Jane");
		names.findViewById(R.id.name_list_done).performClick();
		settle();
		FamilyDetails jane = next(names, FamilyDetails.class);
		assertEquals("Jane", ((TextView) jane.findViewById(R.id.family_fn)).getText());
		// The new person's id comes from the family_id extra of the FamilyDetails screen that
		// opened, and that id is used to read the stored record.
		JSONObject stored = ask("action=2&pid=" + jane.getIntent().getStringExtra("family_id"));
		assertEquals("Brown", stored.getString("lastname"));
		assertEquals(0, stored.getInt("gender"));
	}

	private static void deleteRow(ListOfNames names, int position) {
		// Calls onContextItemSelected directly, with item id 0 and menu info holding only the
		// position; the target view is null and the row id is 0, so the screen must find the row
		// from the position alone.
		names.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
	}

	@Test
	public void deletingAPersonRemovesThemFromTheListAndTheSite() throws Exception {
		ListOfNames names = namesList();
		((EditText) names.findViewById(R.id.names_edittext)).setText("jo");
		// With the "jo" filter only John is shown, so position 0 is John.
		deleteRow(names, 0);
		settle();
		assertEquals(List.of("Ann Smithb.1950", "Mary Smithb.1925", "Peter Smithb.1953"), names(names));
		assertFalse(ask("action=24").getJSONArray("names").toString().contains("John"));

		// the full list shown after a filtered delete is the one that taps and deletes act on
		deleteRow(names, 0);
		settle();
		// In the full list left after John's delete, position 0 is Ann.
		assertFalse(ask("action=24").getJSONArray("names").toString().contains("Ann"));
		shadowOf((ListView) names.findViewById(R.id.names_list_listView1)).performItemClick(0);
		// After Ann is gone, position 0 is Mary, whose family_id is 2.
		assertEquals("2", shadowOf(names).getNextStartedActivity().getStringExtra("family_id"));
	}

	@Test
	public void birthdaysLoadOnceOverARotationAndShowNoneWithoutAnAnswer() {
		HomePage home = ownSite();
		home.findViewById(R.id.home_relativelayout_imagebutton1).performClick();
		ActivityController<Events> events = Robolectric.buildActivity(Events.class,
				shadowOf(home).getNextStartedActivity()).setup();
		Configuration turned = new Configuration(events.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The rotation recreates Events. Appconstants.fullname is static, so a size of 3 rather
		// than 6 shows the load did not add the same entries twice.
		events.configurationChange(turned);
		settle();
		assertEquals(3, Appconstants.fullname.size());
		assertEquals(3, ((ListView) events.get().findViewById(R.id.event_birthday_listView)).getAdapter().getCount());

		stopSite();
		// A new Events screen built after the site stops must show an empty list instead of the
		// three earlier entries.
		Events failed = Robolectric.buildActivity(Events.class).setup().get();
		settle();
		assertEquals(0, ((ListView) failed.findViewById(R.id.event_birthday_listView)).getAdapter().getCount());
	}

	@Test
	public void anAddOrDeleteThatGetsNoAnswerKeepsTheList() throws Exception {
		ListOfNames names = namesList();
		stopSite();
		names.findViewById(R.id.titlelayout_relativelayout1_imagebtn3).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) names.findViewById(R.id.names_female_linearlayout_Linearlayout1_edittext)).setText("Jane");
		((EditText) names.findViewById(R.id.names_female_linearlayout_Linearlayout3_edittext)).setText("Brown");
		names.findViewById(R.id.name_list_done).performClick();
		settle();
		assertEquals("Please check your Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A failed add opens no FamilyDetails screen.
		assertEquals(null, shadowOf(names).getNextStartedActivity());

		deleteRow(names, 0);
		settle();
		assertEquals("Please check your Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A failed delete leaves all four rows.
		assertEquals(4, names(names).size());
	}
}
