/*
 * Holds the app's process-wide session state and its request helpers for one web service. Static
 * fields carry the login values (key, member id, user id, site title), which setSiteConstants
 * loads from the default SharedPreferences and getSiteInfo refreshes from the server. Alongside
 * them sit string lists that screens fill and clear between loads. Each request method builds a
 * query URL from tribal_url, the member id, key, user id and an action number, and sends it as an
 * HTTP POST. It then parses the body into a JSONObject, stores it in the shared jArray and returns
 * it, giving null when the request or parsing fails, with errors reported through BugSenseHandler
 * rather than thrown.
 */
package com.elvalix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so every caller in the process reads and writes the same values, and no
 * instance state exists.
 */
public class Appconstants {

	/**
	 * Holds the last parsed response and is overwritten by every request helper below. It is null
	 * after any call whose body could not be parsed, so callers should use the returned value
	 * rather than read this field later.
	 */
	public static JSONObject jArray = null;
	public static Uri _uri ;
	public static Long lastMessageTime = 0L;
	public static Long lastSiteInfoTime = 0L;
	public static String mykey;
	public static String mymemberid;
	public static String myuserid;
	public static String siteTitle;
	public static String username;
	public static String upload_image_path ;
	public static String pid ;
	public static String family_id;
	public static String selecting_first;
	public static String selecting_middle;
	public static String selecting_last;
	public static String alertMessageBody;
	public static String alertMessageTitle;
	public static int showAlertMessage;
	public static String selecting_gender;
	public static String selecting_id;
	public static String get_info_error_msg;
	public static String album_details;
	public static String album_details_rl;
	public static String gender_type = "0";
	public static ArrayList<HashMap<String, Object>> familyIds = new ArrayList<HashMap<String, Object>>();
	public static int i=0;
	public static String strresult;
	public static String sel_id;
	public static String member_name;
	public static String member_date;
	public static String member_pid;
	public static boolean arrayNames;
	public static String names;
	public static int upload_photo_page = 0;
	public static int event_list_id;
	public static int delete_photo_update = 0;
	public static int album_list_sel_id;
	public static int img_sel;
	public static int get_info_role;
	public static int get_info_old_version;
	public static int mymembermodel;
	public static int homeflag;
	/**
	 * Base address for every URL here. A system property named tribal_url overrides the built-in
	 * default, but the derived constants are computed when the class initialises, so the property
	 * must be set before Appconstants is first used.
	 */
	public static final String tribal_url = System.getProperty("tribal_url", "http://www.kinship.example/");
	public static final String photo_weburl = tribal_url + "tpphotos/fullphotos/";
	public static final String photo_medium = tribal_url + "tpphotos/resizex250/fullphotos/" + "/fullphotos/";
	public static final String photo_url = tribal_url + "tpphotos/resizex150/fullphotos/";
	/**
	 * Query prefix that add_tags, family_photos and tools_invitation_members place after
	 * tribal_url and before the member id. The action number appended later selects the server
	 * operation.
	 */
	public static final String ajaxData = "tribe/ajaxss?servicename=MobileJSON&mid=";

	public static final String login_weburl1 = tribal_url + "tribe/ajaxss?servicename=MobileJSON&action=4&email=";
	public static final String login_weburl2 = "&password=";
	public static final String login_weburl3 = "&userid=uuuutpu";

	/**
	 * get_sites_list builds this same action 5 URL inline, using key and userid text equal to
	 * initial_weburl2 and initial_weburl3.
	 */
	public static final String initial_weburl1 = tribal_url + "tribe/ajaxss?servicename=MobileJSON&action=5&mid=";
	public static final String initial_weburl2 = "&key=";
	public static final String initial_weburl3 = "&userid=uuuutpu";

	public static String home_weburl = tribal_url + "tribe/ajaxss?servicename=MobileJSON&mid=";
	public static String home_weburl2 = "&key=";
	public static String home_weburl3 = "&userid=";
	public static String home_weburl4 = "&action=6";

