/*
 * Shows an activity log screen: a background task downloads a JSON activity log, flattens it into
 * shared lists on Appconstants, and the UI thread then builds one date header per day with that
 * day's member-name and info rows beneath it. onCreate wires the title bar and starts
 * startAsyncTask. onPreExecute clears the shared lists and shows a blocking progress dialog;
 * doInBackground fills the lists and the per-date counts in count. onPostExecute then either
 * renders through activity_data or shows a connection alert. Rendering depends on the lists and
 * count staying in the same order they were filled.
 */
package com.elvalix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools_activitylog extends Activity {
	
	/**
	 * Rebuilt from Appconstants pieces on every background run before the request is made.
	 */
	private static String activitylog_url; 
	
	private static final String TAG_RESULT = "result";
	private static final String TAG_ACTIVITYLOG = "activitylog";
	private static final String TAG_DATE = "date";
	private static final String TAG_ACTIVITIES = "activities";
	private static final String TAG_INFO = "info";
	private static final String TAG_ITEMID = "itemId";
	private static final String TAG_MEMBERNAME = "memberName";
	private static final String TAG_ACTIVITYTYPE = "activityType";
	
	JSONObject json;
	ConnectivityManager cm;
	NetworkInfo netInfo;
	boolean netValue;
	JSONObject result,c;
	JSONArray activities;

	TextView alrt,title;
	ImageButton b3,tools;
	LinearLayout lr2,activitylog_ll;
	
	ViewGroup activity_linearlayout;
	RelativeLayout activity_names,activity_logs,activity_layout;
	TextView list_name,list_info,list_date;
	
	/**
	 * d_temp receives the reformatted date from changeDateformat, and activity_data reads it right
	 * after each call.
	 */
	String tmpstr,temp,d_temp=null;
	
	/**
	 * Holds one entry per date, in date order, giving how many rows belong to that date; stored as
	 * strings and parsed back when rendering.
	 */
	ArrayList<String> count;
	DateFormat formatter;
	Date date_temp=null;
	/**
	 * n walks count one date at a time and m walks the flattened entry lists; both start at zero
	 * and only move forward inside activity_data.
	 */
	int j,n=0,m=0;
	
	static SimpleDateFormat datesdf = new SimpleDateFormat("yyyy MMM dd");
	
	  JSONArray activitylog = null;
	
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tools_activitylog);
    
    Appconstants.setSiteConstants(getApplicationContext());
    
    formatter = new SimpleDateFormat("yyyy-MM-dd");
    
    activity_linearlayout = (ViewGroup) findViewById(R.id.activitylog_linearLayout1);
    count = new ArrayList<String>(); 
    
    title = (TextView)findViewById(R.id.titlelayout_relativelayout1_textview);
    title.setText("Activity Log");
    
    b3 = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebtn3);
    b3.setVisibility(ImageButton.INVISIBLE);
    
	tools = (ImageButton)findViewById(R.id.titlelayout_relativelayout1_imagebutton1);
	tools.setBackgroundResource(R.drawable.tools);
	tools.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
			  Tools_activitylog.this.onBackPressed();
		  }
	  });
    
	// Started last so the views that onPostExecute renders into are already looked up.
	new startAsyncTask().execute();
  }

/**
 * Builds a vertical container, then for each date inflates a header and a backed sub-list and
 * fills the sub-list with that date's entries. Entries are taken sequentially from the shared
 * lists.
 */
private void activity_data() {
	activitylog_ll = new LinearLayout(this);
	activitylog_ll.setOrientation(LinearLayout.VERTICAL);
	activity_linearlayout.addView(activitylog_ll);
	String btdate;
	String[] strTemp;
	
	int dateCount = Appconstants.activitylog_date.size();
	for(int z=0;z<dateCount ;z++) {
		View child = getLayoutInflater().inflate(R.layout.activity_list_header, null); 
		  
		activity_names = (RelativeLayout) child.findViewById(R.id.activitylog_list_outer);
	    list_date = (TextView) child.findViewById(R.id.activitylog_list_date);
	    
	    btdate = Appconstants.activitylog_date.get(z);
	    changeDateformat(btdate);
		 // datesdf yields year, abbreviated month and day separated by spaces, so the split gives
		 // three parts that are reordered into month day, year.
		 strTemp = d_temp.split(" ");
		 btdate = strTemp[1] + " " + strTemp[2] + ", " + strTemp[0];
		 
	    list_date.setText(btdate);
	    activitylog_ll.addView(child);
	    // A fresh container per date keeps each day's rows grouped under its own header.
	    lr2 = new LinearLayout(this);
	    lr2.setOrientation(LinearLayout.VERTICAL);
	    lr2.setBackgroundResource(R.drawable.back);
	    activitylog_ll.addView(lr2);
	    
		// m is not reset per date, so with counts 2 then 1 the first date shows entries 0 and 1
		// and the second shows entry 2.
		for(int x=0;x<Integer.parseInt(count.get(n));x++) {
			View child_inner = getLayoutInflater().inflate(R.layout.activitylog_list, null); 
		    activity_logs = (RelativeLayout) child_inner.findViewById(R.id.activitylog_list_relativeLayout);
		    list_name = (TextView) child_inner.findViewById(R.id.activitylog_list_relativeLayout_textView1);
		    list_info = (TextView) child_inner.findViewById(R.id.activitylog_list_relativeLayout_textView2);
		    list_name.setText(Appconstants.activitylog_membername.get(m));
		    list_info.setText(Appconstants.activitylog_info.get(m));
		    lr2.addView(child_inner);
		    m++;
		    // The same margins are reapplied to the date's container on every row; the last
		    // application wins.
		    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    lp.setMargins(20, 5, 10, 20);
		    lr2.setLayoutParams(lp);
		}
		n++;
	}
	
}

