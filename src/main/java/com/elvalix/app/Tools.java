/*
 * Runs a tools screen with three tappable rows: an activity log, invitations and settings. On
 * creation, ToolSiteInfo checks for a network and, by the stored role, either shows the rows,
 * hides them, logs out or moves to HomePage. The activity-log and invitation rows share
 * ToolsAction, and the act field, set just before each run, picks the target screen. The settings
 * row asks for a password. startAsyncTask_pwdchk checks it against the server, and on a match
 * startAsyncTask_details loads the member list and opens Tools_settings. Each task writes activity
 * fields in doInBackground and reads them back in onPostExecute.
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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class Tools extends Activity{
	
	/**
	 * Parsed replies from the two server tasks; each run resets its own fields to null first, so
	 * values left from an earlier run cannot pass the checks in onPostExecute.
	 */
	JSONObject json,result_d,json_d;
	String tmpstr,tmpstr_d,thekey;
	JSONArray members;
	EditText password_edit;
	String email,password,password_chk;
	TextView alrt1,tv1;
	private static final String TAG_RESULT = "result";
	private static final String TAG_MEMBERS = "members";
	private static final String TAG_EMAIL = "email";
	private static final String TAG_NAME = "name";
	private static final String TAG_THEKEY = "thekey";
	/**
	 * Request URLs, rebuilt from Appconstants values on every task run.
	 */
	private static String tools_setting_details_url,tools_settings_url;
	ImageButton home,b3;
	JSONObject result;
	RelativeLayout tools_activitylog_rl,tools_invitation_rl,tools_settings_rl;
	ConnectivityManager  cm;
 	NetworkInfo netInfo;
 	/**
 	 * netValue holds the result of the last network check; act picks ToolsAction's target, false
 	 * for the activity log and true for invitations.
 	 */
 	boolean netValue,act;
	
public void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);		
	setContentView(R.layout.tools);
	act  = false;
	Appconstants.setSiteConstants(getApplicationContext());	
	tools_activitylog_rl = (RelativeLayout)findViewById(R.id.tools_relativelayout_linearlayout1);
	tools_activitylog_rl.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// act must be set before execute because ToolsAction reads it in onPostExecute to
			// choose the screen.
			act = false;
			new ToolsAction().execute();
		}
	});
	
	tools_invitation_rl = (RelativeLayout)findViewById(R.id.tools_relativelayout_linearlayout2);
	tools_invitation_rl.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			act = true;
			new ToolsAction().execute();
			}
	});
	
	tools_settings_rl = (RelativeLayout)findViewById(R.id.tools_relativelayout_linearlayout3);
	tools_settings_rl.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
				alertbox();
		}
	});
	home = (ImageButton)findViewById(R.id.titlelayout_relativelayout1_imagebutton1);
	home.setBackgroundResource(R.drawable.home_button_unsel);
	home.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	});
	b3 = (ImageButton)findViewById(R.id.titlelayout_relativelayout1_imagebtn3);
	b3.setVisibility(View.INVISIBLE);
	tv1 = (TextView)findViewById(R.id.titlelayout_relativelayout1_textview);
	tv1.setText("Tools");
	// Runs on every creation and may leave this screen at once, depending on the role.
	new ToolSiteInfo().execute();
}

/**
 * Prompts for the password. The text is copied into the password field only on Ok, and
 * startAsyncTask_pwdchk reads that field on its background thread; Cancel starts nothing.
 */
public void alertbox()
{
	AlertDialog.Builder alert = new AlertDialog.Builder(this);
	alert.setTitle(" Please enter the password ");
    password_edit = new EditText(this);
    // Combining the text class with the password variation makes the field mask the typed
    // characters.
    password_edit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
	alert.setView(password_edit);
	alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int which) {
		password = password_edit.getText().toString();			
		new startAsyncTask_pwdchk().execute();
		}
	});
	alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.cancel();
		}
	});
	AlertDialog alert1 = alert.create();
	alert1.show();
}