	public static ArrayList<String> clansizeList = new ArrayList<String>();
	public static ArrayList<String> useridList = new ArrayList<String>();
	public static ArrayList<String> titleList = new ArrayList<String>();
	public static ArrayList<String> changedateList = new ArrayList<String>();
	public static ArrayList<String> roleList = new ArrayList<String>();
	public static ArrayList<String> nbphotosList = new ArrayList<String>();
	public static ArrayList<String> versionList = new ArrayList<String>();
	public static ArrayList<String> photoid = new ArrayList<String>();
	public static ArrayList<String> by = new ArrayList<String>();
	public static ArrayList<String> fullname = new ArrayList<String>();
	public static ArrayList<String> id = new ArrayList<String>();
	public static ArrayList<String> birthdate = new ArrayList<String>();

	public static final String events_weburl1 = tribal_url + "tribe/ajaxss?servicename=MobileJSON&mid=";
	public static final String events_weburl2 = "&key=";
	public static final String events_weburl3 = "&userid=";
	public static final String events_weburl4 = "&action=1";

	public static final String names_weburl1 = tribal_url + "tribe/ajaxss?servicename=MobileJSON&mid=";
	public static final String names_weburl2 = "&key=";
	public static final String names_weburl3 = "&userid=";
	public static final String names_weburl4 = "&action=24";

	public static ArrayList<String> names_id = new ArrayList<String>();
	public static ArrayList<String> first = new ArrayList<String>();
	public static ArrayList<String> last = new ArrayList<String>();
	public static ArrayList<String> gender = new ArrayList<String>();
	public static ArrayList<String> alive = new ArrayList<String>();
	public static ArrayList<String> dy = new ArrayList<String>();
	public static ArrayList<String> names_by = new ArrayList<String>();

	public static String tools_setting_details_weburl1 = tribal_url + "tribe/ajaxss?servicename=MobileJSON&mid=";
	public static String tools_setting_details_weburl2 = "&key=";
	public static String tools_setting_details_weburl3 = "&userid=";
	/**
	 * Action 19 is the same number that tools_invitation_members sends.
	 */
	public static String tools_setting_details_weburl4 = "&action=19";
	public static ArrayList<String> album_title = new ArrayList<String>();

	public static final String photoalbum_weburl1 = tribal_url + "tribe/ajaxss?servicename=MobileJSON&mid=";
	public static final String photoalbum_weburl2 = "&key=";
	public static final String photoalbum_weburl3 = "&userid=";
	public static final String photoalbum_weburl4 = "&action=3";

	public static ArrayList<String> coverphotoid = new ArrayList<String>();
	public static ArrayList<String> album_id = new ArrayList<String>();

	public static ArrayList<String> photoyear = new ArrayList<String>();

	public static ArrayList<String> tag_names = new ArrayList<String>();

	public static ArrayList<String> uploadedate = new ArrayList<String>();

	public static ArrayList<String> caption = new ArrayList<String>();

	public static ArrayList<String> photopersons = new ArrayList<String>();

	public static ArrayList<String> photoperson_id = new ArrayList<String>();

	public static ArrayList<String> photoperson_name = new ArrayList<String>();

	public static ArrayList<String> photo_id = new ArrayList<String>();

	public static ArrayList<String> photo_id_small = new ArrayList<String>();

	public static ArrayList<String> photo_id_medium = new ArrayList<String>();

	public static ArrayList<String> photo_id_large = new ArrayList<String>();

	public static String activitylog_weburl1 = tribal_url + "tribe/ajaxss?servicename=MobileJSON&mid=";
	public static String activitylog_weburl2 = "&key=";
	public static String activitylog_weburl3 = "&userid=";
	public static String activitylog_weburl4 = "&action=20";

	public static ArrayList<String> activitylog_info = new ArrayList<String>();

	public static ArrayList<String> activitylog_itemid = new ArrayList<String>();

	public static ArrayList<String> activitylog_date = new ArrayList<String>();

	public static ArrayList<String> activitylog_membername = new ArrayList<String>();

	public static ArrayList<String> activitylog_activitytype = new ArrayList<String>();

	public static int name_gender = 5;

	//Invitations list array  
	public static ArrayList<String> invitations_email = new ArrayList<String>();

	public static ArrayList<String> invitations_role = new ArrayList<String>();

	public static ArrayList<String> invitations_pid = new ArrayList<String>();

	public static ArrayList<String> invitations_name = new ArrayList<String>();

	public static ArrayList<String> invitations_memberid = new ArrayList<String>();

	public static ArrayList<String> invitations_bio = new ArrayList<String>();

	public static int invitation_id;

