/*
 * Builds service request URLs from member id, key, user id and an action code, sends them, and
 * returns the "result" object of the JSON reply. Also repairs strings whose UTF-8 bytes were read
 * as ISO-8859-1.
 */
package com.elvalix.app;

import com.bugsense.trace.BugSenseHandler;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HTTPUtils 
{	
	public static final String APIPrefix = Appconstants.tribal_url + "tribe/ajaxss?servicename=MobileJSON&apv=112";
	
	// Action codes
	// -> for jsondata
	public static final int ACTION_EVENTS = 1;
	/**
	 * Each code is sent as the action parameter and picks the server operation.
	 */
	public static final int ACTION_PERSON_DETAIL = 2;
	public static final int ACTION_ALBUMS = 3;
	public static final int ACTION_AUTH = 4;
	public static final int ACTION_SITES = 5;
	public static final int ACTION_SITEINFO = 6;
	public static final int ACTION_PERSON_PHOTOS = 7;
	public static final int ACTION_NEW_ACCOUNT = 8;
	public static final int ACTION_NEW_SITE = 9;
	public static final int ACTION_ADD_PERSON = 10;
	public static final int ACTION_DELETE_PERSON = 11;
	public static final int ACTION_UPDATE_NAME = 12;
	public static final int ACTION_UPDATE_PERSON = 13;
	public static final int ACTION_UPDATE_MARRAIGE = 14;
	public static final int ACTION_DELETE_PHOTO = 15;
	public static final int ACTION_UNTAG_PHOTO = 16;
	public static final int ACTION_ADD_ALBUM = 17;
 	public static final int ACTION_TAG_PHOTO = 18;
 	public static final int ACTION_GET_MEMBERS = 19;
 	public static final int ACTION_GET_ACTIVITY_LOG = 20;
 	public static final int ACTION_INVITE = 21;
 	public static final int ACTION_UPDATE_MEMBER_PROFILE = 22;
 	public static final int ACTION_GET_KEY = 23;
 	public static final int ACTION_NAMESLIST = 24;
 	public static final int ACTION_UPDATE_PERSON_NOTE = 25;
	
	
	/**
	 * Sends the whole query in the URL of a POST. It stores the full reply in Appconstants.jArray
	 * and its "version" in siteVersion, then returns "result". Any failure, including a missing or
	 * non-numeric version, returns null. The connection manager is shut down in every case.
	 */
	public static JSONObject httpGet(String mid, String key, String userid, int action, String urlAppend)
	{
		// Add the uservalues to the APImessage before attempting the call.
        String Message = APIPrefix + "&mid=" + mid + "&key=" + key + "&userid=" + userid  + "&action=" + action;
       
        // append extra url (optional)
		if (urlAppend != null)
			Message += urlAppend;
	
		// Only spaces are escaped; e.g. "&name=John Smith" becomes "&name=John%20Smith".
		Message = Message.replaceAll(" ", "%20");
		
		// Send the Message !
		HttpClient client = new DefaultHttpClient();
		HttpPost get = new HttpPost(Message);
		JSONObject result = null;
	    try
		 {
		   HttpResponse rsp = client.execute(get);
		   String tmpstr= EntityUtils.toString(rsp.getEntity());
		   JSONObject responseJ = new JSONObject(tmpstr);
		   Appconstants.jArray =responseJ;
		   Appconstants.siteVersion =Integer.valueOf(responseJ.getString("version"));
		   result = responseJ.getJSONObject("result");
		  } catch (Exception se) { BugSenseHandler.sendException(se); return null;}
		    finally { client.getConnectionManager().shutdown(); }
	    return result;
	}
	
	/**
	 * Re-decodes the value: a UTF-8 "é" read as the two characters "Ã©" becomes "é" again. A
	 * missing key or an encoding failure gives an empty string.
	 */
	public static String getJSONString(JSONObject jObj, String key)
	{
		String s = "";
		try
		{
			byte[] b = jObj.getString(key).getBytes("ISO-8859-1");
			s = new String(b, "UTF-8");
			return s;
		}
		catch (Exception e)
		{
			return s;
		}
	}
}