/**
 * Parses a yyyy-MM-dd string and stores it in datesdf form in d_temp; on a parse error the
 * exception is reported and d_temp keeps whatever it held before.
 */
public void changeDateformat(String date_str) {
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


/**
 * Shows a dismissible dialog with a single OK button that cancels it.
 */
public void alertbox(String title, String mymessage)
	{
		 new AlertDialog.Builder(this)
		.setMessage(mymessage)
		.setTitle(title)
		.setView(alrt)
		.setPositiveButton("OK",
		new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int whichButton){
			dialog.cancel();
		}
	  	}
		)
		.show();
	}
	  
	  class startAsyncTask extends AsyncTask<Void, Void, Void>
		{
			/**
			 * Created when the task object is built in onCreate, which runs on the UI thread.
			 */
			ProgressDialog dialog = new ProgressDialog(Tools_activitylog.this);
			 
		   protected void onPreExecute() 
		   {
			     // Emptying the shared lists first stops a new load from appending to entries left
			     // by an earlier one.
			     Appconstants.activitylog_date.clear();
			  	Appconstants.activitylog_info.clear();
			  	Appconstants.activitylog_itemid.clear();
			  	Appconstants.activitylog_membername.clear();
			  	Appconstants.activitylog_activitytype.clear();
		    this.dialog.setMessage(" Loading ...");
		    this.dialog.setCancelable(false);
		    this.dialog.show();
		   }
			@Override
			protected Void doInBackground(Void... unused) {
				// A null active network is the only case that sets netValue false; a failed
				// request still leaves it true.
				cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			       netInfo = cm.getActiveNetworkInfo();
			    	 if(netInfo != null) 
					     	{
						     netValue=true;
				    		
				     try 
					 {
				    	 activitylog_url = Appconstants.activitylog_weburl1+Appconstants.mymemberid+Appconstants.activitylog_weburl2+Appconstants.mykey+Appconstants.activitylog_weburl3+Appconstants.myuserid+Appconstants.activitylog_weburl4;
				    	 if(activitylog_url != null)
				    	 {
							HttpClient client = new DefaultHttpClient();
							HttpGet request = new HttpGet(activitylog_url);
							
							try 
							{
								HttpResponse response = client.execute(request);
								// If the request throws, tmpstr keeps its previous value, so
								// building the JSONObject below fails and is reported.
								tmpstr =  EntityUtils.toString(response.getEntity());
							}
							catch (Exception asd)
							{
								BugSenseHandler.sendException(asd);
							}
				    	 }
					 }
					 
					 catch (Exception e) 
					 {
				    	 BugSenseHandler.sendException(e);
					 }
				     try {
							json = new JSONObject(tmpstr);
						} catch (Exception e) {
				    	 BugSenseHandler.sendException(e);
						}
				     
				   
						try {
							
							// Any missing key or bad value stops the loop, leaving the lists
							// filled up to that point; rendering still proceeds.
							result = json.getJSONObject(TAG_RESULT);
							activitylog = result.getJSONArray(TAG_ACTIVITYLOG);
							for(int i = 0; i < activitylog.length(); i++) {
							    c = activitylog.getJSONObject(i);
							    Appconstants.activitylog_date.add(c.getString(TAG_DATE));
							    temp = c.getString(TAG_ACTIVITIES);
							    // The activities value is read as a string and parsed again as a
							    // JSON array.
							    activities = new JSONArray(temp);
							    // One count entry is added per date, in the same order as
							    // activitylog_date; activity_data pairs them by index. It counts the
							    // activities added to the lists below.
							    int added = Appconstants.activitylog_info.size();
								for(j=0;j<activities.length();j++)
							  	{
								// Activities without an info key are skipped and not counted, so
								// three activities with one lacking info give a count of 2.
								if(activities.getJSONObject(j).has(TAG_INFO))
								{
									JSONObject jObj = activities.getJSONObject(j);
									Appconstants.activitylog_info.add(HTTPUtils.getJSONString(jObj, TAG_INFO));
									Appconstants.activitylog_itemid.add(jObj.getString(TAG_ITEMID));
									Appconstants.activitylog_membername.add(HTTPUtils.getJSONString(jObj, TAG_MEMBERNAME));
									Appconstants.activitylog_activitytype.add(jObj.getString(TAG_ACTIVITYTYPE));
								}
								
							  }
								count.add(String.valueOf(Appconstants.activitylog_info.size() - added));
							}
						} catch (Exception e) {
							e.printStackTrace();
							BugSenseHandler.sendException(e);
						}
			}
			else if(netInfo == null)
				{
		    		netValue = false;
		    	}
		 
			     return null;
			}
		   protected void onPostExecute(Void unused)
		   {
			   // Runs on the UI thread after the background work, so views are only touched here.
			   if(netValue)
			   {
				   activity_data();
			   }
			   else if(!netValue)
			   {
				  alertbox("Net Connection Failed","Please check your Internet Connection"); 
			   }
				   // Dismissed on both paths, once the log is rendered or the alert is shown.
				   if (dialog.isShowing())
			     {
				   dialog.dismiss();
			     }
			   }
			
		   }

}