	public static final String sendinvitation_weburl1 = tribal_url + "tribe/ajaxss?servicename=MobileJSON&mid=";
	public static final String sendinvitation_weburl2 = "&key=";
	public static final String sendinvitation_weburl3 = "&userid=";
	public static final String sendinvitation_weburl4 = "&action=21&role=";
	public static final String sendinvitation_weburl5 = "&email=";
	public static final String sendinvitation_weburl6 = "&name=";
	public static final String sendinvitation_weburl7 = "&pid=";

	/**  Photo uploading weblinks*/
	public static final String key = "&key=";
	public static final String action="&action=";
	public static final String user_id = "&userid=";
	public static final String upload_album_id = "&albumid=";
	public static final String upload_parent_id = "&pid=";
	public static final String upload_url = tribal_url + "upload/photo.php?userid=";
	public static final String upload_pid_type = "&pidtype=";
	public static final String upload_file_size = "&flash=4&MAX_FILE_SIZE=15728740";

	/** Adding names via link */

	public static final String addnames_weburl1 = tribal_url + "tribe/ajaxss?servicename=MobileJSON&mid=";
	public static final String addnames_weburl2 = "&key=";
	public static final String addnames_weburl3 = "&userid=";
	public static final String addnames_weburl4 = "&action=10&pid=-1";
	public static final String addnames_weburl5 = "&gender=";
	public static final String addnames_weburl6 = "&fname=";
	public static final String addnames_weburl7 = "&mname=";
	public static final String addnames_weburl8 = "&lname=";
	public static final String addnames_weburl9 = "&mStatus=0";

	/** Delete Names via link*/

	public static final String deletenames_weburl4 = "&action=11&pid=";

	/** Delete photo via link*/	
	public static final String deletephoto = "&action=15&photoid=";
	public static boolean tagFlag = false;

	public static boolean listClick = false;

	public static boolean homeClick = false;

	public static boolean edit_btn_disable;

	public static int namesVersion;

	public static int siteVersion;

	public static boolean delete_flag = false;

	public static boolean updatedGrid = false;

	public static boolean toolsflag;

	/**
	 * Preference keys shared by clearSiteConstants, setSiteConstants and getSiteInfo. Renaming one
	 * changes where values are stored, so values saved under the old name are no longer read.
	 */
	public static final String PREF_KEY_MEMBERID = "memberid";
	public static final String PREF_KEY_KEY = "key";
	public static final String PREF_KEY_USERID = "userid";
	public static final String PREF_KEY_SITETITLE = "sitetitle";
	public static final String PREF_KEY_MEMBEREMAIL = "memberemail";
	public static final String PREF_KEY_ROLE = "role";
	public static final String PREF_KEY_MEMBERMODEL = "membermodel";

	/**
	 * Role codes as integers. clearSiteConstants stores -1 for the role, which is the same value
	 * as ROLE_DENIED.
	 */
	public static final int ROLE_OWNER = 0;
	public static final int ROLE_ADMINISTRATOR = 1;
	public static final int ROLE_MEMBER = 3;
	public static final int ROLE_GUEST = 5;
	public static final int ROLE_DENIED = -1;
	public static final int ROLE_REQUESTED = -2;
	public static final int ROLE_NONE = -3;

	/**
	 * Empties the seven name lists together, so a fresh load of names starts with none of the
	 * previous entries in any of them.
	 */
	public static void array_names_clear()
	{
		gender.clear();
		alive.clear();
		first.clear();
		last.clear();
		dy.clear();
		names_by.clear();
		names_id.clear();
	}

	/**
	 * Resets the stored site title, user id, role and member model, but leaves the saved key,
	 * member id and member email in place. In Android's SharedPreferences, putString with null
	 * removes the key, so a later setSiteConstants reads the empty-string default for title and
	 * user id, while role and member model become -1. commit writes synchronously before
	 * returning.
	 */
	public static void clearSiteConstants(Context context)
	{
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		prefsEditor.putString(PREF_KEY_SITETITLE, null);
		prefsEditor.putString(PREF_KEY_USERID, null);
		prefsEditor.putInt(PREF_KEY_ROLE, -1);
		prefsEditor.putInt(PREF_KEY_MEMBERMODEL, -1);
		prefsEditor.commit();
	}

