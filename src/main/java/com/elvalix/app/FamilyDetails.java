/*
 * Shows one person's family-tree record fetched from the server and lets the user edit it on the
 * second page of a ViewSwitcher. onCreate pushes the person's id onto the shared
 * Appconstants.familyIds stack and starts FamilyInfo. That task fetches and parses the JSON in the
 * background through api_hit and getDetails. It then builds the read-only sections with
 * general_details, parent_details and spouse_details, and the edit sections with
 * edit_general_details, edit_parent_details and edit_spouse_details. Edit rows open add or delete
 * dialogs; delete_api sends a removal and reloads, and the done button starts update_doneapi
 * together with a reload. Loaded data lives in parallel string lists and many static fields, so
 * every reload clears the views and lists first, and each exit path pops the id stack.
 */
package com.elvalix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.bugsense.trace.BugSenseHandler;
import com.loopj.android.image.SmartImageView;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance exists per person screen, and tapping a relative starts another FamilyDetails on
 * top of it. Because many fields below are static, those stacked instances share them. This is why
 * onResume reloads whenever the id on top of Appconstants.familyIds differs from the last loaded
 * person.
 */
public class FamilyDetails extends Activity {

	/**
	 * Set by every onResume. spouse_details then skips clearing the temp_p_ lists for its first
	 * group and resets this flag.
	 */
	boolean resumeflag = false;
	/**
	 * date_flag tells which date the Datepicker screen is editing: 1 for birth, 2 for death, and 0
	 * after onCreate.
	 */
	static int gender_type, date_flag;
	String family_id, temp;
	String fatherId, motherId;

	ImageButton edit, done, back, home, photos, list;
	ViewSwitcher family_switch;
	SmartImageView user_img;
	ToggleButton alive_btn;
	InputMethodManager imm;

	static public String heading;
	String brother_pid, father_pid;
	static String param;
	DateFormat formatter, formatter2;
	/**
	 * Holds the stored value of the date being edited, copied from birthdate or deathdate just
	 * before Datepicker starts.
	 */
	static String date_pick_txt = "";
	/**
	 * alert_str holds the relation title of the tapped edit row and ends up in dialog titles.
	 * birthtxt and deathtxt hold the edit page's dates, either 0000-00-00 or the display form.
	 */
	static String alert_str, birthtxt, deathtxt;
	static boolean doneClk;

	JSONObject json;
	/**
	 * Holds one JSONArray per editPartners entry, each being the spouseAndChildren list of one
	 * partner group; its size becomes spouse_length.
	 */
	ArrayList<Object> detailsKey = new ArrayList<Object>();
	/**
	 * Static copies of the parent rows, refilled when Add New Person is chosen, just before
	 * Names_edit opens. clear_array leaves these three lists alone.
	 */
	static ArrayList<String> name_parent_title = new ArrayList<String>();
	static ArrayList<String> name_parent_name = new ArrayList<String>();
	static ArrayList<String> name_parent_id = new ArrayList<String>();

	/**
	 * Parallel lists with one position per Parents and Siblings row, in server order. A row's view
	 * id is its position here, so all seven lists must always grow together.
	 */
	ArrayList<String> parent_gender = new ArrayList<String>();
	ArrayList<String> parent_info = new ArrayList<String>();
	ArrayList<String> parent_title = new ArrayList<String>();
	ArrayList<String> parent_type = new ArrayList<String>();
	ArrayList<String> parent_params = new ArrayList<String>();
	ArrayList<String> parent_name = new ArrayList<String>();
	ArrayList<String> parent_id = new ArrayList<String>();

	/**
	 * Parallel lists of every spouse and child row across all partner groups, filled by
	 * spouse_details in display order. View ids in that section index these lists.
	 */
	ArrayList<String> partners_gender = new ArrayList<String>();
	ArrayList<String> partners_info = new ArrayList<String>();
	ArrayList<String> partners_title = new ArrayList<String>();
	ArrayList<String> partners_type = new ArrayList<String>();
	ArrayList<String> partners_params = new ArrayList<String>();
	ArrayList<String> partners_name = new ArrayList<String>();
	ArrayList<String> partners_id = new ArrayList<String>();

	/**
	 * Hold the same kind of rows as partners_, but filled by edit_spouse_details for the edit
	 * page. edit_partners_id and edit_id get the same value for each row.
	 */
	ArrayList<String> edit_partners_id = new ArrayList<String>();
	ArrayList<String> edit_gender = new ArrayList<String>();
	ArrayList<String> edit_info = new ArrayList<String>();
	ArrayList<String> edit_title = new ArrayList<String>();
	ArrayList<String> edit_type = new ArrayList<String>();
	ArrayList<String> edit_params = new ArrayList<String>();
	ArrayList<String> edit_name = new ArrayList<String>();
	ArrayList<String> edit_id = new ArrayList<String>();

	/**
	 * Hold the rows of only the partner group currently being drawn; spouse_details and
	 * edit_spouse_details refill them per group and draw from them.
	 */
	ArrayList<String> temp_p_gender = new ArrayList<String>();
	ArrayList<String> temp_p_info = new ArrayList<String>();
	ArrayList<String> temp_p_title = new ArrayList<String>();
	ArrayList<String> temp_p_type = new ArrayList<String>();
	ArrayList<String> temp_p_params = new ArrayList<String>();
	ArrayList<String> temp_p_name = new ArrayList<String>();
	ArrayList<String> temp_p_id = new ArrayList<String>();

	String alive, birthplace, deathplace, gender, email;
	static String lastname, firstname, middlename;
	/**
	 * alive_id is 1 for a living person and 0 for a dead one; it is parsed from the server's alive
	 * value and changed by the toggle. spouse_length counts the partner groups found in
	 * editPartners.
	 */
	int alive_id, spouse_length;
	ConnectivityManager cm;
	NetworkInfo netInfo;
	boolean netValue;
	static boolean proImageFlag = false;

	static String photoid;

	JSONArray partnerarray, edit_partnerarray, spouse_editarray;
	LinearLayout lr1;
	LinearLayout lr2;
	ViewGroup family_members, swt_ll;
	TextView header, family_header, family_content, family_editmarriage,
			family_info;

	/**
	 * These are static, so a FamilyDetails opened later overwrites them with its own views;
	 * onResume looks them up again before reloading.
	 */
	static TextView bd_txt, dd_txt;

	static String birthdate, deathdate;
	static String deathquay, birthquay;
	String updatedone_url;
	RelativeLayout extra_layout, b_lay, d_lay;
	ImageView arrow;
	View d_view, sv1, sv2, sv3, sv4, sv5;

	EditText bp_edit, dp_edit;
	TextView fn, mn, ln, b_date, b_place, d_date, d_place, name_txt;
	RelativeLayout name_layout, bd_layout, dd_layout, dp_layout;
	/**
	 * par_cnt, sps_cnt, edit_par_cnt and edit_sps_cnt restart at zero in their sections. Each one
	 * gives the next row its view id, which that row's click listener uses as an index into the
	 * section's lists.
	 */
	int par_cnt, edit_par_cnt, sps_cnt, edit_sps_cnt, edit_cnt = -1;

	String update_url, addfather_url, addbrother_url, tmpstr_update,
			tmpstr_father, tmpstr_brother, tmpstr_delete, delete_url,
			delete_id, delete_params;
	int delete_type;
	TextView alrt;