/**
 * Error dialog whose OK clears edit_btn_disable and then logs out, so dismissing it always ends on
 * the login screen.
 */
public void site_info_error(String msg)
{
	AlertDialog.Builder alert = new AlertDialog.Builder(this);
	alert.setTitle("Error");
	alert.setMessage(msg);
	alert.setView(alrt1);
	alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int whichButton) {
		Appconstants.edit_btn_disable = false;
		tools_log_out();
		dialog.cancel();
		}
	});
	AlertDialog alert1 = alert.create();
	alert1.show();
}

public void alertbox(String title, String msg)
{
	AlertDialog.Builder alert = new AlertDialog.Builder(this);
	alert.setTitle(title);
	alert.setMessage(msg);
	alert.setView(alrt1);			
	alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.cancel();
		}
	});
	AlertDialog alert1 = alert.create();
	alert1.show();
}

/**
 * Writes 0 to storedDate and storedTime in HomePage's preferences and commits both before it
 * starts the login screen and finishes this activity.
 */
public void tools_log_out()
{
	Appconstants.setSiteConstants(getApplicationContext());
	SharedPreferences.Editor editor2 = HomePage.day.edit();
	editor2.putInt("storedDate", 0);
	editor2.commit();
	SharedPreferences.Editor editor3 = HomePage.time.edit();
	editor3.putInt("storedTime", 0);
	editor3.commit();
	Intent in = new Intent(getApplicationContext(), Tribalpage_login.class);
	// If the login activity is already in the task, CLEAR_TOP removes the activities above it
	// instead of stacking a new copy.
	in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	startActivity(in);
	finish();
}

@Override
public void onResume()
{
  super.onResume();
}
        
class startAsyncTask_details extends AsyncTask<Void, Void, Void> 
{
	ProgressDialog dialog = new ProgressDialog(Tools.this);
	protected void onPreExecute()
	{			
	  	dialog.setMessage(" Loading ...");
	  	dialog.setCancelable(false);
	  	dialog.show();				
	}
		
	@Override
	protected Void doInBackground(Void... args)
	{
		// Members is the success flag for onPostExecute, so it must start null on each run.
		tmpstr_d = null; json_d = null; members = null;
		tools_setting_details_url = Appconstants.tools_setting_details_weburl1+Appconstants.mymemberid+Appconstants.tools_setting_details_weburl2+Appconstants.mykey+Appconstants.tools_setting_details_weburl3+Appconstants.myuserid+Appconstants.tools_setting_details_weburl4;
		// Only spaces are escaped; the member id, key and user id are otherwise inserted as they
		// are.
		tools_setting_details_url =  tools_setting_details_url.replace(" ", "%20");
		try
		{		
			if (tools_setting_details_url != null)
			{
				HttpClient client_d = new DefaultHttpClient();
				HttpGet get_d = new HttpGet(tools_setting_details_url);
			try
			{
				// A failed request leaves tmpstr_d null. Parsing then fails, json_d stays null,
				// and the next block throws, leaving members null.
				HttpResponse rsp_d = client_d.execute(get_d);
				tmpstr_d = EntityUtils.toString(rsp_d.getEntity());
			}
			catch(Exception asd)
			{
				BugSenseHandler.sendException(asd);
			}
			}
		}
		catch (Exception e)
		{
			BugSenseHandler.sendException(e);
		}
	
	    try 
	    {
            json_d = new JSONObject(tmpstr_d);		
		}
		catch (Exception e) 
		{
		    BugSenseHandler.sendException(e);
		}
		
		try 
		{
			result_d = json_d.getJSONObject(TAG_RESULT);
			// Members is assigned before the loop, so an exception inside the loop still leaves it
			// non-null and the settings screen still opens.
			members = result_d.getJSONArray(TAG_MEMBERS);		
        	// The loop scans every entry. Email ends up holding the last entry's address, and
        	// username comes from the entry whose memberId equals mymemberid (the last one if
        	// there are several); with no match username is left unchanged.
        	for (int i = 0; i < members.length(); i++)
        	{
        		JSONObject c = members.getJSONObject(i);
        		email = c.getString(TAG_EMAIL);
        		if(c.getString("memberId").equals(Appconstants.mymemberid))
        		{
        			Appconstants.username = HTTPUtils.getJSONString(c, TAG_NAME);
        		}
        	}    	    	    	
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
		return null;
	}
		
	protected void onPostExecute(Void unused)
	{
		// A null members list is reported as a connection failure, whether the request, the
		// parsing or a missing key caused it.
		if (members != null)
		{
		Intent in = new Intent(getApplicationContext(), Tools_settings.class);
		startActivity(in);		
		}
		else
		{
			alertbox("Net Connection Failed","Please check your Internet Connection");
		}
		dialog.dismiss();
	}
}

/**
 * Counts the network as available when an active network exists; its connected state is not
 * checked.
 */
class ToolSiteInfo extends AsyncTask<Void, Void, Void> 
{
	ProgressDialog dialog = new ProgressDialog(Tools.this);
	protected void onPreExecute()
	{			
	  	dialog.setMessage(" Loading ...");
	  	dialog.setCancelable(false);
	  	dialog.show();				
	}
		
