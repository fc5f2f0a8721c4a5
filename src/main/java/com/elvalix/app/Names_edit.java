/*
 * An Android screen where a person's first, middle and last names are entered, either to rename an
 * existing family member or to add a new relative. The static FamilyDetails.name_edit_class_flag
 * picks the mode. In mode 1 the fields are prefilled from FamilyDetails and saved with done_api.
 * In mode 2 a relationship caption is shown, and FamilyDetails.alert_str chooses a gender and one
 * of addfather_api, addbrother_api, addspousenotmarried_api or addson_api. Each task builds a GET
 * URL from Appconstants session values and the names copied into Appconstants.selecting_*, fetches
 * the response in doInBackground, and records the outcome in the shared netValue field;
 * onPostExecute reads it to either go back or show a connection alert.
 */
package com.elvalix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds view references plus request state that the click handlers and the AsyncTask inner classes
 * share; the tasks write url, tmpstr, netValue and the JSON fields from their background threads.
 */
@SuppressWarnings("unused")
public class Names_edit extends Activity {

	/**
	 * Rows for marriage place, marriage date and divorce date; the married, divorced and
	 * not_married buttons show or hide them.
	 */
	RelativeLayout marriage_place, marriage_date, divorce_date;
	ImageButton cancel, done;
	ConnectivityManager cm;
	NetworkInfo netInfo;
	/**
	 * url and tmpstr are reused by every task, and tmpstr keeps the last raw response body.
	 * familyId comes from the starting intent and is sent as pid only by done_api.
	 */
	String url, tmpstr,familyId;
	JSONObject json,json_spouse,json_son,json_brother,json_spousenotmarried;
	JSONObject result,result_spouse,result_son,result_brother,result_spousenotmarried;
	/**
	 * Each task sets this true once a network is found and clears it when its step fails;
	 * onPostExecute branches on it.
	 */
	boolean netValue;
	/**
	 * Sent as the gender parameter: 1 for father, brother and son, 0 for mother, sister and
	 * daughter, and parsed from FamilyDetails.selected_gender for a spouse.
	 */
	int gender;
	/**
	 * Static caption of the date being picked, set just before Datepicker is started.
	 */
	static String header_str;
	/**
	 * Static flag set to true when a date row is opened or when a save succeeds.
	 */
	static boolean flag = false;
	ImageButton married, divorced, not_married;
	TextView title, relation_txt,edit_txt_detail,alrt;
	static TextView m_date, d_date;
	EditText first, middle, last;
	LinearLayout relationship;
	/**
	 * Name the relationship row is described against. For a spouse it ends with "'s ".
	 */
	static String person;
	InputMethodManager imm;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.names_edit);
		netValue=false;
		// The starting intent must carry extras, or getExtras() returns null and this line throws
		// before any view is set up.
		familyId=getIntent().getExtras().getString("familyphotoid");
		
		// Keeps the soft keyboard hidden when the screen opens, so it does not cover the name
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    	imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// set the title bar buttons actions

		Appconstants.setSiteConstants(getApplicationContext());
		
		
		cancel = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebutton1);
		cancel.setBackgroundResource(R.drawable.cancel_btn);
		// Cancel resets the mode flag to 0 before leaving, so a later visit does not inherit the
		// edit or add mode.
		cancel.setOnClickListener((new OnClickListener() {
			@Override
			public void onClick(View v) {
				FamilyDetails.name_edit_class_flag=0;
				onBackPressed();
			}
		}));

		done = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebtn3);
		done.setBackgroundResource(R.drawable.done_btn);
		done.setOnClickListener((new OnClickListener() {
			@Override
			public void onClick(View v) {
				// First and last names are required and the middle name is optional. Only the
				// length is checked, so a name of blank spaces passes.
				if (first.getText().toString().length() == 0) {
					alertbox("Missing Data", "Enter first name");
				} else if (last.getText().toString().length() == 0) {
					alertbox("Missing Data", "Enter last name");
				}else{
					// The tasks read the names from Appconstants, not from the fields, so the
					// names are copied there before a task starts.
					if(FamilyDetails.name_edit_class_flag==1){
						Appconstants.selecting_first=first.getText().toString();
						Appconstants.selecting_last=last.getText().toString();
						// An empty middle name is stored as "" so the mname parameter is sent
						// empty.
						if (middle.getText().toString().length() == 0) {
							Appconstants.selecting_middle="";
						}else{
							Appconstants.selecting_middle=middle.getText().toString();
						}
		               
						
						new done_api().execute();
					}
					else if(FamilyDetails.name_edit_class_flag==2){
						
						Appconstants.selecting_first=first.getText().toString();
						Appconstants.selecting_last=last.getText().toString();
						if (middle.getText().toString().length() == 0) {
							Appconstants.selecting_middle="";
						}else{
							Appconstants.selecting_middle=middle.getText().toString();
						}
						// For example, firstname "Ann" and alert_str "father" give the title
						// "Ann's father".
						title.setText(FamilyDetails.firstname+"'s "+FamilyDetails.alert_str);

						// The comparison ignores case, so "Father" also matches. If alert_str
						// matches none of the seven relations, no request is sent and the screen
						// stays open.
						if(FamilyDetails.alert_str.equalsIgnoreCase("father")){
							gender=1;
							new addfather_api().execute();
						}else if(FamilyDetails.alert_str.equalsIgnoreCase("mother")){
							gender=0;
							new addfather_api().execute();
						}else if(FamilyDetails.alert_str.equalsIgnoreCase("brother")){
							gender=1;
							new addbrother_api().execute();
						}else if(FamilyDetails.alert_str.equalsIgnoreCase("sister")){
							gender=0;
							new addbrother_api().execute();
						}else if(FamilyDetails.alert_str.equalsIgnoreCase("spouse")){
							// A selected_gender that is not numeric throws NumberFormatException
							// here, on the UI thread.
							gender=Integer.parseInt(FamilyDetails.selected_gender);
							new addspousenotmarried_api().execute();
						}else if(FamilyDetails.alert_str.equalsIgnoreCase("son")){
							gender=1;
							new addson_api().execute();
						}else if(FamilyDetails.alert_str.equalsIgnoreCase("daughter")){
							gender=0;
							new addson_api().execute();
						}
					}
				}
            
			}

		}));

		// Instantiate TextView Control
		title = (TextView) findViewById(R.id.titlelayout_relativelayout1_textview);

		marriage_place = (RelativeLayout) findViewById(R.id.relationship_linearlayout_Linearlayout1);

		marriage_date = (RelativeLayout) findViewById(R.id.relationship_linearlayout_Linearlayout2);
		// Clears the shared date state and sets the caption before Datepicker starts, so the
		// picker does not show a value left from an earlier pick.
		marriage_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				flag = true;
				FamilyDetails.date_flag = 0;
				FamilyDetails.date_pick_txt = "";
				header_str = "Marriage Date";

				Intent myin = new Intent(getApplicationContext(),
						Datepicker.class);
				startActivity(myin);

			}

		});

		// Same as the marriage date row, except that the caption becomes "Divorce Date".
		divorce_date = (RelativeLayout) findViewById(R.id.relationship_linearlayout_Linearlayout3);
		divorce_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				flag = true;
				FamilyDetails.date_flag = 0;
				FamilyDetails.date_pick_txt = "";
				header_str = "Divorce Date";

				Intent myin = new Intent(getApplicationContext(),
						Datepicker.class);
				startActivity(myin);
			}

		});

		// button declaration
		divorced = (ImageButton) findViewById(R.id.divorced);
		// The three status buttons act as a radio group: each one resets all three backgrounds.
		// Divorced shows all three rows, married hides only the divorce date, and not married
		// hides all three.
		divorced.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				married.setBackgroundResource(R.drawable.married_unsel);
				divorced.setBackgroundResource(R.drawable.dvorced_sel);
				not_married.setBackgroundResource(R.drawable.not_married_unsel);

				
				marriage_place.setVisibility(View.VISIBLE);
				marriage_date.setVisibility(View.VISIBLE);
				divorce_date.setVisibility(View.VISIBLE);
			}
		});

		married = (ImageButton) findViewById(R.id.married);
		married.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				married.setBackgroundResource(R.drawable.married_sel);
				divorced.setBackgroundResource(R.drawable.dvorced_unsel);
				not_married.setBackgroundResource(R.drawable.not_married_unsel);

				
				marriage_place.setVisibility(View.VISIBLE);
				marriage_date.setVisibility(View.VISIBLE);
				divorce_date.setVisibility(View.GONE);
			}

		});

		not_married = (ImageButton) findViewById(R.id.not_married);
		not_married.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				married.setBackgroundResource(R.drawable.married_unsel);
				divorced.setBackgroundResource(R.drawable.dvorced_unsel);
				not_married.setBackgroundResource(R.drawable.not_married_sel);

				
				marriage_place.setVisibility(View.GONE);
				marriage_date.setVisibility(View.GONE);
				divorce_date.setVisibility(View.GONE);
			}

		});

		// Static references to the marriage and divorce date labels.
		m_date = (TextView) findViewById(R.id.relationship_linearlayout_Linearlayout2_textdata);
		d_date = (TextView) findViewById(R.id.relationship_linearlayout_Linearlayout3_textdata);
		
		relation_txt=(TextView) findViewById(R.id.relationship_tv);
		relationship=(LinearLayout) findViewById(R.id.relation_layout);
		
		// initially fields are blank
		first=(EditText) findViewById(R.id.names_female_linearlayout_Linearlayout1_edittext);
		// The fields start empty. In mode 1, names_edit_detail fills them afterwards.
		first.setText("");
		middle=(EditText) findViewById(R.id.names_female_linearlayout_Linearlayout2_edittext);
		middle.setText("");
		last=(EditText) findViewById(R.id.names_female_linearlayout_Linearlayout3_edittext);
		last.setText("");
		edit_txt_detail=(TextView)findViewById(R.id.textView1);
		// Started last, because its onPostExecute touches first, middle, last, relationship and
		// the caption, which must already be found.
		new names_edit_detail().execute();

	}

	/**
	 * Shows a one-button dialog, and OK just cancels it. Both validation errors and network
	 * failures are reported this way.
	 */
	public void alertbox(String title, String mymessage) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(mymessage);
		alert.setView(alrt);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}

		});
		AlertDialog alert1 = alert.create();
		alert1.show();

	}

	// encodes a user-entered value for use in the query string
	static String encodeParam(String value) throws UnsupportedEncodingException {
		// URLEncoder form-encodes a space as "+", and this turns it into %20. For example "Mary
		// Ann" becomes "Mary+Ann" and then "Mary%20Ann". Characters such as "&" become %26, so a
		// name cannot split the query string.
		return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
	}

	/**
	 * doInBackground does nothing. The task only shows a progress dialog, then fills the screen in
	 * onPostExecute on the UI thread.
	 */
	class names_edit_detail extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(Names_edit.this);

		@Override
		protected void onPreExecute() {

			dialog.setMessage(" Loading ...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);

			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Mode 1 renames an existing person: the caption is hidden and the current names are
			// prefilled.
			if(FamilyDetails.name_edit_class_flag==1){
				edit_txt_detail.setVisibility(View.GONE);
				
				first.setText(FamilyDetails.firstname);
				middle.setText(FamilyDetails.middlename);
				last.setText(FamilyDetails.lastname);
            }
			else if(FamilyDetails.name_edit_class_flag==2){
				// For example "Ann Lee's mother", built from the subject's names and the relation
				// being added.
				edit_txt_detail.setText(FamilyDetails.firstname+" "+FamilyDetails.lastname+"'s "+FamilyDetails.alert_str);
				
				// name_parent_title, name_parent_id and name_parent_name are read as parallel
				// lists at the same index. When adding a father, the loop looks for the mother
				// entry. Id "-1" hides the relationship row, and any other id shows "Relationship
				// to <name>". With no mother entry the row keeps its layout visibility; with
				// several, the last one wins.
				if(FamilyDetails.alert_str.equalsIgnoreCase("father")){
					for(int i=0;i<FamilyDetails.name_parent_title.size();i++){
						if(FamilyDetails.name_parent_title.get(i).equalsIgnoreCase("mother")){
							if(FamilyDetails.name_parent_id.get(i).equalsIgnoreCase("-1")){
								relationship.setVisibility(View.GONE);
							}else{
								relationship.setVisibility(View.VISIBLE);
								relation_txt.setText("Relationship to "+FamilyDetails.name_parent_name.get(i));
								person=FamilyDetails.name_parent_name.get(i);
							}
						}
					}
				}else if(FamilyDetails.alert_str.equalsIgnoreCase("mother")){
					// Mirror of the father case: looks for the father entry when a mother is being
					// added.
					for(int i=0;i<FamilyDetails.name_parent_title.size();i++){
						if(FamilyDetails.name_parent_title.get(i).equalsIgnoreCase("father")){
							if(FamilyDetails.name_parent_id.get(i).equalsIgnoreCase("-1")){
								relationship.setVisibility(View.GONE);
							}else{
								relationship.setVisibility(View.VISIBLE);
								relation_txt.setText("Relationship to "+FamilyDetails.name_parent_name.get(i));
								person=FamilyDetails.name_parent_name.get(i);
							}
							
						}
					}
				}else if(FamilyDetails.alert_str.equalsIgnoreCase("spouse")){
					// For a spouse the row is always shown, described against the subject, whose
					// name is known from FamilyDetails.
					relationship.setVisibility(View.VISIBLE);
					relation_txt.setText("Relationship to "+FamilyDetails.firstname+" "+FamilyDetails.lastname);
					person=FamilyDetails.firstname+" "+FamilyDetails.lastname+"'s ";
				}
            }
			
			// Dismissed after the fields are set, so the user cannot type while they are being
			// filled.
			dialog.dismiss();
		}

	}

	/**
	 * Saves a rename with an action 12 request for familyId. Success means the request finished
	 * without an exception; the response body is stored in tmpstr but not parsed.
	 */
	class done_api extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(Names_edit.this);

		@Override
		protected void onPreExecute() {

			dialog.setMessage(" Loading ...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active. No request is made
			// then, and onPostExecute shows the connection alert.
			if (netInfo != null) {

				netValue = true; // for net connection
				try {
					// Session values are concatenated as they are, and only the three names go
					// through encodeParam.
					url = Appconstants.tribal_url + "tribe/ajaxss?servicename=MobileJSON"
							+ "&mid=" + Appconstants.mymemberid + "&key=" + Appconstants.mykey
							+ "&userid=" + Appconstants.myuserid + "&action=12&pid="
							+ familyId+ "&fname=" + encodeParam(Appconstants.selecting_first)
							+ "&mname=" +encodeParam(Appconstants.selecting_middle) + "&lname=" + encodeParam(Appconstants.selecting_last);

					// Encoded names no longer contain spaces, so this only affects spaces in the
					// other concatenated values.
					url=url.replaceAll(" ", "%20");
					if (url != null) {
						DefaultHttpClient client_d = new DefaultHttpClient();
						HttpGet get_d = new HttpGet(url);
						try {
							HttpResponse rsp_d = client_d.execute(get_d);
							tmpstr = EntityUtils.toString(rsp_d.getEntity());

						} catch (Exception asd) {
							// A request failure clears netValue, which turns onPostExecute into
							// the alert branch.
							netValue = false;
							BugSenseHandler.sendException(asd);
						}
					}

				} catch (Exception e) {
					BugSenseHandler.sendException(e);
				}

				
			} else if (netInfo == null) {

				netValue = false;
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			if (netValue) {
				// The typed names are copied into FamilyDetails so the previous screen can show
				// the new names after onBackPressed.
				FamilyDetails.firstname = first.getText().toString();

				FamilyDetails.middlename = middle.getText().toString();
				FamilyDetails.lastname =last.getText().toString();
				
				flag = true;

				onBackPressed();

			} else if (!netValue) {

				alertbox("Net Connection Failed",
						"Please check your Internet Connection");
			}
			// Dismissed on both branches, after the alert has been created.
			dialog.dismiss();

		}

	}
	/**
	 * Adds a brother or sister with an action 10 request. Success needs a JSON response whose
	 * result object has a pid; that pid is stored in Appconstants.selecting_id.
	 */
	class addbrother_api extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(Names_edit.this);

		@Override
		protected void onPreExecute() {

			dialog.setMessage(" Loading ...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null) {

				netValue = true; // for net connection
				try {
					// "&mStatus="+0 gives "&mStatus=0", and the text of FamilyDetails.param is
					// appended right after the digit with no separator.
					url = Appconstants.tribal_url + "tribe/ajaxss?servicename=MobileJSON"
							+ "&mid=" + Appconstants.mymemberid + "&key=" + Appconstants.mykey
							+ "&userid=" + Appconstants.myuserid + "&action=10&pid="
							+ Appconstants.member_pid + "&gender=" +gender + "&fname=" + encodeParam(Appconstants.selecting_first)
							+ "&mname=" +encodeParam(Appconstants.selecting_middle) + "&lname=" + encodeParam(Appconstants.selecting_last)+"&mStatus="+0+FamilyDetails.param;

					url=url.replaceAll("//s", "");
					if (url != null) {
						DefaultHttpClient client_brother = new DefaultHttpClient();
						HttpGet get_brother = new HttpGet(url);
						try {
							HttpResponse rsp_brother = client_brother.execute(get_brother);
							tmpstr = EntityUtils.toString(rsp_brother.getEntity());

						} catch (Exception asd) {
							BugSenseHandler.sendException(asd);
						}
					}

				} catch (Exception e) {
					BugSenseHandler.sendException(e);
				}

				// A failed request or parse is only reported here. netValue is cleared by the next
				// block, which throws when json_brother is null or has no result.pid.
				try {
					json_brother = new JSONObject(tmpstr);
				} catch (Exception e) {
					BugSenseHandler.sendException(e);
				}
				try {

					result_brother = json_brother.getJSONObject("result");
					// The new person's pid is kept in Appconstants.selecting_id.
					Appconstants.selecting_id = result_brother.getString("pid");

				} catch (Exception e) {
					netValue = false;
					e.printStackTrace();
					BugSenseHandler.sendException(e);

				}

			} else if (netInfo == null) {

				netValue = false;
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			// Unlike done_api and addfather_api, success does not change the FamilyDetails names;
			// it only sets flag and goes back.
			if (netValue) {
				flag = true;
				
				onBackPressed();
				

			} else if (!netValue) {

				alertbox("Net Connection Failed",
						"Please check your Internet Connection");
			}
			dialog.dismiss();

		}

	}
	/**
	 * Adds a father or mother with the same action 10 request and parse as addbrother_api. Only
	 * gender tells the two apart.
	 */
	class addfather_api extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(Names_edit.this);

		@Override
		protected void onPreExecute() {

			dialog.setMessage(" Loading ...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null) {

				netValue = true; // for net connection
				try {
					url = Appconstants.tribal_url + "tribe/ajaxss?servicename=MobileJSON"
							+ "&mid=" + Appconstants.mymemberid + "&key=" + Appconstants.mykey
							+ "&userid=" + Appconstants.myuserid + "&action=10&pid="
							+ Appconstants.member_pid + "&gender=" + gender + "&fname=" + encodeParam(Appconstants.selecting_first)
							+ "&mname=" +encodeParam(Appconstants.selecting_middle) + "&lname=" + encodeParam(Appconstants.selecting_last)+"&mStatus="+0+FamilyDetails.param;

					// Spaces left outside the encoded names become %20 before the request is
					// built.
					url=url.replaceAll(" ", "%20");
					if (url != null) {
						DefaultHttpClient client_father = new DefaultHttpClient();
						HttpGet get_father = new HttpGet(url);
						try {
							HttpResponse rsp_father = client_father.execute(get_father);
							tmpstr = EntityUtils.toString(rsp_father.getEntity());

						} catch (Exception asd) {
							BugSenseHandler.sendException(asd);
						}
					}

				} catch (Exception e) {
					BugSenseHandler.sendException(e);
				}

				// The result.pid lookup below decides success, so a response that is not JSON, or
				// that has no pid, ends in the alert.
				try {
					json = new JSONObject(tmpstr);
				} catch (Exception e) {
					BugSenseHandler.sendException(e);
				}
				try {

					result = json.getJSONObject("result");
					Appconstants.selecting_id = result.getString("pid");

				} catch (Exception e) {
					netValue = false;
					e.printStackTrace();
					BugSenseHandler.sendException(e);

				}

			} else if (netInfo == null) {

				netValue = false;
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			if (netValue) {
				// On success the typed names are written into FamilyDetails.firstname, middlename
				// and lastname before going back.
				FamilyDetails.firstname = first.getText().toString();

				FamilyDetails.middlename = middle.getText().toString();
				FamilyDetails.lastname =last.getText().toString();
				
				flag = true;
				onBackPressed();

			} else if (!netValue) {

				alertbox("Net Connection Failed",
						"Please check your Internet Connection");
			}
			dialog.dismiss();

		}

	}
	/**
	 * Adds a son or daughter. The request, the parse and the pid handling match addbrother_api.
	 */
	class addson_api extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(Names_edit.this);

		@Override
		protected void onPreExecute() {

			dialog.setMessage(" Loading ...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null) {

				netValue = true; // for net connection
				try {
					url = Appconstants.tribal_url + "tribe/ajaxss?servicename=MobileJSON"
							+ "&mid=" + Appconstants.mymemberid + "&key=" + Appconstants.mykey
							+ "&userid=" + Appconstants.myuserid + "&action=10&pid="
							+ Appconstants.member_pid + "&gender=" + gender + "&fname=" + encodeParam(Appconstants.selecting_first)
							+ "&mname=" +encodeParam(Appconstants.selecting_middle) + "&lname=" + encodeParam(Appconstants.selecting_last)+"&mStatus="+0+FamilyDetails.param;

					url=url.replaceAll("//s", "");
				
					if (url != null) {
						DefaultHttpClient client_son = new DefaultHttpClient();
						HttpGet get_son = new HttpGet(url);
						try {
							HttpResponse rsp_son = client_son.execute(get_son);
							tmpstr = EntityUtils.toString(rsp_son.getEntity());

						} catch (Exception asd) {
							BugSenseHandler.sendException(asd);
						}
					}

				} catch (Exception e) {
					BugSenseHandler.sendException(e);
				}

				// Same two-step parse as the other add tasks: only the failed lookup of result.pid
				// clears netValue.
				try {
					json_son = new JSONObject(tmpstr);
				} catch (Exception e) {
					BugSenseHandler.sendException(e);
				}
				try {

					result_son = json_son.getJSONObject("result");
					Appconstants.selecting_id = result_son.getString("pid");

				} catch (Exception e) {
					netValue = false;
					e.printStackTrace();
					BugSenseHandler.sendException(e);

				}

			} else if (netInfo == null) {

				netValue = false;
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			if (netValue) {
				flag = true;
				
				onBackPressed();
				

			} else if (!netValue) {

				alertbox("Net Connection Failed",
						"Please check your Internet Connection");
			}
			dialog.dismiss();

		}

	}
	
	/**
	 * Adds a spouse with the action 10 request, using the gender parsed from
	 * FamilyDetails.selected_gender.
	 */
	class addspousenotmarried_api extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(Names_edit.this);

		@Override
		protected void onPreExecute() {

			dialog.setMessage(" Loading ...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null) {

				netValue = true; // for net connection
				try {
					url = Appconstants.tribal_url + "tribe/ajaxss?servicename=MobileJSON"
							+ "&mid=" + Appconstants.mymemberid + "&key=" + Appconstants.mykey
							+ "&userid=" + Appconstants.myuserid + "&action=10&pid="
							+ Appconstants.member_pid + "&gender=" + gender + "&fname=" + encodeParam(Appconstants.selecting_first)
							+ "&mname=" +encodeParam(Appconstants.selecting_middle) + "&lname=" + encodeParam(Appconstants.selecting_last)+"&mStatus="+0+FamilyDetails.param;

					url=url.replaceAll(" ", "%20");
				
					if (url != null) {
						DefaultHttpClient client_spousenotmarried = new DefaultHttpClient();
						HttpGet get_spousenotmarried = new HttpGet(url);
						try {
							HttpResponse rsp_spousenotmarried = client_spousenotmarried.execute(get_spousenotmarried);
							tmpstr = EntityUtils.toString(rsp_spousenotmarried.getEntity());

						} catch (Exception asd) {
							BugSenseHandler.sendException(asd);
						}
					}

				} catch (Exception e) {
					BugSenseHandler.sendException(e);
				}

				try {
					json_spousenotmarried = new JSONObject(tmpstr);
				} catch (Exception e) {
					BugSenseHandler.sendException(e);
				}
				try {

					// A missing result or pid clears netValue, so onPostExecute shows the alert
					// instead of going back.
					result_spousenotmarried = json_spousenotmarried.getJSONObject("result");
					Appconstants.selecting_id = result_spousenotmarried.getString("pid");

				} catch (Exception e) {
					netValue = false;
					e.printStackTrace();
					BugSenseHandler.sendException(e);

				}

			} else if (netInfo == null) {

				netValue = false;
			}

			return null;
		}
		
		

		@Override
		protected void onPostExecute(Void result) {

			if (netValue) {
				flag = true;
			
				onBackPressed();
				

			} else if (!netValue) {

				alertbox("Net Connection Failed",
						"Please check your Internet Connection");
			}
			// Dismisses the dialog only while it is showing.
			if (dialog.isShowing())
            {
             dialog.dismiss();
            }			

		}

	}
	
	
	/**
	 * Sends the same action 10 add request with the current gender and names, and stores
	 * result.pid in Appconstants.selecting_id.
	 */
	class addspouse_api extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(Names_edit.this);

		@Override
		protected void onPreExecute() {

			dialog.setMessage(" Loading ...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null) {

				netValue = true; // for net connection
				try {
					url = Appconstants.tribal_url + "tribe/ajaxss?servicename=MobileJSON"
							+ "&mid=" + Appconstants.mymemberid + "&key=" + Appconstants.mykey
							+ "&userid=" + Appconstants.myuserid + "&action=10&pid="
							+ Appconstants.member_pid + "&gender=" + gender + "&fname=" + encodeParam(Appconstants.selecting_first)
							+ "&mname=" +encodeParam(Appconstants.selecting_middle) + "&lname=" + encodeParam(Appconstants.selecting_last)+"&mStatus="+0+FamilyDetails.param;

					url=url.replaceAll(" ", "%20");
				
					if (url != null) {
						DefaultHttpClient client_spouse = new DefaultHttpClient();
						HttpGet get_spouse = new HttpGet(url);
						try {
							HttpResponse rsp_spouse = client_spouse.execute(get_spouse);
							tmpstr = EntityUtils.toString(rsp_spouse.getEntity());

						} catch (Exception asd) {
							BugSenseHandler.sendException(asd);
						}
					}

				} catch (Exception e) {
					BugSenseHandler.sendException(e);
				}

				// Only JSONException is caught in these two blocks.
				try {
					json_spouse = new JSONObject(tmpstr);
				} catch (JSONException e) {
					BugSenseHandler.sendException(e);
				}
				try {

					result_spouse = json_spouse.getJSONObject("result");
					Appconstants.selecting_id = result_spouse.getString("pid");

				} catch (JSONException e) {
					e.printStackTrace();
					BugSenseHandler.sendException(e);

				}

			} else if (netInfo == null) {

				netValue = false;
			}

			return null;
		}
		
		

		@Override
		protected void onPostExecute(Void result) {

			if (netValue) {
				flag = true;
			
				onBackPressed();
				

			} else if (!netValue) {

				alertbox("Net Connection Failed",
						"Please check your Internet Connection");
			}
			dialog.dismiss();

		}

	}
	

}
