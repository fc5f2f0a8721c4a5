/*
 * Shows one family's photos as a grid and lets the user pick a gallery image to upload. onCreate
 * starts FamilyImageTask. That task empties the shared photo lists in Appconstants, refills them
 * from the family_photos response, and chooses medium or small URLs by screen height for
 * ImageAdapter to load. Picking an image goes through onActivityResult, which writes a resampled
 * copy to a temporary file and runs family_photo_api. That task opens UploadPhoto and sets
 * uploadedImage, so onResume reloads the grid when the user returns. onResume also rebuilds the
 * grid from the shared lists whenever delete_flag has been set.
 */
package com.elvalix.app;

import android.app.AlertDialog;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.nostra13.universalimageloader.core.DecodingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.FailReason;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyDetails_photos extends BaseActivity {
	
	ImageButton back, upload;
	
	GridView gridView;
	/**
	 * Static, so other code reaches it through the class; it is overwritten from the
	 * "familyphotoid" extra on each onCreate and passed to every photo request.
	 */
	public static String familyId;
	/**
	 * File URI that setupImage and otherImageProcessing write to and read from, so AddImageCamera
	 * must assign it before either runs.
	 */
	Uri mCapturedImageURI;
    String capturedImage = null;
    File file;
    
    TextView alrt,title;
    /**
     * Snapshot of either the medium or the small URL list; ImageAdapter reads its length and
     * entries, so it must be assigned before each setAdapter call.
     */
    String[] imageUrls;
    
    RelativeLayout txt_layout;
    
    /**
     * Written on the background thread by both tasks and read in their onPostExecute to choose
     * between the normal result and the connection alert.
     */
    boolean netValue;
	ConnectivityManager cm;
	NetworkInfo netInfo;
	
	int deleteid,type;
	
	
	TextView no_pic,sel_btn;
	/**
	 * Screen size in pixels; only height is used, choosing medium URLs above 800 and small URLs
	 * otherwise.
	 */
	int width, height;
		
	/**
	 * Set true by family_photo_api just before UploadPhoto starts; onResume clears it and reloads,
	 * so each upload visit triggers exactly one refresh.
	 */
	static boolean uploadedImage;
	
	/**
	 * Used as inSampleSize; BitmapFactory treats values up to 1 as 1, so decodes run at full size.
	 */
	int SAMPLE_SIZE = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(FamilyDetails_photos.this, "BUGSENSE_API_KEY");
		setContentView(R.layout.album_grid);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;
		netValue = true;
		// Needs an intent whose extras hold "familyphotoid"; an intent without extras makes
		// getExtras() return null and this line throw.
		familyId = this.getIntent().getExtras().getString("familyphotoid");
		uploadedImage = false;
		Appconstants.setSiteConstants(getApplicationContext());
		// Cleared so that onResume, which runs right after onCreate, skips the rebuild branch
		// until another screen sets delete_flag again.
		Appconstants.updatedGrid = false;
		Appconstants.delete_flag = false;
		back = (ImageButton) findViewById(R.id.test_photoalbum_back_btn);
		back.setBackgroundResource(R.drawable.back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		title = (TextView) findViewById(R.id.test_photoalbum_title);
		title.setText("Photos");

		upload = (ImageButton) findViewById(R.id.test_photoalbum_grid_right_btn);

		txt_layout = (RelativeLayout) findViewById(R.id.album_grid_txt_layout);
		no_pic = (TextView) findViewById(R.id.family_photo_no_pic);
		no_pic.setVisibility(View.GONE);
		
		sel_btn = (TextView) findViewById(R.id.family_photo_upload_cam);
		sel_btn.setVisibility(View.GONE);
		
		// INVISIBLE keeps the camera button's space in the layout while hiding it from users who
		// may not edit.
		if(!Appconstants.edit_btn_disable){
			upload.setVisibility(View.VISIBLE);
			
		}else if(Appconstants.edit_btn_disable){
			upload.setVisibility(View.INVISIBLE);
			sel_btn.setVisibility(View.GONE);
		}
		
		upload.setBackgroundResource(R.drawable.camera_icon_btn);
		
		upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Shared flags mark the upload as coming from this screen (page 102, selection 2)
				// before the gallery picker opens.
				FamilyDetails.proImageFlag = true;

				Appconstants.upload_photo_page = 102;
				
				HomePage.img_sel = 2;
				
				AddImageLibrary();
			}

		});
				
		gridView = (GridView) findViewById(R.id.grid_view_flipper_image);
		new FamilyImageTask().execute();

	
	}
	
	
	/**
	 * Its OK button both closes the dialog and calls onBackPressed, so the connection alerts that
	 * use it also leave this screen.
	 */
	public void alertbox(String title, String msg) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		// set title
		alert.setTitle(title);

		// set dialog message
		alert.setMessage(msg).setView(alrt)

				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.cancel();
						onBackPressed();
					}
				});
		AlertDialog alert1 = alert.create();
		alert1.show();

	}
	
	/**
	 * Request code 2 is the only code that onActivityResult acts on.
	 */
	private void AddImageLibrary() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 2);
	}
	
	public void AddImageCamera() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name is the current time in milliseconds, e.g. 1700000000000.jpg, placed in the
		// root of external storage.
		file = new File(Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg");
		Appconstants.upload_image_path = String.valueOf(file);
		mCapturedImageURI = Uri.fromFile(file);
		setupImage(intent);
		intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 1);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
		startActivityForResult(intent, 1);
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {

	String path = null;
	
	cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	netInfo = cm.getActiveNetworkInfo();

	if (netInfo != null && netInfo.isConnectedOrConnecting()) 
	{
		
		try {
			
			Uri uri = data.getData();
			String[] projection = { MediaStore.Images.Media.DATA };
    		// Turns the picked content URI into a file path through the DATA column.
    		Cursor cursor = managedQuery(uri, projection, null, null, null);
    		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    		// On an empty cursor getString throws; the catch reports it and path stays null, which
    		// leads to the alert below.
    		cursor.moveToFirst();
    		path = cursor.getString(column_index);

		} catch (Exception ex) {
		
			BugSenseHandler.sendException(ex);
		}

		
		if (path == null || path.length() == 0) {
				
			
			alertbox();

		} else {
  
			try {
  
				// copy a resampled version of the picked image to a temporary file for upload
				Appconstants.upload_image_path = Environment.getExternalStorageDirectory() + "/tmp_tribal.jpg";
				// The fixed temporary path is stored in Appconstants.upload_image_path before the
				// resample writes there, so that value names the image to upload.
				ImageUtils.resampleImageAndSaveToNewLocation(path, Appconstants.upload_image_path);

				HomePage.img_sel = 2;

				new family_photo_api().execute();

			} catch (Exception ex) {

			
				BugSenseHandler.sendException(ex);
			} 

		}

	}

}
}
	}

	/**
	 * Unlike the two-argument version, OK only closes the dialog, so the user stays on the grid
	 * and can pick again.
	 */
	public void alertbox() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		// set title
		alert.setTitle("Kinfolk Album");

		// set dialog message
		alert.setMessage(
				"Selection of images from web services gets failed, please select image from your gallery path")
				.setView(alrt)

				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.cancel();
					}
				});
		AlertDialog alert1 = alert.create();
		alert1.show();

	}
	
	/**
	 * Takes the bitmap from the intent's "data" extra, writes it as a quality-100 JPEG to
	 * mCapturedImageURI and returns it. A NullPointerException (no extras, no "data", or no URI)
	 * falls back to decoding that file instead. Any other failure is logged and returns null.
	 */
	public Bitmap setupImage(Intent data) {
		Bitmap bm = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = SAMPLE_SIZE;
		try {
			Bitmap tempBitmap = (Bitmap) data.getExtras().get("data");
			bm = tempBitmap;
			FileOutputStream out = new FileOutputStream(mCapturedImageURI.getPath());
			tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (NullPointerException ex) {
			BugSenseHandler.sendException(ex);
			bm = otherImageProcessing(options);
		} catch (Exception e) {
			Log.e("ManageImage-setupImage", "problem setting up the image", e);
		}
		return bm;
	}
	
	/**
	 * Decodes the file at mCapturedImageURI with the given options; returns null if the file
	 * cannot be opened or decoded.
	 */
	private Bitmap otherImageProcessing(BitmapFactory.Options options) {
		Bitmap bm = null;
		try {
			FileInputStream fis = new FileInputStream(mCapturedImageURI.getPath());
			BufferedInputStream bis = new BufferedInputStream(fis);
			bm = BitmapFactory.decodeStream(bis, null, options);
			fis.close();
			bis.close();
		} catch (Exception e) {
			Log.e("ManageImage-otherImageProcessing", "Cannot load image", e);
		}
		return bm;
	}
	
	/**
	 * Blocking network read, so it must run off the main thread. It returns null on an I/O error,
	 * or when decodeStream cannot decode the bytes.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close(); connection.disconnect();

		} catch (IOException e) {
			e.printStackTrace();
			BugSenseHandler.sendException(e);
		}
		return bitmap;
	}

	/**
	 * The two steps are independent: a set delete_flag rebuilds the grid from the lists already in
	 * memory without a network call, and a set uploadedImage refetches everything.
	 */
	public void onResume() {
		super.onResume();
		if (Appconstants.delete_flag == true) {

			if (Appconstants.edit_btn_disable) {

				upload.setVisibility(View.INVISIBLE);
				sel_btn.setVisibility(View.INVISIBLE);

			} else if (!Appconstants.edit_btn_disable) {

				upload.setVisibility(View.VISIBLE);
				sel_btn.setVisibility(View.VISIBLE);
			}
			
			// An empty list shows the no-photos text in place of the grid.
			if (Appconstants.photo_id.size()==0) {

				gridView.setVisibility(View.INVISIBLE);
				txt_layout.setVisibility(View.VISIBLE);
				no_pic.setVisibility(View.VISIBLE);
				
			} else if (Appconstants.photo_id.size() != 0) {
                  
				// Example: a 1280-pixel-high screen uses photo_id_medium, and an 800-pixel one
				// uses photo_id_small.
				if(height > 800) {
				 imageUrls = new String[Appconstants.photo_id_medium.size()];
				 imageUrls =Appconstants.photo_id_medium.toArray(imageUrls);
			}else if(height<=800) {
				imageUrls = new String[Appconstants.photo_id_small.size()];
				imageUrls =Appconstants.photo_id_small.toArray(imageUrls);
				
		    }
				txt_layout.setVisibility(View.GONE);
				gridView.setAdapter(new ImageAdapter());
				Appconstants.updatedGrid = true;
			}

			// Cleared after use so the rebuild happens once per delete.
			Appconstants.delete_flag = false;
		}
		if (uploadedImage) {
			// Cleared before the task starts so that later resumes do not reload again.
			uploadedImage = false;

			new FamilyImageTask().execute();

		}
	}
	
	/**
	 * Fetches the family's photo list and fills the shared Appconstants lists. All eight lists
	 * stay index-aligned, so index j in each describes the same photo.
	 */
	class FamilyImageTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(FamilyDetails_photos.this);

		protected void onPreExecute() {

			// Clearing on the UI thread before the fetch means a failed load leaves empty lists
			// rather than another family's data.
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

		protected Void doInBackground(Void... args)

		{
			
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();

			// A null network info means no active network. Any failure of the request or the
			// parsing below also ends as netValue false, so one alert covers both cases.
			if (netInfo != null) {
			
					netValue = true;
					
					try {

						JSONObject json_data = Appconstants.family_photos(Appconstants.mymemberid, Appconstants.mykey, Appconstants.myuserid, familyId);
						
						JSONObject person_result = json_data.getJSONObject("result");
						person_result.toString();
						Appconstants.album_details_rl = person_result.toString();

						JSONArray photos = person_result.getJSONArray("Photos");

						// getString throws on a missing key, which stops the loop midway; the
						// lists keep the photos added so far, but netValue false shows the alert.
						for (int j = 0; j < photos.length(); j++) {
							JSONObject c = photos.getJSONObject(j);

							Appconstants.photoyear.add(c.getString("photoyear"));
							Appconstants.tag_names.add(c.getString("names"));
							Appconstants.uploadedate.add(c.getString("uploadedate"));
							// The caption goes through getJSONString, so its encoding is repaired
							// and a missing caption becomes an empty string.
							Appconstants.caption.add(HTTPUtils.getJSONString(c, "caption"));
							Appconstants.photo_id.add(c.getString("id"));

							// URL is prefix + user id + "_" + photo id + ".jpg"; e.g. user 5 and
							// photo 42 give photo_url + "5_42.jpg", and the same name is used
							// under the medium and large prefixes.
							Appconstants.photo_id_small.add(Appconstants.photo_url
									+ Appconstants.myuserid + "_"+ photos.getJSONObject(j).getString("id").toString() + ".jpg");
							
							Appconstants.photo_id_medium.add(Appconstants.photo_medium
									+ Appconstants.myuserid + "_"+ photos.getJSONObject(j).getString("id").toString() + ".jpg");
							
							Appconstants.photo_id_large.add(Appconstants.photo_weburl
									+ Appconstants.myuserid + "_"
									+ photos.getJSONObject(j).getString("id").toString() + ".jpg");

						}

						
					} catch (Exception e) {

						netValue = false;
						BugSenseHandler.sendException(e);
					}

			}  else {

				netValue = false;

			}

			return null;

		}

		/**
		 * Runs on the UI thread; every branch falls through to dismiss the progress dialog at the
		 * end.
		 */
		protected void onPostExecute(Void unused) {

			
			if (netValue) {
				
				
				if (Appconstants.photo_id.size() != 0){
					
					if (Appconstants.edit_btn_disable) {
						
						upload.setVisibility(View.INVISIBLE);
						
					} else if (!Appconstants.edit_btn_disable) {
						
						upload.setVisibility(View.VISIBLE);
					}

                   if(height > 800) {
					imageUrls = new String[Appconstants.photo_id_medium.size()];
					imageUrls =Appconstants.photo_id_medium.toArray(imageUrls);
				}else if(height<=800) {
					imageUrls = new String[Appconstants.photo_id_small.size()];
					imageUrls =Appconstants.photo_id_small.toArray(imageUrls);
					
			    }
					
					gridView.setVisibility(View.VISIBLE);
					no_pic.setVisibility(View.INVISIBLE);
					sel_btn.setVisibility(View.INVISIBLE);
					gridView.setAdapter(new ImageAdapter());

				} else if (Appconstants.photo_id.size() == 0) {

					// With no photos the text area is shown, and editors also get the select
					// button as a way to upload.
					txt_layout.setVisibility(View.VISIBLE);

					if (Appconstants.edit_btn_disable) {
						
						upload.setVisibility(View.INVISIBLE);
						sel_btn.setVisibility(View.GONE);

					} else if (!Appconstants.edit_btn_disable) {
						
						upload.setVisibility(View.VISIBLE);
						sel_btn.setVisibility(View.VISIBLE);
					}

					gridView.setVisibility(View.INVISIBLE);
					no_pic.setVisibility(View.VISIBLE);

				}

			} else if (!netValue) {

				alertbox("Net Connection Failed",
						"Please check your Internet Connection");
			}
			

			dialog.dismiss();

		}

	}
	
	/**
	 * Grid adapter over imageUrls. Position doubles as item id, and the order matches the shared
	 * lists, so a tapped position points at the same photo in each of them.
	 */
	public class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		 public View getView(final int position, View convertView, ViewGroup parent) {
			 ImageView imageView;
	            // A recycled convertView is reused instead of inflating a new ImageView.
	            if (convertView == null) {
	               imageView = (ImageView) getLayoutInflater().inflate(R.layout.album_grid_img, parent, false);
	               
	            } else {
	                imageView = (ImageView) convertView;
	            }
	            // The listener is set on every bind, so a recycled view always opens the position
	            // it now shows.
	            imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Stores the tapped index in Appconstants before AlbumImages opens.
						Appconstants.img_sel = position;
	        			
	        			Appconstants.delete_photo_update=1002;
	        			
	        			Intent in = new Intent(getApplicationContext(), AlbumImages.class);
	        			startActivity(in);
						
					}
				});
	            
	            
	            // Shows ic_delete while loading and caches each image in memory and on disk.
	            DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(android.R.drawable.ic_delete).cacheInMemory()
						.cacheOnDisc().decodingType(DecodingType.FAST).build();

				imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));

				final ImageView view = imageView;

				imageLoader.displayImage(imageUrls[position], imageView, options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted() {
					
					}

					@Override
					public void onLoadingFailed(FailReason failReason) {
					
						// Failed loads keep the ic_delete image; a memory overflow also clears the
						// memory cache so later loads have room.
						view.setImageResource(android.R.drawable.ic_delete);

						switch (failReason) {
						case MEMORY_OVERFLOW:
							imageLoader.clearMemoryCache();
							break;
						}

					}

					@Override
					public void onLoadingComplete() {
						
					}
				});
	        
	            return imageView;
	        }

	}
	
	
	/**
	 * The only background work is a network check. On success it marks the upload as coming from
	 * page 102 and sets uploadedImage before starting UploadPhoto; otherwise it shows the
	 * connection alert.
	 */
	class family_photo_api extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog = new ProgressDialog(FamilyDetails_photos.this);

		protected void onPreExecute() {

			dialog.setMessage(" Loading ...");
			dialog.setCancelable(false);
			dialog.show();

		}

		protected Void doInBackground(Void... args)

		{
			
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();

			if (netInfo != null) {
				
					netValue = true;
				
			} else {

				netValue = false;

			}

			return null;

		}

		protected void onPostExecute(Void unused) {

			
			if (netValue) {

				
				Appconstants.upload_photo_page = 102;

	            FamilyDetails_photos.uploadedImage = true;
				Intent in = new Intent(getApplicationContext(), UploadPhoto.class);
				startActivity(in);
				
			} else if (!netValue) {

				alertbox("Net Connection Failed",
						"Please check your Internet Connection");
			}

			dialog.dismiss();

		}

	}

}