	@Override
	protected Void doInBackground(Void... args)
	{
		cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    netInfo = cm.getActiveNetworkInfo();            
	    if (netInfo != null)
	    {
	    	netValue = true;
	    }
	    else
	    {
	    	netValue = false;
	    }			
		return null;
	}
		
	protected void onPostExecute(Void unused)
	{
		if(netValue)
		{
			// Roles outside the inclusive ROLE_OWNER..ROLE_MEMBER range hide both rows and set
			// edit_btn_disable. Inside the range, the four branches show the rows, log out, or
			// open HomePage with or without the trees list; a role in range that matches no branch
			// changes nothing.
			if(Appconstants.get_info_role >= Appconstants.ROLE_OWNER && Appconstants.get_info_role <= Appconstants.ROLE_MEMBER)
			{
				if(Appconstants.get_info_role == Appconstants.ROLE_OWNER)
				{
					Appconstants.edit_btn_disable = false;
					tools_activitylog_rl.setVisibility(View.VISIBLE);
					tools_invitation_rl.setVisibility(View.VISIBLE);
				}
				else if(Appconstants.get_info_role == Appconstants.ROLE_ADMINISTRATOR)
				{
					Appconstants.edit_btn_disable = false;
					tools_log_out();
				}
				else if(Appconstants.get_info_role == 2)
				{
					Appconstants.edit_btn_disable = false;
					SplashScreen.showTreesList = true;
					Intent	myIntent = new Intent(getApplicationContext(), HomePage.class);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(myIntent);					
				}
				else if(Appconstants.get_info_role == Appconstants.ROLE_MEMBER)
				{
					Appconstants.edit_btn_disable = false;
					SplashScreen.showTreesList = false;
					Intent	myIntent = new Intent(getApplicationContext(), HomePage.class);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(myIntent);
				}
			}
			else
			{
				Appconstants.edit_btn_disable = true;
				tools_activitylog_rl.setVisibility(View.GONE);
				tools_invitation_rl.setVisibility(View.GONE);
			}
		}
		else if(!netValue)
		{
			alertbox("Net Connection Failed","Please check your Internet Connection");
		}
	// Runs on every path, including the ones that have just started another activity.
	dialog.dismiss();
	}
}

class startAsyncTask_pwdchk extends AsyncTask<Void, Void, Void> 
{
	ProgressDialog dialog = new ProgressDialog(Tools.this);
	protected void onPreExecute()
	{			
	  	dialog.setMessage(" Loading ...");
	  	dialog.setCancelable(false);
	  	dialog.show();				
	}
		
