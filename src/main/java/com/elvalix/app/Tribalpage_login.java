/*
 * Signs a member in, or skips the form when a session already exists. onCreate sends a member
 * whose Appconstants key is already set straight to HomePage; otherwise it clears the site
 * constants and shows the email and password form. The login button checks for an active network
 * and non-empty fields, then runs startAsyncTask, which sends a GET request with the URL-encoded
 * credentials and parses the JSON reply. On success, the returned key and member id go into
 * Appconstants and into the default shared preferences together with the email. On failure, a
 * message is left in str and iflag is set, and onPostExecute turns these into an alert; success
 * instead leads to HomePage.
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
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class  Tribalpage_login extends Activity {

	public TextView alrt;
	String tmpstr , str ;
	/**
	 * JSON names read from the reply, which nests a result object holding its own result flag,
	 * key, memberid and reasonText.
	 */
	private static final String TAG_RESULT = "result";
	private static final String TAG_KEY = "key";
	private static final String TAG_MEMBERID = "memberid";
	private static final String TAG_REASONTEXT = "reasonText";
	private static final String KEY_USERID = "userid";
	private static final String KEY_KEY = "key";
	private static final String KEY_MEMBERID = "memberid";
	 JSONObject result ;
	 private static String login_url;
	public EditText et_email , et_pwd ;
	ImageButton ib_login;
	String email , pwd ;
	JSONObject json;
	/**
	 * Set to 1 by doInBackground when login fails and reset to 0 in onPostExecute after the alert,
	 * so a retry starts clear.
	 */
	int iflag = 0;
	ConnectivityManager cm;
	NetworkInfo netInfo;
	@Override 
	 public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		     BugSenseHandler.initAndStartSession(getApplicationContext(), "YOUR_BUGSENSE_API_KEY");
		     Appconstants.setSiteConstants(getApplicationContext());
		     // A non-empty key means a session exists, so the form is skipped and finish() removes
		     // this screen from the back stack.
		     if (Appconstants.mykey.length() != 0) {
		    	 // HomePage is opened with showTreesList false for an existing session, and with
		    	 // true after a fresh login in onPostExecute.
		    	 SplashScreen.showTreesList = false ; 
	    	   Intent in = new Intent(getApplicationContext(),HomePage.class);
			   startActivity(in);
			   finish();
			   }else{
		    	  setContentView(R.layout.tribalpage_login);
		    	  // Reached only with an empty key; clears the stored site values before a new
		    	  // sign-in.
		    	  Appconstants.clearSiteConstants(getApplicationContext());
		          et_email = (EditText) findViewById(R.id.tribalpage_login_editText1); 
		          et_pwd = (EditText) findViewById(R.id.tribalpage_login_editText2);
                  ib_login = (ImageButton) findViewById(R.id.tribalpage_login_imagebutton1);
                  ib_login.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 // The button shows the pressed image until a check fails; every failure path,
					 // and alertbox itself, sets login_btn back.
					 ib_login.setBackgroundResource(R.drawable.blue_login);
					 cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					 netInfo = cm.getActiveNetworkInfo();
					 if (netInfo != null) {
					  email = et_email.getText().toString();
					  pwd = et_pwd.getText().toString();
					  // Email is checked before password, so when both are empty only the email
					  // message appears.
					  if (email.length() == 0) {
					   alertbox("Please enter the email id");
					   ib_login.setBackgroundResource(R.drawable.login_btn);
					      } 
					  else if (pwd.length() == 0) {

					   alertbox("Please enter the password");
					   ib_login.setBackgroundResource(R.drawable.login_btn);

					        } 
					  else {
						   new startAsyncTask().execute();
						   }
					        } else {
					   alertbox("Please check your Internet Connection ");
					   ib_login.setBackgroundResource(R.drawable.login_btn);
						   }
				           }
                  });
			   }
		   }
	  /**
	   * Also resets the login button image, because the task's failure path calls this as well as
	   * the click checks do.
	   */
	  public void alertbox(String msg) {
		 
		 ib_login.setBackgroundResource(R.drawable.login_btn);
		 AlertDialog.Builder alert = new AlertDialog.Builder(this);
		 alert.setTitle(" LogIn Failed ");
		 alert.setMessage(msg);
		 alert.setView(alrt);
		 alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog, int whichButton) {
		   dialog.cancel();
		       	      }
		   });
		   AlertDialog alert1 = alert.create();
		   alert1.show();
		     		 } 
	  class startAsyncTask extends AsyncTask<Void, Void, Void> {
	    
		ProgressDialog dialog = new ProgressDialog(Tribalpage_login.this);
        @Override
		protected void onPreExecute() {
		   dialog.setMessage(" Loading ...");
		   dialog.setCancelable(false);
		   dialog.show();
		  }

		@Override
		protected Void doInBackground(Void... arg0) {
		// Cleared first, so a failed request cannot leave a reply from an earlier attempt to be
		// parsed.
		tmpstr = null; json = null;
		try{
			   login_url = Appconstants.tribal_url + "tribe/ajaxss?servicename=MobileJSON&action="
					+ 4 + "&email="+ URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(pwd, "UTF-8") + "&userid=uuuutpu"; 
			   if(login_url!=null){ 
				   
				HttpClient client = new DefaultHttpClient();
			    HttpGet get = new HttpGet(login_url);
		   try{     HttpResponse rsp = client.execute(get);
				    tmpstr = EntityUtils.toString(rsp.getEntity());
			  } 
		  catch(Exception asd){
			       Log.e("********ERROR MESSAGE*******", "" + asd.toString());
			       BugSenseHandler.sendException(asd);
				 }
			  }
		   }catch(Exception e){
			   Log.e("Exception e tmpstr", "" + e.toString());
			   BugSenseHandler.sendException(e);
		 }
		   try {
				// If the request failed, tmpstr is null, parsing fails, json stays null, and the
				// next block ends in the connection message.
				json = new JSONObject(tmpstr);

			} catch (Exception e) {
				Log.e("^^^^^^log", "Error parsing data " + e.toString());
			    BugSenseHandler.sendException(e);
			}
			try {
				result = json.getJSONObject(TAG_RESULT);
				// A nested result flag of 1 means success. For example,
				// {"result":{"result":1,"key":"k","memberid":"m"}} stores k and m. Any other value
				// takes reasonText from the server as the alert message.
				if (result.getInt(TAG_RESULT) == 1) {

					Appconstants.mykey = result.getString(TAG_KEY);
					Appconstants.mymemberid = result.getString(TAG_MEMBERID);
					
					SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(Tribalpage_login.this.getApplicationContext());
		            SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		            prefsEditor.putString(KEY_KEY, Appconstants.mykey);
		            prefsEditor.putString(KEY_MEMBERID, Appconstants.mymemberid);
		            prefsEditor.putString(Appconstants.PREF_KEY_MEMBEREMAIL, email);
		            // commit writes synchronously, which this background thread tolerates before
		            // onPostExecute moves to HomePage.
		            prefsEditor.commit();

				} else {
					str = result.getString(TAG_REASONTEXT);
					iflag = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				str = "Please check your Internet Connection ";
				iflag = 1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			 // On failure the alert is shown and the form stays; on success HomePage opens and
			 // this screen is finished.
			 if(iflag==1){
				 iflag=0;
					alertbox(str);
				}
				else {
					SplashScreen.showTreesList = true;
				    Intent in = new Intent(getApplicationContext(),HomePage.class);
					startActivity(in);
					finish();
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

		   }

	    }

}
