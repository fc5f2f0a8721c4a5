/*
 * Lets a signed-in member edit name, email and password before sending them to the server.
 * onCreate fills the name from Appconstants.username and the email from the default shared
 * preferences. The Done button checks the two password fields and then starts donebtn_api. That
 * task builds a GET URL from the Appconstants member id, key and user id plus the three
 * URL-encoded fields, and runs it off the UI thread. It records the connection outcome in
 * netValue, which onPostExecute reads to decide whether to show alertbox.
 */
package com.elvalix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Tools_settings extends Activity {  
	EditText name , email  , passwd , retypepwd ;
	ImageButton cancel , done;
	ConnectivityManager cm;
	NetworkInfo netInfo;	
	/**
	 * Set true in doInBackground when an active network exists, and false when none exists or the
	 * HTTP call throws; onPostExecute shows the connection alert only when it is false.
	 */
	boolean netValue ;
	TextView alrt;
	/**
	 * delete_url holds the request URL built by donebtn_api, tmpstr_delete holds that request's
	 * raw response body, and emailstr holds the email read from preferences in onCreate.
	 */
	String tmpstr_delete  ,delete_url , emailstr    ;
	 
	@Override
    public  void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_accountsettings);
		// Loads site-wide values into Appconstants before the fields below read
		// Appconstants.username and the member credentials.
		Appconstants.setSiteConstants(getApplicationContext());
		  
		/**
		 * TITLE BAR 		
		 * */ 
	       /**
		    * Cancel (X) Button in title bar 
		    * */
		   cancel = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebutton1);
		   cancel.setBackgroundResource(R.drawable.cancel_btn);
		   cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the screen without sending anything.
				onBackPressed();
			    }
		   });
		   /**
		    * Password edittext 1 & 2 setting the input type to text-password 
		     */
		   passwd = (EditText) findViewById(R.id.tools_accountsettings_editText3);
		   passwd.setInputType(129);
		   retypepwd = (EditText) findViewById(R.id.tools_accountsettings_editText4);
		   retypepwd.setInputType(129);
	       /**
	        * Done button in title bar : validates the two password fields and sends the settings
	        * */
	       done = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebtn3);
	       done.setBackgroundResource(R.drawable.done_btn);
	       done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			     // Each field needs at least two characters: a one-character entry such as "a" has
			     // length 1, fails the > 1 test and gets the empty-field message.
			     if (passwd.getText().toString().length() > 1) {
			    	 if (retypepwd.getText().toString().length() > 1) {
			    		 // Only matching passwords start the request, so the value sent from
			    		 // passwd is always the one typed twice.
			    		 if (passwd.getText().toString().equals(retypepwd.getText().toString())) {
			    			 Toast.makeText(getApplicationContext(), " Done button is clicked and password reset successfully ", Toast.LENGTH_LONG).show();
			    			 // A new task instance is created on each click because an AsyncTask
			    			 // can be executed only once.
			    			 new donebtn_api().execute();
			    		 } else {
			    			 Toast.makeText(getApplicationContext(), "Passwords given does not match , Retype passwords ", Toast.LENGTH_LONG).show();
			    		 }
			    	 } else {
			    		 Toast.makeText(getApplicationContext(), "Retype-Passwords field is empty , please set a valid password ", Toast.LENGTH_LONG).show();
			    	 }
			     } else {
			    	 Toast.makeText(getApplicationContext(), "Passwords field is empty , please set a valid password ", Toast.LENGTH_LONG).show();
			     }
			}
			   
		});
	       /**
	        * TITLE BAR EXECUTES HERE ENDS
	        * */ 
	       
	       /**
	        * GETTING THE USERNAME 
	        * */
	       name = (EditText) findViewById(R.id.tools_accountsettings_editText1);
	       name.setText(Appconstants.username);
	       
	       /**
		    * Retrieving email id from the preference 
		    * */
	       
	       SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	       // Yields an empty string when nothing is stored under this key; the login screen writes
	       // this key after a successful sign-in.
	       emailstr = appSharedPrefs.getString(Appconstants.PREF_KEY_MEMBEREMAIL, "").toString();
	       email = (EditText) findViewById(R.id.tools_accountsettings_editText2);
	       email.setText(emailstr);
	       
	}
	
	 /**
	  * Shows a modal message whose OK button only dismisses it; donebtn_api calls this after the
	  * request to report a missing connection.
	  */
	 public void alertbox(String title , String msg){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
		     alert.setTitle(title);
		     alert.setMessage(msg);
		     alert.setView(alrt);
		     alert.setPositiveButton("OK" ,new DialogInterface.OnClickListener() {
		         @Override
		         public void onClick(DialogInterface dialog, int whichButton)
		         {
		             dialog.cancel();
		         }
		     });
		    AlertDialog alert1 = alert.create();
		  
		    alert1.show();
		   }
	 
	/**
	 * Runs the account-settings request: onPreExecute blocks the screen with a progress dialog,
	 * doInBackground does the network work, and onPostExecute reports failure and removes the
	 * dialog.
	 */
	class donebtn_api extends AsyncTask<Void, Void, Void>{

		  ProgressDialog dialog = new ProgressDialog(Tools_settings.this);
    @Override
  	protected void onPreExecute() {
   		   
  		   dialog.setMessage(" Loading ...");
  		   // The dialog is non-cancelable, so the user cannot leave it while the request is in
  		   // flight; onPostExecute is the only place that dismisses it.
  		   dialog.setCancelable(false);
  		   dialog.show();
    }
    @Override
	protected Void doInBackground(Void... args) {
		       cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			   netInfo = cm.getActiveNetworkInfo();
			   // A null active network means there is no connection, so the request is skipped and
			   // netValue is set false.
			   if (netInfo != null) {
		        netValue = true;
		   
		    try{	
	                     // Each user-entered value is URL-encoded as UTF-8, so spaces, & or = in a
	                     // name or password cannot split the query; an exception here reaches the
	                     // outer catch, which reports it without changing netValue.
	                     delete_url =Appconstants.tribal_url + "tribe/ajaxss?servicename=MobileJSON&mid="+Appconstants.mymemberid+"&key="+Appconstants.mykey+"&userid="+Appconstants.myuserid+"&action="+22+"&name="+URLEncoder.encode(name.getText().toString(), "UTF-8")+"&email="+URLEncoder.encode(email.getText().toString(), "UTF-8")+"&password="+URLEncoder.encode(passwd.getText().toString(), "UTF-8");
	                     /**
	                      * Sending the account settings api call and reading its response
	                      * */
	                     if (delete_url != null) {
	       
		                 HttpClient client_delete = new DefaultHttpClient();
		        		 HttpGet get_delete = new HttpGet(delete_url);
		        		try {
		        			// Any failure while executing the call or reading the body marks the
		        			// connection as failed, so onPostExecute shows the alert.
		        			HttpResponse rsp_delete = client_delete.execute(get_delete);
		        			tmpstr_delete = EntityUtils.toString(rsp_delete.getEntity());
		        			} 
		        		catch (Exception asd) {netValue = false; BugSenseHandler.sendException(asd);}
		                 }
		    }
		    catch(Exception e){BugSenseHandler.sendException(e);}
		}else if (netInfo == null) {
					netValue = false;
		                              }
			return null;
			
			 }
       @Override
       protected void onPostExecute(Void unused) {

   		     
   		      // The alert is shown before the progress dialog is dismissed; both steps run on the
   		      // UI thread.
   		      if (!netValue) {
   			  alertbox("Net Connection Failed", "Please check your Internet Connection");
   			  
   			     }
   		       
   			  if (dialog.isShowing()) {
   				  dialog.dismiss();
   			  } 
		      }
   }
}