	/**
	 * Copies saved login values into the static fields, using an empty string for each missing
	 * text value and -1 for a missing member model. The stored role is not read back here.
	 */
	public static void setSiteConstants(Context context)
	{
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mykey = appSharedPrefs.getString(PREF_KEY_KEY, "");
		mymemberid = appSharedPrefs.getString(PREF_KEY_MEMBERID, "");
		myuserid = appSharedPrefs.getString(PREF_KEY_USERID, "");
		siteTitle = appSharedPrefs.getString(PREF_KEY_SITETITLE, "");
		mymembermodel = appSharedPrefs.getInt(PREF_KEY_MEMBERMODEL, -1);
	}

	/**
	 * Requests the site list with action 5. For mid 12 and key abc, the URL is tribal_url followed
	 * by tribe/ajaxss?servicename=MobileJSON&action=5&mid=12&key=abc&userid=uuuutpu.
	 */
	public static JSONObject get_sites_list(String mid, String key) {
		String urlString = null;
		String tmpstr = "";

		try{
			urlString = Appconstants.initial_weburl1+mid+"&key="+key+"&userid=uuuutpu";
			// Only spaces are percent-encoded, so a title such as New York becomes New%20York,
			// while other characters in mid or key pass into the URL unchanged.
			urlString = urlString.replaceAll(" ", "%20"); 
			if (urlString != null) {
				// A new client is created on each call, so nothing is shared between requests.
				HttpClient client = new DefaultHttpClient();
				HttpPost get = new HttpPost(urlString);
				// On a network failure tmpstr stays the empty string, which the parse step then
				// turns into a null result.
				try {
					// The request is a POST that carries every value in the query string and has
					// no body.
					HttpResponse rsp = client.execute(get);
					tmpstr = EntityUtils.toString(rsp.getEntity());
				}
				catch(Exception ex){
					BugSenseHandler.sendException(ex);
				}
			}
		} catch (Exception e) {
			BugSenseHandler.sendException(e);
		}

		// org.json rejects an empty or non-object body with JSONException, so jArray becomes null
		// and the caller receives null instead of an exception.
		try {
			jArray = new JSONObject(tmpstr);
		} catch (JSONException e) {
			jArray = null;
			BugSenseHandler.sendException(e);
		}
		return jArray;
	}

	/**
	 * Clears the seven home-screen lists and leaves the photo, name and activity-log lists alone.
	 */
	public static void home_array_clear()
	{
		titleList.clear();
		useridList.clear();
		clansizeList.clear();
		nbphotosList.clear();
		changedateList.clear();
		roleList.clear();
		versionList.clear();
	}

	/**
	 * Sends action 18 for photo_id. pid is appended right after the photo id with no separator or
	 * parameter name, so the caller must pass it already formed, such as &pid=7. Passing just 7
	 * would turn photoid=45 into photoid=457.
	 */
	public static JSONObject add_tags(String mid, String key, String user_id, String photo_id,String pid) {
		String urlString = null;
		String tmpstr = "";

		try{                                                                           
			urlString = tribal_url+ajaxData+mid+"&key="+key+"&userid="+user_id+"&action=18"+"&photoid="+photo_id+pid;
			urlString = urlString.replaceAll(" ", "%20"); 
			if (urlString != null) {
				HttpClient client = new DefaultHttpClient();
				HttpPost get = new HttpPost(urlString);
				try {
					HttpResponse rsp = client.execute(get);
					tmpstr = EntityUtils.toString(rsp.getEntity());
				}
				catch(Exception ex){
					BugSenseHandler.sendException(ex);
				}
			}
		} catch (Exception e) {
			BugSenseHandler.sendException(e);
		}

		try {
			jArray = new JSONObject(tmpstr);
		} catch (JSONException e) {
			jArray = null;
			BugSenseHandler.sendException(e);
		}
		return jArray;
	}

	/**
	 * Posts a caller-built URL, changed only by space encoding, and parses the reply like the
	 * other helpers. A null url makes replaceAll throw, which the outer catch reports, so the
	 * method returns null.
	 */
	public static JSONObject update_fields(String url)
	{
		String urlString = url;
		String tmpstr = "";

		try{                                                                          
			urlString = urlString.replaceAll(" ", "%20"); 
			if (urlString != null) {
				HttpClient client = new DefaultHttpClient();
				HttpPost get = new HttpPost(urlString);
				try {
					HttpResponse rsp = client.execute(get);
					tmpstr = EntityUtils.toString(rsp.getEntity());
				}
				catch(Exception ex){
					BugSenseHandler.sendException(ex);
				}
			}
		} catch (Exception e) {
			BugSenseHandler.sendException(e);
		}

		try {
			jArray = new JSONObject(tmpstr);
		} catch (JSONException e) {
			jArray = null;
			BugSenseHandler.sendException(e);
		}
		return jArray;
	}

