/*
 * Robolectric tests of the person screen FamilyDetails and the screens it opens: Datepicker for
 * dates, Names_edit for names and new relatives, and Names_edit_add for picking an existing
 * person. The tests check what the detail view shows, what the site stores after Done (read back
 * with ask and action=2&pid=…), the gender rules for relatives, unlinking a relative, and that a
 * request with no answer keeps its form open and shows the network alert. Several tests hold
 * FamilyDetails under an ActivityController so that pause and resume can make it reload after a
 * child screen closes. In this sample, pid 3 is Ann, pid 1 John, pid 2 Mary and pid 4 Peter, and
 * names-list positions 0 and 1 open Ann and John.
 */
package com.elvalix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PersonTest extends SiteTestCase {

	private static String text(FamilyDetails person, int id) {
		return ((TextView) person.findViewById(id)).getText().toString();
	}

	/** Opens the names list's person at this position under a controller, to come back to it later. */
	private ActivityController<FamilyDetails> controlled(int position) {
		// The controller is rebuilt from the same intent that opened the person, so it shows the
		// same pid but can be paused and resumed later.
		FamilyDetails shown = person(position);
		ActivityController<FamilyDetails> controller = Robolectric.buildActivity(FamilyDetails.class, shown.getIntent())
				.setup();
		settle();
		return controller;
	}

	/** Adds a relative through the edit view's empty row and the new-person form. */
	private void addNew(ActivityController<FamilyDetails> controller, String row, String first, String last) {
		FamilyDetails person = controller.get();
		// For example, the row text "Add Father" is tapped in the edit view, and item 0 of the
		// chooser opens the form for a new person.
		clickRow(person, R.id.switch_view_layout, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Names_edit form = next(person, Names_edit.class);
		((EditText) form.findViewById(R.id.names_female_linearlayout_Linearlayout1_edittext)).setText(first);
		((EditText) form.findViewById(R.id.names_female_linearlayout_Linearlayout3_edittext)).setText(last);
		// The form's third title button saves the new person.
		form.findViewById(R.id.titlelayout_relativelayout1_imagebtn3).performClick();
		settle();
		assertTrue(form.isFinishing());
		// Resuming makes FamilyDetails reload, so the next "Add …" row and the new relative are
		// both present for the following call.
		controller.pause().resume();
		settle();
	}

	@Test
	public void aPersonShowsNamesDatesPlacesAndRelativesThatOpen() {
		FamilyDetails ann = person(0);
		List<String> shown = visibleTexts(ann.findViewById(R.id.vfShow_detail));
		assertTrue(shown.toString(), shown.containsAll(List.of("Ann", "Smith", "Mar 05, 1950", "Parents and Siblings",
				"Father", "John Smith", "Mother", "Mary Smith", "Brother", "Peter Smith")));
		// An empty birth place is shown as "Unknown".
		assertEquals("Unknown", text(ann, R.id.birth_place));

		clickRow(ann, R.id.vfShow_detail, "John Smith");
		FamilyDetails john = next(ann, FamilyDetails.class);
		shown = visibleTexts(john.findViewById(R.id.vfShow_detail));
		assertTrue(shown.toString(), shown.containsAll(List.of("John", "Apr 02, 1920", "Nov 20, 1990", "Leeds", "York",
				"Spouse and Children", "Spouse", "Mary Smith", "Son", "Peter Smith", "Daughter", "Ann Smith")));

		john.findViewById(R.id.family_detail_back).performClick();
		// Back finishes only John's screen, so Ann's screen can still be clicked.
		assertTrue(john.isFinishing());
		clickRow(ann, R.id.vfShow_detail, "Peter Smith");
		FamilyDetails peter = next(ann, FamilyDetails.class);
		peter.findViewById(R.id.bottom_relativelayout2_imagebutton1).performClick();
		// Both bottom buttons set their static flag and then finish the screen they are on.
		assertTrue(Appconstants.homeClick && peter.isFinishing());
		ann.findViewById(R.id.bottom_relativelayout2_imagebutton2).performClick();
		assertTrue(Appconstants.listClick && ann.isFinishing());
	}

	@Test
	public void editingSendsAliveDatesAndPlacesAndShowsThem() throws Exception {
		FamilyDetails ann = person(0);
		ann.findViewById(R.id.family_detail_edit).performClick();
		ann.findViewById(R.id.toggleButton1).performClick();
		ann.findViewById(R.id.bd_swicth_layout).performClick();
		Datepicker picker = next(ann, Datepicker.class);
		assertEquals("Mar 05, 1950", ((TextView) picker.findViewById(R.id.setdate_datetext)).getText());
		// Before changes the label, and On and Clear follow, so the date saved is the one set on
		// the picker afterwards.
		picker.findViewById(R.id.setdate_before).performClick();
		assertEquals(" Before : ", ((TextView) picker.findViewById(R.id.setdate_textView2)).getText());
		picker.findViewById(R.id.setdate_on).performClick();
		picker.findViewById(R.id.setdate_clear).performClick();
		((DatePicker) picker.findViewById(R.id.setdate_datePicker1)).updateDate(1951, 6, 7);
		picker.findViewById(R.id.titlelayout_relativelayout1_imagebtn3).performClick();
		assertTrue(picker.isFinishing());
		assertEquals("Jul 7, 1951", text(ann, R.id.bd_switch_data_textView1));

		((EditText) ann.findViewById(R.id.bp_switch_editText1)).setText("Leeds");
		((EditText) ann.findViewById(R.id.dp_switch_editText1)).setText("Bath");
		ann.findViewById(R.id.family_detail_done).performClick();
		settle();
		JSONObject stored = ask("action=2&pid=3");
		assertEquals(0, stored.getInt("alive"));
		assertEquals("1951-07-07", stored.getString("birthdate"));
		assertEquals("Leeds", stored.getString("birthplace"));
		assertEquals("Bath", stored.getString("deathplace"));
		assertEquals("Jul 07, 1951", text(ann, R.id.birth_date));
		assertEquals("Bath", text(ann, R.id.death_place));
	}

	@Test
	public void backFromARelativeTheEditGoesToThePersonShown() throws Exception {
		ActivityController<FamilyDetails> ann = controlled(0);
		clickRow(ann.get(), R.id.vfShow_detail, "John Smith");
		// John is opened and closed, and then Ann reloads; the edit that follows must still go to
		// pid 3 and leave John's (pid 1) birth place as "Leeds".
		next(ann.get(), FamilyDetails.class).findViewById(R.id.family_detail_back).performClick();
		ann.pause().resume();
		settle();
		ann.get().findViewById(R.id.family_detail_edit).performClick();
		ann.get().findViewById(R.id.bd_swicth_layout).performClick();
		Datepicker picker = next(ann.get(), Datepicker.class);
		((DatePicker) picker.findViewById(R.id.setdate_datePicker1)).updateDate(1951, 6, 7);
		picker.findViewById(R.id.titlelayout_relativelayout1_imagebtn3).performClick();
		assertEquals("Jul 7, 1951", text(ann.get(), R.id.bd_switch_data_textView1));
		((EditText) ann.get().findViewById(R.id.bp_switch_editText1)).setText("Hull");
		ann.get().findViewById(R.id.family_detail_done).performClick();
		settle();
		JSONObject stored = ask("action=2&pid=3");
		assertEquals("Hull 1951-07-07", stored.getString("birthplace") + " " + stored.getString("birthdate"));
		assertEquals("Leeds", ask("action=2&pid=1").getString("birthplace"));
		// After saving, the detail view still shows Ann, not the relative opened earlier.
		assertTrue(visibleTexts(ann.get().findViewById(R.id.vfShow_detail)).contains("Ann"));
	}

	/** Taps John's spouse and child rows and checks that each opens that person. */
	private void assertJohnsRowsOpenTheirPersons(FamilyDetails john) {
		// Each pair is a row's shown name and the family_id it must open; the name also serves as
		// the assertion message.
		String[][] rows = { { "Mary Smith", "2" }, { "Peter Smith", "4" }, { "Ann Smith", "3" } };
		for (String[] row : rows) {
			clickRow(john, R.id.vfShow_detail, row[0]);
			assertEquals(row[0], row[1], shadowOf(john).getNextStartedActivity().getStringExtra("family_id"));
		}
	}

	@Test
	public void relativeRowsOpenTheirPersonAfterTheScreenReloads() throws Exception {
		// The rows are checked twice: once after returning from Mary's screen, and once after
		// saving John's name form unchanged. Both times a reload comes first.
		ActivityController<FamilyDetails> john = controlled(1);
		clickRow(john.get(), R.id.vfShow_detail, "Mary Smith");
		next(john.get(), FamilyDetails.class).findViewById(R.id.family_detail_back).performClick();
		john.pause().resume();
		settle();
		assertJohnsRowsOpenTheirPersons(john.get());

		john.get().findViewById(R.id.names_swicth_layout).performClick();
		next(john.get(), Names_edit.class).findViewById(R.id.titlelayout_relativelayout1_imagebtn3).performClick();
		settle();
		john.pause().resume();
		settle();
		assertJohnsRowsOpenTheirPersons(john.get());
	}

	/** Opens Ann's birth date in her edit view, presses these date screen buttons and Done, then saves her. */
	private void saveAnnsBirthDate(String place, int... pressed) {
		FamilyDetails ann = person(0);
		ann.findViewById(R.id.family_detail_edit).performClick();
		ann.findViewById(R.id.bd_swicth_layout).performClick();
		Datepicker picker = next(ann, Datepicker.class);
		// With no buttons given, the date screen is opened and left with Done, untouched.
		for (int button : pressed) {
			picker.findViewById(button).performClick();
		}
		picker.findViewById(R.id.titlelayout_relativelayout1_imagebtn3).performClick();
		((EditText) ann.findViewById(R.id.bp_switch_editText1)).setText(place);
		ann.findViewById(R.id.family_detail_done).performClick();
		settle();
	}

	@Test
	public void anUntouchedDateIsKeptWhenThePlaceIsSaved() throws Exception {
		saveAnnsBirthDate("Hull");
		JSONObject stored = ask("action=2&pid=3");
		// The stored birth date 1950-03-05 is kept when only the place changes.
		assertEquals("Hull 1950-03-05", stored.getString("birthplace") + " " + stored.getString("birthdate"));
	}

	@Test
	public void aClearedDateStoresNoMadeUpDate() throws Exception {
		saveAnnsBirthDate("", R.id.setdate_clear);
		// Pressing Clear and then Done still leaves 1950-03-05, so the picker's default date is
		// not stored.
		assertEquals("1950-03-05", ask("action=2&pid=3").getString("birthdate"));
	}

	@Test
	public void beforeIsStoredAndTheDateScreenOpensOnIt() throws Exception {
		saveAnnsBirthDate("", R.id.setdate_before);
		// Before stores "1" in birthquay. A freshly opened Ann screen then opens the date screen
		// with the Before label.
		assertEquals("1", ask("action=2&pid=3").getString("birthquay"));
		FamilyDetails ann = person(0);
		ann.findViewById(R.id.bd_swicth_layout).performClick();
		Datepicker picker = next(ann, Datepicker.class);
		assertEquals(" Before : ", ((TextView) picker.findViewById(R.id.setdate_textView2)).getText());
	}

	@Test
	public void renamingNeedsBothNamesAndSendsThem() throws Exception {
		FamilyDetails ann = person(0);
		ann.findViewById(R.id.names_swicth_layout).performClick();
		Names_edit form = next(ann, Names_edit.class);
		EditText first = (EditText) form.findViewById(R.id.names_female_linearlayout_Linearlayout1_edittext);
		assertEquals("Ann", first.getText().toString());
		assertEquals("Smith", ((EditText) form.findViewById(R.id.names_female_linearlayout_Linearlayout3_edittext))
				.getText().toString());
		first.setText("");
		form.findViewById(R.id.titlelayout_relativelayout1_imagebtn3).performClick();
		// An empty first name keeps the form open with this alert.
		assertEquals("Enter first name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// A first name that contains a space is accepted.
		first.setText("Anne Marie");
		form.findViewById(R.id.titlelayout_relativelayout1_imagebtn3).performClick();
		settle();
		assertTrue(form.isFinishing());
		assertEquals("Anne Marie", ask("action=2&pid=3").getString("firstname"));
	}

	@Test
	public void eachEmptyRelativeRowAddsANewPerson() throws Exception {
		ActivityController<FamilyDetails> john = controlled(1);
		john.get().findViewById(R.id.family_detail_edit).performClick();
		// The seven rows are added in turn, and each addNew reload makes the next row available.
		// The "Add Spouse/Partner" row stores the title "Spouse".
		addNew(john, "Add Father", "George", "Smith");
		addNew(john, "Add Mother", "Edith", "Smith");
		addNew(john, "Add Brother", "Tom", "Smith");
		addNew(john, "Add Sister", "Jane", "Smith");
		addNew(john, "Add Son", "Paul", "Smith");
		addNew(john, "Add Daughter", "Rose", "Smith");
		addNew(john, "Add Spouse/Partner", "Kate", "Hill");
		String details = ask("action=2&pid=1").toString();
		// Each string is the end of a relation's title and the start of its name in the JSON text,
		// e.g. "title":"Father","name":"George Smith".
		for (String row : new String[] { "Father\",\"name\":\"George Smith", "Mother\",\"name\":\"Edith Smith",
				"Brother\",\"name\":\"Tom Smith", "Sister\",\"name\":\"Jane Smith", "Son\",\"name\":\"Paul Smith",
				"Daughter\",\"name\":\"Rose Smith", "Spouse\",\"name\":\"Kate Hill" }) {
			assertTrue(row, details.contains("\"title\":\"" + row + "\""));
		}
		assertTrue(visibleTexts(john.get().findViewById(R.id.switch_view_layout)).contains("Kate Hill"));
	}

	@Test
	public void aRelativeFromTheListMustHaveTheRightGender() throws Exception {
		ActivityController<FamilyDetails> john = controlled(1);
		clickRow(john.get(), R.id.switch_view_layout, "Add Father");
		// Item 1 of the chooser opens the list of existing people instead of the new-person form.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Names_edit_add list = next(john.get(), Names_edit_add.class);
		ListView names = (ListView) list.findViewById(R.id.names_list_listView1);
		// Position 0 is Ann, a woman, so she is rejected as John's father with this alert.
		shadowOf(names).performItemClick(0);
		assertEquals("John's Father must be Male", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		((EditText) list.findViewById(R.id.names_edittext)).setText("pe");
		shadowOf(names).performItemClick(0);
		settle();
		assertTrue(list.isFinishing());
		assertTrue(ask("action=2&pid=1").toString().contains("{\"id\":4,\"title\":\"Father\""));
	}

	@Test
	public void aWomansSpouseIsAMan() throws Exception {
		ActivityController<FamilyDetails> ann = controlled(0);
		addNew(ann, "Add Spouse/Partner", "Rob", "Hill");
		// Rob gets pid 5 and is stored with gender 1, so he is a man, as Ann's spouse must be.
		assertEquals(1, ask("action=2&pid=5").getInt("gender"));

		// The Add Spouse/Partner row is still offered after Rob was added, and Peter is then
		// linked as Ann's spouse from the list.
		clickRow(ann.get(), R.id.switch_view_layout, "Add Spouse/Partner");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Names_edit_add list = next(ann.get(), Names_edit_add.class);
		((EditText) list.findViewById(R.id.names_edittext)).setText("pe");
		shadowOf((ListView) list.findViewById(R.id.names_list_listView1)).performItemClick(0);
		settle();
		assertTrue(list.isFinishing());
		assertTrue(ask("action=2&pid=3").toString().contains("{\"id\":4,\"title\":\"Spouse\""));
	}

	@Test
	public void deletingARelativeLinkKeepsBothPersons() throws Exception {
		FamilyDetails ann = person(0);
		clickRow(ann, R.id.switch_view_layout, "John Smith");
		// Item 0 on a relative's row removes the link. The father slot then holds id -1, John
		// stays in the names list, and an "Add Father" row appears.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settle();
		assertEquals(-1, ask("action=2&pid=3").getJSONArray("editParentsandsiblings").getJSONObject(0).getInt("id"));
		assertTrue(ask("action=24").toString().contains("\"first\":\"John\""));
		assertTrue(visibleTexts(ann.findViewById(R.id.switch_view_layout)).contains("Add Father"));
	}

	private static String alert() {
		// Returns the latest alert dialog's message as a String.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aNameOrRelativeThatGetsNoAnswerKeepsItsForm() throws Exception {
		ActivityController<FamilyDetails> john = controlled(1);
		john.get().findViewById(R.id.family_detail_edit).performClick();
		// The site stops after edit mode is open, so each add and the rename that follows gets no
		// answer.
		stopSite();
		for (String row : new String[] { "Add Father", "Add Brother", "Add Son", "Add Spouse/Partner" }) {
			clickRow(john.get(), R.id.switch_view_layout, row);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			Names_edit form = next(john.get(), Names_edit.class);
			((EditText) form.findViewById(R.id.names_female_linearlayout_Linearlayout1_edittext)).setText("Tom");
			((EditText) form.findViewById(R.id.names_female_linearlayout_Linearlayout3_edittext)).setText("Smith");
			form.findViewById(R.id.titlelayout_relativelayout1_imagebtn3).performClick();
			settle();
			assertFalse(row, form.isFinishing());
			assertEquals(row, "Please check your Internet Connection", alert());
		}

		john.get().findViewById(R.id.names_swicth_layout).performClick();
		Names_edit rename = next(john.get(), Names_edit.class);
		rename.findViewById(R.id.titlelayout_relativelayout1_imagebtn3).performClick();
		settle();
		assertFalse(rename.isFinishing());
		assertEquals("Please check your Internet Connection", alert());
	}

	@Test
	public void aRelativeFromTheListThatGetsNoAnswerKeepsTheList() throws Exception {
		ActivityController<FamilyDetails> john = controlled(1);
		clickRow(john.get(), R.id.switch_view_layout, "Add Father");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Names_edit_add list = next(john.get(), Names_edit_add.class);
		// The site stops after the list has loaded, so only the link request goes unanswered.
		stopSite();
		((EditText) list.findViewById(R.id.names_edittext)).setText("pe");
		shadowOf((ListView) list.findViewById(R.id.names_list_listView1)).performItemClick(0);
		settle();
		assertFalse(list.isFinishing());
		assertEquals("Please check your Internet Connection", alert());
	}

	@Test
	public void aPersonWithoutAStoredDateOpensTheDateScreenOnUnknown() throws Exception {
		useSample("1950-03-05", "");
		ownSite();
		// The screen is built from an intent carrying only family_id "3", which is Ann's pid in
		// this file, after sample data set up with these two strings.
		FamilyDetails ann = Robolectric.buildActivity(FamilyDetails.class,
				new Intent().putExtra("family_id", "3")).setup().get();
		settle();
		ann.findViewById(R.id.bd_swicth_layout).performClick();
		Datepicker picker = next(ann, Datepicker.class);
		assertEquals("Unknown", ((TextView) picker.findViewById(R.id.setdate_datetext)).getText());
	}

	@Test
	public void anEditThatGetsNoAnswerSaysSoAndFreesTheScreen() throws Exception {
		FamilyDetails ann = person(0);
		ann.findViewById(R.id.family_detail_edit).performClick();
		stopSite();
		ann.findViewById(R.id.family_detail_done).performClick();
		settle();
		assertEquals("Please check your Internet Connection", alert());
		// None of the shown dialogs may be a ProgressDialog that is still showing after the failed
		// save.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		}
	}
}
