/*
 * Shows the current set of photos as a swipeable full-screen pager, with a title bar, a tag line
 * and a button bar laid over it. Every list it reads lives in static fields of Appconstants, and
 * Appconstants.img_sel is the shared index that ties the pager page to the title, the tags, delete
 * and share. A background timer hides the overlays a few seconds after each touch, and a touch
 * shows them again. Share downloads the selected large image to external storage, and optionally
 * hands it to a send chooser. Delete, and the reloads run from onResume after UploadPhoto, rewrite
 * the shared lists and then replace the pager's adapter.
 */
package com.elvalix.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.nostra13.universalimageloader.core.DecodingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.FailReason;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumImages extends BaseActivity
{
	private ViewPager gallery;
	/**
	 * The three overlay layouts are shown and hidden as a group. They are static so the timer
	 * runnable and the adapter's touch listeners can reach them.
	 */
	public static RelativeLayout top, txt, btm;
    /**
     * True means the overlays are currently hidden. The timer sets it, and the touch handlers
     * check it to decide whether to show the overlays again.
     */
    public static boolean visibility;
    private Handler handler;
    Button back;
    ImageButton delete, share, tag;
    TextView title, tags;
    /**
     * Written by the background tasks and read in their onPostExecute to choose between updating
     * the screen and showing the connection alert.
     */
    boolean netValue;
    ConnectivityManager cm;
    NetworkInfo netInfo;
    
    TextView alrt;
    /**
     * Holds one photo count per album, as a string, in album order. Update_default_albums fills it
     * and array_clear empties it.
     */
    static ArrayList<String> count = new ArrayList<String>();
    
	 // We can be in one of these 3 states
    public static final int NONE = 0;
    public static final int DRAG = 1;
    public static final int ZOOM = 2;
    public static int mode = 0;
    /**
     * Size in bytes of the copy buffer that save_img and email_img each allocate on every call.
     */
    int aReasonableSize = 16728740;
    // Remember some things for zooming
    PointF start = new PointF();
    public static PointF mid = new PointF();
    float oldDist;
    
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BugSenseHandler.initAndStartSession(AlbumImages.this, "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.ac_image_gallery);
		visibility = false;
		Appconstants.setSiteConstants(getApplicationContext());	
        // The adapter keeps this array copy, so later changes to photo_id_large reach the pager
        // only when a new adapter is set, as delete and update_outcome do.
        String[] imageUrls = new String[Appconstants.photo_id_large.size()];        
        imageUrls = (String[])Appconstants.photo_id_large.toArray(imageUrls);
        Appconstants.delete_flag = false;
        
        top = (RelativeLayout)findViewById(R.id.pager_photos_titlelayout);
        txt = (RelativeLayout)findViewById(R.id.pager_photos_tags_layout);
        btm = (RelativeLayout)findViewById(R.id.pager_photos_bottom_btn_layout);
        
        // When editing is disabled, the bottom bar with tag, delete and share is hidden from the
        // start.
        if(Appconstants.edit_btn_disable)
        {
        	btm.setVisibility(View.INVISIBLE);
        }
        else if(Appconstants.edit_btn_disable)
        {
        	btm.setVisibility(View.VISIBLE);
        }
               
        title = (TextView)findViewById(R.id.pager_photos_title);
        // Shows a one-based position. With img_sel 0 and five photos the title reads "1 of 5", so
        // photo_id_small must have the same length as photo_id_large.
        title.setText((Appconstants.img_sel+1)+" of "+Appconstants.photo_id_small.size());
        
        tags = (TextView)findViewById(R.id.pager_photos_tags_textview);
        tags.setText(Appconstants.tag_names.get(Appconstants.img_sel));
        
        back = (Button)findViewById(R.id.pager_photos_back_btn);
        back.setText("   Album  ");	        
        back.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				onBackPressed();
			}
		});
        
        gallery = (ViewPager) findViewById(R.id.pager);
        gallery.setAdapter(new ImagePagerAdapter(imageUrls));        
        // This is set after the adapter so the pager opens on the photo chosen before this screen
        // was started.
        gallery.setCurrentItem(Appconstants.img_sel);
        gallery.setOnPageChangeListener(new OnPageChangeListener() {			
			@Override
			public void onPageSelected(int position) {				
				// Keeps the shared index in step with the visible page, so tag, delete and share
				// act on the photo the user sees.
				Appconstants.img_sel = position;
				title.setText((position+1)+" of "+Appconstants.photo_id_small.size());				
				tags.setText(Appconstants.tag_names.get(Appconstants.img_sel));
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
        
        tag = (ImageButton)findViewById(R.id.pager_photos_tag);
        tag.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Sets the shared page code to 101 before opening UploadPhoto. When that screen
				// returns, onResume checks UploadPhoto.update_flag to decide whether to reload.
				Appconstants.upload_photo_page = 101;
				Intent in = new Intent(getApplicationContext(), UploadPhoto.class);
				startActivity(in);
			}
		});
        
        delete = (ImageButton)findViewById(R.id.pager_photos_delete);
        delete.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				alertbox_delete();
			}
		});
        
        share = (ImageButton)findViewById(R.id.pager_photos_share);
        share.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {					
				alertbox_share();			
			}
		});
        
        // The handler is created on the UI thread, so the runnable that startProgress posts
        // through it runs there. It must exist before startProgress is first called.
        handler = new Handler();
        startProgress();
    }
    
    /**
     * Each call starts a new thread that sleeps 8000 ms and then hides all three overlays. Pending
     * timers are never cancelled, so each one hides the overlays 8 seconds after its own start,
     * even if a later touch has started another.
     */
    public void startProgress() {        
		Runnable runnable = new Runnable() {
            @Override
            public void run() 
            {
                try {
                    Thread.sleep(8000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    BugSenseHandler.sendException(e);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    	top.setVisibility(View.INVISIBLE);
                    	btm.setVisibility(View.INVISIBLE);
                    	txt.setVisibility(View.INVISIBLE);
                        visibility = true;
                    }
                });
            }
        };
        new Thread(runnable).start();              
    }
    
    /**
     * Menu item 0 saves the image and item 1 emails it. Both run in an AsyncTask because they do
     * network and file I/O, which must stay off the UI thread. Any other item only cancels the
     * dialog.
     */
    private void alertbox_share()
	{
		final CharSequence[] items = {"Save", "Email", "Cancel"};		
	    AlertDialog.Builder builder = new AlertDialog.Builder(AlbumImages.this);
	    builder.setTitle("");
	    builder.setItems(items, new DialogInterface.OnClickListener() 
	    {
	    	@Override
	        public void onClick(DialogInterface dialog, int item) 
	    	{
	    		if(item == 0)
	    		{   	
	    			new AsyncTask<Void, Void, Void>() { protected Void doInBackground(Void... unused) { save_img(); return null; } }.execute();
	    		}		    		
	    		else if(item == 1)
	    		{
	    			new AsyncTask<Void, Void, Void>() { protected Void doInBackground(Void... unused) { email_img(); return null; } }.execute();
	    		}		    		
	    		else
	    		{
	    			dialog.cancel();
	    		}    
	    	}
	    });
	    
	    AlertDialog alert = builder.create();
	    alert.setTitle("  Share . . . ");
	    alert.show();
	}
    
	/**
	 * Downloads the large image at img_sel into a TribalApp_images folder under external storage.
	 * The file name is "picture" plus the current milliseconds plus "_.jpg", so a clock value of
	 * 12345 gives picture12345_.jpg.
	 */
	private void save_img()
    {    	
    	try {
    		String fileUrl = Appconstants.photo_id_large.get(Appconstants.img_sel);
    		URL myFileUrl = new URL(fileUrl);
    		InputStream in = myFileUrl.openStream();
    		String timeStamp = String.valueOf(System.currentTimeMillis());
    		String ImageName = "picture" + timeStamp + "_.jpg";
    		try {
    			// mkdirs creates the folder and any missing parents. Its result is not checked, so
    			// a failure shows up when the FileOutputStream is opened.
    			File wallpaperDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"TribalApp_images/");
    			if(wallpaperDirectory.exists())
    			{
    				Log.e("directory exists", "");
    			}
    			else
    			{
    				wallpaperDirectory.mkdirs();    				
    			}
    			File image = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"TribalApp_images/"+ImageName);			
    			OutputStream output = new FileOutputStream(image);
    			try {
    				byte[] buffer = new byte[aReasonableSize];
    				int bytesRead = 0;
    				// read returns -1 only at end of stream. Writing exactly bytesRead bytes
    				// copies a short last chunk without padding.
    				while ((bytesRead = in.read(buffer, 0, buffer.length)) >= 0) {
    					output.write(buffer, 0, bytesRead);
    				}
    			} finally {
    				output.close();
    			}
    		} finally {
    			in.close();
    		}
    	} catch (Exception e) {
    		// This runs on a background thread, so every failure, including file errors, is shown
    		// as the connection alert through runOnUiThread.
    		Log.e("Exception caught", "" + e);
    		runOnUiThread(new Runnable() { public void run() { alertbox("Net Connection Failed","Please check your Internet Connection"); } });
    	}
    }
	 
	/**
	 * Downloads the image the same way save_img does. The name is fixed before the try so the send
	 * intent can point at the same file. If the download fails, the method returns without
	 * starting the chooser.
	 */
	private void email_img()
    {
    	String timeStamp = String.valueOf(System.currentTimeMillis());
    	String ImageName = "picture" + timeStamp + "_.jpg";
    	try {
    		String fileUrl = Appconstants.photo_id_large.get(Appconstants.img_sel);
    		URL myFileUrl = new URL(fileUrl);
    		InputStream in = myFileUrl.openStream();
    		try {
    			File wallpaperDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"TribalApp_images/");
    			if(wallpaperDirectory.exists())
    			{
    				Log.e("directory exists", "");
    			}
    			else
    			{
    				wallpaperDirectory.mkdirs();    				
    			}
    			File image = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"TribalApp_images/"+ImageName);		
    			OutputStream output = new FileOutputStream(image);
    			try {
    				byte[] buffer = new byte[aReasonableSize];
    				int bytesRead = 0;
    				while ((bytesRead = in.read(buffer, 0, buffer.length)) >= 0) {
    					output.write(buffer, 0, bytesRead);
    				}
    			} finally {
    				output.close();
    			}
    		} finally {
    			in.close();
    		}
    	} catch (Exception e) {
    		Log.e("Exception caught", "" + e);
    		runOnUiThread(new Runnable() { public void run() { alertbox("Net Connection Failed","Please check your Internet Connection"); } });
    		return;
    	}
    	
    	// Builds a share intent of type image/jpeg whose stream Uri is parsed from the path of the
    	// file just written. The chooser lets the user pick the app that sends it.
    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("image/jpeg");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] {""});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,"");
		emailIntent.putExtra(Intent.EXTRA_TEXT,"");
		emailIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"TribalApp_images/"+ImageName));
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));    	
    }
    
    /**
     * Item 0 starts the server delete and closes this dialog at once. The task's own progress
     * dialog then covers the wait.
     */
    private void alertbox_delete()
	{
		final CharSequence[] items = {"Delete", "Cancel"};		
	    AlertDialog.Builder builder = new AlertDialog.Builder(AlbumImages.this);
	    builder.setTitle("");
	    builder.setItems(items, new DialogInterface.OnClickListener() 
	    {
	    	@Override
	        public void onClick(DialogInterface dialog, int item) 
	    	{
	    		if(item == 0)
	    		{   	    	   			  				
					new deletephoto().execute();					
					dialog.cancel();
	    		}		    		
	    		else
	    		{
	    			dialog.cancel();
	    		} 
	    	}	   
	    });
	    
	    AlertDialog alert = builder.create();
	    alert.setTitle("  Confirm Delete ");
	    alert.show();
	}
    
    /**
     * Asks the server to delete the photo at img_sel. Only if the request completes are the local
     * lists updated and the pager rebuilt. A missing network or a failed request ends with the
     * connection alert instead.
     */
    class deletephoto extends AsyncTask<Void, Void, Void> 
    {
    	ProgressDialog dialog = new ProgressDialog(AlbumImages.this);
    	String tmpstr;
		@Override
        protected void onPreExecute() 
		{
			// The progress dialog cannot be cancelled, so the user cannot act on the pager until
			// onPostExecute dismisses it.
			dialog.setMessage(" Loading ...");
            dialog.setCancelable(false);
            dialog.show();
        }
		
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null active network means there is no connection. netValue is then set false and
			// no request is made.
			netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null)
			{
				netValue = true;
				try 
		    	{    	
		    		// The request uses action 15 with the session's member id, key and user id,
		    		// and the server id taken from photo_id at img_sel.
		    		String deletephoto_url = Appconstants.tribal_url + "tribe/ajaxss?servicename=MobileJSON&mid="+Appconstants.mymemberid+"&key="+Appconstants.mykey+"&userid="+Appconstants.myuserid+"&action=15&photoid="+Appconstants.photo_id.get(Appconstants.img_sel);		    		
		    		
		    		if (deletephoto_url != null)
		    		{	
						HttpClient client = new DefaultHttpClient();
						HttpGet get = new HttpGet(deletephoto_url);					
						
						try {
							HttpResponse rsp = null;
							rsp = client.execute(get);
							tmpstr = EntityUtils.toString(rsp.getEntity());						
						}
						catch (Exception asd){							
							// A failed request clears netValue, so onPostExecute leaves the local
							// lists alone and shows the alert.
							netValue = false;
							Log.e("********ERROR MESSAGE*******",""+asd.toString());
							BugSenseHandler.sendException(asd);
						}
					}    		
		    	} 
		    	catch (Exception e) 
		    	{
		    		BugSenseHandler.sendException(e);
		    	}	    	    	
			}
			else if(netInfo == null)
			{
				netValue = false;
			}
			return null;		
		}
		
    	@Override
        protected void onPostExecute(Void result) 
    	{
    		if(netValue)
			{
				// The old pages are removed before the lists shrink, and a new adapter is set
				// further down.
				gallery.removeAllViews();
	 			
	 			Appconstants.delete_flag = true;
	 			// The same index is removed from each parallel list so that every list keeps one
	 			// entry per remaining photo, in the same order.
	 			Appconstants.photoyear.remove(Appconstants.img_sel);
	 			Appconstants.tag_names.remove(Appconstants.img_sel);
	 			Appconstants.uploadedate.remove(Appconstants.img_sel);
	 			Appconstants.caption.remove(Appconstants.img_sel);
	 			Appconstants.photo_id.remove(Appconstants.img_sel);
	 			Appconstants.photo_id_small.remove(Appconstants.img_sel);
	 			Appconstants.photo_id_medium.remove(Appconstants.img_sel);
	 			Appconstants.photo_id_large.remove(Appconstants.img_sel);	 			
	 			
	 			// When no photos are left, the screen closes.
	 			if(Appconstants.photo_id.size() == 0)
	 			{
	 				onBackPressed();
	 			}
	 			else if(Appconstants.photo_id.size() != 0)
	 			{
	 				// the last photo was deleted: show the new last one
	 				if(Appconstants.img_sel >= Appconstants.photo_id.size())
	 				{
	 					// Example: with three photos and img_sel 2, deleting leaves size 2, so
	 					// img_sel becomes 1 and the title reads "2 of 2".
	 					Appconstants.img_sel = Appconstants.photo_id.size() - 1;
	 				}
					title.setText((Appconstants.img_sel+1)+" of "+Appconstants.photo_id_small.size());									
					tags.setText(Appconstants.tag_names.get(Appconstants.img_sel));
					
					// A new array is built because the old adapter still holds the copy made
					// before the removal.
					String[] imageUrls = new String[Appconstants.photo_id_large.size()];        
			        imageUrls = (String[])Appconstants.photo_id_large.toArray(imageUrls);
					
			        gallery.setAdapter(new ImagePagerAdapter(imageUrls));        
			        gallery.setCurrentItem(Appconstants.img_sel);
	 			}			
			}
			else if(!netValue)
			{
				alertbox("Net Connection Failed","Please check your Internet Connection");
			}
			// The dialog is dismissed on every branch, after the screen has been updated.
			dialog.dismiss();    		
    	}
    }
    
    /**
     * Shows a single-button message dialog. It builds views, so it must run on the UI thread,
     * which is why the download methods call it through runOnUiThread.
     */
    public void alertbox(String title , String mymessage)
    {
       AlertDialog.Builder alert = new AlertDialog.Builder(this);   
        alert.setTitle(title);
        alert.setMessage(mymessage);
        alert.setView(alrt);
        alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog,int whichButton) {
            	 dialog.cancel();
             }
        });
        AlertDialog alert1 = alert.create();
        alert1.show();    
    }   
    
    /**
     * This runs every time the screen comes back. The flag is reset before the reload so a single
     * return from UploadPhoto triggers only one reload. Code 1002 reloads the family photo set and
     * 1001 reloads the selected album; any other value does nothing more.
     */
    @Override
	public void onResume() {
		super.onResume();
		
		if(UploadPhoto.update_flag)
		{			
			UploadPhoto.update_flag = false;
			if(Appconstants.delete_photo_update == 1002)
			{
				new Update_Pid_Album().execute();
			}
			else if(Appconstants.delete_photo_update == 1001)
			{
				new Update_default_albums().execute();
			}
		}
			
	}
  
    /**
     * Reloads the selected album in three stages, each with its own try. The first fetches all
     * albums, the second picks the album at album_list_sel_id, and the third fills the photo lists
     * from it. A failure in one stage is logged, and the later stages still run on whatever the
     * earlier ones stored.
     */
    class Update_default_albums extends AsyncTask<Void, Void, Void> 
    {
    	ProgressDialog dialog = new ProgressDialog(AlbumImages.this);
    	
		@Override
        protected void onPreExecute() 
		{
			// Every shared list is emptied before the reload, so the results replace the old
			// entries instead of being appended to them.
			array_clear();
			dialog.setMessage(" Loading ...");
            dialog.setCancelable(false);
            dialog.show();
        }
		
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null)
			{
				netValue = true;
				try 
				{
			    	String tmpstr = "";
			    	String album_url = Appconstants.tribal_url + "tribe/ajaxss?servicename=MobileJSON&mid="+Appconstants.mymemberid+"&key="+Appconstants.mykey+"&userid="+Appconstants.myuserid+"&action=3";		    			    		
			    	// Spaces are encoded as %20 because HttpGet rejects a URL that contains them.
			    	album_url = album_url.replaceAll(" ", "%20");					
			    						
					if (album_url != null)
					{	
						HttpClient client = new DefaultHttpClient();
						HttpGet get = new HttpGet(album_url);					
						
						try {
							HttpResponse rsp = null;
							rsp = client.execute(get);
							tmpstr = EntityUtils.toString(rsp.getEntity());						
						}
						catch (Exception asd){							
							Log.e("********ERROR MESSAGE*******",""+asd.toString());
						}
					}	    		
			    	
			    	// The raw response is stored so the second stage can parse it again.
			    	Appconstants.album_details = tmpstr;
			    	JSONObject json = new JSONObject(tmpstr);
			    	
			    	JSONObject result = json.getJSONObject("result");    		    		
			    	JSONArray RelFam = result.getJSONArray("Albums");        
			    	for(int i=0; i<RelFam.length(); i++)
			    	{			    		
			    		JSONObject d = RelFam.getJSONObject(i);   
			    			    		
			    		Appconstants.album_title.add(HTTPUtils.getJSONString(d,"title"));				            
			    		Appconstants.coverphotoid.add(d.getString("coverphotoid"));
			    		String photos = d.getString("coverphotoid");
			    		// throws if the cover photo id is not numeric
			    		Integer.parseInt(photos);
			    		Appconstants.album_id.add(d.getString("id"));			    		
			    		
			    		String photo_detail_array = d.getString("photos");
			    		JSONArray photo_array = new JSONArray(photo_detail_array);
			    		// The album's photo count is stored as a string, for example "4" for a
			    		// photos array of four entries.
			    		String object = String.valueOf(photo_array.length());
			    		count.add(object);			    			    		 			    		
			    	}
			    }
			    catch (Exception e) 
			    {
			        e.printStackTrace();
			        BugSenseHandler.sendException(e);
			    } 
				
			    try 
			    {				    		
			    	JSONObject json = new JSONObject(Appconstants.album_details);
				    JSONObject result = json.getJSONObject("result");
				    JSONArray Album = result.getJSONArray("Albums");
				    
				    for(int i=0; i<Album.length(); i++)
				    {
				    	// Only the album at album_list_sel_id is kept. If that index is out of
				    	// range, album_details_rl stays null and the third stage fails and is
				    	// logged.
				    	if(i == Appconstants.album_list_sel_id)
				    	{				    		
				    		Appconstants.album_details_rl = Album.getJSONObject(i).toString();
				    	}						    	
				    }
				} catch (Exception e) {
					Log.e("Eception caught", ""+e);
				}
				
				try 
				{
				    JSONObject albumObj = new JSONObject(Appconstants.album_details_rl);
				    JSONArray photo = albumObj.getJSONArray("photos");
				    
				    for(int i=0; i<photo.length(); i++)
				    {			    	
				       // Photos without a "names" key are skipped, so positions in the shared
				       // lists can differ from positions in the JSON array.
				       if(photo.getJSONObject(i).has("names"))
				       {				    	  
				    	   JSONObject jobj = photo.getJSONObject(i);
				    	   Appconstants.photoyear.add(jobj.getString("photoyear"));
		                   Appconstants.tag_names.add(jobj.getString("names"));
		                   Appconstants.uploadedate.add(jobj.getString("uploadedate"));
		                   Appconstants.caption.add(HTTPUtils.getJSONString(jobj,"caption"));	                   
		                   
		                   String id = jobj.getString("id");	                   
		                   Appconstants.photo_id.add(photo.getJSONObject(i).getString("id").toString());
		                   // Each URL is a base prefix plus user id, underscore and photo id. With
		                   // user id 7 and photo id 42, every list gets its prefix followed by
		                   // "7_42.jpg".
		                   Appconstants.photo_id_small.add(Appconstants.photo_url+Appconstants.myuserid+"_"+id+".jpg");
		                   Appconstants.photo_id_medium.add(Appconstants.photo_medium+Appconstants.myuserid+"_"+id+".jpg");
		                   Appconstants.photo_id_large.add(Appconstants.photo_weburl+Appconstants.myuserid+"_"+id+".jpg");
				       }
				    }
				} catch (Exception e) {
					Log.e("JSON Exception ", ""+e);
				}
			}
			else if(netInfo == null)
			{
				netValue = false;
			}			
			return null;
		}		
		
    	@Override
        protected void onPostExecute(Void result) 
    	{
    		// With a network, the pager is rebuilt if any photo was loaded, and the screen closes
    		// if none was.
    		if(netValue)
			{
	    		if(Appconstants.photo_id.size() != 0)
	    		{
	    			update_outcome();  			
	    		}
	    		else if(Appconstants.photo_id.size() == 0)
	    		{
	    			onBackPressed();
	    		}
			}
			else if(!netValue)
			{
				alertbox("Net Connection Failed","Please check your Internet Connection");
			}
    		dialog.dismiss();    		
    	}
    }
    
    /**
     * Reloads the photos of the family FamilyDetails_photos.familyId through
     * Appconstants.family_photos and stores the result JSON in album_details_rl. Unlike the album
     * reload, it adds every entry of "Photos". An exception stops the loop and keeps the entries
     * already added.
     */
    class Update_Pid_Album extends AsyncTask<Void, Void, Void> 
    {
    	ProgressDialog dialog = new ProgressDialog(AlbumImages.this);
    	
		@Override
        protected void onPreExecute() 
		{		
			// As in the album reload, the lists are emptied first so the new results replace the
			// old ones.
			array_clear();
			dialog.setMessage(" Loading ...");
            dialog.setCancelable(false);
            dialog.show();
        }
		
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null)
			{
				netValue = true;
				try
				{
					JSONObject result = Appconstants.family_photos(Appconstants.mymemberid,Appconstants.mykey,Appconstants.myuserid,FamilyDetails_photos.familyId).getJSONObject("result");	    	
			    	Appconstants.album_details_rl = result.toString();			    			    		    	
			    	
			    	JSONArray photo = result.getJSONArray("Photos");        
			        for(int i=0; i<photo.length(); i++)
			        {
			        	JSONObject c = photo.getJSONObject(i);
			        	Appconstants.photoyear.add(c.getString("photoyear"));
		                Appconstants.tag_names.add(c.getString("names"));
		                Appconstants.uploadedate.add(c.getString("uploadedate"));
		                Appconstants.caption.add(c.getString("caption"));
		              		              
		                Appconstants.photo_id.add(c.getString("id"));
		                Appconstants.photo_id_small.add(Appconstants.photo_url+Appconstants.myuserid+"_"+photo.getJSONObject(i).getString("id").toString()+".jpg");
		                Appconstants.photo_id_medium.add(Appconstants.photo_medium+Appconstants.myuserid+"_"+photo.getJSONObject(i).getString("id").toString()+".jpg");
		                Appconstants.photo_id_large.add(Appconstants.photo_weburl+Appconstants.myuserid+"_"+photo.getJSONObject(i).getString("id").toString()+".jpg");
			        }
			    } catch (Exception e) {
			        BugSenseHandler.sendException(e);
			    } 
			}
			else if(netInfo == null)
			{
				netValue = false;
			}			
			return null;
		}		
		
    	@Override
        protected void onPostExecute(Void result) 
    	{
    		if(netValue)
			{
	    		if(Appconstants.photo_id.size() != 0)
	    		{
	    			update_outcome();  			
	    		}
	    		else if(Appconstants.photo_id.size() == 0)
	    		{
	    			onBackPressed();
	    		}
			}
			else if(!netValue)
			{
				alertbox("Net Connection Failed","Please check your Internet Connection");
			}
    		dialog.dismiss();    		
    	}
    }
	
	/**
	 * Nulls album_details_rl and empties the album lists, the per-photo lists and the count list.
	 * Both reload tasks call it in onPreExecute, on the UI thread.
	 */
	public void array_clear()
    {
		Appconstants.album_details_rl = null;
		count.clear();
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
		Appconstants.photoyear.clear();
		Appconstants.tag_names.clear();
		Appconstants.uploadedate.clear();
		Appconstants.caption.clear();
		Appconstants.photo_id.clear();
		Appconstants.photo_id_small.clear();
		Appconstants.photo_id_medium.clear();
		Appconstants.photo_id_large.clear();
    }

    
    /**
     * Shows the reloaded lists from the first photo. Callers must check that the lists are
     * non-empty first, because tag_names.get(0) throws on an empty list.
     */
    public void update_outcome()
    {    	
		String[] imageUrls = new String[Appconstants.photo_id_large.size()];        
        imageUrls = (String[])Appconstants.photo_id_large.toArray(imageUrls);
				
		// Sets the same shared flag that a successful delete sets, to mark that the photo lists
		// have changed.
		Appconstants.delete_flag = true;
		gallery.removeAllViews();
		Appconstants.img_sel = 0;
		title.setText((Appconstants.img_sel+1)+" of "+Appconstants.photo_id_small.size());
		tags.setText(Appconstants.tag_names.get(Appconstants.img_sel));
		gallery.setAdapter(new ImagePagerAdapter(imageUrls));
        gallery.setCurrentItem(Appconstants.img_sel);
    }    
    
    /**
     * Gives the pager one page per URL in the array. Each page is the inflated layout itself,
     * which is why isViewFromObject can compare the view to the object directly.
     */
    private class ImagePagerAdapter extends PagerAdapter
    {
        private String[] images;
        private LayoutInflater inflater;

        ImagePagerAdapter(String[] images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object instantiateItem(View view, int position) 
        {
        	// The layout is inflated without a parent and then added to the pager at the end of
        	// this method.
        	final FrameLayout imageLayout = (FrameLayout) inflater.inflate(R.layout.item_gallery_image, null);               
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.gallery_image);            
            final ProgressBar loading = (ProgressBar) imageLayout.findViewById(R.id.gallery_loading);
                    
    		// Images are kept in both the memory and disk caches and decoded with the
    		// memory-saving setting.
    		DisplayImageOptions options = new DisplayImageOptions.Builder()    		
    		.cacheInMemory()
    		.cacheOnDisc()    		
    		.decodingType(DecodingType.MEMORY_SAVING)				
    		.build();
    		
    		// A touch on the spinner has the same effect as a touch on the image. ACTION_DOWN
    		// shows the overlays if they are hidden, keeping the button bar hidden when editing is
    		// disabled, and ACTION_UP starts a new hide timer.
    		loading.setOnTouchListener(new OnTouchListener() 
    		{			
    			@Override
    			public boolean onTouch(View v, MotionEvent event) 
    			{    				
    				if (event.getAction() == MotionEvent.ACTION_DOWN) 
    			    {
    			        System.out.println("Touch Down X:" + event.getX() + " Y:" + event.getY());   
    			        
    			        if(visibility)
    			        {
    			        	visibility = false;
    			        	top.setVisibility(View.VISIBLE);
    	    		        if(!Appconstants.edit_btn_disable)
    	    		        {
    	    		        	btm.setVisibility(View.VISIBLE);
    	    		        }
    	    		        else if(Appconstants.edit_btn_disable)
    	    		        {
    	    		        	btm.setVisibility(View.INVISIBLE);
    	    		        }
    	    		        txt.setVisibility(View.VISIBLE);    	    		        
    			        }
    			    }		
    				
    				if (event.getAction() == MotionEvent.ACTION_UP)
    				{
    					System.out.println("Touch Up X:" + event.getX() + " Y:" + event.getY());
    					startProgress();
    				}
    				// Returning true consumes the event, so the following ACTION_UP is delivered
    				// to this listener as well.
    				return true;
    			}
    		});
    		
    		// Uses the same show-and-rearm logic as the spinner listener, applied to touches on
    		// the image itself.
    		imageView.setOnTouchListener(new OnTouchListener() 
    		{	  				  
    		    @Override
    		    public boolean onTouch(View v, MotionEvent event) 
    		    {
    		    	if (event.getAction() == MotionEvent.ACTION_DOWN) 
    		    	{
    			        System.out.println("Touch Down X:" + event.getX() + " Y:" + event.getY());   
    			        
    			        if(visibility)
    			        {
    			        	visibility = false;
    			        	top.setVisibility(View.VISIBLE);
    	    		        if(!Appconstants.edit_btn_disable)
    	    		        {
    	    		        	btm.setVisibility(View.VISIBLE);
    	    		        }
    	    		        else if(Appconstants.edit_btn_disable)
    	    		        {
    	    		        	btm.setVisibility(View.INVISIBLE);
    	    		        }
    	    		        txt.setVisibility(View.VISIBLE);    	    		        
    			        }
    			    }		
    			        
    				if (event.getAction() == MotionEvent.ACTION_UP)
    				{
    			        System.out.println("Touch Up X:" + event.getX() + " Y:" + event.getY());
    			        startProgress();
    				}
    		        return true;
    		    }});
    		
            // The loader is given a default configuration from the base context each time a page
            // is created, before it displays that page's image.
            AlbumImages.this.imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));
            // The spinner shows while the image loads and hides once it finishes or fails. On
            // failure a stock delete icon replaces the image, and a MEMORY_OVERFLOW failure also
            // clears the memory cache.
            AlbumImages.this.imageLoader.displayImage(images[position], imageView, options, new ImageLoadingListener()
    		{
    			@Override
    			public void onLoadingStarted() 
    			{
    				loading.setVisibility(View.VISIBLE);
    			}
    			
    			@Override
    			public void onLoadingFailed(FailReason failReason) 
    			{
    				loading.setVisibility(View.GONE);  
    				imageView.setImageResource(android.R.drawable.ic_delete);
    				                      
    				switch (failReason) 
    				{
    					case MEMORY_OVERFLOW:
    						imageLoader.clearMemoryCache();
    						break;				
    				}
    			}
    			
    			@Override
    			public void onLoadingComplete() 
    			{
    				loading.setVisibility(View.GONE);
    			}
    		});                
            ((ViewPager) view).addView(imageLayout, 0);
            
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }       
    }
    
    /**
     * Handles touches on the activity that no child view consumed. It uses the same show-and-rearm
     * logic as the page listeners, with the button bar's state chosen from edit_btn_disable.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if (event.getAction() == MotionEvent.ACTION_DOWN && visibility) 
	    {
	        top.setVisibility(View.VISIBLE);
	        btm.setVisibility(Appconstants.edit_btn_disable ? View.INVISIBLE : View.VISIBLE);
	        txt.setVisibility(View.VISIBLE);
	        visibility = false;
	    }		
	        
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
	        startProgress();
		}
		return super.onTouchEvent(event);
    }
}