	/**
	 * datesdf turns a parsed date into the display form (three-letter month, day, comma, year),
	 * and datesdf2 into the server's yyyy-MM-dd form. Month names follow the device's default
	 * locale, and the parse in changeDateFormat2 uses the same pattern.
	 */
	static SimpleDateFormat datesdf = new SimpleDateFormat(
			"MMM dd, yyyy");
	static SimpleDateFormat datesdf2 = new SimpleDateFormat(
			"yyyy-MM-dd");
	String d_temp1 = null, d_temp2 = null, d_temp = null, d_temp_d = null;
	static String selected_gender;
	String selected_id, selected_title, selected_type, selected_name;
	Date date_temp = null, date_temp2 = null;
	/**
	 * Set to 1 after the name row is tapped and to 2 after Add New Person is chosen; onResume
	 * reloads and resets it whenever it is above zero.
	 */
	static int name_edit_class_flag = 0;
	static boolean father_flag = false, mother_flag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(FamilyDetails.this,
				"YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.family_details);

		// Keeps the keyboard hidden when the screen opens, even though the edit page holds the
		// place text fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Get ID
		family_id = this.getIntent().getExtras().getString("family_id");
		// Both values are static and shared with other instances, so each new screen resets them.
		date_flag = 0;
		gender_type = 0;

		// Init ArrayList
		clear_array();

		Appconstants.setSiteConstants(getApplicationContext());

		// Page 0 of the switcher is the read-only view and page 1 is the edit view; edit shows the
		// next page and done shows the previous one.
		family_switch = (ViewSwitcher) findViewById(R.id.family_viewSwitcher1);
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		formatter2 = new SimpleDateFormat("MMM dd, yyyy");
		doneClk = false;

		back = (ImageButton) findViewById(R.id.family_detail_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.v("BACKPRESS", "Remove");
				// Pops this screen's id before leaving, so the top of familyIds becomes the id of
				// the screen below. If the stack were empty, remove(-1) would throw.
				Appconstants.familyIds
						.remove(Appconstants.familyIds.size() - 1);
				onBackPressed();

			}
		});

		edit = (ImageButton) findViewById(R.id.family_detail_edit);
		// INVISIBLE rather than GONE keeps the button's space in the bar.
		if (Appconstants.edit_btn_disable) {
			edit.setVisibility(View.INVISIBLE);
		} else if (!Appconstants.edit_btn_disable) {
			edit.setVisibility(View.VISIBLE);
		}
		edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				family_switch.showNext();
			}
		});

		done = (ImageButton) findViewById(R.id.family_detail_done);
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both the update and the reload start here, and the reload only reflects the
				// saved values if the update's request finishes first. Views and lists are cleared
				// before the reload because every builder only appends.
				new update_doneapi().execute();
				doneClk = true;
				family_switch.showPrevious();

				// Remove all view
				swt_ll.removeAllViews();
				family_members.removeAllViews();
				clear_array();
				new FamilyInfo().execute();

			}
		});

		name_layout = (RelativeLayout) findViewById(R.id.names_swicth_layout);
		name_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Flag 1 makes onResume reload when the name screen returns. The id is read back
				// from the top of familyIds: a one-entry map prints as {fid=<id>}, so stripping
				// the key and braces leaves the id, e.g. {fid=42} becomes 42.
				name_edit_class_flag = 1;
				family_id = Appconstants.familyIds
						.get(Appconstants.familyIds.size() - 1).toString();
				family_id = family_id.replace("{fid=", "");
				family_id = family_id.replace("}", "");
				Bundle bundle = new Bundle();
				bundle.putString("familyphotoid", family_id);
				Intent in = new Intent(getApplicationContext(),
						Names_edit.class);
				in.putExtras(bundle);
				startActivity(in);
			}
		});
		name_txt = (TextView) findViewById(R.id.names_switch_textView1);
		sv1 = findViewById(R.id.switch_view1);
		sv2 = findViewById(R.id.switch_view2);

		bd_layout = (RelativeLayout) findViewById(R.id.bd_swicth_layout);
		bd_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// date_flag 1, the stored birth date and a heading suffix are left in static
				// fields before Datepicker opens.
				date_flag = 1;
				date_pick_txt = birthdate;
				heading = "'s Birthday";
				Intent in = new Intent(getApplicationContext(),
						Datepicker.class);
				startActivity(in);
			}
		});
		bd_txt = (TextView) findViewById(R.id.bd_switch_data_textView1);
		sv3 = findViewById(R.id.switch_view3);

		bp_edit = (EditText) findViewById(R.id.bp_switch_editText1);
		bp_edit.setImeOptions(EditorInfo.IME_ACTION_DONE);

		sv4 = findViewById(R.id.switch_view4);

		dd_layout = (RelativeLayout) findViewById(R.id.dd_swicth_layout);
		dd_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same as the birth row, but with date_flag 2 and the stored death date.
				date_flag = 2;
				date_pick_txt = deathdate;
				heading = "'s Deathday";
				Intent in = new Intent(getApplicationContext(),
						Datepicker.class);
				startActivity(in);
			}
		});
		dd_txt = (TextView) findViewById(R.id.dd_switch_data_textView1);
		sv5 = findViewById(R.id.switch_view5);

		dp_layout = (RelativeLayout) findViewById(R.id.dp_swicth_layout);

		dp_edit = (EditText) findViewById(R.id.dp_switch_editText1);
		dp_edit.setImeOptions(EditorInfo.IME_ACTION_DONE);

		family_members = (ViewGroup) findViewById(R.id.vfShow_detail);
		swt_ll = (ViewGroup) findViewById(R.id.switch_view_layout);
		alive_btn = (ToggleButton) findViewById(R.id.toggleButton1);
		alive_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// alive_id follows the toggle at once, so update_doneapi sends the new value.
				// Hiding the death rows does not clear dd_txt or dp_edit, and their contents are
				// still sent if filled.
				if (alive_btn.isChecked()) {
					alive_id = 1;
					dd_layout.setVisibility(View.GONE);
					dp_layout.setVisibility(View.GONE);
					sv4.setVisibility(View.GONE);
					sv5.setVisibility(View.GONE);
				} else if (alive_btn.isChecked() == false) {

					alive_id = 0;
					dd_layout.setVisibility(View.VISIBLE);
					dp_layout.setVisibility(View.VISIBLE);
					sv4.setVisibility(View.VISIBLE);
					sv5.setVisibility(View.VISIBLE);
				}
			}
		});

		// Pushes this person's id as a one-entry map. Each back, home and list path pops it, and
		// other methods recover the id from the map's string form.
		HashMap<String, Object> map_familyIds = new HashMap<String, Object>();
		map_familyIds.put("fid", family_id);
		Appconstants.familyIds.add(map_familyIds);

		new FamilyInfo().execute();

		home = (ImageButton) findViewById(R.id.bottom_relativelayout2_imagebutton1);
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// onResume finishes any FamilyDetails that comes to the front while homeClick is
				// set, so the screens below close one after another.
				Appconstants.homeClick = true;
				Appconstants.familyIds
						.remove(Appconstants.familyIds.size() - 1);
				onBackPressed();
			}
		});

		list = (ImageButton) findViewById(R.id.bottom_relativelayout2_imagebutton2);
		list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same unwinding as home, driven by listClick.
				Appconstants.listClick = true;
				Appconstants.familyIds
						.remove(Appconstants.familyIds.size() - 1);
				onBackPressed();
			}
		});

		photos = (ImageButton) findViewById(R.id.bottom_relativelayout2_imagebutton3);
		photos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				family_photos();
			}
		});
	}

	// Functions
	public void api_hit() {
		// Fetches the person's record with family_id as pid. FamilyInfo treats a null json as a
		// failed connection.
		Log.v("FAMILY", "API-" + family_id);
		json = HTTPUtils.httpGet(Appconstants.mymemberid, Appconstants.mykey,
				Appconstants.myuserid, HTTPUtils.ACTION_PERSON_DETAIL, "&pid=" + family_id);
	}

	public void getDetails() {
		// Runs on the background thread. Any exception, such as a missing key, is logged, and
		// every field after the failing one keeps its value from the previous load.
		try {

			final JSONObject statusObject = json;

			gender = statusObject.getString("gender");
			// a spouse is of the other gender
			selected_gender = gender.equals("1") ? "0" : "1";
			birthplace = HTTPUtils.getJSONString(statusObject, "birthplace");
			birthdate = statusObject.getString("birthdate");
			deathdate = statusObject.getString("deathdate");
			deathplace = HTTPUtils.getJSONString(statusObject, "deathplace");
			alive = statusObject.getString("alive");
			// parseInt throws on a non-numeric alive value, which ends parsing here through the
			// catch at the bottom.
			alive_id = Integer.parseInt(alive);
			lastname = HTTPUtils.getJSONString(statusObject, "lastname");
			firstname = HTTPUtils.getJSONString(statusObject, "firstname");
			middlename = HTTPUtils.getJSONString(statusObject, "middlename");
			email = statusObject.getString("email");
			photoid = statusObject.getString("photoid");
			deathquay = statusObject.getString("deathquay");
			birthquay = statusObject.getString("birthquay");
			// The name, joined with a space, and the date span, joined with a dash, are also kept
			// in Appconstants.
			Appconstants.member_name = statusObject.getString("firstname") + " "
					+ statusObject.getString("lastname");
			Appconstants.member_date = statusObject.getString("birthdate") + "-"
					+ statusObject.getString("deathdate");

			// Getting parentsarray
			JSONArray parentsarray = statusObject
					.getJSONArray("editParentsandsiblings");

			JSONObject jobj;
			// Parents Details
			for (int i = 0; i < parentsarray.length(); i++) {
				// Entries without a gender key are skipped, so positions in the parent_ lists
				// count only the rows that have one.
				if (parentsarray.getJSONObject(i).has("gender")) {

					jobj = parentsarray.getJSONObject(i);
					parent_gender.add(jobj.getString("gender"));
					parent_info.add(HTTPUtils.getJSONString(jobj, "info"));
					parent_title.add(HTTPUtils.getJSONString(jobj, "title"));
					parent_type.add(jobj.getString("type"));
					parent_params.add(jobj.getString("params"));
					parent_name.add(HTTPUtils.getJSONString(jobj, "name"));
					parent_id.add(jobj.getString("id"));
				}
			}

			// Getting partnersarray
			partnerarray = statusObject.getJSONArray("editPartners");

			// Spouse
			for (int i = 0; i < partnerarray.length(); i++) {
				try {
					// Each entry is copied through its string form. An entry lacking
					// spouseAndChildren is skipped silently, so spouse_length counts only groups
					// that have that array.
					JSONObject dataObj = new JSONObject(partnerarray
							.getJSONObject(i).toString());

					detailsKey.add(dataObj.getJSONArray("spouseAndChildren"));

				} catch (Exception e) {
				}
			}
			spouse_length = detailsKey.size();

			if (alive_id == 0) {
				d_lay.setVisibility(View.VISIBLE);
			} else if (alive_id == 1) {
				d_lay.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			Log.e("Exception e @ final try", "" + e);
		}
	}

	public void general_details() {

		// Each call adds a new block to family_members, so callers clear it first.
		lr1 = new LinearLayout(this);
		lr1.setOrientation(LinearLayout.VERTICAL);
		family_members.addView(lr1);

		View child1 = getLayoutInflater().inflate(
				R.layout.events_birthday_details, null);
		lr1.addView(child1);

		user_img = (SmartImageView) child1
				.findViewById(R.id.events_birthday_details_relativelayout1_relativelayout1_imageview1);

		b_lay = (RelativeLayout) child1.findViewById(R.id.birth_details);
		d_view = child1.findViewById(R.id.b_view);
		d_lay = (RelativeLayout) child1.findViewById(R.id.death_details);

		fn = (TextView) child1.findViewById(R.id.family_fn);
		mn = (TextView) child1.findViewById(R.id.family_mn);
		ln = (TextView) child1.findViewById(R.id.family_ln);
		b_date = (TextView) child1.findViewById(R.id.birth_date);
		d_date = (TextView) child1.findViewById(R.id.death_date);
		b_place = (TextView) child1.findViewById(R.id.birth_place);
		d_place = (TextView) child1.findViewById(R.id.death_place);

		// alive_id 0 shows the death date and place, and 1 hides them.
		if (alive_id == 0) {
			b_lay.setVisibility(View.VISIBLE);
			d_view.setVisibility(View.VISIBLE);
			d_lay.setVisibility(View.VISIBLE);
		} else if (alive_id == 1) {
			d_view.setVisibility(View.GONE);
			d_lay.setVisibility(View.GONE);
		}

		// Photo id -1 means no photo, so a default drawable is chosen by gender. Otherwise the URL
		// is photo_url, the user id, an underscore, the photo id and .jpg; user 3 with photoid 7
		// gives photo_url + "3_7.jpg". A gender other than 0 or 1 leaves the image unset.
		if (gender.equalsIgnoreCase("1")) {
			if (photoid.equalsIgnoreCase("-1")) {
				user_img.setBackgroundResource(R.drawable.male_profile);
			} else {
				String p_url = Appconstants.photo_url
						+ Appconstants.myuserid + "_" + photoid + ".jpg";
				user_img.setImageUrl(p_url);
			}
		} else if (gender.equalsIgnoreCase("0")) {
			if (photoid.equalsIgnoreCase("-1")) {
				user_img.setBackgroundResource(R.drawable.female_profile);
			} else {
				String p_url = Appconstants.photo_url
						+ Appconstants.myuserid + "_" + photoid + ".jpg";
				user_img.setImageUrl(p_url);
			}
		}

		// A non-empty place makes its row visible. An empty place leaves the row's visibility as
		// it is, and the lines below show Unknown.
		if (birthplace.length() != 0) {
			b_place.setVisibility(View.VISIBLE);
			b_place.setText(birthplace);
		}
		if (deathplace.length() != 0) {
			d_place.setVisibility(View.VISIBLE);
			d_place.setText(deathplace);
		}

		fn.setText(firstname);
		mn.setText(middlename);
		ln.setText(lastname);

		// Birth place
		if (birthplace.length() == 0) {
			b_place.setText("Unknown");
		} else {
			b_place.setText(birthplace);
		}

		// Death place
		if (deathplace.length() == 0) {
			d_place.setText("Unknown");
		} else {
			d_place.setText(deathplace);
		}

		d_temp1 = birthdate;
		// A date of 0000-00-00 means unknown. Any other value is reformatted by changeDateFormat,
		// which leaves its result in d_temp. The value must split into at least three
		// dash-separated parts.
		String strTemp1[] = d_temp1.split("-");
		if (strTemp1[0].equalsIgnoreCase("0000")
				&& strTemp1[1].equalsIgnoreCase("00")
				&& strTemp1[2].equalsIgnoreCase("00")) {
			b_date.setText("Unknown");
		} else {
			changeDateFormat(birthdate);
			b_date.setText(d_temp);
		}

		d_temp2 = deathdate;
		String strTemp2[] = d_temp2.split("-");
		if (strTemp2[0].equalsIgnoreCase("0000")
				&& strTemp2[1].equalsIgnoreCase("00")
				&& strTemp2[2].equalsIgnoreCase("00")) {
			d_date.setText("Unknown");
		} else {
			changeDateFormat(deathdate);
			d_date.setText(d_temp);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 10, 10, 10);
		lr1.setLayoutParams(lp);

		// Tapping the portrait opens the same photo screen as the bottom bar button.
		user_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				family_photos();
			}
		});

	}

	public void family_photos() {
		// Reads the id from the top of familyIds rather than trusting family_id, which a row tap
		// may have overwritten with a relative's id.
		family_id = Appconstants.familyIds.get(Appconstants.familyIds.size() - 1)
				.toString();
		family_id = family_id.replace("{fid=", "");
		family_id = family_id.replace("}", "");
		Bundle bundle = new Bundle();
		bundle.putString("familyphotoid", family_id);
		Intent in = new Intent(getApplicationContext(),
				FamilyDetails_photos.class);
		in.putExtras(bundle);
		startActivity(in);
	}

	// TO CHANGE THE DATE FORMAT
	public void changeDateFormat(String date_str) {
		// Parses yyyy-MM-dd and stores the display form in d_temp instead of returning it. On a
		// parse error, d_temp keeps its previous value and the error is sent to BugSense.
		try {
			date_temp = formatter.parse(date_str);
			d_temp = null;
			d_temp = datesdf.format(date_temp);
		} catch (ParseException ex) {
			ex.printStackTrace();
			BugSenseHandler.sendException(ex);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
			BugSenseHandler.sendException(e);
		}
	}

	public String changeDateFormat2(String date_str) {
		// Reverses changeDateFormat, turning the display form back into yyyy-MM-dd for the server.
		// On a parse error it returns whatever the last successful call left in d_temp_d, or null
		// if there was none.
		try {
			date_temp2 = formatter2.parse(date_str);
			d_temp_d = null;
			d_temp_d = datesdf2.format(date_temp2);
		} catch (ParseException ex) {
			ex.printStackTrace();
			BugSenseHandler.sendException(ex);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
			BugSenseHandler.sendException(e);
		}

		return d_temp_d;
	}

	// TO DISPLAY PARENT DETAILS
	public void parent_details() {

		// Adds the Parents and Siblings block below the general block, with a header and one
		// background container for all rows.
		lr1 = new LinearLayout(this);
		lr1.setOrientation(LinearLayout.VERTICAL);
		family_members.addView(lr1);

		View child1 = getLayoutInflater().inflate(R.layout.header, null);
		lr1.addView(child1);
		header = (TextView) child1.findViewById(R.id.family_header_textView);
		header.setText("Parents and Siblings");

		lr2 = new LinearLayout(this);
		lr2.setOrientation(LinearLayout.VERTICAL);
		lr2.setBackgroundResource(R.drawable.back);
		lr1.addView(lr2);

		// par_cnt equals z throughout this loop, so each row's id is its index into the parent_
		// lists.
		par_cnt = 0;
		for (int z = 0; z < parent_id.size(); z++) {

			View child2 = getLayoutInflater().inflate(
					R.layout.family_extra_details, null);
			lr2.addView(child2);

			extra_layout = (RelativeLayout) child2
					.findViewById(R.id.family_extra_main_layout);
			extra_layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// family_id is overwritten with the relative's id before the new screen
					// starts. Code that needs this screen's own id reads it from familyIds
					// instead. Rows with id -1 do nothing when tapped.
					family_id = parent_id.get(child2.getId());
					if (!family_id.equalsIgnoreCase("-1")) {
						Bundle bundle = new Bundle();
						bundle.putString("family_id", family_id);
						Intent myIntent = new Intent(getApplicationContext(),
								FamilyDetails.class);
						myIntent.putExtras(bundle);
						startActivity(myIntent);
					}
				}
			});

			family_header = (TextView) child2
					.findViewById(R.id.family_extra_header);
			family_content = (TextView) child2
					.findViewById(R.id.family_extra_content);
			family_info = (TextView) child2
					.findViewById(R.id.family_extra_content_info);
			arrow = (ImageView) child2.findViewById(R.id.extra_arrow_imageView1);

			// Id -1 marks a slot with no person. Father and mother show Unknown without the arrow,
			// and other empty slots are hidden.
			if (parent_id.get(z).equalsIgnoreCase("-1")) {
				if (parent_title.get(z).equalsIgnoreCase("father")
						|| parent_title.get(z).equalsIgnoreCase("mother")) {
					family_header.setText(parent_title.get(z));
					family_content.setText("Unknown");
					arrow.setVisibility(View.GONE);
				} else {
					extra_layout.setVisibility(View.GONE);
				}
			} else {

				family_header.setText(parent_title.get(z));
				family_content.setText(parent_name.get(z));
				arrow.setVisibility(View.VISIBLE);
				// The info line appears only when the row has info text.
				if (parent_info.get(z).length() != 0) {
					family_info.setVisibility(View.VISIBLE);
					family_info.setText(parent_info.get(z));
				}
			}
			// The view id is the row's index into the parent lists
			child2.setId(par_cnt);
			par_cnt++;
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 10, 10, 25);
		lr1.setLayoutParams(lp);
	}

	// TO DISPLAY SPOUSE
	public void spouse_details() {

		// Builds the read-only spouse section. FamilyInfo calls it only when there are two or more
		// partner groups, and each group gets its own background block under one header.
		lr1 = new LinearLayout(this);
		lr1.setOrientation(LinearLayout.VERTICAL);
		family_members.addView(lr1);

		View child1 = getLayoutInflater().inflate(R.layout.header, null);
		lr1.addView(child1);
		header = (TextView) child1.findViewById(R.id.family_header_textView);
		header.setText("Spouse and Children");

		JSONObject jobj;
		sps_cnt = 0;
		for (int a = 0; a < spouse_length; a++) {

			try {
				JSONArray partnersarray = new JSONArray(detailsKey.get(a)
						.toString());

				// Right after an onResume, the first group skips the clear and resets the flag, so
				// its rows are added to whatever temp_p_ already holds. Every reload path in this
				// class runs clear_array first, which empties them.
				if (resumeflag == true) {
					resumeflag = false;
				} else {
					temp_p_gender.clear();
					temp_p_id.clear();
					temp_p_info.clear();
					temp_p_name.clear();
					temp_p_params.clear();
					temp_p_title.clear();
					temp_p_type.clear();
				}

				for (int b = 0; b < partnersarray.length(); b++) {

					jobj = partnersarray.getJSONObject(b);

					if (jobj.has("gender")) {

						// Every row goes into partners_, which spans all groups and serves click
						// lookups, and into temp_p_, which holds this group only and is used for
						// drawing.
						partners_gender.add(jobj.getString("gender"));
						temp_p_gender.add(jobj.getString("gender"));
						partners_info.add(HTTPUtils.getJSONString(jobj, "info"));
						temp_p_info.add(HTTPUtils.getJSONString(jobj, "info"));
						partners_title.add(HTTPUtils.getJSONString(jobj,
								"title"));
						temp_p_title.add(HTTPUtils.getJSONString(jobj, "title"));
						partners_type.add(jobj.getString("type"));
						temp_p_type.add(jobj.getString("type"));
						partners_params.add(jobj.getString("params"));
						temp_p_params.add(jobj.getString("params"));
						partners_name.add(HTTPUtils.getJSONString(jobj, "name"));
						temp_p_name.add(HTTPUtils.getJSONString(jobj, "name"));
						partners_id.add(jobj.getString("id"));
						temp_p_id.add(jobj.getString("id"));
					}
				}

				lr2 = new LinearLayout(this);
				lr2.setOrientation(LinearLayout.VERTICAL);
				lr2.setBackgroundResource(R.drawable.back);
				lr1.addView(lr2);
				for (int z = 0; z < temp_p_id.size(); z++) {

					View child2 = getLayoutInflater().inflate(
							R.layout.family_extra_details, null);
					lr2.addView(child2);

					extra_layout = (RelativeLayout) child2
							.findViewById(R.id.family_extra_main_layout);
					extra_layout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Looks the tapped row up in partners_ by view id and opens that
							// person's screen unless the slot is empty.
							family_id = partners_id.get(child2.getId());
							if (!family_id.equalsIgnoreCase("-1")) {
								Bundle bundle = new Bundle();
								bundle.putString("family_id", family_id);
								Intent myIntent = new Intent(
										getApplicationContext(),
										FamilyDetails.class);
								myIntent.putExtras(bundle);
								startActivity(myIntent);
							}
						}
					});

					family_header = (TextView) child2
							.findViewById(R.id.family_extra_header);
					family_content = (TextView) child2
							.findViewById(R.id.family_extra_content);
					family_info = (TextView) child2
							.findViewById(R.id.family_extra_content_info);

					// Empty slots are hidden in the read-only view.
					if (temp_p_id.get(z).equalsIgnoreCase("-1")) {
						extra_layout.setVisibility(View.GONE);
					} else {

						family_header.setText(temp_p_title.get(z));
						family_content.setText(temp_p_name.get(z));
						if (temp_p_info.get(z).length() != 0) {
							family_info.setVisibility(View.VISIBLE);
							family_info.setText(temp_p_info.get(z));
						}
					}
					// sps_cnt keeps counting across groups and so matches the row's position in
					// partners_. With three rows in the first group and two in the second, the
					// second group's rows get ids 3 and 4.
					child2.setId(sps_cnt);
					sps_cnt++;

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(10, 10, 10, 10);
					lr2.setLayoutParams(lp);
				}
				if (a == spouse_length - 1) {
					break;
				}

			} catch (Exception ex) {
				// A malformed group is reported, and the loop moves on to the next group.
				BugSenseHandler.sendException(ex);
			}

		}

	}

	// FOR EDIT FUNCTION
	public void edit_general_details() {
		// Fills the edit page from the fields that getDetails set. Unlike the view page, empty
		// places show blank here instead of Unknown.
		name_txt.setText(firstname + " " + middlename + " " + lastname);
		// Only a living person hides the death rows here. For a dead person, the rows are left as
		// the toggle last set them.
		if (alive.equalsIgnoreCase("0")) {
			alive_btn.setChecked(false);
		} else if (alive.equalsIgnoreCase("1")) {
			alive_btn.setChecked(true);
			sv4.setVisibility(View.GONE);
			dd_layout.setVisibility(View.GONE);
			sv5.setVisibility(View.GONE);
			dp_layout.setVisibility(View.GONE);
		}
		if (birthplace.length() == 0) {
			bp_edit.setText("");
		} else {
			bp_edit.setText(birthplace);
		}
		if (deathplace.length() == 0) {
			dp_edit.setText("");
		} else {
			dp_edit.setText(deathplace);
		}

		// birthtxt and deathtxt get either 0000-00-00 or the display form, matching the text views
		// except that an unknown date shows as Unknown there.
		d_temp1 = birthdate;
		String strTemp1[] = d_temp1.split("-");
		if (strTemp1[0].equalsIgnoreCase("0000")
				&& strTemp1[1].equalsIgnoreCase("00")
				&& strTemp1[2].equalsIgnoreCase("00")) {
			bd_txt.setText("Unknown");
			birthtxt = "0000-00-00";
		} else {
			changeDateFormat(birthdate);
			bd_txt.setText(d_temp);
			birthtxt = d_temp;
		}

		d_temp2 = deathdate;
		String strTemp2[] = d_temp2.split("-");
		if (strTemp2[0].equalsIgnoreCase("0000")
				&& strTemp2[1].equalsIgnoreCase("00")
				&& strTemp2[2].equalsIgnoreCase("00")) {
			dd_txt.setText("Unknown");
			deathtxt = "0000-00-00";
		} else {
			changeDateFormat(deathdate);
			dd_txt.setText(d_temp);
			deathtxt = d_temp;
		}
	}

	public void edit_parent_details() {

		// Builds into swt_ll, the edit page, from the same parent_ lists that parent_details uses.
		lr1 = new LinearLayout(this);
		lr1.setOrientation(LinearLayout.VERTICAL);
		swt_ll.addView(lr1);

		View child1 = getLayoutInflater().inflate(R.layout.header, null);
		lr1.addView(child1);
		header = (TextView) child1.findViewById(R.id.family_header_textView);
		header.setText("Parents and Siblings");

		lr2 = new LinearLayout(this);
		lr2.setOrientation(LinearLayout.VERTICAL);
		lr2.setBackgroundResource(R.drawable.back);
		lr1.addView(lr2);

		edit_par_cnt = 0;
		for (int z = 0; z < parent_id.size(); z++) {

			View child2 = getLayoutInflater().inflate(
					R.layout.family_extra_details, null);
			lr2.addView(child2);

			extra_layout = (RelativeLayout) child2
					.findViewById(R.id.family_extra_main_layout);
			family_header = (TextView) child2
					.findViewById(R.id.family_extra_header);
			family_content = (TextView) child2
					.findViewById(R.id.family_extra_content);
			family_info = (TextView) child2
					.findViewById(R.id.family_extra_content_info);

			// Empty slots become Add rows. An empty slot whose title is not one of these four
			// keeps the layout's default text.
			if (parent_id.get(z).equalsIgnoreCase("-1")) {

				if (parent_title.get(z).equalsIgnoreCase("father")) {
					family_header.setText(parent_title.get(z));
					family_content.setText("Add Father");
				} else if (parent_title.get(z).equalsIgnoreCase("mother")) {
					family_header.setText(parent_title.get(z));
					family_content.setText("Add Mother");
				} else if (parent_title.get(z).equalsIgnoreCase("brother")) {
					family_header.setText(parent_title.get(z));
					family_content.setText("Add Brother");
				} else if (parent_title.get(z).equalsIgnoreCase("sister")) {
					family_header.setText(parent_title.get(z));
					family_content.setText("Add Sister");
				}

			} else {
				family_header.setText(parent_title.get(z));
				family_content.setText(parent_name.get(z));
				parent_info.get(z).length();

			}
			child2.setId(edit_par_cnt);
			edit_par_cnt++;

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(20, 10, 10, 20);
			lr2.setLayoutParams(lp);

			extra_layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Tapping an empty slot offers to add that relative and leaves the slot's
					// params in the static param field as an extra query part, e.g. params x=1
					// becomes &x=1. Tapping a filled slot offers to delete it.
					Appconstants.sel_id = parent_id.get(child2.getId());
					if (Appconstants.sel_id.equalsIgnoreCase("-1")) {
						alert_str = parent_title.get(child2.getId());
						if (parent_params.get(child2.getId()).length() != 0) {
							param = "&"
									+ parent_params.get(child2.getId());
						} else {
							param = "";
						}
						alertbox();
					} else {
						alert_str = parent_title.get(child2.getId());
						delete_id = parent_id.get(child2.getId());
						// These are the relation codes sent to the server: father 0, mother 1,
						// brother 2, sister 3, with spouse rows using 4 to 6. Any other title
						// keeps the previous delete_type.
						if (alert_str.equalsIgnoreCase("father")) {
							delete_type = 0;
						} else if (alert_str.equalsIgnoreCase("mother")) {
							delete_type = 1;
						} else if (alert_str.equalsIgnoreCase("brother")) {
							delete_type = 2;
						} else if (alert_str.equalsIgnoreCase("sister")) {
							delete_type = 3;
						}
						delete_params = parent_params.get(child2.getId());
						deletebox();
					}
				}
			});
		}
	}

	public void edit_spouse_details() {

		lr1 = new LinearLayout(this);
		lr1.setOrientation(LinearLayout.VERTICAL);
		swt_ll.addView(lr1);

		View child1 = getLayoutInflater().inflate(R.layout.header, null);
		lr1.addView(child1);
		header = (TextView) child1.findViewById(R.id.family_header_textView);
		header.setText("Spouse and Children");

		edit_sps_cnt = 0;
		// Unlike spouse_details, this runs for any number of groups, including one, and always
		// clears temp_p_ for each group.
		for (int a = 0; a < detailsKey.size(); a++) {

			try {

				temp_p_gender.clear();
				temp_p_id.clear();
				temp_p_info.clear();
				temp_p_name.clear();
				temp_p_params.clear();
				temp_p_title.clear();
				temp_p_type.clear();
				JSONArray partnersarray = new JSONArray(detailsKey.get(a)
						.toString());

				for (int b = 0; b < partnersarray.length(); b++) {

					// Rows go into the edit_ lists across all groups and into temp_p_ for this
					// group only. getString is used directly, so a row missing info, title, params
					// or name throws; its group is then reported and not drawn.
					if (partnersarray.getJSONObject(b).has("gender")) {

						edit_partners_id.add(partnersarray.getJSONObject(b)
								.getString("id").toString());
						edit_gender.add(partnersarray.getJSONObject(b)
								.getString("gender").toString());
						edit_info.add(partnersarray.getJSONObject(b)
								.getString("info").toString());
						edit_title.add(partnersarray.getJSONObject(b)
								.getString("title").toString());
						edit_type.add(partnersarray.getJSONObject(b)
								.getString("type").toString());
						edit_params.add(partnersarray.getJSONObject(b)
								.getString("params").toString());
						edit_name.add(partnersarray.getJSONObject(b)
								.getString("name").toString());
						edit_id.add(partnersarray.getJSONObject(b)
								.getString("id").toString());

						temp_p_gender.add(partnersarray.getJSONObject(b)
								.getString("gender").toString());
						temp_p_info.add(partnersarray.getJSONObject(b)
								.getString("info").toString());
						temp_p_title.add(partnersarray.getJSONObject(b)
								.getString("title").toString());
						temp_p_type.add(partnersarray.getJSONObject(b)
								.getString("type").toString());
						temp_p_params.add(partnersarray.getJSONObject(b)
								.getString("params").toString());
						temp_p_name.add(partnersarray.getJSONObject(b)
								.getString("name").toString());
						temp_p_id.add(partnersarray.getJSONObject(b)
								.getString("id").toString());
					}
				}

				lr2 = new LinearLayout(this);
				lr2.setOrientation(LinearLayout.VERTICAL);
				lr2.setBackgroundResource(R.drawable.back);
				lr1.addView(lr2);
				for (int z = 0; z < temp_p_id.size(); z++) {
					edit_cnt++;
					View child2 = getLayoutInflater().inflate(
							R.layout.family_extra_details, null);
					lr2.addView(child2);

					extra_layout = (RelativeLayout) child2
							.findViewById(R.id.family_extra_main_layout);
					family_header = (TextView) child2
							.findViewById(R.id.family_extra_header);
					family_content = (TextView) child2
							.findViewById(R.id.family_extra_content);
					family_info = (TextView) child2
							.findViewById(R.id.family_extra_content_info);
					family_editmarriage = (TextView) child2
							.findViewById(R.id.family_extra_editmarriage);

					// Empty spouse, son and daughter slots become Add rows, and other empty slots
					// are hidden.
					if (temp_p_id.get(z).equalsIgnoreCase("-1")) {
						if (temp_p_title.get(z).equalsIgnoreCase("spouse")) {
							family_header.setText(temp_p_title.get(z));
							family_content.setText("Add Spouse/Partner");
						} else if (temp_p_title.get(z).equalsIgnoreCase("son")) {
							family_header.setText(temp_p_title.get(z));
							family_content.setText("Add Son");
						} else if (temp_p_title.get(z)
								.equalsIgnoreCase("daughter")) {
							family_header.setText(temp_p_title.get(z));
							family_content.setText("Add Daughter");
						} else {
							extra_layout.setVisibility(View.GONE);
						}
					} else {

						family_header.setText(temp_p_title.get(z));
						family_content.setText(temp_p_name.get(z));
						temp_p_info.get(z).length();
						// Only filled spouse rows show the family_editmarriage text.
						if (temp_p_title.get(z).equalsIgnoreCase("Spouse")) {
							family_editmarriage.setVisibility(View.VISIBLE);
						}
					}
					// The view id is the row's index into the edit_ lists
					child2.setId(edit_sps_cnt);
					edit_sps_cnt++;

					extra_layout
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Looks up the tapped row in the edit_ lists by view id,
									// across all groups. An empty slot leads to the add dialog; a
									// filled one leads to the delete dialog with codes spouse 4,
									// son 5 and daughter 6.
									Appconstants.sel_id = edit_partners_id.get(child2
											.getId());
									if (Appconstants.sel_id.equalsIgnoreCase("-1")) {
										alert_str = edit_title.get(child2.getId());
										if (edit_params.get(child2.getId())
												.length() != 0) {
											param = "&"
													+ edit_params.get(child2
															.getId());
										} else {
											param = "";
										}
										alertbox();
									} else {
										alert_str = edit_title.get(child2.getId());
										delete_id = edit_id.get(child2.getId());
										if (alert_str.equalsIgnoreCase("spouse")) {
											delete_type = 4;
										} else if (alert_str
												.equalsIgnoreCase("son")) {
											delete_type = 5;
										} else if (alert_str
												.equalsIgnoreCase("daughter")) {
											delete_type = 6;
										}
										delete_params = edit_params
												.get(child2.getId());

										deletebox();

									}

								}
							});

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(10, 10, 10, 25);
					lr2.setLayoutParams(lp);

				}

			}

			catch (Exception ex) {
				BugSenseHandler.sendException(ex);
			}
		}

	}

	// Shows the options for adding a missing relative
	public void alertbox() {
		AlertDialog.Builder builder = new AlertDialog.Builder(FamilyDetails.this);
		CharSequence[] items = { " Add New Person ", " Select from List ",
				" Cancel " };
		builder.setTitle(" ");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				// Choice 0 copies the parent rows into the static name_parent_ lists, sets flag 2
				// so onResume reloads, and opens Names_edit for a new person. Choice 1 opens
				// Names_edit_add to pick an existing person, and onResume checks that screen's
				// flag on return. Any other choice closes the dialog.
				switch (item) {
				case 0:
					name_edit_class_flag = 2;
					name_parent_id.clear();
					name_parent_name.clear();
					name_parent_title.clear();
					for (int z = 0; z < parent_id.size(); z++) {
						name_parent_title.add(parent_title.get(z));
						name_parent_id.add(parent_id.get(z));
						name_parent_name.add(parent_name.get(z));
					}
					family_id = Appconstants.familyIds
							.get(Appconstants.familyIds.size() - 1).toString();
					family_id = family_id.replace("{fid=", "");
					family_id = family_id.replace("}", "");

					Bundle bundle = new Bundle();
					bundle.putString("familyphotoid", family_id);
					Intent in = new Intent(getApplicationContext(),
							Names_edit.class);
					in.putExtras(bundle);
					startActivity(in);
					break;

				case 1:
					Appconstants.tagFlag = false;
					family_id = Appconstants.familyIds
							.get(Appconstants.familyIds.size() - 1).toString();
					family_id = family_id.replace("{fid=", "");
					family_id = family_id.replace("}", "");
					Bundle bundle_tags = new Bundle();
					bundle_tags.putString("familyphotoid", family_id);
					Intent in_tags = new Intent(getApplicationContext(),
							Names_edit_add.class);
					in_tags.putExtras(bundle_tags);
					startActivity(in_tags);
					break;

				default:
					dialog.cancel();
				}
			}
		});
		AlertDialog alert = builder.create();
		// The title joins the first and last name, 's, and the relation title that the row tap
		// stored in alert_str.
		alert.setTitle(firstname + " " + lastname + "'s " + alert_str + "...");
		alert.show();
	}

	// Shows the option for deleting a relative
	public void deletebox() {

		AlertDialog.Builder builder1 = new AlertDialog.Builder(
				FamilyDetails.this);
		CharSequence[] items = { " Detele ", " Cancel " };
		builder1.setTitle(" ");
		builder1.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				// Only the first item deletes. delete_api uses the delete_id, delete_type and
				// delete_params that the row tap set.
				switch (item) {
				case 0:
					new delete_api().execute();
					break;

				default:
					dialog.cancel();
				}
			}
		});
		AlertDialog alert1 = builder1.create();
		alert1.setTitle(firstname + " " + lastname + "'s " + alert_str + "...");
		alert1.show();

	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, before the first load's onPostExecute can run
		// on the UI thread, so resumeflag is already set when the first load draws.
		resumeflag = true;

		// While either flag is set, every FamilyDetails that comes back to the front closes in
		// turn.
		if (Appconstants.listClick) {
			onBackPressed();
		}
		if (Appconstants.homeClick) {
			onBackPressed();
		}
		// A return from Names_edit, from Names_edit_add or with proImageFlag set resets that flag
		// and reloads both pages from scratch.
		if (name_edit_class_flag > 0) {

			swt_ll.removeAllViews();
			family_members.removeAllViews();
			clear_array();
			name_edit_class_flag = 0;
			new FamilyInfo().execute();
		}
		if (Names_edit_add.Names_edit_add_flag) {

			Names_edit_add.Names_edit_add_flag = false;
			swt_ll.removeAllViews();
			family_members.removeAllViews();
			clear_array();
			new FamilyInfo().execute();
		}
		if (proImageFlag) {
			proImageFlag = false;
			user_img.setImageDrawable(null);
			swt_ll.removeAllViews();
			family_members.removeAllViews();
			clear_array();
			new FamilyInfo().execute();

		}
		// Back from another person's screen: this screen's person, the top of
		// the stack, owns the shared values again
		family_id = Appconstants.familyIds
				.get(Appconstants.familyIds.size() - 1).toString();
		family_id = family_id.replace("{fid=", "");
		family_id = family_id.replace("}", "");
		// user_img is set only once general_details has run, which skips the first resume after
		// onCreate. A member_pid equal to this screen's id means the shared statics already hold
		// this person. bd_txt and dd_txt are static and may point at another screen's views, so
		// they are looked up again here.
		if (user_img != null && !isFinishing()
				&& !family_id.equals(Appconstants.member_pid)) {
			bd_txt = (TextView) findViewById(R.id.bd_switch_data_textView1);
			dd_txt = (TextView) findViewById(R.id.dd_switch_data_textView1);
			swt_ll.removeAllViews();
			family_members.removeAllViews();
			clear_array();
			new FamilyInfo().execute();
		}
	}

	public void clear_array() {
		// Empties every per-load list except the static name_parent_ lists. Callers also clear
		// swt_ll and family_members, because the builders only append.
		detailsKey.clear();
		parent_gender.clear();
		parent_info.clear();
		parent_title.clear();
		parent_type.clear();
		parent_params.clear();
		parent_name.clear();
		parent_id.clear();

		partners_gender.clear();
		partners_info.clear();
		partners_title.clear();
		partners_type.clear();
		partners_params.clear();
		partners_name.clear();
		partners_id.clear();

		edit_partners_id.clear();
		edit_gender.clear();
		edit_info.clear();
		edit_title.clear();
		edit_type.clear();
		edit_params.clear();
		edit_name.clear();
		edit_id.clear();

		temp_p_gender.clear();
		temp_p_id.clear();
		temp_p_info.clear();
		temp_p_name.clear();
		temp_p_params.clear();
		temp_p_title.clear();
		temp_p_type.clear();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so no key reaches the default handling; only BACK does
		// anything, popping familyIds and leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.v("KEY-DOWN", "OK");
			Appconstants.familyIds.remove(Appconstants.familyIds.size() - 1);
			onBackPressed();
		}

		return true;
	}

	// TO DISPLAY ALERT BOX
	public void alertBox(String title, String msg) {

		// Single-button message dialog, used here for network and update failures.
		AlertDialog.Builder alert = new AlertDialog.Builder(FamilyDetails.this);
		alert.setTitle(title);
		alert.setMessage(msg);
		alert.setView(alrt);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.cancel();
			}
		});
		AlertDialog alert1 = alert.create();
		alert1.show();

	}

	// ASYNC TASK TO CONNECT AND GET DATA FROM SERVER
	class FamilyInfo extends AsyncTask<Void, Void, Void> {

		/**
		 * The dialog is created with the task, so each reload shows a fresh non-cancelable
		 * progress dialog until onPostExecute dismisses it.
		 */
		ProgressDialog dialog = new ProgressDialog(FamilyDetails.this);

		@Override
		protected void onPreExecute() {
			// Partner groups from a previous load must not be counted twice, since getDetails only
			// appends to detailsKey.
			detailsKey.clear();
			dialog.setMessage(" Loading ...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... unused) {

			cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();

			// netValue is true only with an active network and a non-null response. A response
			// that fails to parse still counts as success, and the draw uses whatever getDetails
			// managed to set.
			if (netInfo != null) {
				api_hit();
				netValue = json != null;
				getDetails();
			} else if (netInfo == null) {
				netValue = false;
			}
			return (null);
		}

		@Override
		protected void onPostExecute(Void unused) {

			if (netValue == true) {

				// Records which person the shared statics now describe; onResume compares against
				// it and update_doneapi sends it as pid.
				Appconstants.member_pid = family_id;

				general_details();
				parent_details();
				// The read-only spouse section appears only for two or more groups, while the edit
				// page always builds its spouse section.
				if (spouse_length != 1 && spouse_length != 0) {
					spouse_details();
				}

				edit_general_details();
				edit_parent_details();
				edit_spouse_details();

			}

			else if (netValue == false) {
				alertBox("Net Connection Failed",
						"Please check your Internet Connection");
			}

			dialog.dismiss();

		}
	}

	// ASYNC TASK TO DELETE A RELATIONSHIP ON THE SERVER
	class delete_api extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(FamilyDetails.this);

		@Override
		protected void onPreExecute() {

			dialog.setMessage(" Loading ...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... unused) {
			cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();

			// netValue reflects only whether a network exists. Failed requests are reported to
			// BugSense, and the reload still runs afterwards.
			if (netInfo != null) {
				netValue = true;
				try {
					String addString = "";
					// Non-empty delete_params is appended as an extra query part starting with an
					// ampersand.
					if (delete_params.length() != 0) {
						addString = "&" + delete_params;
					}
					family_id = Appconstants.familyIds
							.get(Appconstants.familyIds.size() - 1).toString();
					family_id = family_id.replace("{fid=", "");
					family_id = family_id.replace("}", "");
					// rootpid is this screen's person from the top of familyIds, pid is the
					// relative being removed, and relationship is the delete_type code.
					delete_url = Appconstants.tribal_url + "tribe/ajaxss?servicename=MobileJSON&mid="
							+ Appconstants.mymemberid
							+ "&key="
							+ Appconstants.mykey
							+ "&userid="
							+ Appconstants.myuserid
							+ "&action=11"
							+ "&pid="
							+ delete_id
							+ "&rootpid="
							+ family_id
							+ "&relationship="
							+ delete_type
							+ addString;

					if (delete_url != null) {
						HttpClient client_delete = new DefaultHttpClient();
						HttpGet get_delete = new HttpGet(delete_url);
						try {
							HttpResponse rsp_delete = client_delete
									.execute(get_delete);
							tmpstr_delete = EntityUtils.toString(rsp_delete
									.getEntity());
						} catch (Exception ex) {
							BugSenseHandler.sendException(ex);
						}
					}
				} catch (Exception ex) {
					BugSenseHandler.sendException(ex);
				}
			} else if (netInfo == null) {
				netValue = false;
			}
			return (null);
		}

		@Override
		protected void onPostExecute(Void unused) {

			if (netValue == true) {

				// Rebuilds both pages from the server, so the row reflects the server's state
				// after the removal.
				swt_ll.removeAllViews();
				family_members.removeAllViews();
				clear_array();
				new FamilyInfo().execute();

			}

			else if (netValue == false) {
				alertBox("Net Connection Failed",
						"Please check your Internet Connection");
			}
			if (dialog.isShowing())
				dialog.dismiss();
		}
	}

	// ASYNC TASK TO SEND THE EDITED DETAILS TO THE SERVER
	class update_doneapi extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(FamilyDetails.this);
		/**
		 * Holds the response's version value; onPostExecute treats null or empty as a failure.
		 */
		String resultObject;

		@Override
		protected void onPreExecute() {

			dialog.setMessage(" Loading ...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... args) {

			cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();

			if (netInfo != null) {
				netValue = true;

				try {

					String temp_dobirth, temp_pobirth, temp_dodeath, temp_podeath;
					temp_dobirth = "";
					temp_pobirth = "";
					temp_dodeath = "";
					temp_podeath = "";

					// Dates come from the visible text in display form and are converted back with
					// changeDateFormat2; Unknown, empty or the text null send nothing for that
					// field. Places are taken from the edit fields as typed.
					if (!bd_txt.getText().toString().equalsIgnoreCase("Unknown")
							&& bd_txt.getText().toString().length() != 0
							&& !bd_txt.getText().toString()
									.equalsIgnoreCase("null")) {
						temp_dobirth = changeDateFormat2(bd_txt.getText()
								.toString());
					}
					if (!bp_edit.getText().toString()
							.equalsIgnoreCase("Unknown")
							&& bp_edit.getText().toString().length() != 0
							&& !bp_edit.getText().toString()
									.equalsIgnoreCase("null")) {
						temp_pobirth = bp_edit.getText().toString();
					}
					if (!dd_txt.getText().toString()
							.equalsIgnoreCase("Unknown")
							&& dd_txt.getText().toString().length() != 0
							&& !dd_txt.getText().toString()
									.equalsIgnoreCase("null")) {
						temp_dodeath = changeDateFormat2(dd_txt.getText()
								.toString());
					}
					if (!dp_edit.getText().toString()
							.equalsIgnoreCase("Unknown")
							&& dp_edit.getText().toString().length() != 0
							&& !dp_edit.getText().toString()
									.equalsIgnoreCase("null")) {
						temp_podeath = dp_edit.getText().toString();
					}

					// pid is member_pid, the person last loaded, and alive is always sent. The
					// other parts are added only when present: dates come with their quay values,
					// and places are URL-encoded as UTF-8.
					updatedone_url = Appconstants.tribal_url + "tribe/ajaxss?servicename=MobileJSON&mid="
							+ Appconstants.mymemberid
							+ "&key="
							+ Appconstants.mykey
							+ "&userid="
							+ Appconstants.myuserid
							+ "&action=13"
							+ "&pid="
							+ Appconstants.member_pid
							+ "&alive=" + alive_id;
					if (temp_dobirth.length() != 0) {
						updatedone_url = updatedone_url + "&dobirth="
								+ temp_dobirth + "&birthquay=" + birthquay;
					}
					if (temp_pobirth.length() != 0) {
						updatedone_url = updatedone_url + "&pobirth="
								+ URLEncoder.encode(temp_pobirth, "UTF-8");
					}
					if (temp_dodeath.length() != 0) {
						updatedone_url = updatedone_url + "&dodeath="
								+ temp_dodeath + "&deathquay=" + deathquay;
					}
					if (temp_podeath.length() != 0) {
						updatedone_url = updatedone_url + "&podeath="
								+ URLEncoder.encode(temp_podeath, "UTF-8");
					}

					// If update_fields returns null, the getString call throws outside the inner
					// catch. The outer catch then reports it, and resultObject stays null.
					JSONObject object = Appconstants.update_fields(updatedone_url);
					try {
						resultObject = object.getString("version");
					} catch (JSONException e) {
						e.printStackTrace();
						BugSenseHandler.sendException(e);
					}

				} catch (Exception e) {
					BugSenseHandler.sendException(e);
				}
			} else if (netInfo == null) {
				netValue = false;
			}
			return (null);
		}

		@Override
		protected void onPostExecute(Void unused) {

			if (netValue == true) {
			
					// A missing version is shown as a connection failure even when a network was
					// present.
					if(resultObject == null || resultObject.length() == 0) {
						alertBox("Net Connection Failed",
								"Please check your Internet Connection");
					}
					dialog.dismiss();
		
			}

			else if (netValue == false) {
				alertBox("Net Connection Failed",
						"Please check your Internet Connection");
				dialog.dismiss();
			}

		}
	}

}
