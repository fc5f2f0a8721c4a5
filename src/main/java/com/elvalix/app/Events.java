/*
 * A birthday list screen. onCreate wires the list and title bar and starts a background task. The
 * task first clears five shared static lists in Appconstants, then fills them in parallel from the
 * events request, one entry per result row. The adapter is then built over the fullname and
 * birthdate lists. Because every list uses the same index, a tapped row's position picks its id
 * from Appconstants.id to open FamilyDetails. Each row's date is reformatted through
 * changeDateformat, which hands its result back in the field d_temp.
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
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Events extends Activity {

	TextView tv1, list_tv1, list_tv2, alrt;
	ListView event_list;
	ImageButton home, b2, b3;
	String tmpstr, format_date;
	BirthdayListviewAdapter birthday_listview_adapter;
	ConnectivityManager cm;
	NetworkInfo netInfo;
	boolean netValue;
	Date date_temp = null;
	String d_temp = null;
	DateFormat formatter;
	private static String event_url;
	/**
	 * Output pattern for row dates, for example "1990 Mar 15"; populateListData keeps only the
	 * second and third parts. The month text follows the default locale.
	 */
	static SimpleDateFormat datesdf = new SimpleDateFormat("yyyy MMM dd");
	int main_cnt_birthdetails;
	private static final String TAG_RESULT = "result";
	private static final String TAG_PHOTOID = "photoid";
	private static final String TAG_BY = "by";
	private static final String TAG_FULLNAME = "fullname";
	private static final String TAG_ID = "id";
	private static final String TAG_BIRTHDATE = "birthdate";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(Events.this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.event_birthday);
		Appconstants.setSiteConstants(this.getApplicationContext());
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		birthday_listview_adapter = new BirthdayListviewAdapter(this);

		event_list = (ListView) findViewById(R.id.event_birthday_listView);
		event_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 is the row position, which matches the index in Appconstants.id because all
				// lists are filled in the same loop.
				String family_id = Appconstants.id.get(arg2);

				Bundle bundle = new Bundle();
				bundle.putString("family_id", family_id);
				Intent in = new Intent(getApplicationContext(),
						FamilyDetails.class);
				in.putExtras(bundle);
				startActivity(in);
			}
		});

		b2 = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebutton2);
		b2.setVisibility(View.INVISIBLE);

		home = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebutton1);
		home.setBackgroundResource(R.drawable.home_button_unsel);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});

		b3 = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebtn3);
		b3.setVisibility(View.INVISIBLE);

		tv1 = (TextView) findViewById(R.id.titlelayout_relativelayout1_textview);
		tv1.setText("Birthdays");

		new startAsyncTask().execute();

	}

	/**
	 * Shows a titled message with a single OK button that closes the dialog.
	 */
	public void alertbox(String title, String mymessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Events.this);
		builder.setTitle(title);
		builder.setMessage(mymessage).setView(alrt);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The result goes into d_temp, not a return value. On a bad date it is null, and the row shows
	 * no date.
	 */
	public void changeDateformat(String date_str) {

		try {
			// Reset first so a failed parse cannot leave the previous row's formatted date behind.
			d_temp = null;
			date_temp = formatter.parse(date_str);
			d_temp = datesdf.format(date_temp);

		} catch (ParseException ex) {
			ex.printStackTrace();
			BugSenseHandler.sendException(ex);
		} catch (java.text.ParseException e) {

			e.printStackTrace();
			BugSenseHandler.sendException(e);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// homeClick is not cleared here, so this screen closes itself each time it resumes while
		// the flag is set.
		if (Appconstants.listClick) {
			Appconstants.listClick = false;
		}
		if (Appconstants.homeClick) {
			onBackPressed();
		}

	}

	class startAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Not cancellable; shown before the fetch and dismissed only after the new adapter is set.
		 */
		ProgressDialog dialog = new ProgressDialog(
				Events.this);

		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before the background fill, so each load starts from empty
			// lists. The five lists must stay the same length for index lookups to line up.
			Appconstants.photoid.clear();
			Appconstants.by.clear();
			Appconstants.fullname.clear();
			Appconstants.id.clear();
			Appconstants.birthdate.clear();

			dialog.setMessage(" Loading ...");
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			Appconstants.getSiteInfo(Appconstants.mymemberid,
					Appconstants.mykey, Appconstants.myuserid,
					getApplicationContext());

			// Making a request to url and getting response
			JSONObject json_obj = HTTPUtils.httpGet(Appconstants.mymemberid,
					Appconstants.mykey, Appconstants.myuserid, HTTPUtils.ACTION_EVENTS, null);
			// Any failure, including a missing response or "result" key, is printed and reported;
			// entries added before it stay in the lists.
			try {

				JSONArray resulta = json_obj.getJSONArray(TAG_RESULT);

				for (int i = 0; i < resulta.length(); i++) {
					JSONObject c = resulta.getJSONObject(i);

					Appconstants.photoid.add(c.getString(TAG_PHOTOID));
					Appconstants.by.add(c.getString(TAG_BY));
					Appconstants.fullname.add(HTTPUtils.getJSONString(c,
							TAG_FULLNAME));
					Appconstants.id.add(c.getString(TAG_ID));
					Appconstants.birthdate.add(c.getString(TAG_BIRTHDATE));
				}

			} catch (Exception e) {
				e.printStackTrace();
				BugSenseHandler.sendException(e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The new adapter holds the Appconstants lists themselves, not copies, so a later
			// load's clearing changes what it reads.
			event_list.setAdapter(null);
			event_list.setAdapter(new BirthdayListviewAdapter(Events.this,
					Appconstants.fullname, Appconstants.birthdate));
			dialog.dismiss();

		}
	}

	private class BirthdayListviewAdapter extends BaseAdapter {
		ArrayList<String> data_name = new ArrayList<String>();
		ArrayList<String> data_date = new ArrayList<String>();
		private Context _context;
		private LayoutInflater mLayoutInflater;

		public BirthdayListviewAdapter(Context context) {

			_context = context;
			mLayoutInflater = LayoutInflater.from(_context);
		}

		public BirthdayListviewAdapter(Context context, ArrayList<String> text,
				ArrayList<String> date) {

			data_name.clear();
			data_date.clear();

			_context = context;
			mLayoutInflater = LayoutInflater.from(_context);
			// Stores the caller's lists as given; the empty lists created at declaration are
			// replaced.
			data_name = text;
			data_date = date;

		}

		/**
		 * Row count follows the name list; data_date needs at least as many entries.
		 */
		public int getCount() {
			return data_name.size();
		}

		/**
		 * Returns no item; the row click handler indexes Appconstants.id by position instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row only when none is recycled and caches its two TextViews in the view's
		 * tag. Any exception is reported and the view is returned as it stands.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				listViewHolder holder;
				if (convertView == null) {

					convertView = mLayoutInflater.inflate(
							R.layout.event_birthday_listview, null);

					holder = new listViewHolder();
					holder.birthday_name = (TextView) convertView
							.findViewById(R.id.event_birthday_listview_textview1);

					holder.birthday_date = (TextView) convertView
							.findViewById(R.id.event_birthday_listview_textView2);

					convertView.setTag(holder);
				} else {
					holder = (listViewHolder) convertView.getTag();
				}

				populateListData(holder, position);

			} catch (Exception e) {
				BugSenseHandler.sendException(e);
			}
			return convertView;
		}

		public void populateListData(listViewHolder viewHolder, int position) {

			viewHolder.birthday_name.setText(data_name.get(position).toString());
			String btdate = data_date.get(position).toString();

			// For example, "1990-03-15" becomes d_temp "1990 Mar 15", then "Mar 15" is shown.
			changeDateformat(btdate);
			String[] strTemp = d_temp.split(" ");
			btdate = strTemp[1] + " " + strTemp[2];
			viewHolder.birthday_date.setText(btdate);
		}

		public class listViewHolder {
			TextView birthday_name;
			TextView birthday_date;
		}
	}

}