	@Override
	protected Void doInBackground(Void... args)
	{
		tmpstr = null; json = null; thekey = null;
		try
		{		
		
			// Only the password is URL-encoded as UTF-8. For example, "a b" becomes "a+b", so the
			// later space replacement affects only the other values. An encoding exception is
			// caught by the outer catch and leaves tmpstr null.
			tools_settings_url = Appconstants.tribal_url + "tribe/ajaxss?servicename=MobileJSON&mid="+Appconstants.mymemberid+"&key="+Appconstants.mykey+"&userid="+Appconstants.myuserid+"&action=23&token="+URLEncoder.encode(password, "UTF-8");
			tools_settings_url =  tools_settings_url.replace(" ", "%20");		
			if (tools_settings_url != null)
			{
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(tools_settings_url);
			try
			{
				HttpResponse rsp = client.execute(get);
				tmpstr = EntityUtils.toString(rsp.getEntity());
			}
			catch(Exception asd)
			{
				BugSenseHandler.sendException(asd);
			}
			}
		}
		catch (Exception e)
		{
			BugSenseHandler.sendException(e);
		}
	
	    try 
	    {
            json = new JSONObject(tmpstr);		
		}
		catch (Exception e) 
		{
			BugSenseHandler.sendException(e);
		}
		
		// Any earlier failure leaves json null, so this throws and thekey stays null.
		try 
		{
			result = json.getJSONObject(TAG_RESULT);
			thekey = result.getString(TAG_THEKEY).toString();				    
        }
        catch (Exception e)
        {
          e.printStackTrace();
          BugSenseHandler.sendException(e);
        }
		return null;
	}
		
	protected void onPostExecute(Void unused)
	{
		// The server's key must equal the stored key. A null thekey fails this test, so network
		// and parse failures also show the incorrect-password dialog.
		if(Appconstants.mykey.equals(thekey))
		{
			// The details task shows its own progress dialog, and this one is dismissed just
			// below.
			new startAsyncTask_details().execute();
		}
		else
		{
			AlertDialog.Builder alert1 = new AlertDialog.Builder(Tools.this);
			alert1.setTitle(" Error ");
			alert1.setMessage(" The Password is incorrect");
			alert1.setView(alrt1);
			alert1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			dialog.cancel();
				}
			});
			AlertDialog alert = alert1.create();
			alert.show();
		}			
		// Checked first because dismiss runs on both branches, after a new task or dialog may
		// already be showing.
		if (dialog.isShowing())
		{
            dialog.dismiss();
		}
	}
}

class ToolsAction extends AsyncTask<Void, Void, Void> 
{
	ProgressDialog dialog = new ProgressDialog(Tools.this);
	protected void onPreExecute()
	{			
	  	dialog.setMessage(" Loading ...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
	  	dialog.show();				
	}
		
	@Override
	protected Void doInBackground(Void... args)
	{
		cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    netInfo = cm.getActiveNetworkInfo();            
	    if (netInfo != null)
	    {
	    	netValue = true;
	    }
	    else
	    {
	    	netValue = false;
	    }			
		return null;
	}
		
	protected void onPostExecute(Void unused)
	{
		if(netValue)
		{

			// A member model of 0 opens AlertPages with alert_value 5 instead of either tools
			// screen, whatever act holds.
			if(Appconstants.mymembermodel == 0)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("alert_value",5);
				Intent in = new Intent(getApplicationContext(),AlertPages.class);
				in.putExtras(bundle);
				startActivity(in);
			}
			else
			{
				// Act is read here, after the network check, so it reflects the row tapped last.
				if(!act)
				{
					Intent in = new Intent(getApplicationContext(),Tools_activitylog.class);
					startActivity(in);
				}
				else if(act)
				{
					Intent in = new Intent(getApplicationContext(),Tools_invitations.class);
					startActivity(in);
				}
			}
		}
		else
		{
				// Without an active network no screen is opened; only this dialog appears.
				alertbox("Net Connection Failed","Please check your Internet Connection");
		}	
		dialog.dismiss();
	}
}
}
