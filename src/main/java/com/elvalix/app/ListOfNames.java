/*
 * Shows a list of people held in the shared parallel lists of Appconstants, loads that list in a
 * background task, filters it by name prefix as the user types, and adds or deletes people by HTTP
 * GET calls to the site service. The seven Appconstants lists (gender, alive, first, last, dy,
 * names_by, names_id) are indexed together, and the s_ lists hold one search result per index in
 * the same way. The names_srch_list flag tells each handler whether a row position refers to the
 * search lists or to the full cache. When Appconstants.toolsflag is set, a tapped row is picked
 * for an invitation and the screen closes; otherwise a tap opens FamilyDetails. onCreate starts
 * the first load, and onResume reloads after an add or after FamilyDetails reports done.
 */
package com.elvalix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.bugsense.trace.BugSenseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListOfNames extends Activity {

	int width, height;
	InputMethodManager imm;
	int textlength = 0;
	ListView namesList;
	ViewSwitcher names_add;
	/**
	 * True while the list shows the s_ search results; row positions must then be mapped back to
	 * cache indexes through names_id before touching Appconstants.
	 */
	boolean names_srch_list = false;
	/**
	 * Parallel search-result lists, where one index is one matched person; they are cleared and
	 * rebuilt on every keystroke in the search field.
	 */
	ArrayList<String> s_nid = new ArrayList<String>();
	ArrayList<String> s_first = new ArrayList<String>();
	ArrayList<String> s_last = new ArrayList<String>();
	ArrayList<String> s_gender = new ArrayList<String>();
	ArrayList<String> s_alive = new ArrayList<String>();
	ArrayList<String> s_dy = new ArrayList<String>();
	ArrayList<String> s_by = new ArrayList<String>();

	/**
	 * One adapter instance is reused for both the full list and search results; setResultsData
	 * swaps the lists it reads.
	 */
	Names_List_View_Adapter View_customadapter;

	EditText first, middle, last;
	TextView alrt;

	public static String addnames_url, deletenames_url;
	String tmpstr_d, tmpstr;

	TextView Title, gender;
	ImageButton back, edit, add, done, cancel;

	ConnectivityManager cm;
	NetworkInfo netInfo;

	boolean netValue;
	/**
	 * Set when the add form is shown; onResume uses it to flip the switcher back and reload, and
	 * the cancel button and back key clear it.
	 */
	public static boolean familyflag = false;
	/**
	 * Cache index of the person chosen for deletion, set before delete_api starts and read by both
	 * its background and its post step.
	 */
	int names_position;
	public static boolean tools_rsume;
	int orientation;
	RelativeLayout srch_img;
	EditText srch_txt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BugSenseHandler.initAndStartSession(ListOfNames.this, "YOUR_BUGSENSE_API_KEY");
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;

		setContentView(R.layout.name_list);
		// Keeps the keyboard hidden on open even though the screen contains text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		netValue = false;
		Appconstants.setSiteConstants(getApplicationContext());

		tools_rsume = false;
		namesList = (ListView) findViewById(R.id.names_list_listView1);
		// The list stays empty until Names_List finishes and display_screen attaches the adapter.
		namesList.setAdapter(null);
		names_add = (ViewSwitcher) findViewById(R.id.name_list_viewswitcher);
		View_customadapter = new Names_List_View_Adapter(ListOfNames.this);

		add = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebtn3);
		Title = (TextView) findViewById(R.id.titlelayout_relativelayout1_textview);
		gender = (TextView) findViewById(R.id.textView1);

		back = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebutton1);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// toolsflag is consumed here, so the next opening of this screen falls back to browse mode
		// unless it is set again.
		if (Appconstants.toolsflag) {
			Appconstants.toolsflag = false;
			back.setBackgroundResource(R.drawable.cancel_btn);
			Title.setText("Invite Person");
			add.setVisibility(ImageButton.INVISIBLE);
			namesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// In search mode the row indexes s_nid, so the id is looked up in names_id;
					// for example, row 0 with s_nid ["42"] becomes the index of "42" in the cache,
					// say 7.
					position = names_srch_list ? Appconstants.names_id.indexOf(s_nid.get(position)) : position;
					tools_rsume = true;
					String birth = Appconstants.names_by.get(position);
					// An empty names_by value is shown as "0", so the title still has a value
					// after "b.".
					if (birth.length() < 1) {
						birth = "0";
					}
					// With first "Ann", last "Lee" and names_by "1950", the title becomes "Ann Lee
					// b.1950, " and the name "Lee, Ann".
					Tools_invitations.invitation_title = Appconstants.first.get(position) + " " + Appconstants.last.get(position) + " " + "b." + birth + ", ";
					Tools_invitations.invitation_name = Appconstants.last.get(position) + ", " + Appconstants.first.get(position);
					Appconstants.family_id = Appconstants.names_id.get(position);
					onBackPressed();
				}
			});
		} else {
			back.setBackgroundResource(R.drawable.home_button_unsel);
			Title.setText("Names");

			// edit_btn_disable is set by Names_List from the user's role, so here it still holds
			// the result of the previous load.
			if (Appconstants.edit_btn_disable) {
				add.setVisibility(ImageButton.INVISIBLE);
			} else {
				add.setVisibility(ImageButton.VISIBLE);
				add.setBackgroundResource(R.drawable.plus_btn);
			}

			namesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int pos_value, long id) {
					// Both branches open FamilyDetails; only the id source differs, the cache in
					// full-list mode and s_nid in search mode.
					if (names_srch_list == false) {
						Bundle bundle = new Bundle();
						bundle.putString("family_id", Appconstants.names_id.get(pos_value));
						Intent myIntent = new Intent(getApplicationContext(), FamilyDetails.class);
						myIntent.putExtras(bundle);
						startActivity(myIntent);
					} else if (names_srch_list == true) {
						Bundle bundle = new Bundle();
						bundle.putString("family_id", s_nid.get(pos_value));
						Intent myIntent = new Intent(getApplicationContext(), FamilyDetails.class);
						myIntent.putExtras(bundle);
						startActivity(myIntent);
					}

				}
			});
		}

		add.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(ListOfNames.this);
				final CharSequence[] items = { "Male", "Female", "Cancel" };

				builder.setTitle("Select Gender");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						// The form is cleared for every choice, Cancel included, before the gender
						// is decided.
						first.setText("");
						middle.setText("");
						last.setText("");

						if (item == 0) {
							Appconstants.name_gender = 1; // 1 = Male ;
							gender.setText("New Male Person");
							// Flipping the switcher shows the add form; familyflag then lets
							// onResume return to the list and reload after FamilyDetails.
							names_add.showNext();
							familyflag = true;
						} else if (item == 1) {
							Appconstants.name_gender = 0; // 0 = Female ;
							gender.setText("New Female Person");
							names_add.showNext();
							familyflag = true;

						} else {
							dialog.cancel();
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		edit = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebutton2);

		first = (EditText) findViewById(R.id.names_female_linearlayout_Linearlayout1_edittext);
		middle = (EditText) findViewById(R.id.names_female_linearlayout_Linearlayout2_edittext);
		last = (EditText) findViewById(R.id.names_female_linearlayout_Linearlayout3_edittext);

		cancel = (ImageButton) findViewById(R.id.name_list_cancel);
		cancel.setBackgroundResource(R.drawable.cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				familyflag = false;
				names_add.showPrevious();

			}
		});

		done = (ImageButton) findViewById(R.id.name_list_done);
		done.setBackgroundResource(R.drawable.done_btn);
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// First and last name are required and the middle name is optional; length counts
				// characters in the field.
				if (first.length() == 0 || last.length() == 0) {
					AlertDialog.Builder alert = new AlertDialog.Builder(ListOfNames.this);
					alert.setTitle(" Missing Data ");
					alert.setMessage("First and Last name are required ");
					alert.setView(alrt);
					alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
					AlertDialog alert1 = alert.create();
					alert1.show();
				} else {
					new AddMemberName().execute();
				}
			}
		});

		srch_img = (RelativeLayout) findViewById(R.id.names_edit_image);
		// Tapping the overlay hides it to uncover the search field; the search close button makes
		// it visible again.
		srch_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				srch_img.setVisibility(View.GONE);
			}
		});

		srch_txt = (EditText) findViewById(R.id.names_edittext);
		srch_txt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The typed length sets how many leading characters of each name are compared.
				textlength = srch_txt.getText().length();
				s_nid.clear();
				s_first.clear();
				s_last.clear();
				s_gender.clear();
				s_alive.clear();
				s_dy.clear();
				s_by.clear();

				// Collect people whose first or last name starts with the typed text
				for (int i = 0; i < Appconstants.first.size(); i++) {
					// The length guard keeps subSequence from throwing when the typed text is
					// longer than the name; matching ignores case. With empty text, textlength is
					// 0 and every person matches, so clearing the field gives the full list.
					if (textlength <= Appconstants.first.get(i).length() && srch_txt.getText().toString().equalsIgnoreCase((String) Appconstants.first.get(i).subSequence(0, textlength))) {
						s_nid.add(Appconstants.names_id.get(i));
						s_first.add(Appconstants.first.get(i));
						s_last.add(Appconstants.last.get(i));
						s_gender.add(Appconstants.gender.get(i));
						s_alive.add(Appconstants.alive.get(i));
						s_dy.add(Appconstants.dy.get(i));
						s_by.add(Appconstants.names_by.get(i));
					}
					// The last-name test is skipped for empty text, because the first-name test
					// already matched everyone, and for people already added through their first
					// name, so nobody appears twice; "le" matches "Leo Lee" once.
					if (textlength <= Appconstants.last.get(i).length() && textlength != 0 && !s_nid.contains(Appconstants.names_id.get(i)) && srch_txt.getText().toString().equalsIgnoreCase((String) Appconstants.last.get(i).subSequence(0, textlength))) {
						s_nid.add(Appconstants.names_id.get(i));
						s_first.add(Appconstants.first.get(i));
						s_last.add(Appconstants.last.get(i));
						s_gender.add(Appconstants.gender.get(i));
						s_alive.add(Appconstants.alive.get(i));
						s_dy.add(Appconstants.dy.get(i));
						s_by.add(Appconstants.names_by.get(i));
					}
				}
				// Search mode is turned on even when nothing matched, so positions stay mapped
				// through s_nid.
				names_srch_list = true;
				if (s_nid.size() == 0) {
					namesList.setAdapter(null);
					Toast.makeText(getApplicationContext(), "There is no related names to show", Toast.LENGTH_SHORT).show();
				} else {
					// The adapter reads the s_ lists themselves, so the next keystroke, which
					// clears them, also changes what the adapter holds.
					View_customadapter.setResultsData(s_first, s_last, s_by, s_dy);
					namesList.setAdapter(View_customadapter);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// The cancel field is reassigned to the search close button; the listener already set on
		// the add-form cancel button stays on that view.
		cancel = (ImageButton) findViewById(R.id.locations_close_imageButton1);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires onTextChanged, which rebuilds the s_ lists and sets
				// names_srch_list to true, so the flag is reset to false only after this call.
				srch_txt.setText("");
				namesList.setAdapter(null);
				names_srch_list = false;
				View_customadapter.setResultsData(Appconstants.first, Appconstants.last, Appconstants.names_by, Appconstants.dy);
				namesList.setAdapter(View_customadapter);
				srch_img.setVisibility(View.VISIBLE);
			}
		});

		// The menu is offered only when editing is allowed; item id 0 is Delete and id 1 is
		// Cancel, and onContextItemSelected acts on id 0 only.
		namesList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

				if (Appconstants.edit_btn_disable) {
				} else {
					menu.setHeaderTitle("Select a Action");
					menu.add(0, 0, 0, "Delete");
					menu.add(1, 1, 1, "Cancel");
				}
			}
		});

		new Names_List().execute();
	}

	/**
	 * Shows an error whose OK button re-enables editing and then logs the user out through
	 * list_log_out.
	 */
	public void site_info_error(String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(ListOfNames.this);
		alert.setTitle("Error");
		alert.setMessage(msg);
		alert.setView(alrt);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				Appconstants.edit_btn_disable = false;
				list_log_out();
				dialog.cancel();
			}
		});
		AlertDialog alert1 = alert.create();
		alert1.show();
	}

	public void alertbox(String title, String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(ListOfNames.this);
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

	/**
	 * Runs on the Names_List background thread. It reloads the cache only when namesVersion
	 * differs from siteVersion, and namesVersion is updated only after the whole names array has
	 * been read, so any failure leaves the versions unequal and the next call tries again.
	 */
	public static void api_hit() {
		try {

			// Reload the cached names only when the site data has changed
			if (Appconstants.namesVersion != Appconstants.siteVersion) {
				JSONObject resultObject = HTTPUtils.httpGet(Appconstants.mymemberid, Appconstants.mykey, Appconstants.myuserid, HTTPUtils.ACTION_NAMESLIST, null);

				// All seven lists are emptied before parsing, so a failure partway through leaves
				// only the entries read so far.
				Appconstants.array_names_clear();
				JSONObject c;
				try {

					JSONArray names = resultObject.getJSONArray("names");
					for (int i = 0; i < names.length(); i++) {
						c = names.getJSONObject(i);
						// Each entry appends exactly one value to each of the seven lists, which
						// keeps their indexes aligned; getString throws when a key is missing,
						// which ends the loop through the JSONException handler.
						Appconstants.gender.add(c.getString("gender"));
						Appconstants.alive.add(c.getString("alive"));
						Appconstants.first.add(HTTPUtils.getJSONString(c, "first"));
						Appconstants.last.add(HTTPUtils.getJSONString(c, "last"));
						Appconstants.dy.add(c.getString("dy"));
						Appconstants.names_by.add(c.getString("by"));
						Appconstants.names_id.add(c.getString("id"));
					}
					Appconstants.namesVersion = Appconstants.siteVersion;

				} catch (JSONException e) {
					e.printStackTrace();
					BugSenseHandler.sendException(e);
				}
			}

		} catch (Exception e) {
			// Failures other than JSON parsing, such as from the request, are only logged here.
			Log.e("Exception e", "@ String " + e);
		}
	}

	/**
	 * Detaching and reattaching the adapter makes the list rebuild every row from the data
	 * currently set.
	 */
	public void display_screen() {
		namesList.setAdapter(null);
		namesList.setAdapter(View_customadapter);
	}

	public boolean onContextItemSelected(MenuItem aItem) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();

		switch (aItem.getItemId()) {
		case 0:
			try {
				// Same mapping as the invite tap handler: in search mode the row position is
				// turned into a cache index through s_nid and names_id.
				names_position = names_srch_list ? Appconstants.names_id.indexOf(s_nid.get(menuInfo.position)) : menuInfo.position;
				new delete_api().execute();
			} catch (Exception ewe) {
				BugSenseHandler.sendException(ewe);
			}
			break;
		}
		return false;
	}

	public void onResume() {
		super.onResume();
		// homeClick makes this screen close on return; familyflag means the user came back from
		// FamilyDetails after adding, so the form is flipped away and the list reloaded. If
		// doneClk is also set, a second load is started.
		if (Appconstants.listClick) {
			Appconstants.listClick = false;
		}
		if (Appconstants.homeClick) {
			onBackPressed();
		}
		if (familyflag) {
			familyflag = false;
			names_add.showPrevious();
			new Names_List().execute();
		}

		if (FamilyDetails.doneClk) {
			new Names_List().execute();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; clearing familyflag stops a later onResume from
		// flipping the switcher and reloading.
		if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
		familyflag = false;
		onBackPressed();
		return true;
	}

	/**
	 * Resets the site constants, zeroes the stored date and time in the HomePage preferences, and
	 * opens the login screen with CLEAR_TOP before finishing this activity.
	 */
	public void list_log_out() {
		Appconstants.setSiteConstants(getApplicationContext());
		SharedPreferences.Editor editor2 = HomePage.day.edit();
		editor2.putInt("storedDate", 0);
		editor2.commit();
		SharedPreferences.Editor editor3 = HomePage.time.edit();
		editor3.putInt("storedTime", 0);
		editor3.commit();

		Intent in = new Intent(getApplicationContext(), Tribalpage_login.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
		finish();
	}

	/**
	 * Adds a person with action=10 and pid=-1, sending the chosen gender and the three name
	 * fields; on success it reads result.pid into Appconstants.pid and opens FamilyDetails for
	 * that id.
	 */
	class AddMemberName extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(ListOfNames.this);

		protected void onPreExecute() {
			dialog.setMessage(" Loading ...");
			dialog.setCancelable(false);
			dialog.show();
		}

		protected Void doInBackground(Void... args) {
			// cm, netInfo and netValue are activity fields shared with the other two tasks.
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();

			if (netInfo != null) {
				netValue = true;
				tmpstr = null;
				try {
					// Each name is URL-encoded as UTF-8 so that spaces or ampersands do not break
					// the query; "Mary Ann" is sent as "Mary+Ann".
					addnames_url = Appconstants.tribal_url + "tribe/ajaxss?servicename=MobileJSON&mid=" + Appconstants.mymemberid + "&key=" + Appconstants.mykey + "&userid=" + Appconstants.myuserid + "&action=10&pid=-1&gender=" + Appconstants.name_gender + "&fname=" + URLEncoder.encode(first.getText().toString(), "UTF-8") + "&mname=" + URLEncoder.encode(middle.getText().toString(), "UTF-8") + "&lname=" + URLEncoder.encode(last.getText().toString(), "UTF-8") + "&mStatus=0";

					if (addnames_url != null) {

						HttpClient client = new DefaultHttpClient();
						HttpGet get = new HttpGet(addnames_url);
						HttpResponse rsp;
						try {
							rsp = client.execute(get);
							tmpstr = EntityUtils.toString(rsp.getEntity());
						} catch (Exception asd) {
							Log.e("********ERROR MESSAGE*******", "" + asd.toString());
							BugSenseHandler.sendException(asd);
						}
					}
				} catch (Exception e) {
					BugSenseHandler.sendException(e);
				}
				JSONObject json_pid;
				try {
					// If the request failed, tmpstr is still null and the JSONObject constructor
					// throws; that, or a missing result or pid, sets netValue false and shows the
					// connection alert.
					json_pid = new JSONObject(tmpstr);
					JSONObject json_pid2 = json_pid.getJSONObject("result");
					Appconstants.pid = json_pid2.getString("pid");
				} catch (Exception e) {
					netValue = false;
					e.printStackTrace();
					BugSenseHandler.sendException(e);
				}
			}

			if (netInfo == null) {
				netValue = false;
			}

			return null;
		}

		protected void onPostExecute(Void unused) {

			if (netValue) {

				first.setText("");
				middle.setText("");
				last.setText("");

				Bundle bundle = new Bundle();
				bundle.putString("family_id", Appconstants.pid);
				Intent myIntent = new Intent(getApplicationContext(), FamilyDetails.class);
				myIntent.putExtras(bundle);
				startActivity(myIntent);
			} else if (!netValue) {

				alertbox("Net Connection Failed", "Please check your Internet Connection");
			}

			// The dialog is dismissed only if still showing, after the result has been handled.
			if (dialog.isShowing())
				dialog.dismiss();
		}
	}

	/**
	 * Reloads the list: it checks for a network, fetches the site info, runs api_hit, and points
	 * the adapter at the cache; onPostExecute then sets the edit permission from the role and
	 * shows the list.
	 */
	class Names_List extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(ListOfNames.this);

		protected void onPreExecute() {
			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		protected Void doInBackground(Void... params) {
			// The adapter is about to get the full lists, so search mode is turned off first.
			names_srch_list = false;
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();

			if (netInfo != null) {
				netValue = true;
				cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				netInfo = cm.getActiveNetworkInfo();

				if (netInfo != null) {
					netValue = true;
					Appconstants.getSiteInfo(Appconstants.mymemberid, Appconstants.mykey, Appconstants.myuserid, getApplicationContext());
					api_hit();
					// The adapter's data is swapped here, but rows are redrawn only when
					// display_screen runs in onPostExecute.
					View_customadapter.setResultsData(Appconstants.first, Appconstants.last, Appconstants.names_by, Appconstants.dy);

				} else

				{
					netValue = false;
				}

			} else {
				netValue = false;
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			if (netValue) {

				// Editing is disabled when the role is outside the inclusive range from ROLE_OWNER
				// to ROLE_MEMBER; both branches then hide the keyboard and redraw the list.
				if (Appconstants.get_info_role < Appconstants.ROLE_OWNER || Appconstants.get_info_role > Appconstants.ROLE_MEMBER) {
					Appconstants.edit_btn_disable = true;
					imm.hideSoftInputFromWindow(srch_txt.getWindowToken(), 0);
					display_screen();
				} else {
					Appconstants.edit_btn_disable = false;
					imm.hideSoftInputFromWindow(srch_txt.getWindowToken(), 0);
					display_screen();
				}
			} else {
				alertbox("Net Connection Failed", "Please check your Internet Connection");
			}
			dialog.dismiss();
		}
	}

	/**
	 * List adapter that holds references to four parallel lists; the row count follows data_fn, so
	 * the four lists must be the same length.
	 */
	public class Names_List_View_Adapter extends BaseAdapter {

		private Context _context;
		private LayoutInflater mLayoutInflater;
		ArrayList<String> data_fn = new ArrayList<String>();
		ArrayList<String> data_ln = new ArrayList<String>();
		ArrayList<String> data_nb = new ArrayList<String>();
		ArrayList<String> data_dy = new ArrayList<String>();

		public class listViewHolder {
			TextView date, firstname, lastname;

		}

		public Names_List_View_Adapter(Context context, ArrayList<String> fn, ArrayList<String> ln, ArrayList<String> dby) {
			_context = context;
			this.data_fn = fn;
			this.data_ln = ln;
			this.data_nb = dby;

		}

		/**
		 * Creates the layout inflater that getView needs to create rows.
		 */
		public Names_List_View_Adapter(Context context) {
			_context = context;
			mLayoutInflater = LayoutInflater.from(_context);
		}

		/**
		 * Keeps references to the given lists, not copies, so later changes to them show up in the
		 * next redraw.
		 */
		public void setResultsData(ArrayList<String> fn, ArrayList<String> ln, ArrayList<String> nby, ArrayList<String> dy) {
			this.data_fn = fn;
			this.data_ln = ln;
			this.data_nb = nby;
			this.data_dy = dy;
		}

		/**
		 * Returns the position itself, because handlers here read data from the lists by position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public int getCount() {
			return data_fn.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			try {

				listViewHolder holder;
				// A new row view is inflated only when none is recycled; its TextViews are kept in
				// a holder stored as the view tag so reused rows skip the lookups.
				if (convertView == null) {
					convertView = mLayoutInflater.inflate(R.layout.names_list, null);
					holder = new listViewHolder();

					holder.firstname = (TextView) convertView.findViewById(R.id.names_list_first);
					holder.lastname = (TextView) convertView.findViewById(R.id.names_list_last);
					holder.date = (TextView) convertView.findViewById(R.id.names_list_year);
					convertView.setTag(holder);
				} else {
					holder = (listViewHolder) convertView.getTag();
				}

				populateListData(holder, position);
			} catch (Exception e) {
				Log.d("list view holder - error: ", "" + e.getMessage());
				BugSenseHandler.sendException(e);
			}
			return convertView;

		}

		public void populateListData(listViewHolder viewHolder, int position) {

			viewHolder.firstname.setText(data_fn.get(position).toString() + " ");
			viewHolder.lastname.setText(data_ln.get(position).toString());
			// A dy of "0" with names_by "0" shows no date, dy "0" alone shows "b." and names_by
			// such as "b.1950", and otherwise both values are joined as "1950-2010".
			if (data_dy.get(position).equalsIgnoreCase("0")) {

				if (data_nb.get(position).equalsIgnoreCase("0")) {
					viewHolder.date.setText("");
				} else
					viewHolder.date.setText("b." + data_nb.get(position).toString());
			} else {
				viewHolder.date.setText(data_nb.get(position).toString() + "-" + data_dy.get(position));
			}

		}

	}

	/**
	 * Deletes the person at names_position with action=11 and that person's names_id as pid; on
	 * success the same index is removed from all seven cached lists and the full list is shown
	 * again.
	 */
	class delete_api extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(ListOfNames.this);

		protected void onPreExecute() {
			dialog.setMessage(" Loading ...");
			dialog.setCancelable(false);
			dialog.show();
		}

		protected Void doInBackground(Void... args) {
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();

			if (netInfo != null) {
				netValue = true;
				try {
					deletenames_url = Appconstants.tribal_url + "tribe/ajaxss?servicename=MobileJSON&mid=" + Appconstants.mymemberid + "&key=" + Appconstants.mykey + "&userid=" + Appconstants.myuserid + "&action=11&pid=" + Appconstants.names_id.get(names_position);

					if (deletenames_url != null) {

						HttpClient client_d = new DefaultHttpClient();
						HttpGet get_d = new HttpGet(deletenames_url);
						HttpResponse rsp_d;
						try {
							rsp_d = client_d.execute(get_d);
							tmpstr_d = EntityUtils.toString(rsp_d.getEntity());
						} catch (Exception asd) {
							// Success is judged only by the request completing; the response text
							// in tmpstr_d is not checked here.
							netValue = false;
							BugSenseHandler.sendException(asd);
						}
					}
				} catch (Exception e) {
					BugSenseHandler.sendException(e);
				}
			}

			if (netInfo == null) {
				netValue = false;
			}

			return null;
		}

		protected void onPostExecute(Void unused) {
			if (netValue) {
				// Removing the same index from all seven lists keeps them aligned for the adapter
				// and for later lookups.
				Appconstants.gender.remove(names_position);
				Appconstants.alive.remove(names_position);
				Appconstants.first.remove(names_position);
				Appconstants.last.remove(names_position);
				Appconstants.dy.remove(names_position);
				Appconstants.names_by.remove(names_position);
				Appconstants.names_id.remove(names_position);

				namesList.invalidateViews();
				// Search mode is ended, because the s_ lists may still hold the removed person and
				// their indexes no longer match the cache.
				names_srch_list = false;
				View_customadapter.setResultsData(Appconstants.first, Appconstants.last, Appconstants.names_by, Appconstants.dy);
				namesList.setAdapter(null);
				namesList.setAdapter(View_customadapter);

			} else if (!netValue) {

				alertbox("Net Connection Failed", "Please check your Internet Connection");
			}

			if (dialog.isShowing())
				dialog.dismiss();
		}
	}
}
