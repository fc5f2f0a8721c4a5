/*
 * Runs the home screen: it restores the stored user id, loads site data in background tasks, and
 * then shows the home buttons under the site title, a list of sites to pick from, or a daily
 * alert. A ViewSwitcher flips between the home panel and a second panel in which either the
 * site-list scroll or the alert scroll is visible. GetSites fills parallel lists in Appconstants,
 * and showListOfSites reads them by index; picking a row runs GetSiteInfo, after which
 * setHomepageParams acts on the role. Background tasks pass results to their onPostExecute through
 * instance fields such as netValue and through static Appconstants fields.
 */
package com.elvalix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bugsense.trace.BugSenseHandler;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePage  extends Activity{
	TextView header, title, list_tv1, list_tv2, list_tv3;
	ImageButton eventsButton, namesListButton,addPhotosButton, photoAlbumsButton,alertButton,
	toolsButton, logout, cancelButton, logoutButton, trees;
	/**
	 * Both day and time are set to the same default SharedPreferences in onCreate, so they read
	 * from one store under different keys.
	 */
	public static SharedPreferences day;
	public static SharedPreferences time;
	ScrollView family_scroll, alertScroll;
	LinearLayout lr;
	RelativeLayout rl;
	ViewSwitcher home_switch;
	ViewGroup switch_layout;
	ConnectivityManager cm;
	NetworkInfo netInfo;
	/**
	 * Written by each task's doInBackground and read by that task's onPostExecute, so tasks
	 * running at the same time share this single flag.
	 */
	boolean netValue;
	Uri mCapturedImageURI;
	File file;
	String tmpstr, photo_url;
	Bundle bundle;
	TextView alrt;
	String tmpstr_upload=null;
	int SAMPLE_SIZE=0;
	int storedDay;
	int storedTime;
	int currentTime;
	TextView alertTitle, alertContent;
	/**
	 * Set to 2 on both gallery paths, just before the upload screen is reached.
	 */
	public static int img_sel = 0;
	int toDay;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//   *** start exception bugsense
		BugSenseHandler.initAndStartSession(HomePage.this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.login_initiallist);
		netValue = false;
		Appconstants.edit_btn_disable = false;
		day = PreferenceManager.getDefaultSharedPreferences(this);
		time = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key yields 0, so a first launch starts with stored day and time of 0.
		storedDay = day.getInt("storedDate", 0);
		storedTime = time.getInt("storedTime", 0);
		
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		// An empty string here means no site is chosen yet; the check before GetSiteInfo below
		// relies on that.
		Appconstants.myuserid = appSharedPrefs.getString(Appconstants.PREF_KEY_USERID,"");

		title =(TextView)findViewById(R.id.titlelayout_relativelayout1_textview);
		title.setText("Home");
		header = (TextView)findViewById(R.id.home_relativelayout_textview);
		header.setText("Wait, Loading....");

		home_switch = (ViewSwitcher)findViewById(R.id.login_intial_switcher);

		trees=(ImageButton)findViewById(R.id.titlelayout_relativelayout1_imagebutton1);
		trees.setBackgroundResource(R.drawable.trees_btn);
		trees.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	
				// 0 is View.VISIBLE, so the cancel button lets the user go back to the home panel.
				cancelButton.setVisibility(0);
				// Clearing first keeps rows from an earlier fetch from piling up, because
				// showListOfSites only adds views.
				switch_layout.removeAllViews();
				home_switch.showNext(); 
				Appconstants.array_names_clear();
				header.setText("Wait, Loading....");
				new GetSites().execute();
			}
		});

		logout = (ImageButton)findViewById(R.id.titlelayout_relativelayout1_imagebtn3);
		logout.setBackgroundResource(R.drawable.logout_btn);
		logout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	
				log_out();
			}
		});

		eventsButton = (ImageButton)findViewById(R.id.home_relativelayout_imagebutton1);
		eventsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent eventIntent = new Intent(getApplicationContext(),Events.class);
				startActivity(eventIntent);
			}
		});

		namesListButton = (ImageButton)findViewById(R.id.home_relativelayout_imagebutton2);
		namesListButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	
				Appconstants.toolsflag=false;
				Intent namesIntent = new Intent(getApplicationContext(),ListOfNames.class);
				startActivity(namesIntent);
			}
		});

		addPhotosButton = (ImageButton)findViewById(R.id.home_relativelayout_imagebutton3);
		addPhotosButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Photo_API checks the network and the role before the gallery is opened.
				new Photo_API().execute();
			}
		});



		photoAlbumsButton = (ImageButton)findViewById(R.id.home_relativelayout_imagebutton4);
		photoAlbumsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Appconstants.updatedGrid=false;
				Intent in = new Intent(getApplicationContext(), Photoalbum.class);
				startActivity(in);
			}
		});

		toolsButton = (ImageButton)findViewById(R.id.home_relativelayout_imagebutton5);
		toolsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(getApplicationContext(), Tools.class);
				startActivity(in);
			}
		});

		cancelButton = (ImageButton)findViewById(R.id.login_initiallist_relativelayout1_imagebutton1);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	
				// Goes back to the home panel without fetching anything, and restores the title
				// saved in preferences.
				home_switch.showPrevious();
				SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(HomePage.this.getApplicationContext()); 
				// Restores the header from the stored site title when leaving the site list.
				header.setText(appSharedPrefs.getString(Appconstants.PREF_KEY_SITETITLE,""));
			}
		});

		logoutButton = (ImageButton)findViewById(R.id.login_initiallist_logout);
		logoutButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				log_out();
			}
		});


		family_scroll  = (ScrollView)findViewById(R.id.login_initiallist_scrollView1);
		switch_layout = (ViewGroup)findViewById(R.id.login_initiallist_linearLayout1);

		alertScroll = (ScrollView)findViewById(R.id.login_initiallist_alert_page);
		// The alert page stays hidden until showAlert makes it visible and hides the site-list
		// scroll.
		alertScroll.setVisibility(View.GONE);
		alertTitle = (TextView)findViewById(R.id.home_alert_title_textView1);
		alertContent = (TextView)findViewById(R.id.home_alert_content_textView1);
		alertButton = (ImageButton)findViewById(R.id.home_alert_ok);
		alertButton.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Reverses showAlert: swaps the scrolls back, returns to the home panel and
				// reapplies the role rules.
				alertScroll.setVisibility(View.GONE);
				family_scroll.setVisibility(View.VISIBLE);
				home_switch.showPrevious();
				setHomepageParams();
			}
		});

		
		Appconstants.setSiteConstants(getApplicationContext());
		
		// GetSiteInfo runs only when a non-empty user id was stored; onResume still runs its own
		// fetch afterwards.
		if (Appconstants.myuserid != null && Appconstants.myuserid.length() >0) {
			new GetSiteInfo(Appconstants.myuserid).execute();
		}
	}

	/**
	 * Called from GetSites.doInBackground, so it runs off the UI thread. Each userdatas element
	 * adds one entry to each of seven parallel lists, so index i in every list describes the same
	 * site. A missing field throws partway through an element, which ends the loop; lists filled
	 * before roleList in that element then hold one more entry than roleList.
	 */
	public void getListOfSites() {
		Appconstants.home_array_clear();
		// If the request returns null, the next line throws a NullPointerException, which the
		// catch below handles, and the lists stay empty.
		JSONObject object = Appconstants.get_sites_list(Appconstants.mymemberid, Appconstants.mykey);
		try {
			JSONObject result = object.getJSONObject("result");
			JSONArray userdatas = result.getJSONArray("userdatas");
			for (int i = 0; i < userdatas.length(); i++) {
				JSONObject c = userdatas.getJSONObject(i);
				Appconstants.clansizeList.add(c.getString("clansize"));
				Appconstants.useridList.add(c.getString("userid"));
				Appconstants.titleList.add(HTTPUtils.getJSONString(c,"title"));
				Appconstants.changedateList.add(c.getString("changedate"));
				Appconstants.roleList.add(c.getString("role"));
				Appconstants.nbphotosList.add(c.getString("nbphotos"));
				Appconstants.versionList.add(c.getString("version"));
			}
		} catch (Exception e) {
		      e.printStackTrace();
		      BugSenseHandler.sendException(e); 
		}
	}







	/**
	 * Builds one inflated row per site inside a new vertical container (orientation 1 is
	 * VERTICAL). Each row's view id is set to its list index so the click handler can map it back
	 * to a user id. For example, the third row gets id 2 and opens useridList.get(2). The row
	 * count comes from roleList, so extra entries in the other lists are not shown.
	 */
	public void showListOfSites() {
		lr = new LinearLayout(this);
		lr.setOrientation(1);
		switch_layout.addView(lr);
		int count = Appconstants.roleList.size();
		for (int z = 0; z < count; z++) {
			final View child = getLayoutInflater().inflate(R.layout.initiallist_list,null);
			rl = (RelativeLayout)child.findViewById(R.id.initiallist_list_relative1);
			child.setId(z);
			list_tv1 = (TextView) child.findViewById(R.id.initiallist_list_textView1);
			list_tv2 = (TextView) child.findViewById(R.id.initiallist_list_textView2);
			list_tv3 = (TextView) child.findViewById(R.id.initiallist_list_textView3);
			list_tv1.setText(Appconstants.titleList.get(z));
			list_tv2.setText(Appconstants.clansizeList.get(z));
			list_tv3.setText(Appconstants.nbphotosList.get(z));
			lr.addView(child);
			rl.setOnClickListener( new OnClickListener(){
				@Override
				public void onClick(View v) {
					int childId = child.getId();
					String userid = Appconstants.useridList.get(childId);
					// Resetting to 0 makes nowHours minus lastMessageTime far larger than 23, so
					// the alert can show again for the newly chosen site when alerts are on.
					Appconstants.lastMessageTime=0L;
					home_switch.showPrevious();
					new GetSiteInfo(userid).execute();
				}
			});
		}
	}

	/**
	 * Editing starts disabled. Owner, administrator and member fall through into the guest case,
	 * so they turn editing on and then share its header update. A guest keeps editing disabled.
	 * Any other role value, including an unset one, logs out.
	 */
	public void setHomepageParams(){
		Appconstants.edit_btn_disable=true;
		header.setText(Appconstants.siteTitle);
		switch (Appconstants.get_info_role) {
		case Appconstants.ROLE_OWNER:
		case Appconstants.ROLE_ADMINISTRATOR:
		case Appconstants.ROLE_MEMBER:
			Appconstants.edit_btn_disable=false;
		case	Appconstants.ROLE_GUEST:
			header.setText(Appconstants.siteTitle);
			break;
		default:
			log_out();
			
		}
		
	}

	/**
	 * Its single OK button re-enables the edit flag and logs out, so dismissing this error always
	 * leads back to the login screen.
	 */
	public void site_info_error( String msg){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Error");
		alert.setMessage(msg);
		alert.setView(alrt);
		alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Appconstants.edit_btn_disable=false;
				log_out();
				dialog.cancel();
			}
		});
		AlertDialog alert1 = alert.create();
		alert1.show();
	}


	/**
	 * Shows a plain message with an OK button that only closes the dialog; the screen state is
	 * left as it is.
	 */
	public void alertbox(String title, String Mymessage) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title); // Title
		alert.setMessage(Mymessage); // Message

		alert.setView(alrt);
		alert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				dialog.cancel();
			}
		});

		AlertDialog alert1 = alert.create();
		alert1.show();

	}



	public void AddImageCamera() {
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // The file name is the current time in milliseconds, so each capture gets a new file in
	    // the external storage root.
	    file = new File(Environment.getExternalStorageDirectory(),	String.valueOf(System.currentTimeMillis()) + ".jpg");
	    mCapturedImageURI = Uri.fromFile(file);  
	    // EXTRA_OUTPUT makes the camera write the full image to this file URI instead of returning
	    // a thumbnail.
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);                    
	    startActivityForResult(intent, 1);        
	}
	
	
	/**
	 * Request code 2 is the one that onActivityResult handles.
	 */
	private void AddImageLibrary() {
		Intent intent = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, 2);
	}




	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed pick returns at once, with no message.
		if ((resultCode != RESULT_OK)){
			return;
		} else if (requestCode == 2)  { 
			String pathInput = null;
			// This path requires a connected or connecting network, which is stricter than the
			// non-null check in Photo_API.
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				try{
					String[] proj = { MediaStore.Images.Media.DATA };
					// The DATA column turns the content URI into a file path. A null cursor or a
					// missing column is caught, pathInput stays null, and the message below is
					// shown.
					Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					pathInput = cursor.getString(column_index);
				}
				catch(Exception ex){
					android.util.Log.e("Exception e", ""+ex);
					BugSenseHandler.sendException(ex);
				}
				if (pathInput!=null && pathInput.length()!=0){
					try {
						// A fixed path, so each pick overwrites the previous temporary image
						// before UploadPhoto reads it.
						Appconstants.upload_image_path = Environment.getExternalStorageDirectory()+"/tmp_tribal.jpg";
						ImageUtils.resampleImageAndSaveToNewLocation( pathInput,  Appconstants.upload_image_path);
						img_sel=2;
						Appconstants.upload_photo_page=100;
						Intent in = new Intent(getApplicationContext(),UploadPhoto.class); 
						startActivity(in);
					} catch (Exception ex) {
						android.util.Log.e("Exception ex @ try catch", ""+ex);
						BugSenseHandler.sendException(ex);
						alertbox("Tribal Pages","Selection of images from web services gets failed, please select image from your gallery path");
					}
					
				} else{	
					alertbox("Tribal Pages","Selection of images from web services gets failed, please select image from your gallery path");
				}
			} else{
				alertbox("Net Connection Failed","Please check your Internet Connection");
			}

		} 
	}

	/**
	 * Only checks that an active network entry exists. onPostExecute then decides from the role
	 * whether to open the gallery or show the guest page.
	 */
	class Photo_API extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(HomePage.this);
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
				netValue = true;
			} else {
				netValue = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (netValue) {
				// Any role value from ROLE_OWNER to ROLE_MEMBER inclusive may upload.
				if(Appconstants.get_info_role>=Appconstants.ROLE_OWNER && Appconstants.get_info_role<=Appconstants.ROLE_MEMBER){
					Appconstants.edit_btn_disable = false;
					img_sel = 2;
					Appconstants.upload_photo_page =100;
					Appconstants.member_pid="-1";
					AddImageLibrary();

				} else {	
					Appconstants.edit_btn_disable = true;
					// A guest is sent to AlertPages with alert_value 4. Other roles outside the
					// range get editing disabled and nothing else.
					if(Appconstants.get_info_role == Appconstants.ROLE_GUEST){
						Bundle bundle = new Bundle();
						bundle.putInt("alert_value",4);
						Intent in = new Intent(getApplicationContext(),AlertPages.class);
						in.putExtras(bundle);
						startActivity(in);
					}
				}
			} else {
				alertbox("Net Connection Failed","Please check your Internet Connection");
			}
			// Dismissed on every branch, so the non-cancelable dialog cannot stay on screen.
			dialog.dismiss();
		}

	}






	/**
	 * Fetches site info for the given user id. onPostExecute then applies siteTitle and
	 * get_info_role through setHomepageParams.
	 */
	class GetSiteInfo extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(HomePage.this);
		String userid;

		public GetSiteInfo(String userid) {
			this.userid = userid;
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage(" Loading ...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Set true before the request, so onPostExecute always takes the setHomepageParams
			// branch.
			netValue = true;
			Appconstants.siteVersion = -1;
			Appconstants.namesVersion = -123;
			Appconstants.getSiteInfo(Appconstants.mymemberid, Appconstants.mykey,userid, getApplicationContext());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (netValue) {
				setHomepageParams();
			} else if (!netValue) {
				alertbox("Net Connection Failed","Please check your Internet Connection");
			}
			dialog.dismiss();
		}

	}


	class GetSites extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(HomePage.this);

		@Override
		protected void onPreExecute() {
			 // Clearing on the UI thread empties the lists before the background fill;
			 // getListOfSites clears them again itself.
			 Appconstants.home_array_clear();
			 dialog.setMessage(" Loading ...");
			 dialog.setCancelable(false);
			 dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();
			// With no active network, netValue is false, no rows are built and the connection
			// message is shown.
			if (netInfo != null) {
				netValue = true;
				getListOfSites();
			} else {
				netValue = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (netValue) {
				showListOfSites();
			} else if (!netValue) {
				alertbox("Net Connection Failed","Please check your Internet Connection");
			}
			dialog.dismiss();
		}
	}

	
	/**
	 * Writing null for a key removes it from SharedPreferences. The session key and member id are
	 * dropped, but the stored user id is kept.
	 */
	public void log_out() {
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		prefsEditor.putString(Appconstants.PREF_KEY_KEY,null );
		prefsEditor.putString(Appconstants.PREF_KEY_MEMBERID, null);
		prefsEditor.commit();
		Intent in = new Intent(getApplicationContext(), Tribalpage_login.class);
		// CLEAR_TOP together with finish() returns to the login activity without keeping this
		// screen in the back stack.
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
		finish();
	}
	
	/**
	 * Runs after onCreate as well, so on first launch the GetSiteInfo from onCreate and the fetch
	 * below both run.
	 */
	@Override
	public void onResume()
	{
		android.util.Log.v("Homepage","RESUME");
		super.onResume();



		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		String tValue = appSharedPrefs.getString(Appconstants.PREF_KEY_USERID, null);
		Appconstants.homeClick =false;
		
		// With a stored user id, only the title and alert are refreshed. Without one, the site
		// list is shown at once as child 1, and the cancel button is hidden (4 is INVISIBLE)
		// because there is no home site to return to.
		if (tValue != null && tValue.length() !=0) {
			cancelButton.setVisibility(0);
			new SecondGet().execute();
		}
		else {
			switch_layout.removeAllViews();
			home_switch.setDisplayedChild(1);
			cancelButton.setVisibility(4);
			new GetSites().execute();
		}

	}

	/**
	 * Compares whole hours since the epoch. If nowHours is 480000 and lastMessageTime is 479980,
	 * the difference is 20 and no alert shows; at 479976 it is 24 and the alert shows. The time is
	 * checked only when showAlertMessage is 1.
	 */
	protected boolean shouldShowAlert() {
		Date now = new Date();
		Long nowHours = (now.getTime() / (3600 * 1000l));
		if(Appconstants.showAlertMessage == 1){
			android.util.Log.v("ALERT",Long.toString(nowHours) + " vs " + Long.toString(Appconstants.lastMessageTime) + " = " + (nowHours - Appconstants.lastMessageTime) + " hrs");
			return ((nowHours - Appconstants.lastMessageTime) > 23);
		} else {
			return false;
		}
	}

	protected boolean shouldReloadSiteInfo() {
		
		return false;
		
	}

	class SecondGet extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(HomePage.this);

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
				netValue = true;
				// When a reload happens, the current hour is stored in lastSiteInfoTime before
				// site info is fetched again.
				if (shouldReloadSiteInfo()) {
					Date now = new Date();
					Long nowHours = (now.getTime() / (3600 * 1000l));
					Appconstants.lastSiteInfoTime = nowHours;
					Appconstants.getSiteInfo(Appconstants.mymemberid, Appconstants.mykey, Appconstants.myuserid, getApplicationContext());
				}
			} else {
				netValue = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The title is shown from siteTitle whatever netValue is, so without a network the
			// last loaded title remains.
			header.setText(Appconstants.siteTitle);
			if(shouldShowAlert()){
				showAlert();
			}
			dialog.dismiss();
		}
	}

	
	/**
	 * Stores the current hour in lastMessageTime, so shouldShowAlert returns false for the next 24
	 * hours. It then flips to the second panel with the alert scroll shown in place of the site
	 * list.
	 */
	protected void showAlert() {
		Date now = new Date();
		Long nowHours = (now.getTime() / (3600 * 1000l));
		Appconstants.lastMessageTime = nowHours;
		alertScroll.setVisibility(View.VISIBLE);
		family_scroll.setVisibility(View.INVISIBLE);
		storedDay = day.getInt("storedDate", 0);
		storedTime = time.getInt("storedTime", 0);
		home_switch.showNext();
		alertTitle.setText(Appconstants.alertMessageTitle);
		alertContent.setText(Appconstants.alertMessageBody);
	}
}
