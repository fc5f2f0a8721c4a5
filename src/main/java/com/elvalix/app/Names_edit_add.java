/*
 * Shows the shared Appconstants name lists in a searchable ListView and turns a tap on a name into
 * a selection. Typing filters the lists by first-name or last-name prefix into the activity's s_*
 * lists, which the adapter then displays by reference, and names_srch_list records which set of
 * lists the row positions refer to. When Appconstants.tagFlag is true, a tap stores the name in
 * the static tag_selecting_* fields and leaves the screen. Otherwise the person's gender must
 * match the relation in FamilyDetails.alert_str, and then select_api sends the choice to the
 * server and leaves on success. Names_List runs once from onCreate to reload the lists in the
 * background and redraw them, and both tasks pass their connectivity result from doInBackground to
 * onPostExecute through the shared cm, netInfo and netValue fields.
 */
package com.elvalix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Names_edit_add extends Activity {

    ImageButton cancel, b3, srch_cancel;
    TextView title, alrt;

    NetworkInfo netInfo;
    ConnectivityManager cm;

    /**
     * Set in either task's doInBackground and read in its onPostExecute. True means a network was
     * active and, for select_api, that the request did not throw.
     */
    boolean netValue;

    ListView namesList;
    Names_List_View_Adapter View_customadapter;

    JSONArray names;
    JSONObject json, result;
    String nameVersion;

    /**
     * Static, so the chosen name stays available after this activity finishes. tag_selecting_g_d
     * holds a display year range in tag mode, but a gender code in the other mode, where it is
     * sent as the gender URL parameter.
     */
    static String tag_selecting_first = "";
    static String tag_selecting_last = "";
    static String tag_selecting_id = "";
    static String tag_selecting_g_d = "";
    String select_url, tmpstr_select;

    /**
     * Parallel filtered lists: index i in each of them describes the same person. All of them are
     * cleared and refilled on every text change.
     */
    ArrayList<String> s_nid = new ArrayList<String>();
    ArrayList<String> s_first = new ArrayList<String>();
    ArrayList<String> s_last = new ArrayList<String>();
    ArrayList<String> s_gender = new ArrayList<String>();
    ArrayList<String> s_alive = new ArrayList<String>();
    ArrayList<String> s_dy = new ArrayList<String>();
    ArrayList<String> s_by = new ArrayList<String>();

    InputMethodManager imm;

    EditText srch_txt;
    RelativeLayout srch_img;
    int textlength = 0;
    /**
     * Set true only when a non-tag selection is about to be sent by select_api. Nothing in this
     * class sets it back to false.
     */
    static boolean Names_edit_add_flag = false;
    /**
     * True while row positions index the s_* lists rather than the Appconstants lists. The item
     * click handler picks its source from this flag.
     */
    boolean names_srch_list = false;
    String familyId;
    /**
     * Gender code the chosen person must have: 1 for male relations, 0 for female ones.
     */
    int gender_check;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the crash-reporting session that the catch blocks below send exceptions to.
        BugSenseHandler.initAndStartSession(Names_edit_add.this, "YOUR_BUGSENSE_API_KEY");
        setContentView(R.layout.names_edit_add);
        // Keeps the keyboard hidden when the screen opens, even though the screen has a text
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The launching intent must carry extras with a familyphotoid string. It later becomes the
        // pid parameter of the select request.
        familyId = getIntent().getExtras().getString("familyphotoid");

        Appconstants.setSiteConstants(getApplicationContext());

        srch_txt = (EditText) findViewById(R.id.names_edittext);
        srch_img = (RelativeLayout) findViewById(R.id.names_edit_image);

        srch_img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the search image when tapped. Both cancel buttons make it visible again.
                srch_img.setVisibility(View.GONE);
            }
        });

        srch_cancel = (ImageButton) findViewById(R.id.locations_close_imageButton1);
        srch_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the query and points the adapter back at the full Appconstants lists.
                srch_txt.setText("");
                namesList.setAdapter(null);
                View_customadapter.setResultsData(Appconstants.first, Appconstants.last,
                        Appconstants.names_by, Appconstants.dy);
                namesList.setAdapter(View_customadapter);
                srch_img.setVisibility(View.VISIBLE);

            }
        });

        srch_txt.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                // These are the same list objects the adapter may be showing, so clearing them
                // also empties what it would draw until they are refilled below.
                s_nid.clear();
                s_first.clear();
                s_last.clear();
                s_gender.clear();
                s_alive.clear();
                s_dy.clear();
                s_by.clear();

                textlength = srch_txt.getText().length();
                // Collect names whose first or last name starts with the typed text
                for (int i = 0; i < Appconstants.first.size(); i++) {
                    // The length check keeps subSequence inside the name. With "jo" typed,
                    // "John".subSequence(0, 2) gives "Jo", which equalsIgnoreCase accepts. An
                    // empty query matches every first name, because both sides are then empty.
                    if (textlength <= Appconstants.first.get(i).length()) {

                        if (srch_txt
                                .getText()
                                .toString()
                                .equalsIgnoreCase(
                                        (String) Appconstants.first.get(i).subSequence(
                                                0, textlength))) {

                            s_nid.add(Appconstants.names_id.get(i));
                            s_first.add(Appconstants.first.get(i));
                            s_last.add(Appconstants.last.get(i));
                            s_gender.add(Appconstants.gender.get(i));
                            s_alive.add(Appconstants.alive.get(i));
                            s_dy.add(Appconstants.dy.get(i));
                            s_by.add(Appconstants.names_by.get(i));

                        }
                    }
                    // Last-name matching is skipped for an empty query and for any id already
                    // added through its first name. A person whose first and last names both start
                    // with the query therefore appears only once.
                    if (textlength <= Appconstants.last.get(i).length()
                            && textlength != 0 && !s_nid.contains(Appconstants.names_id.get(i))) {
                        if (srch_txt
                                .getText()
                                .toString()
                                .equalsIgnoreCase(
                                        (String) Appconstants.last.get(i).subSequence(0,
                                                textlength))) {
                            s_nid.add(Appconstants.names_id.get(i));
                            s_first.add(Appconstants.first.get(i));
                            s_last.add(Appconstants.last.get(i));
                            s_gender.add(Appconstants.gender.get(i));
                            s_alive.add(Appconstants.alive.get(i));
                            s_dy.add(Appconstants.dy.get(i));
                            s_by.add(Appconstants.names_by.get(i));

                        }
                    }

                }

                // Set even when nothing matched, so later taps index the s_* lists.
                names_srch_list = true;

                // With no match the adapter is detached so the list shows nothing, and a toast
                // tells the user.
                if (s_nid.size() == 0) {
                    namesList.setAdapter(null);
                    Toast.makeText(getApplicationContext(),
                            "There is no related names to show", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // The adapter keeps references to the s_* lists, not copies, so the next
                    // keystroke's clear and refill changes its contents in place.
                    View_customadapter.setResultsData(s_first, s_last, s_by,
                            s_dy);
                    namesList.setAdapter(View_customadapter);
                }
            }
        });

        cancel = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebutton1);
        cancel.setBackgroundResource(R.drawable.cancel_btn);
        cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Close the search and show the full list again
                srch_txt.setText("");
                namesList.setAdapter(null);
                // Cleared after setText because clearing a non-empty query runs the text watcher,
                // which sets this flag back to true.
                names_srch_list = false;
                View_customadapter.setResultsData(Appconstants.first,
                        Appconstants.last, Appconstants.names_by,
                        Appconstants.dy);
                namesList.setAdapter(View_customadapter);
                srch_img.setVisibility(View.VISIBLE);

            }
        });
        b3 = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebtn3);
        b3.setVisibility(View.INVISIBLE);
        title = (TextView) findViewById(R.id.titlelayout_relativelayout1_textview);
        // In tag mode the title is blank. Otherwise it reads as the family member's first name
        // followed by "'s" and the relation, such as "'s mother".
        if (Appconstants.tagFlag == true) {
            title.setText("");
        } else {
            title.setText(FamilyDetails.firstname + "'s " + FamilyDetails.alert_str);
        }
        // Created before namesList is looked up. The listeners registered above only run after
        // onCreate returns, by which time both fields are set.
        View_customadapter = new Names_List_View_Adapter(Names_edit_add.this);
        View_customadapter.setResultsData(Appconstants.first, Appconstants.last, Appconstants.names_by, Appconstants.dy);

        namesList = (ListView) findViewById(R.id.names_list_listView1);
        // Detaching and then reattaching makes the ListView rebuild its rows from the adapter's
        // current lists.
        namesList.setAdapter(null);
        namesList.setAdapter(View_customadapter);

        namesList.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tag mode: the row position is read against the full lists or the filtered lists,
                // depending on names_srch_list.
                if (Appconstants.tagFlag == true) {
                    if (names_srch_list == false) {
                        tag_selecting_first = Appconstants.first.get(position);
                        tag_selecting_last = Appconstants.last.get(position);
                        tag_selecting_id = Appconstants.names_id.get(position);
                        // Same year format as the adapter uses. With dy "0" and names_by "0" the
                        // result is empty; with dy "0" and names_by "1950" it is "b.1950"; with dy
                        // "2001" and names_by "1950" it is "1950-2001".
                        if (Appconstants.dy.get(position).equalsIgnoreCase("0")) {
                            if (Appconstants.names_by.get(position).equalsIgnoreCase("0")) {
                                tag_selecting_g_d = "";
                            } else {
                                tag_selecting_g_d = "b." + Appconstants.names_by.get(position).toString();
                            }
                        } else {
                            tag_selecting_g_d = Appconstants.names_by.get(position).toString() + "-" + Appconstants.dy.get(position);
                        }
                    } else if (names_srch_list == true) {
                        // Same rule applied to the filtered lists, where the position is a row in
                        // the search result.
                        tag_selecting_first = s_first.get(position);
                        tag_selecting_last = s_last.get(position);
                        tag_selecting_id = s_nid.get(position);
                        if (s_dy.get(position).equalsIgnoreCase("0")) {
                            if (s_by.get(position).equalsIgnoreCase("0")) {
                                tag_selecting_g_d = "";
                            } else {
                                tag_selecting_g_d = "b." + s_by.get(position).toString();
                            }
                        } else {
                            tag_selecting_g_d = s_by.get(position).toString() + "-" + s_dy.get(position);
                        }
                    }
                    // Leaves at once. The selection stays in the static fields after the activity
                    // finishes.
                    onBackPressed();

                } else if (Appconstants.tagFlag == false) {
                    // Maps a filtered row back to its full-list index by id. For example, search
                    // row 0 whose id sits at index 7 of names_id becomes 7. Unfiltered rows are
                    // already full-list indexes.
                    position = names_srch_list ? Appconstants.names_id.indexOf(s_nid.get(position)) : position;

                    // The relation word fixes the required gender. Any other relation falls back
                    // to FamilyDetails.selected_gender, which must be an integer string or
                    // parseInt throws NumberFormatException.
                    if (FamilyDetails.alert_str.equalsIgnoreCase("father") || FamilyDetails.alert_str.equalsIgnoreCase("brother") || FamilyDetails.alert_str.equalsIgnoreCase("son")) {
                        gender_check = 1;
                    } else if (FamilyDetails.alert_str.equalsIgnoreCase("mother") || FamilyDetails.alert_str.equalsIgnoreCase("sister") || FamilyDetails.alert_str.equalsIgnoreCase("daughter")) {
                        gender_check = 0;
                    } else {
                        gender_check = Integer.parseInt(FamilyDetails.selected_gender);
                    }

                    // Appconstants.gender entries are compared as integers, so they must also
                    // parse as numbers.
                    if (Integer.parseInt(Appconstants.gender.get(position)) == gender_check) {

                        Names_edit_add_flag = true;
                        tag_selecting_id = Appconstants.names_id.get(position);
                        tag_selecting_first = Appconstants.first.get(position);
                        tag_selecting_last = Appconstants.last.get(position);
                        // In this mode the gender code, not a year range, goes into
                        // tag_selecting_g_d, because select_api sends it as the gender URL
                        // parameter.
                        tag_selecting_g_d = Appconstants.gender.get(position);
                        new select_api().execute();
                    } else {
                        // Names the required gender for the message: 0 gives Female and 1 gives
                        // Male, producing text such as "...'s mother must be Female".
                        String gender_txt = null;
                        if (gender_check == 0) {
                            gender_txt = "Female";
                        } else if (gender_check == 1) {
                            gender_txt = "Male";
                        }

                        alertbox(FamilyDetails.firstname + "'s " + FamilyDetails.alert_str + " must be " + gender_txt);
                    }
                }
            }
        });

        // Started last, so the list, the adapter and the listeners all exist before its
        // onPostExecute redraws them.
        new Names_List().execute();
    }

    class Names_List extends AsyncTask<Void, Void, Void> {

        /**
         * Built when the task object is created on the UI thread. It is shown in onPreExecute and
         * dismissed in onPostExecute on both outcomes.
         */
        ProgressDialog dialog = new ProgressDialog(Names_edit_add.this);

        protected void onPreExecute() {
            dialog.setMessage("Please wait...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        /**
         * Only checks that some network is active; nothing is loaded when none is.
         */
        protected Void doInBackground(Void... param) {
            cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                netValue = true;
                // Runs the Appconstants and ListOfNames calls on the worker thread, then re-points
                // the adapter at the Appconstants lists. The ListView itself is only touched
                // later, in onPostExecute on the UI thread.
                Appconstants.getSiteInfo(Appconstants.mymemberid, Appconstants.mykey, Appconstants.myuserid, getApplicationContext());
                ListOfNames.api_hit();
                View_customadapter.setResultsData(Appconstants.first, Appconstants.last, Appconstants.names_by, Appconstants.dy);

            } else if (netInfo == null) {
                netValue = false;
            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            if (netValue == true) {

                // Hides the keyboard, then reattaches the adapter so the rows are rebuilt from the
                // reloaded lists.
                imm.hideSoftInputFromWindow(srch_txt.getWindowToken(), 0);
                display_screen();

            } else if (netValue == false) {
                // Reached only when no active network was found.
                alertbox("Net Connection Failed", "Please check your Internet Connection");
            }
            dialog.dismiss();
        }
    }

    /**
     * Draws one row per entry in four parallel lists: first name, last name, birth year and death
     * year. It holds the lists by reference, so refilling them and resetting the adapter on the
     * ListView is enough to change what is shown.
     */
    public class Names_List_View_Adapter extends BaseAdapter {

        ArrayList<String> data_fn = new ArrayList<String>();
        ArrayList<String> data_ln = new ArrayList<String>();
        ArrayList<String> data_nb = new ArrayList<String>();
        ArrayList<String> data_dy = new ArrayList<String>();
        private Context _context;
        private LayoutInflater mLayoutInflater;

        /**
         * Stores the given lists directly. The one-argument constructor, which onCreate uses, is
         * the one that also creates the LayoutInflater that getView needs.
         */
        public Names_List_View_Adapter(Context context, ArrayList<String> fn, ArrayList<String> ln,
                                       ArrayList<String> dby, ArrayList<String> dy) {
            _context = context;
            this.data_fn = fn;
            this.data_ln = ln;
            this.data_nb = dby;
            this.data_dy = dy;

        }

        public Names_List_View_Adapter(Context context) {
            _context = context;
            mLayoutInflater = LayoutInflater.from(_context);
        }

        /**
         * Swaps in the four lists by reference. Callers must pass lists of equal length, because
         * getCount uses data_fn while populateListData reads all four at the same position.
         */
        public void setResultsData(ArrayList<String> fn, ArrayList<String> ln,
                                   ArrayList<String> nby, ArrayList<String> dy) {
            this.data_fn = fn;
            this.data_ln = ln;
            this.data_nb = nby;
            this.data_dy = dy;
        }

        /**
         * Reuses a recycled row and its holder when the ListView passes one back, and inflates
         * names_list only for new rows. Any exception is logged and reported, and convertView is
         * returned as it stands.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            try {
                listViewHolder holder = null;
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.names_list, null);
                    holder = new listViewHolder();
                    holder.firstname = (TextView) convertView.findViewById(R.id.names_list_first);
                    holder.lastname = (TextView) convertView.findViewById(R.id.names_list_last);
                    holder.date = (TextView) convertView.findViewById(R.id.names_list_year);

                    convertView.setTag(holder);
                } else {
                    holder = (listViewHolder) convertView.getTag();
                }
                populateListData(holder, position);
            } catch (Exception e) {
                Log.d("list view holder - error: ", "" + e.getMessage());
                BugSenseHandler.sendException(e);
            }
            return convertView;
        }

        public class listViewHolder {
            TextView firstname, date, lastname;
        }

        public void populateListData(listViewHolder viewHolder, int position) {

            // The trailing space separates the first name from the last name, which sits in its
            // own TextView.
            viewHolder.firstname.setText(data_fn.get(position).toString() + " ");
            viewHolder.lastname.setText(data_ln.get(position).toString());
            // A "0" year means the year is unknown
            if (data_dy.get(position).equalsIgnoreCase("0")) {
                // A death year of "0" shows only the birth year as "b.1950", or nothing if that is
                // also "0". Otherwise both years are shown as "1950-2001".
                if (data_nb.get(position).equalsIgnoreCase("0")) {
                    viewHolder.date.setText("");
                } else {
                    viewHolder.date.setText("b." + data_nb.get(position).toString());
                }
            } else {
                viewHolder.date.setText(data_nb.get(position).toString() + "-"
                        + data_dy.get(position));
            }
        }

        /**
         * Returns the position itself rather than a data item. The click handlers in this class
         * read the lists by position instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Row count comes from the first-name list alone.
         */
        public int getCount() {
            return data_fn.size();
        }
    }

    /**
     * Shows a dialog with a fixed " ERROR " title whose only button closes it.
     */
    public void alertbox(String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(Names_edit_add.this);

        alert.setTitle(" ERROR ");
        alert.setMessage(msg);
        alert.setView(alrt);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();

            }
        });

        AlertDialog alert1 = alert.create();
        alert1.show();
    }

    /**
     * Reattaches the adapter so the ListView rebuilds its rows from the adapter's current lists.
     */
    public void display_screen() {
        namesList.setAdapter(null);
        namesList.setAdapter(View_customadapter);
    }

    /**
     * Same dialog as the one-argument alertbox, but with a caller-supplied title.
     */
    public void alertbox(String title, String msg) {

        AlertDialog.Builder alert = new AlertDialog.Builder(Names_edit_add.this);

        alert.setTitle(title);// set title here
        alert.setMessage(msg);
        alert.setView(alrt);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.cancel();
            }
        });

        AlertDialog alert1 = alert.create();
        alert1.show();
    }

    // The Back key ends tagging and leaves the screen
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than Back get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        // Resets tagFlag before leaving. Returning true marks the key as handled.
        Appconstants.tagFlag = false;
        onBackPressed();

        return true;
    }

    /**
     * Sends the chosen non-tag selection to the server in the background, then closes the screen
     * or shows a connection alert.
     */
    class select_api extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog = new ProgressDialog(Names_edit_add.this);

        protected void onPreExecute() {

            dialog.setMessage("Loading ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        protected Void doInBackground(Void... args) {
            cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                netValue = true;
                try {
                    // Puts the member credentials, the family id, the selected person's gender
                    // code and id into the query string, and appends FamilyDetails.param as it
                    // stands.
                    select_url = Appconstants.tribal_url + "tribe/ajaxss?servicename=MobileJSON&mid=" + Appconstants.mymemberid
                            + "&key=" + Appconstants.mykey + "&userid=" + Appconstants.myuserid
                            + "&action=" + 10 + "&pid=" + familyId
                            + "&gender=" + tag_selecting_g_d + "&newId=" + tag_selecting_id + FamilyDetails.param;
                    if (select_url != null) {

                        HttpClient client_d = new DefaultHttpClient();
                        HttpGet get_d = new HttpGet(select_url);

                        try {
                            // Any exception during the request or while reading the body clears
                            // netValue, so onPostExecute shows the connection alert instead of
                            // leaving.
                            HttpResponse rsp_d = client_d.execute(get_d);

                            tmpstr_select = EntityUtils.toString(rsp_d
                                    .getEntity());
                        } catch (Exception asd) {
                            netValue = false;
                            BugSenseHandler.sendException(asd);
                        }
                        // A new client is made for each call, so it is shut down after each
                        // request whether or not the request succeeded.
                        client_d.getConnectionManager().shutdown();
                    }
                } catch (Exception e) {
                    BugSenseHandler.sendException(e);
                }
            } else if (netInfo == null) {
                netValue = false;
            }
            return null;
        }

        protected void onPostExecute(Void r) {

            if (netValue == true) {
                // On success the screen closes, and the selection stays in the static fields.
                onBackPressed();
            } else if (netValue == false) {
                alertbox("Net Connection Failed",
                        "Please check your Internet Connection");
            }
            // Dismissed only if it is still showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        }
    }
}
