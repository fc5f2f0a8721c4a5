/*
 * Loads the user's photo albums from a remote JSON service and shows one row per album, with a
 * cover image, a title and a photo count. Tapping a row pulls that album's photos out of the saved
 * response and opens AlbumGrid. The screen loads through startAsyncTask, started from onCreate, or
 * from onResume when Appconstants.updatedGrid is set. That task clears the shared Appconstants
 * lists, downloads and parses the data in the background, then builds cover URLs and calls
 * album_data on the UI thread. Appconstants holds the shared state: album_details keeps the raw
 * response for IntentAction, and album_list_sel_id carries the tapped row's position.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Photoalbum extends Activity { 
	TextView album;
	ImageButton home, b3;

	ConnectivityManager cm;
	NetworkInfo netInfo;
	String tmpstr;

	boolean netValue;
	/**
	 * Filled in onPostExecute with one URL per entry of Appconstants.coverphotoid, in the same
	 * order.
	 */
	ArrayList<String> url_coverphotos = new ArrayList<String>();
	String inner_array, photo_detail_array;
	JSONObject inner_json, json, innerjson_2;
	JSONArray albums, photoperson, photos ;
	JSONObject result;

	private static String album_url;
	ViewGroup albumlist_linearlayout;

	/**
	 * Static, so it is shared by every instance of this screen. Entry j holds album j's photo
	 * count as a string.
	 */
	static ArrayList<String> count = new ArrayList<String>();
	RelativeLayout rl_album;
	SmartImageView coverphoto;
	TextView list_tv1, list_tv2, alrt;
	LinearLayout ll_album;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoalbum);
		Appconstants.setSiteConstants(getApplicationContext());

		album = (TextView) findViewById(R.id.titlelayout_relativelayout1_textview);
		album.setText("Albums");

		home = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebutton1);
		home.setBackgroundResource(R.drawable.home_button_unsel);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		b3 = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebtn3);
		b3.setVisibility(View.INVISIBLE);

		albumlist_linearlayout = (ViewGroup) findViewById(R.id.photoalbum_linearLayout1);
		new startAsyncTask().execute();

	}
	
	/**
	 * Must run only after url_coverphotos and count are filled, because row z reads index z of
	 * both. Each must be at least as long as Appconstants.album_title.
	 */
	private void album_data() {
		ll_album = new LinearLayout(this);
		ll_album.setOrientation(LinearLayout.VERTICAL);
		albumlist_linearlayout.addView(ll_album);

		int g = Appconstants.album_title.size();
		int main_cnt = 0;

		for (int z = 0; z < g; z++) {
			final View child = getLayoutInflater().inflate(
					R.layout.photoalbum_custom_listview, null);
			rl_album = (RelativeLayout) child
					.findViewById(R.id.custom_listview_linearlayout1);
			// the view id holds the album's list position
			child.setId(main_cnt);
			coverphoto = (SmartImageView) child
					.findViewById(R.id.custom_listview_linearlayout1_imageview1);
			list_tv1 = (TextView) child
					.findViewById(R.id.custom_listview_linearlayout1_textview1);
			list_tv2 = (TextView) child
					.findViewById(R.id.custom_listview_linearlayout1_textView2);

			coverphoto.setImageUrl(url_coverphotos.get(z));
			list_tv1.setText(Appconstants.album_title.get(z));
			list_tv2.setText(count.get(z) + " photos");

			ll_album.addView(child);
			ll_album.setId(main_cnt);

			// The listener sits on the inner layout but reads the captured row view's id. The
			// third row therefore stores 2, which IntentAction matches against the JSON array
			// index.
			rl_album.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Appconstants.album_list_sel_id = child.getId();
					new IntentAction().execute();
				}
			});
			main_cnt++;

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so only the first resume after another screen sets
		// it triggers a fresh download.
		if (Appconstants.updatedGrid) {
			Appconstants.updatedGrid = false;
			new startAsyncTask().execute();
		}
	}

	class startAsyncTask extends AsyncTask<Void, Void, Void> {
		
		ProgressDialog dialog = new ProgressDialog(Photoalbum.this);
		protected void onPreExecute() {
			// Old rows and every shared list are cleared first, so a reload rebuilds the lists
			// rather than appending to the previous album data.
			albumlist_linearlayout.removeAllViews();
			
			Appconstants.album_details = null;
			photo_detail_array = null;
			album_url = null;
			count.clear();
			url_coverphotos.clear();
			Appconstants.album_title.clear();
			Appconstants.coverphotoid.clear();
			Appconstants.album_id.clear();
			Appconstants.photoyear.clear();
			Appconstants.tag_names.clear();
			Appconstants.uploadedate.clear();
			Appconstants.caption.clear();
			Appconstants.photopersons.clear();
			Appconstants.photoperson_id.clear();
			Appconstants.photoperson_name.clear();
			
			dialog.setMessage(" Loading ...");
	        // The dialog cannot be cancelled, so input stays blocked until onPostExecute dismisses
	        // it.
	        dialog.setCancelable(false);
	        dialog.show(); 
			
		}

		protected Void doInBackground(Void... args) {

			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			netInfo = cm.getActiveNetworkInfo();
			// A null active network skips the request and leaves netValue false, which shows the
			// connection alert.
			if (netInfo != null) {
				netValue = true;
				tmpstr = null; json = null;
				try {

					// Runs before the URL is built, and the URL then reads
					// Appconstants.mymemberid, mykey and myuserid.
					Appconstants
							.getSiteInfo(
									Appconstants.mymemberid,
									Appconstants.mykey,
									Appconstants.myuserid,
									getApplicationContext());
					album_url = Appconstants.tribal_url + "tribe/ajaxss?servicename=MobileJSON"
							+ "&mid="
							+ Appconstants.mymemberid
							+ "&key="
							+ Appconstants.mykey
							+ "&userid="
							+ Appconstants.myuserid
							+ "&action=3";

					if (album_url != null) {
						HttpClient client = new DefaultHttpClient();
						HttpGet get = new HttpGet(album_url);
						try {
							HttpResponse rsp = client.execute(get);
							// If the request throws, tmpstr stays null. Parsing then fails, json
							// stays null and reading "result" throws in the next block, so a
							// failed download ends with netValue false.
							tmpstr = EntityUtils.toString(rsp.getEntity());
						} catch (Exception asd) {
							Log.e("********ERROR MESSAGE*******",
									"" + asd.toString());
						}

					}
				} catch (Exception e) {
					Log.e("Exception e @ pa", "" + e.toString());
				}

				try {
					// The raw response is kept so IntentAction can find the tapped album in it
					// without a second request.
					Appconstants.album_details = tmpstr;
					json = new JSONObject(tmpstr);

				} catch (Exception e) {
					Log.e("^^^^^^log", "Error parsing data " + e.toString());
				}
				try {
					result = json.getJSONObject("result");

					albums = result.getJSONArray("Albums");
					// Titles, cover ids, album ids and counts are appended together per album. A
					// missing field or a non-numeric cover id throws, which stops the loop and
					// sets netValue false, so no rows are built.
					for (int j = 0; j < albums.length(); j++) {
						JSONObject d = albums.getJSONObject(j);
						Appconstants.album_title.add(HTTPUtils.getJSONString(d,
								"title"));
						Appconstants.coverphotoid.add(d
								.getString("coverphotoid"));
						int photoid = Integer.parseInt(d
								.getString("coverphotoid"));
						Appconstants.album_id.add(d.getString("id"));

						photo_detail_array = d.getString("photos");

						// The photos value is parsed from its string form only to count it. An
						// album with 12 entries stores "12" and is shown as "12 photos".
						photos = new JSONArray(photo_detail_array);
						int photo_length = photos.length();
						String object = String.valueOf(photo_length);
						count.add(object);

					}

				} catch (Exception e) {
					netValue = false;
					e.printStackTrace();
				}
			} else if (netInfo == null) {
				netValue = false;
			}

			return null;
		}

		protected void onPostExecute(Void unused) {

			if (netValue == true) {

				for (int f = 0; f < Appconstants.coverphotoid.size(); f++) {
					int b = Integer.parseInt(Appconstants.coverphotoid.get(f));
					// A cover id of 0 gets the site's generic gallery icon. Otherwise the URL is
					// photo_url + userid + "_" + id + ".jpg"; for user 7 and cover 42 that is
					// photo_url followed by "7_42.jpg".
					if (b == 0) {
						url_coverphotos
								.add(Appconstants.tribal_url + "images/gallery-icon.png");
					} else {
						url_coverphotos
								.add(Appconstants.photo_url
										+ Appconstants.myuserid
										+ "_"
										+ Appconstants.coverphotoid.get(f)
										+ ".jpg");
					}
				}
				album_data();
			} else if (netValue == false) {
				alertbox("Net Connection Failed",
						"Please check your Internet Connection");
			}
			// Dismissed in both outcomes, after the rows are built or the alert is shown.
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
		}

	}

	/**
	 * Reads the album list saved by startAsyncTask, keeps the JSON of the tapped album and fills
	 * the shared photo lists before opening AlbumGrid.
	 */
	class IntentAction extends AsyncTask<Void, Void, Void> {
		
		ProgressDialog dialog = new ProgressDialog(Photoalbum.this);
		protected void onPreExecute() {
			
			// Cleared so that an album picked on an earlier tap is not reused.
			Appconstants.album_details_rl = null;
			Appconstants.photoyear.clear();
			Appconstants.tag_names.clear();
			Appconstants.uploadedate.clear();
			Appconstants.caption.clear();
			Appconstants.photo_id.clear();
			Appconstants.photo_id_small.clear();
			Appconstants.photo_id_medium.clear();
			Appconstants.photo_id_large.clear();
			
			dialog.setMessage(" Loading ...");
	        dialog.setCancelable(false);
	        dialog.show(); 
		}

		protected Void doInBackground(Void... args) {
			try {
				/*************** String to JSONarray *********************/

				JSONObject reader = new JSONObject(Appconstants.album_details);
				JSONObject b = reader.getJSONObject("result");
				JSONArray aray_json = b.getJSONArray("Albums");
				for (int j = 0; j < aray_json.length(); j++) {
					// The album is matched by array position, which depends on the rows being
					// built in the same order as the Albums array. Tapping the first row (id 0)
					// picks element 0.
					if (j == Appconstants.album_list_sel_id) {
						Appconstants.album_details_rl = aray_json
								.getJSONObject(j).toString();
					}

				}
			} catch (Exception e) {
				Log.e("Eception caught", "" + e);

			}

			/********************** data from photos array for grid view and gallery view **********************/
			try {

				JSONArray photo = new JSONObject(Appconstants.album_details_rl)
						.getJSONArray("photos");

				for (int i = 0; i < photo.length(); i++) {
					// Photos without a "names" key are skipped, so an index into these lists
					// counts only named photos, not positions in the raw photos array.
					if (photo.getJSONObject(i).has("names")) {
						JSONObject jObj = photo.getJSONObject(i);
						Appconstants.tag_names.add(HTTPUtils.getJSONString(
								jObj, "names"));
						Appconstants.photoyear.add(jObj.getString("photoyear"));
						Appconstants.uploadedate.add(jObj.getString("uploadedate"));
						Appconstants.caption.add(HTTPUtils.getJSONString(jObj, "caption"));
						String id = jObj.getString("id");

						// The same id yields three URLs that differ only in their base. For user 7
						// and photo 42, each ends in "7_42.jpg" under photo_url, photo_medium and
						// photo_weburl.
						Appconstants.photo_id.add(id);
						Appconstants.photo_id_small
								.add(Appconstants.photo_url
										+ Appconstants.myuserid + "_" + id
										+ ".jpg");
						Appconstants.photo_id_medium
								.add(Appconstants.photo_medium
										+ Appconstants.myuserid + "_" + id
										+ ".jpg");
						Appconstants.photo_id_large
								.add(Appconstants.photo_weburl
										+ Appconstants.myuserid + "_" + id
										+ ".jpg");
						

					}
				}
			} catch (JSONException e) {
				Log.e("JSON Exception ", "" + e);
			}

			return null;
		}

		protected void onPostExecute(Void unused) {
			// AlbumGrid opens whether or not parsing succeeded, and it sees whatever the shared
			// lists hold at this point.
			Intent in = new Intent(getApplicationContext(), AlbumGrid.class);
			startActivity(in);
			dialog.dismiss();
		}

	}

	/**
	 * Shows a message with a single OK button, which only closes the dialog.
	 */
	public void alertbox(String title, String mymessage) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(mymessage);
		alert.setView(alrt);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				return;
			}
		});

		AlertDialog alert1 = alert.create();
		alert1.show();

	}

}
