/*
 * A date-picking screen for one stored date, chosen by flags set elsewhere.
 * FamilyDetails.date_flag 1 or 2 selects the FamilyDetails targets (bd_txt with birthquay, or
 * dd_txt with deathquay); otherwise Names_edit.flag selects m_date or d_date by header. onCreate
 * seeds the DatePicker and the display text from FamilyDetails.date_pick_txt, a "yyyy-MM-dd"
 * string whose zero parts mean unknown. The picker's listener rewrites the display on each change.
 * The On, Before and After buttons set quay. Done copies the display text, and quay for flags 1
 * and 2, into the target, clears the flag and leaves.
 */
package com.elvalix.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Datepicker extends Activity {

	private TextView mDateDisplay;
	ImageButton clear, on, before, after, done, cancel;
	Button set;
	/**
	 * One-based month and day used as defaults; every call to the picker passes mMonth - 1 because
	 * DatePicker months run 0 to 11.
	 */
	int mMonth = 1, mDay = 1;
	InputMethodManager imm;
	static final int DATE_DIALOG_ID = 1;
	DateFormat formatter;
	static SimpleDateFormat datesdf = new SimpleDateFormat("MM-dd-yyyy");
	int mYear;
	Date date_temp;
	TextView heading, date;
	/**
	 * Qualifier for the date: "0" for On, "1" for Before, "2" for After, as set by those buttons
	 * and copied to birthquay or deathquay on Done.
	 */
	String quay = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setdate);
		getWindow().setSoftInputMode(2);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		formatter = new SimpleDateFormat("yyyy-MM-dd");

		heading = (TextView) findViewById(R.id.setdate_textView1);

		// Flags 1 and 2 give the same heading; Names_edit.flag is consulted only when date_flag is
		// neither.
		if (FamilyDetails.date_flag == 1) {
			heading.setText(FamilyDetails.firstname + " "
					+ FamilyDetails.lastname + "'s " + FamilyDetails.heading);

		} else if (FamilyDetails.date_flag == 2) {
			heading.setText(FamilyDetails.firstname + " "
					+ FamilyDetails.lastname + "'s " + FamilyDetails.heading);
		} else if (Names_edit.flag) {
			heading.setText(Names_edit.person + "'s " + Names_edit.header_str);
		}
		date = (TextView) findViewById(R.id.setdate_textView2);
		date.setText(" Date : ");

		// capture our View elements
		mDateDisplay = (TextView) findViewById(R.id.setdate_datetext);

		final DatePicker pickDate = (DatePicker) findViewById(R.id.setdate_datePicker1);

		// "00-00-0000" and "" both start the picker on January 1 of the current year.
		if (FamilyDetails.date_pick_txt.equalsIgnoreCase("00-00-0000")) {
			pickDate.init(mYear, mMonth - 1, mDay, new MyOnDateChangedListener());
		} else if (FamilyDetails.date_pick_txt.equalsIgnoreCase("")) {

			pickDate.init(mYear, mMonth - 1, mDay, new MyOnDateChangedListener());
		} else {
			// Expects three dash-separated parts, year, month and day; a zero part falls back to
			// the current year, month 1 or day 1 for the picker only.
			String[] pickerdate = FamilyDetails.date_pick_txt.split("-");

			if (pickerdate[0].equalsIgnoreCase("0000")) {
				pickerdate[0] = String.valueOf(mYear);
			}
			if (pickerdate[1].equalsIgnoreCase("00")) {
				pickerdate[1] = String.valueOf(mMonth);
			}
			if (pickerdate[2].equalsIgnoreCase("00")) {
				pickerdate[2] = String.valueOf(mDay);
			}

			// For example, "1990-00-15" becomes init(1990, 0, 15), that is January 15, 1990.
			pickDate.init(Integer.parseInt(pickerdate[0]),
					Integer.parseInt(pickerdate[1]) - 1,
					Integer.parseInt(pickerdate[2]),
					new MyOnDateChangedListener());

		}

		// Flag 0 and an empty date_pick_txt show "Unknown" without splitting date_pick_txt.
		if (FamilyDetails.date_flag == 0 || FamilyDetails.date_pick_txt.equalsIgnoreCase("")) {
			mDateDisplay.setText("Unknown");
		} else {
			String mn = "", yr, dt;
			// Split again because the array above is local to its branch; this copy keeps the zero
			// parts so they can be shown as missing.
			String[] pickerdate = FamilyDetails.date_pick_txt.split("-");

			if (pickerdate[0].equalsIgnoreCase("0000")) {
				yr = "";
			} else {
				yr = pickerdate[0];
			}

			// A month of "00", or any value outside "01" to "12", leaves mn empty.
			if (pickerdate[1].equalsIgnoreCase("00")) {
				mn = "";
				pickerdate[1] = String.valueOf(mMonth);
			} else if (pickerdate[1].equalsIgnoreCase("01")) {
				mn = "Jan";
			} else if (pickerdate[1].equalsIgnoreCase("02")) {
				mn = "Feb";
			} else if (pickerdate[1].equalsIgnoreCase("03")) {
				mn = "Mar";
			} else if (pickerdate[1].equalsIgnoreCase("04")) {
				mn = "Apr";
			} else if (pickerdate[1].equalsIgnoreCase("05")) {
				mn = "May";
			} else if (pickerdate[1].equalsIgnoreCase("06")) {
				mn = "Jun";
			} else if (pickerdate[1].equalsIgnoreCase("07")) {
				mn = "Jul";
			} else if (pickerdate[1].equalsIgnoreCase("08")) {
				mn = "Aug";
			} else if (pickerdate[1].equalsIgnoreCase("09")) {
				mn = "Sep";
			} else if (pickerdate[1].equalsIgnoreCase("10")) {
				mn = "Oct";
			} else if (pickerdate[1].equalsIgnoreCase("11")) {
				mn = "Nov";
			} else if (pickerdate[1].equalsIgnoreCase("12")) {
				mn = "Dec";
			}

			if (pickerdate[2].equalsIgnoreCase("00")) {
				dt = "";
			} else {
				dt = pickerdate[2];
			}

			// Partial dates drop the missing part. "0000-03-15" shows "Mar 15", "1990-00-15" shows
			// "15,1990" and "1990-03-00" shows "Mar,1990". All zeros shows "Unknown". Anything
			// else uses the full form that FamilyDetails reads, so "1990-00-00" shows " , 1990".
			if (yr.length() == 0 && mn.length() != 0 && dt.length() != 0) {
				mDateDisplay.setText(mn + " " + dt);
			} else if (yr.length() != 0 && mn.length() == 0
					&& dt.length() != 0) {
				mDateDisplay.setText(dt + "," + yr);
			} else if (yr.length() != 0 && mn.length() != 0
					&& dt.length() == 0) {
				mDateDisplay.setText(mn + "," + yr);
			} else if (yr.length() == 0 && mn.length() == 0 && dt.length() == 0) {
				mDateDisplay.setText("Unknown");
			} else {
				mDateDisplay.setText(mn + " " + dt + ", " + yr);
			}
		}

		// Cancel clears both flags without writing any date or qualifier back.
		cancel = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebutton1);
		cancel.setBackgroundResource(R.drawable.cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FamilyDetails.date_flag = 0;
				Names_edit.flag = false;
				onBackPressed();
			}
		});

		// Done writes whatever the display shows, including "Unknown" or "unknown", into the
		// target TextView.
		done = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebtn3);
		done.setBackgroundResource(R.drawable.done_btn);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FamilyDetails.date_flag == 1) {
					FamilyDetails.date_flag = 0;
					FamilyDetails.birthquay = quay;
					FamilyDetails.bd_txt.setText(mDateDisplay.getText()
							.toString());
				} else if (FamilyDetails.date_flag == 2) {
					FamilyDetails.date_flag = 0;
					FamilyDetails.deathquay = quay;
					FamilyDetails.dd_txt.setText(mDateDisplay.getText()
							.toString());
				} else if (Names_edit.flag) {
					Names_edit.flag = false;
					if (Names_edit.header_str
							.equalsIgnoreCase("Marriage Date")) {
						Names_edit.m_date.setText(mDateDisplay.getText()
								.toString());
					} else if (Names_edit.header_str
							.equalsIgnoreCase("Divorce Date")) {
						Names_edit.d_date.setText(mDateDisplay.getText()
								.toString());
					}

				}
				onBackPressed();
			}
		});

		clear = (ImageButton) findViewById(R.id.setdate_clear);
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Returns the picker to January 1 of the current year with a new listener and
				// marks the display unknown; quay is left as it is.
				mYear = c.get(Calendar.YEAR);
				mMonth = 1;
				mDay = 1;
				pickDate.init(mYear, mMonth - 1, mDay, new MyOnDateChangedListener());
				mDateDisplay.setText("unknown");
			}
		});

		on = (ImageButton) findViewById(R.id.setdate_on);
		on.setBackgroundResource(R.drawable.on_sel_btn);
		// This listener uses before and after, which are looked up further down, so it must not
		// run until onCreate has assigned them; the performClick calls at the end come after all
		// three.
		on.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On, Before and After behave as one choice: the pressed button gets its selected
				// drawable, the others get unselected ones, and the label and the choice change.
				on.setBackgroundResource(R.drawable.on_sel_btn);
				before.setBackgroundResource(R.drawable.before_unsel_btn);
				after.setBackgroundResource(R.drawable.after_unsel_btn);
				date.setText(" Date : ");
				quay = "0";
			}
		});

		before = (ImageButton) findViewById(R.id.setdate_before);
		before.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				on.setBackgroundResource(R.drawable.on_btn);
				before.setBackgroundResource(R.drawable.before_sel_btn);
				after.setBackgroundResource(R.drawable.after_unsel_btn);
				date.setText(" Before : ");
				quay = "1";
			}
		});

		after = (ImageButton) findViewById(R.id.setdate_after);
		after.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				on.setBackgroundResource(R.drawable.on_btn);
				before.setBackgroundResource(R.drawable.before_unsel_btn);
				after.setBackgroundResource(R.drawable.after);
				date.setText(" After : ");
				quay = "2";
			}
		});

		// Opens on the stored On, Before or After of the person's date
		String stored = FamilyDetails.date_flag == 1 ? FamilyDetails.birthquay
				: FamilyDetails.date_flag == 2 ? FamilyDetails.deathquay : "0";
		// performClick runs the same listener as a tap, so drawables, label and quay all match the
		// stored value; "0" or any other value keeps the On state set above.
		if ("1".equals(stored)) {
			before.performClick();
		} else if ("2".equals(stored)) {
			after.performClick();
		}

	}

	// updates the date in the TextView
	private class MyOnDateChangedListener implements DatePicker.OnDateChangedListener {

		/**
		 * Called on each change to the picker; it replaces the whole display text, so a partial
		 * form such as "Mar,1990" built in onCreate is lost once the user moves the picker.
		 */
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based; a value outside 0..11 leaves "000". The result reads like
			// "Mar 15, 1990", with a space after the comma, as the text built from the stored date.
			String month = "000";
			if (monthOfYear == 0) {
				month = "Jan";
			} else if (monthOfYear == 1) {
				month = "Feb";
			} else if (monthOfYear == 2) {
				month = "Mar";
			} else if (monthOfYear == 3) {
				month = "Apr";
			} else if (monthOfYear == 4) {
				month = "May";
			} else if (monthOfYear == 5) {
				month = "Jun";
			} else if (monthOfYear == 6) {
				month = "Jul";
			} else if (monthOfYear == 7) {
				month = "Aug";
			} else if (monthOfYear == 8) {
				month = "Sep";
			} else if (monthOfYear == 9) {
				month = "Oct";
			} else if (monthOfYear == 10) {
				month = "Nov";
			} else if (monthOfYear == 11) {
				month = "Dec";
			}

			mDateDisplay.setText(month + " " + dayOfMonth + ", " + year);

		}
	}

}
