/*
 * Shows a photo screen in one of two modes chosen by Appconstants.upload_photo_page. Values 100
 * and 102 pick a gallery image, add a caption and person tags, and upload it as a multipart POST;
 * value 101 shows a server photo with its tags and lets the user edit or delete them. onCreate
 * builds the views and calls show_data, which sets up the buttons and starts ShowCapturedImage or
 * ShowImageTagList. Tags live in three parallel lists that the list adapter reads directly.
 * done_flag gives the save button its second meaning, and the tag picker reports back through
 * static fields read in onResume.
 */
package com.elvalix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadPhoto extends Activity {
	ImageButton back, save, add_tag;
	TextView upload,no_tag,alrt;
	EditText caption;
	int displayheight, displayWidth;
	int posval;
	ProgressDialog mProgressDialog;
	InputMethodManager imm;
	ConnectivityManager cm;
	NetworkInfo netInfo;
	/**
	 * Dialog id passed to showDialog and dismissDialog, which route it to onCreateDialog.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	JSONArray photo_detail;
	ImageView uplaod_image;
	/**
	 * names, dates and id are parallel lists: index i in all three is one tag. Every add or remove
	 * touches all three, so one index always means one person.
	 */
	ArrayList<String> names = new ArrayList<String>();
	ArrayList<String> dates = new ArrayList<String>();
	ArrayList<String> id = new ArrayList<String>();
	ListviewAdapter tag_customadapter;
	ListView list_tag;
	ViewGroup footer;
	/**
	 * In modes 100/102 this is true after a successful upload, so the next save press opens the
	 * gallery. In mode 101 it is true while tag edit mode is on.
	 */
	boolean done_flag = false;
	/**
	 * Static, so it outlives this activity instance. It is set on entering edit mode and after a
	 * tag delete, and reset in onCreate.
	 */
	static boolean update_flag = false;
	LinearLayout.LayoutParams layoutParams;
	boolean netValue;
	Bitmap bitmap;
	/**
	 * Sent as the pidtype query value; upload_action resets it to "0" before building the URL.
	 */
	String pid_type = "0";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_photo);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		displayheight = getWindowManager().getDefaultDisplay().getHeight();
		// Loads the site values (URLs and ids) that the later upload and tag calls read from
		// Appconstants.
		Appconstants.setSiteConstants(getApplicationContext());
		done_flag = false;
		update_flag = false;
		// Clears any leftover tagFlag so that the onResume that follows onCreate does not append a
		// stale tag from an earlier picker visit.
		Appconstants.tagFlag=false;
		back = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebutton1);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});

		
		// set action for save   
		save = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebtn3);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any other page value leaves the save button with no action.
				if (Appconstants.upload_photo_page == 100 || Appconstants.upload_photo_page == 102) {
					save_btn_action_100_102();
				}else if (Appconstants.upload_photo_page == 101) {
					save_btn_action_101();
				}
			}
		});
		
		// tag list with header
		list_tag = (ListView) findViewById(R.id.upload_photo_listview);
		LayoutInflater top_inflater = getLayoutInflater();
		// The header is added before any setAdapter call, which older Android versions require;
		// passing false makes it unselectable.
		ViewGroup head = (ViewGroup) top_inflater.inflate(R.layout.tag_list_header, list_tag, false);
		list_tag.addHeaderView(head, null, false);
	
		// constructing views
		caption = (EditText) findViewById(R.id.upload_caption);	
		add_tag = (ImageButton) findViewById(R.id.upload_addtag);
		add_tag.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
					// Set before launching the picker, so that onResume appends the chosen person
					// when this screen comes back. The "0" photo id tells the picker no existing
					// photo is involved.
					Appconstants.tagFlag=true;
					Bundle bundle = new Bundle();
					bundle.putString("familyphotoid", "0");
					Intent in = new Intent(getApplicationContext(), Names_edit_add.class);
					in.putExtras(bundle);
					startActivity(in);
			}
		});
		

		upload = (TextView) findViewById(R.id.upload_success_textView1);
		no_tag = (TextView) findViewById(R.id.no_tag_textView1);
		
		LayoutInflater btm_inflater = getLayoutInflater();
		ViewGroup foot = (ViewGroup) btm_inflater.inflate(R.layout.tag_list_footer, list_tag, false);
		list_tag.addFooterView(foot, null, false);
		footer = (ViewGroup) findViewById(R.id.tag_list_image_footer);
		// Created in code and added to the footer by ShowCapturedImage or ShowImageTagList. Those
		// tasks re-add it each time show_data runs.
		uplaod_image = new ImageView(this);
		uplaod_image.setImageDrawable(null);
		// The image box is the screen minus fixed margins; for example, a 480x800 display gives
		// 430x550 pixels.
		layoutParams = new LinearLayout.LayoutParams(displayWidth - 50, displayheight - 250);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.setMargins(10, 10, 10, 10);
		
		//show fileds based on upload page 
		show_data();
	}

	/**
	 * Sets every view for the current page mode, then starts the task that loads the image and tag
	 * list. It is called from onCreate and again after a gallery pick. A mode other than 100, 101
	 * or 102 starts no task.
	 */
	public void show_data() {
		// show caption show only in uploading in our library page
		if (Appconstants.upload_photo_page == 100 || Appconstants.upload_photo_page == 102) {
			caption.setText("");
			caption.setVisibility(View.VISIBLE);

		} else if (Appconstants.upload_photo_page == 101) {
			caption.setText("");
			caption.setVisibility(View.GONE);
		}

		// assign button background image for view and uploading an image
		if (Appconstants.upload_photo_page == 100 || Appconstants.upload_photo_page == 102) {
			back.setBackgroundResource(R.drawable.cancel_btn);

		} else if (Appconstants.upload_photo_page == 101) {
			back.setBackgroundResource(R.drawable.photos_btn);
		}

		// assign button background image for view and uploading an image
		if (Appconstants.upload_photo_page == 100 || Appconstants.upload_photo_page == 102) {
			save.setBackgroundResource(R.drawable.save_btn);

		} else if (Appconstants.upload_photo_page == 101) {
			save.setBackgroundResource(R.drawable.edit_iphone);
		}

		// show add tag button only when uploading an image
		if (Appconstants.upload_photo_page == 100 || Appconstants.upload_photo_page == 102) {
			add_tag.setVisibility(View.VISIBLE);

		} else if (Appconstants.upload_photo_page == 101) {
			add_tag.setVisibility(View.GONE);
		}

		if (Appconstants.upload_photo_page == 100 || Appconstants.upload_photo_page == 102) {
			
			// tag the current family member by default
			if(Appconstants.upload_photo_page==102){
				names.add(FamilyDetails.firstname+" "+FamilyDetails.lastname);
				id.add(FamilyDetails_photos.familyId);
				dates.add("");
			}
			new ShowCapturedImage().execute();
		} else if (Appconstants.upload_photo_page == 101) {
			new ShowImageTagList().execute();
		}
	}
	
	public void onResume(){
		super.onResume();
		
		// tagFlag is true only when returning from Names_edit_add started by add_tag. The picked
		// person is read from that class's static fields.
		if(Appconstants.tagFlag){ //adding tag to listview
			Appconstants.tagFlag=false;
			done_flag = false;
			names.add(Names_edit_add.tag_selecting_first+" "+Names_edit_add.tag_selecting_last);
			dates.add(Names_edit_add.tag_selecting_g_d);
			id.add( Names_edit_add.tag_selecting_id);
			// Builds a new adapter over the same list objects so the added row appears.
			list_tag.setAdapter(new ListviewAdapter(UploadPhoto.this, names, id, dates));
			list_tag.setFocusable(true);
		}
	}

	public void save_btn_action_100_102() {
		// Second press after a successful upload: it resets the screen and opens the gallery for
		// the next photo.
		if (done_flag) { //after uploading done call 
			done_flag = false;
			upload.setVisibility(View.GONE); // tv-  show upload success message
			uplaod_image.setImageDrawable(null);
			// The image view must be removed from the footer before show_data adds it again,
			// because adding a view that already has a parent throws IllegalStateException.
			footer.removeAllViews(); //remove captured image 
			AddImageLibrary(); // calling image library
		} else if (!done_flag) {
			upload_action();  // upload action
		}
	}

	public void save_btn_action_101() {
		// The second press in mode 101 saves the edited tag set; only a non-null network info is
		// checked here.
		if (done_flag) { // save tag changes
			cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null) {
				new done_api().execute();
			} else {
				alertBox();
			}
		} else if (!done_flag) {  // switch to tag edit mode
			// The first press enters edit mode: it shows add_tag, swaps the icon to "done" and
			// arms done_flag.
			no_tag.setVisibility(View.GONE);
			add_tag.setVisibility(View.VISIBLE);
			save.setBackgroundResource(R.drawable.done_btn);
			done_flag = true;
			update_flag = true;
		}
	}
	
	/**
	 * Builds the upload URL from the caption and tag ids, then starts AddImageAsync. The first tag
	 * goes in as "&pid=", later ones as "&pidN=" counting from 2; for example, ids 12, 34, 56 give
	 * "&pid=12&pid2=34&pid3=56". With no tags, Appconstants.member_pid is sent as pid. The caption
	 * is percent-encoded with Uri.encode.
	 */
	public void upload_action(){  // upload action
		// The caption and add_tag stay hidden from here on; only a later show_data call makes them
		// visible again.
		caption.setVisibility(View.GONE);
		add_tag.setVisibility(View.GONE);
		Appconstants.tagFlag = false;
		String photo_url = null;
		pid_type = "0";
		cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null) {

			if (caption.getText().length() == 0 && names.size() == 0) {
				photo_url = Appconstants.upload_url + Appconstants.myuserid + "&pidtype="
						+ pid_type + "&albumid=0&flash=4&MAX_FILE_SIZE=15728740"
						+"&pid="+Appconstants.member_pid;

			} else if (caption.getText().length() != 0 && names.size() == 0) {
				photo_url = Appconstants.upload_url + Appconstants.myuserid + "&pidtype="
						+ pid_type + "&albumid=0&flash=4&MAX_FILE_SIZE=15728740" + "&caption=" + Uri.encode(caption.getText().toString())
						+"&pid="+Appconstants.member_pid;

			} else if (caption.getText().length() == 0 && names.size() != 0) { 
				String pid = "";
				for (int p = 0; p < names.size(); p++) {
					if (p == 0) {
						pid = pid + "&pid=" + id.get(p);
					} else {
						pid = pid + "&pid" + (p + 1) + "=" + id.get(p);
					}
				}
				photo_url = Appconstants.upload_url + Appconstants.myuserid + "&pidtype="
						+ pid_type + "&albumid=0&flash=4&MAX_FILE_SIZE=15728740" + pid;

			} else if (caption.getText().length() != 0 && names.size() != 0) {
				String pid = "";
				for (int p = 0; p < names.size(); p++) {
					if (p == 0) {
						pid = pid + "&pid=" + id.get(p);
					} else {
						pid = pid + "&pid" + (p + 1) + "=" + id.get(p);
					}
				}
				// This branch writes pidtype=0 literally, which matches pid_type as reset above.
				photo_url = Appconstants.upload_url + Appconstants.myuserid
						+ "&pidtype=0&albumid=0&flash=4&MAX_FILE_SIZE=15728740"
						+ "&caption="+Uri.encode(caption.getText().toString())  + pid;
			}
			// The four branches cover every caption/tag combination, so photo_url is set whenever
			// a network is present.
			new AddImageAsync().execute(photo_url);
		} else if (netInfo == null) {
			alertBox();
		}
	}
	
	//network alert box
	public void alertBox(){
		// Shows a fixed no-connection message with a single OK button that dismisses it.
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
		alert.setTitle("No Internet Connection"); 
		alert.setMessage("Please check your internet connection, if it is not available try this process later");
		alert.setView(alrt);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,int whichButton) {
			dialog.cancel();
		}
		});
		android.app.AlertDialog alert1= alert.create();
		alert1.show();
    }

	/**
	 * Sends the tag set for one photo through Appconstants.add_tags. Any exception is reported and
	 * turned into null, which done_api treats as failure.
	 */
	public JSONObject add_remove_tag(String pid, String photo_id) {
		try {
			return Appconstants.add_tags(Appconstants.mymemberid, Appconstants.mykey, Appconstants.myuserid, photo_id, pid); //Add tags json calling 
	        
		} catch (Exception e) {
			BugSenseHandler.sendException(e);
		}
		return null;
	}

	/**
	 * Blocking download and decode of the image at src, so it must run off the main thread. It
	 * returns null if opening or reading the connection throws IOException.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 8;
			options.inPurgeable = true;
			options.inInputShareable = true;
			bitmap = BitmapFactory.decodeStream(input);
			input.close(); connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			BugSenseHandler.sendException(e);
		}
		return bitmap;
	}
	
	// dialog for uploading image
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Uploading....");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}
	
	/**
	 * pos is the row's adapter position, which getView stores as the view id. The choice is
	 * matched by its exact label, including the trailing space. In modes 100/102 the tag is only
	 * removed locally. In mode 101 the remaining tags are then sent to the server by tag_delete.
	 */
	public void DeleteOption(View v, final int pos){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final CharSequence[] items = {"Delete ","Cancel"};
		builder.setTitle(" ");
		builder.setItems(items, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int item){
						if (items[item].equals("Delete ")){
							names.remove(pos);
							dates.remove(pos);
							id.remove(pos);
							if (Appconstants.upload_photo_page == 100 || Appconstants.upload_photo_page == 102)
							{
								list_tag.invalidateViews();
								list_tag.setAdapter(new ListviewAdapter(UploadPhoto.this, names, id, dates));
							}else if (Appconstants.upload_photo_page == 101){
								new tag_delete().execute();
							}
						}else{
							dialog.cancel();
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.setTitle(" Confirm Delete ");
		alert.show();
	}
	
	// calling image library
		private void AddImageLibrary() {
			Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, 2);
		}

		/**
		 * Turns the picked content URI into a file path through the MediaStore DATA column. It
		 * resamples that file into a fixed temp file on external storage, then sets
		 * HomePage.img_sel to 2 so ShowCapturedImage loads from that path. A cancelled pick, or
		 * any other request code, does nothing.
		 */
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 2) {
					cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					netInfo = cm.getActiveNetworkInfo();
					String pathInput = null;
					if ((netInfo != null) && netInfo.isConnectedOrConnecting()) {
						try {
							String[] proj = { MediaStore.Images.Media.DATA };
							// If the query fails, for example with a null cursor, the exception is
							// reported, pathInput stays null and the alert below is shown.
							Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							pathInput = cursor.getString(column_index);
						} catch (Exception ex) {
							BugSenseHandler.sendException(ex);
						}
						if (pathInput != null && pathInput.length() != 0) {
							try {
								Appconstants.upload_image_path = Environment.getExternalStorageDirectory() + "/tmp_tribal.jpg";

								ImageUtils.resampleImageAndSaveToNewLocation(pathInput, Appconstants.upload_image_path);
								HomePage.img_sel = 2;
								show_data();
							} catch (Exception ex) {
								BugSenseHandler.sendException(ex);
							}

						} else {
							alertbox("Photo Album", "Selection of images from web services gets failed, please select image from your gallery path");
						}
					} else {
						alertbox("Net Connection Failed", "Please check your Internet Connection");
					}
				}
			}
		}
		
		// alert box
	    public void alertbox(String title,String mymessage)
	    {
	       // Generic OK-only alert with the given title and message.
	       AlertDialog.Builder alert = new AlertDialog.Builder(this);
	       alert.setTitle(title);
	       alert.setMessage(mymessage);
	       alert.setView(alrt);
	       alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int whichButton){
	            	 dialog.cancel();
	             }
	          });
	       AlertDialog alert1 = alert.create();
	       alert1.show();
	    }
	    
	    
	    /**
	     * Uploads the file at Appconstants.upload_image_path as one multipart form part, posted to
	     * the URL that upload_action built. Success is recorded in the shared netValue field: true
	     * unless setup, the write or the response read throws. The HTTP status is not checked.
	     */
	    class AddImageAsync extends AsyncTask<String, String, String> {
			protected void onPreExecute() {
				super.onPreExecute();
				showDialog(DIALOG_DOWNLOAD_PROGRESS);
			}

			protected String doInBackground(String... aurl) {
				cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null) {
					netValue = true;
					HttpURLConnection connection = null;
					try {
						URL urlServer = new URL(aurl[0]);
						String lineEnd = "\r\n";
						String twoHyphens = "--";
						String boundary = "*****";
						int bytesRead, bytesAvailable, bufferSize;
						// Chunk ceiling of 1 MiB (1048576 bytes). Each chunk size is the smaller
						// of this and available(), so a 2.5 MiB file goes out in about three
						// chunks.
						int maxBufferSize = 1 * 1024 * 1024;
						FileInputStream fileInputStream = new FileInputStream(new File(Appconstants.upload_image_path));
						connection = (HttpURLConnection) urlServer.openConnection();
						connection.setDoInput(true);
						connection.setDoOutput(true);
						connection.setUseCaches(false);
						connection.setRequestMethod("POST");
						connection.setRequestProperty("Connection", "Keep-Alive");
						// The same boundary string opens the part below and, with trailing
						// hyphens, closes the body.
						connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
						DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
						outputStream.writeBytes(twoHyphens + boundary + lineEnd);
						// The form field is file_to_upload_01, and the filename sent is the full
						// local path.
						outputStream.writeBytes("Content-Disposition: form-data; name=\"file_to_upload_01\";filename=\""+Appconstants.upload_image_path+"\"" + lineEnd);
						outputStream.writeBytes(lineEnd);
						bytesAvailable = fileInputStream.available();
						bufferSize = Math.min(bytesAvailable, maxBufferSize);
						byte[] buffer = new byte[bufferSize];
						bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						while (bytesRead > 0) {
							outputStream.write(buffer, 0, bufferSize);
							bytesAvailable = fileInputStream.available();
							bufferSize = Math.min(bytesAvailable, maxBufferSize);
							bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						}
						outputStream.writeBytes(lineEnd);
						outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
						// Reading the response code makes the connection send the request and wait
						// for the reply; the code and message are discarded.
						connection.getResponseCode();
						connection.getResponseMessage();

						fileInputStream.close();
						outputStream.flush();
						outputStream.close();

					} catch (Exception e) {
						netValue = false;
						BugSenseHandler.sendException(e);
					}
					// Drains the response body. An IOException here is reported but does not
					// change netValue.
					if (connection != null) {
						try {
							DataInputStream inStream = new DataInputStream(connection.getInputStream());
							while (inStream.readLine() != null) {
							}
							inStream.close();
						} catch (IOException e) {
							BugSenseHandler.sendException(e);
						}
					}
				} else if (netInfo == null) {
					netValue = false;
				}
				return null;
			}

			protected void onProgressUpdate(String... progress) {
				mProgressDialog.setProgress(Integer.parseInt(progress[0]));
			}

			/**
			 * On success the lists are cleared and the buttons become camera and back, so the next
			 * save press with done_flag true opens the gallery. The progress dialog is dismissed
			 * in both outcomes.
			 */
			protected void onPostExecute(String unused) {
				if (netValue) {
					done_flag = true;
					names.clear();
					id.clear();
					dates.clear();
					upload.setVisibility(View.VISIBLE);
					list_tag.setAdapter(new ListviewAdapter(UploadPhoto.this, names, id, dates));
					save.setBackgroundResource(R.drawable.camera_icon_btn);
					back.setBackgroundResource(R.drawable.back_btn);

				} else if (!netValue) {
					alertbox("Net Connection Failed", "Please check your Internet Connection");
				}
				dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			}
		}
	    
    /**
     * Reads the activity's own list objects, because the four-argument constructor stores their
     * references.
     */
    public class ListviewAdapter extends BaseAdapter {
        ArrayList<String> data_first = new ArrayList<String>();
        ArrayList<String> data_id = new ArrayList<String>();
        ArrayList<String> data_dates = new ArrayList<String>();
        public class listViewHolder
        {
        	TextView  tags_name,tags_dates;
        }
        private LayoutInflater mLayoutInflater;
        private Context _context;

        public ListviewAdapter(Context context)
        {
        	_context = context;
            mLayoutInflater = LayoutInflater.from(_context);
        }
        
        public ListviewAdapter(Context context, ArrayList<String> text, ArrayList<String> id, ArrayList<String> dates)
        {
        	data_first.clear();
        	data_id.clear();
        	_context = context;
            mLayoutInflater = LayoutInflater.from(_context);
            data_first = text;
            data_id = id;
            data_dates = dates;
        }

       
        /**
         * Uses a view holder, so the click listener is attached only when a row is first inflated.
         * Because setId(position) runs on every bind, a recycled row deletes its current position.
         * Deletion is offered only while done_flag is false and Appconstants.edit_btn_disable is
         * false.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	try {
        		listViewHolder holder;
        		if (convertView == null) {
        			convertView = mLayoutInflater.inflate(R.layout.custom_tag,null);
        			holder = new listViewHolder();
        			holder.tags_name = (TextView) convertView.findViewById(R.id.tag_name);
        			holder.tags_dates = (TextView) convertView.findViewById(R.id.tag_birth_details);
        			convertView.setTag(holder);
         			convertView.setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) {
							if (!Appconstants.edit_btn_disable && !done_flag ) {
								posval = v.getId();
								DeleteOption(v, posval);
							}
						}
					});
        		} else {
        			holder = (listViewHolder) convertView.getTag();	
        		}
        		convertView.setId(position);
        		populateListData(holder, position);
        	} catch (Exception e) {
        		// Exceptions while binding are reported, and convertView is returned as it stands.
        		BugSenseHandler.sendException(e);
        	}
        	return convertView;
        }

        /**
         * Only the name is shown; the date list is not bound to tags_dates.
         */
        public void populateListData(listViewHolder viewHolder, int position) {
        	viewHolder.tags_name.setText(data_first.get(position).toString());
        }
        
		public int getCount() {
			return data_first.size();
		}

		/**
		 * No item object is exposed; ids are simply positions.
		 */
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return position;
		}
    }
    
    /**
     * doInBackground does nothing, so all the work happens in onPostExecute on the UI thread,
     * framed by the loading dialog. img_sel 2 loads the temp file by path; 3 decodes it at 1/8
     * scale per side (3264x2448 becomes 408x306). Any other value shows no image but still binds
     * the tag list.
     */
    class ShowCapturedImage extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(UploadPhoto.this);
		protected void onPreExecute() {
			dialog.setMessage(" Loading ...");
			dialog.setCancelable(false);
			dialog.show();
		}
		
		protected Void doInBackground(Void... args) {
			return null;
		}

		protected void onPostExecute(Void unused) {
			if (HomePage.img_sel == 2) { 
				footer.addView(uplaod_image);
				uplaod_image.setLayoutParams(layoutParams);
				if (bitmap != null)
				{
					// Frees the previous bitmap before a new one replaces it in the view.
					bitmap.recycle();
				}
				try {
					uplaod_image.setImageURI(Uri.parse(Appconstants.upload_image_path));
				} catch (Exception e) {
					Log.e("Exception e", "" + e);
				}
			} else if (HomePage.img_sel == 3) {
				footer.addView(uplaod_image);
				uplaod_image.setLayoutParams(layoutParams);
				if (bitmap != null) 
				{
					bitmap.recycle();
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 8;
				options.inPurgeable = true;
				options.inInputShareable = true;
				bitmap = BitmapFactory.decodeFile(Appconstants.upload_image_path, options);
				uplaod_image.setImageBitmap(bitmap);
			}
			list_tag.setAdapter(new ListviewAdapter(UploadPhoto.this, names, id, dates));
			dialog.dismiss();
		}
	}   

	/**
	 * Finds the current photo's tags in the cached album JSON (Appconstants.album_details_rl) and
	 * downloads its large image, then shows both. The array key is "photos" when
	 * delete_photo_update is 1001 and "Photos" when it is 1002. The photo used is the element at
	 * index Appconstants.img_sel.
	 */
	class ShowImageTagList extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(UploadPhoto.this);
		Bitmap large;
		protected void onPreExecute() {
			dialog.setMessage(" Loading ...");
			dialog.setCancelable(false);
			dialog.show();
		}

		protected Void doInBackground(Void... args) {
			try {
				JSONObject json = new JSONObject(Appconstants.album_details_rl);
				JSONArray photo = null;
				if (Appconstants.delete_photo_update == 1001) {
					photo = json.getJSONArray("photos");
				} else if (Appconstants.delete_photo_update == 1002) {
					photo = json.getJSONArray("Photos");
				}
				for (int j = 0; j < photo.length(); j++) {
					if (j == Appconstants.img_sel) {
						if (photo.getJSONObject(j).has("photopersons")) {
							// When the chosen photo has no "photopersons" key, photo_detail keeps
							// its earlier value. If that is null, the loop below throws, the
							// exception is logged, and no tags are added.
							photo_detail = photo.getJSONObject(j).getJSONArray("photopersons");
						}
					}
				}
			} catch (Exception e) {
				Log.e("Eception caught", "" + e);
			}
			try {
				for (int i = 0; i < photo_detail.length(); i++) {
					id.add(photo_detail.getJSONObject(i).getString("pid").toString());
					names.add(photo_detail.getJSONObject(i).getString("name").toString());
					dates.add(""); // empty 
				} 
			} catch (Exception e) {
				Log.e("Exception e @jsn obj", "" + e);
			}
			// The large-image URL is taken from the same index, img_sel, as the photo entry; a
			// null result leaves the view blank.
			large = getBitmapFromURL(Appconstants.photo_id_large.get(Appconstants.img_sel));
			return null;

		}

		protected void onPostExecute(Void unused) {

			footer.addView(uplaod_image);
			uplaod_image.setLayoutParams(layoutParams);
			if (bitmap != null) {
				bitmap.recycle();
			}
			// The previous bitmap was recycled above, so the field now holds only the downloaded
			// one.
			bitmap = large;
			uplaod_image.setImageBitmap(bitmap);

			// The "no tags" text appears only when nothing was loaded; entering edit mode hides
			// it.
			if (id.size() == 0) {
				no_tag.setVisibility(View.VISIBLE);
			}
			list_tag.setAdapter(new ListviewAdapter(UploadPhoto.this, names, id, dates));
			dialog.dismiss();
		}
	}
	
	// save edited tags, then go back
	class done_api extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(UploadPhoto.this);

		protected void onPreExecute() {
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.show();

		}

		protected Void doInBackground(Void... args) {
			cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null) {
				netValue = true;
				String pid = "";
				for (int i = 0; i < id.size(); i++) {
					pid = pid + "&pid" + i + "=" + id.get(i);
				}
				String photo_id = Appconstants.photo_id.get(Appconstants.img_sel);
				netValue = add_remove_tag(pid, photo_id) != null;
			} else if (netInfo == null) {
				netValue = false;
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			if (netValue) {
				onBackPressed();
			} else if (!netValue) {
				alertbox("Net Connection Failed", "Please check your Internet Connection");
			}
			// The dialog is dismissed only if it is still showing, so dismiss is not called twice.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
	
	//tag delete
	class tag_delete extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(UploadPhoto.this);

		protected void onPreExecute() {
			dialog.setMessage(" Loading ...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();

		}

		protected Void doInBackground(Void... args) {
			try {
				String pid = "";
				String photo_id = Appconstants.photo_id.get(Appconstants.img_sel);

				if (id.size() != 0) {
					for (int i = 0; i < id.size(); i++) {
						pid = pid + "&pid" + i + "=" + id.get(i);
					}
					add_remove_tag(pid, photo_id);
				} else {
					add_remove_tag(pid, photo_id);
				}
			} catch (Exception e) {
				Log.e("Exception at delete tag caught", "" + e);
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			update_flag = true;
			list_tag.invalidateViews();
			list_tag.setAdapter(new ListviewAdapter(UploadPhoto.this, names, id, dates));
			dialog.dismiss();

		}
	}
}