	/**
	 * Requests action 7 for the person given by pid. The result is handled the same way as in
	 * get_sites_list.
	 */
	public static JSONObject family_photos(String mid, String key, String user_id, String pid) {
		String urlString = null;
		String tmpstr = "";

		try{                                                                          
			urlString = tribal_url+ajaxData+mid+"&key="+key+"&userid="+user_id+"&action=7"+"&pid="+pid;
			urlString = urlString.replaceAll(" ", "%20"); 
			if (urlString != null) {
				HttpClient client = new DefaultHttpClient();
				HttpPost get = new HttpPost(urlString);
				try {
					HttpResponse rsp = client.execute(get);
					tmpstr = EntityUtils.toString(rsp.getEntity());
				}
				catch(Exception ex){
					BugSenseHandler.sendException(ex);
				}
			}
		} catch (Exception e) {
			BugSenseHandler.sendException(e);
		}

		try {
			jArray = new JSONObject(tmpstr);
		} catch (JSONException e) {
			jArray = null;
			BugSenseHandler.sendException(e);
		}
		return jArray;
	}

	/**
	 * Fetches site details through HTTPUtils and saves them. role is read as a string and
	 * converted with Integer.valueOf, so a non-numeric role throws before anything is stored. The
	 * alert body and title are read only when showmessage is 1; otherwise they keep values from an
	 * earlier call.
	 */
	public static void getSiteInfo(String mid, String key,
			String userid, Context context) {
		if(BuildConfig.DEBUG)
			Log.v("SITEINFO", "YES");
		JSONObject result = HTTPUtils.httpGet(mid, key, userid, HTTPUtils.ACTION_SITEINFO, null);
		try {
			get_info_role = Integer.valueOf(result.getString("role"));
			String _siteTitle = HTTPUtils.getJSONString(result, "title");
			showAlertMessage = Integer.valueOf(result.getString(("showmessage")));
			if(showAlertMessage == 1)
			{
				alertMessageBody = result.getString("messagebody");
				alertMessageTitle = result.getString("messagetitle");
			}
			// clearSiteConstants commits on its own. If reading membermodel below throws, the
			// cleared values stay stored and the new ones are never committed.
			clearSiteConstants(context);
			SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
			prefsEditor.putString(PREF_KEY_SITETITLE, _siteTitle);
			prefsEditor.putString(PREF_KEY_USERID, userid);
			prefsEditor.putInt(PREF_KEY_ROLE, result.getInt("role"));
			prefsEditor.putInt(PREF_KEY_MEMBERMODEL, result.getInt("membermodel"));
			prefsEditor.commit();
			// Reloads the fields from preferences, so mykey, mymemberid, myuserid, siteTitle and
			// mymembermodel match what was just committed.
			setSiteConstants(context);
		} catch (Exception e) {
			e.printStackTrace();
			BugSenseHandler.sendException(e);
		}
	}

	/**
	 * Requests action 19 for the given member and returns the parsed reply, or null if the request
	 * or parsing fails.
	 */
	public static JSONObject tools_invitation_members(String mid, String key,String user_id) {
		String urlString = null;
		String tmpstr = "";
		try{                                                                          
			urlString = tribal_url+ajaxData+mid+"&key="+key+"&userid="+user_id+"&action=19";
			urlString = urlString.replaceAll(" ", "%20"); 
			if (urlString != null) {
				HttpClient client = new DefaultHttpClient();
				HttpPost get = new HttpPost(urlString);
				try {
					HttpResponse rsp = client.execute(get);
					tmpstr = EntityUtils.toString(rsp.getEntity());
				}
				catch(Exception ex){
					BugSenseHandler.sendException(ex);
				}
			}
		} catch (Exception e) {
			BugSenseHandler.sendException(e);
		}

		try {
			jArray = new JSONObject(tmpstr);
		} catch (JSONException e) {
			jArray = null;
			BugSenseHandler.sendException(e);
		}
		return jArray;
	}
}
