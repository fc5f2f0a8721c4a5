/*
 * Shows the account's invitations and lets the user invite someone or change a listed person's
 * role, using a ViewSwitcher whose first page is the list and whose second page is the invitation
 * form. On start, startAsyncTask fills six parallel static lists in Appconstants, and
 * invitation_data turns them into one row per non-owner entry. A tapped row, the plus menu, or a
 * return from ListOfNames (via onResume and Show_Family_Details) fills the form and sets the
 * shared role and pid fields. Send and delete both run startAsyncTask_sendinvitations with those
 * fields and the form text. On success it returns to the list, clears it and reloads it.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bugsense.trace.BugSenseHandler;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the role group's listener, so picking a segment writes the matching role
 * code into the role field.
 */
public class Tools_invitations extends Activity implements OnCheckedChangeListener{
	ConnectivityManager cm;
    NetworkInfo netInfo;
    /**
     * Written only by the two tasks that check connectivity and read in their onPostExecute;
     * Show_Family_Details reads whatever value the last of those tasks left.
     */
    boolean netValue;
    JSONObject json,json_send,result_send;
    JSONObject f_json_send,f_result_send;
    String f_tmpstr_send;
    JSONArray parents;
	String father_name,mother_name,parents_name,tmpstr,tmpstr_send,email,name,type;
	/**
	 * role is the code sent with the next request, and 0 means none is chosen, which send refuses;
	 * count is the list index of the entry being built.
	 */
	int role,count;
	LinearLayout invitation_details,invitations_ll;
	EditText invite_email,invite_name;
	ViewGroup invitations_linearlayout;
	TextView alrt,list_bio,list_role,list_name,list_email,title,invite_bio;
	ViewSwitcher switch_invitation;
	String label = null;
	public static String invitation_title,invitation_name;
	 /**
	  * Only adminpid starts at -1; pid starts at 0 and is replaced before any send by a row tap, a
	  * plus-menu choice or Show_Family_Details.
	  */
	 int pid,adminpid = -1;
	ImageButton cancel,send,delete,tools,plus;
	SegmentedRadioGroup roleText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_invitations);
		Appconstants.setSiteConstants(getApplicationContext());
		// Cleared on every start and raised only by the Family Members choice, just before
		// ListOfNames is opened.
		Appconstants.toolsflag=false;
		
		switch_invitation = (ViewSwitcher) findViewById(R.id.tools_invitation_switcher);
		title = (TextView) findViewById(R.id.tools_invitation_relativelayout1_textview);
		title.setText("Invitations");
		invitations_linearlayout  = (ViewGroup)findViewById(R.id.invitations_linearLayout1);
		
		tools = (ImageButton) findViewById(R.id.tools_invitation_relativelayout1_imagebutton1);	
		tools.setBackgroundResource(R.drawable.tools);
		
		tools.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		plus = (ImageButton) findViewById(R.id.tools_invitation_relativelayout1_imagebutton3);
		plus.setBackgroundResource(R.drawable.plus_btn);
		plus.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Tools_invitations.this);
				final CharSequence[] items = {"Family Members", "Friends", "Cancel"};
				builder.setTitle("");
				builder.setItems(items,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if(item==0){
							// Preloads the last administrator's pid; Show_Family_Details replaces
							// it with the chosen family_id when onResume runs it.
							pid =adminpid ;
							Appconstants.toolsflag= true;
							delete.setVisibility(View.GONE);
							Intent in=new Intent(getApplicationContext(),ListOfNames.class);
							
							startActivity(in);
					}else if(item==1){
						// A pid of -1 marks an invite that is not tied to a person; the form is
						// emptied and preset to the administrator role before being shown.
						pid =-1 ;
						invite_email.setText("");
						invite_name.setText("");
						role=Appconstants.ROLE_ADMINISTRATOR;
						// check also fires onCheckedChanged, which sets the same role again.
						roleText.check(R.id.button_one);
						delete.setVisibility(View.GONE);
						switch_invitation.showNext();
					}else{
						dialog.cancel();
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.setTitle("  Invitation for . . . ");
				alert.show();
			
			}
		});
		cancel = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebutton1);
		 cancel.setBackgroundResource(R.drawable.cancel_btn);
		 cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				invite_bio.setText("");
				switch_invitation.showPrevious();
			}
		});
		 
		 send = (ImageButton) findViewById(R.id.titlelayout_relativelayout1_imagebtn3);
		 send.setBackgroundResource(R.drawable.send_unsel_invitaion_btn);
		 send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked in order email, name, role, and only the first failure is reported; a
				// single character counts as empty, since length must exceed 1.
				if(invite_email.length()>1){
					if(invite_name.length()>1){
						
							if(role !=0){
								new startAsyncTask_sendinvitations().execute();
							}else{
								alertBox("Sending Failed", "Please, select the role");
							}
						
					}else{
						alertBox("Sending Failed", "Please, enter the name");
					}
				}
				else{
					alertBox("Sending Failed", "Please, enter an Email-id to send ");
				}
				
			}
		});
		 
		 delete = (ImageButton) findViewById(R.id.invitation_delete);
		 // INVISIBLE keeps its space until a row tap makes it VISIBLE; the plus-menu paths use
		 // GONE instead.
		 delete.setVisibility(View.INVISIBLE);
		 delete.setOnClickListener(new OnClickListener() {	
			 @Override
			 public void onClick(View v) {
				// role -1 moves the invited person to the denied list
				 role=Appconstants.ROLE_DENIED;
				 // Sends the pid and form text of the row that was last tapped, so the same person
				 // is resubmitted with the denied code.
				 new startAsyncTask_sendinvitations().execute();
			}
		});
		 
		roleText  = (SegmentedRadioGroup) findViewById(R.id.segment_text);
		roleText.setOnCheckedChangeListener(this);
					
		 invite_bio =(TextView) findViewById(R.id.friends_invitation_bio);
		 invite_email =(EditText) findViewById(R.id.editText2);
		 invite_name =(EditText) findViewById(R.id.editText1);		 
		 // Initial load of the list; rows appear only after the task's onPostExecute calls
		 // invitation_data.
		 new startAsyncTask().execute();
	}
	
	/**
	 * Appends a new vertical layout to the container on each call, so a caller reloading the list
	 * must clear the container first, as the send task does.
	 */
	private void invitation_data() {
		invitations_ll = new LinearLayout(this);
        invitations_ll.setOrientation(LinearLayout.VERTICAL);
        invitations_linearlayout.addView(invitations_ll);
        
		int size = Appconstants.invitations_name.size();
		count=0;
		for(int z=0;z<size;z++)  {
			// Role strings must parse as integers, or parseInt throws on the UI thread; owner rows
			// are skipped but still advance count.
			if(Integer.parseInt(Appconstants.invitations_role.get(z)) != Appconstants.ROLE_OWNER){
				final View child = getLayoutInflater().inflate(R.layout.invitation_list, null);
		
					invitation_details=(LinearLayout)child.findViewById(R.id.invitation_list_relativelayout);
				    // The id equals the entry's index in the parallel lists. For example, with
				    // entries owner, member, guest, the rows get ids 1 and 2, and a tap on the
				    // guest row reads index 2.
				    child.setId(count);
				    
					list_role =(TextView) child.findViewById(R.id.invitation_list_role);
					if(Integer.parseInt(Appconstants.invitations_role.get(z))== Appconstants.ROLE_ADMINISTRATOR){
						list_role.setText("Administrator");
						// When several administrators are listed, the pid of the last one wins.
						adminpid = Integer.parseInt(Appconstants.invitations_pid.get(z));
					}
					else if(Integer.parseInt(Appconstants.invitations_role.get(z))== Appconstants.ROLE_MEMBER){
						list_role.setText("Member");
					}
					else if(Integer.parseInt(Appconstants.invitations_role.get(z))== Appconstants.ROLE_GUEST){
						list_role.setText("Guest");
					}
					else if(Integer.parseInt(Appconstants.invitations_role.get(z))== Appconstants.ROLE_DENIED){
						list_role.setText("Deny");
					}
					else if(Integer.parseInt(Appconstants.invitations_role.get(z))== Appconstants.ROLE_REQUESTED){
						list_role.setText("Request");
					}
					
					list_name = (TextView) child.findViewById(R.id.invitation_list_name);
					list_name.setText(Appconstants.invitations_name.get(z));
					list_email = (TextView) child.findViewById(R.id.invitation_list_email);
					list_email.setText(Appconstants.invitations_email.get(z));
					list_bio = (TextView) child.findViewById(R.id.invitation_list_bio);
					// Shown in the row only above 2 characters, while the form below shows bios
					// above 1 character, so a two-character bio appears only in the form.
					if(Appconstants.invitations_bio.get(z).length()>2){
						list_bio.setText(Appconstants.invitations_bio.get(z));
					}
					invitations_ll.addView(child);
										
					invitation_details.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The lists are read at tap time through this id, so they must still
							// hold the data the rows were built from.
							Appconstants.invitation_id=child.getId();
							switch_invitation.showNext();
							if(Appconstants.invitations_bio.get(Appconstants.invitation_id).length()>1){
								invite_bio.setText(Appconstants.invitations_bio.get(Appconstants.invitation_id));
								}
							else {	
								invite_bio.setText("");
							}
							invite_email.setText(Appconstants.invitations_email.get(Appconstants.invitation_id));
							invite_name.setText(Appconstants.invitations_name.get(Appconstants.invitation_id));
							delete.setVisibility(View.VISIBLE);
							// the form stands for this member: its person, and its role on the buttons (none for a request or a denied one)
							pid = Integer.parseInt(Appconstants.invitations_pid.get(Appconstants.invitation_id));
							String shown = Appconstants.invitations_role.get(Appconstants.invitation_id);
							roleText.clearCheck();
							// set after clearCheck, which reports the button it unchecks
							role = 0;
							// Role strings "1", "3" and "5" pick buttons one, two and three. Any
							// other string passes -1, which leaves the group unchecked and role at
							// 0, so send then asks for a role.
							roleText.check(shown.equals("1") ? R.id.button_one : shown.equals("3") ? R.id.button_two : shown.equals("5") ? R.id.button_three : -1);
						}
					 });
					
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					        LinearLayout.LayoutParams.WRAP_CONTENT);
					// Margins are in pixels: 20 left and right, 10 on top.
					lp.setMargins(20, 10, 20, 0);
					invitation_details.setLayoutParams(lp);
			}
			// Incremented outside the owner check so that ids stay aligned with list indexes.
			count++;
		}
	
} 
	    @Override
	    public void onResume() { 	
		   super.onResume();
	    	if(ListOfNames.tools_rsume)
	    	{
	    		// Reset before the load starts, so a later resume does not fetch the same person
	    		// again.
	    		ListOfNames.tools_rsume=false;
	    		new Show_Family_Details().execute();
	    	}	    	
	    }
	   
   
/**
 * Fetches the chosen family person's details and prefills the form with a bio line built from the
 * parent names.
 */
class Show_Family_Details extends AsyncTask<Void, Void, Void>{
	ProgressDialog dialog = new ProgressDialog(Tools_invitations.this);
    @Override
    protected void onPreExecute() {
    	dialog.setMessage(" Loading ...");
    	dialog.setCancelable(false);
        dialog.show();           
    }

	@Override
	protected Void doInBackground(Void... args) {
		// Reset first, so names from an earlier run are not reused; any exception below is only
		// logged and leaves whatever names were found so far.
		father_name = ""; mother_name = "";
		JSONObject object = HTTPUtils.httpGet(Appconstants.mymemberid,Appconstants.mykey,Appconstants.myuserid,HTTPUtils.ACTION_PERSON_DETAIL,"&pid="+Appconstants.family_id);
		try {
			
			JSONArray parentsarray=object.getJSONArray("editParentsandsiblings");
			
			for(int i=0;i<parentsarray.length();i++)
			{
			JSONObject jObj=parentsarray.getJSONObject(i);
				if(parentsarray.getJSONObject(i).has("type"))
					{
				
					// Entries of type 0 fill father_name and entries of type 1 fill mother_name; a
					// later entry of the same type overwrites an earlier one.
					if(Integer.parseInt(jObj.getString("type")) == 0){father_name = HTTPUtils.getJSONString(jObj,"name");}
				
					if(Integer.parseInt(jObj.getString("type")) == 1){mother_name = HTTPUtils.getJSONString(jObj,"name");};		
				}	
			}
			
		} catch (Exception e) {
		Log.e("Exception e",""+e);}
		return null;
	}
	@Override
    protected void onPostExecute(Void unused) {
		// This task never checks connectivity itself, so this flag comes from the last list or
		// send task.
		if(netValue){
			switch_invitation.showNext();
			
			parents_name ="";
			// For father X and mother Y this gives " Son of X & Y", and for mother only it gives "
			// Son of Y". If the father is the "Add Father" placeholder, the mother is ignored and
			// the text stays empty.
			if(father_name.length()>0){
				if(!father_name.equalsIgnoreCase("Add Father"))
				{ 
					parents_name = " Son of "+father_name;
					if(mother_name.length()>0){
						if(!mother_name.equalsIgnoreCase("Add Mother"))
						{ 
							parents_name +=" & "+mother_name;
						}
					}
				}
			} else if(mother_name.length()>0){
				if(!mother_name.equalsIgnoreCase("Add Mother"))
				{ 
					parents_name = " Son of "+mother_name;
				}
			}
			 else {
				parents_name ="";
			 }
			role=Appconstants.ROLE_ADMINISTRATOR;
			roleText.check(R.id.button_one);
			// family_id must be numeric, or parseInt throws here on the UI thread.
			pid = Integer.parseInt(Appconstants.family_id);
			// The bio label is the static invitation_title followed by the parents text.
			label =invitation_title+parents_name;
			invite_bio.setText(label);
			invite_name.setText(invitation_name);
		} else if(!netValue){
			alertbox("Net Connection Failed","Please check your Internet Connection");					 
	    }					
		dialog.dismiss();
	}	
}
	
	class startAsyncTask extends AsyncTask<Void, Void, Void> {
	    ProgressDialog dialog = new ProgressDialog(Tools_invitations.this);
	    @Override
	    protected void onPreExecute() {
	    	// All six lists are cleared on the UI thread before the fetch, so index i refers to
	    	// the same member in every list.
	    	Appconstants.invitations_memberid.clear();
	    	Appconstants.invitations_email.clear();
	    	Appconstants.invitations_role.clear();
	    	Appconstants.invitations_name.clear();
	    	Appconstants.invitations_pid.clear();
	    	Appconstants.invitations_bio.clear();
	    	
	    	dialog.setMessage(" Loading ..."); 
	    	dialog.setIndeterminate(true);
	        dialog.setCancelable(false);
	        dialog.show();          
	    }

	    @Override
	    protected Void doInBackground(Void... args) {
	    	cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    	netInfo = cm.getActiveNetworkInfo();
	    	// With no active network, netValue is set to false, the lists stay empty, and the
	    	// alert is shown instead of rows.
	    	if (netInfo != null){
	    		 netValue = true;
	    		
				JSONObject object = Appconstants.tools_invitation_members(Appconstants.mymemberid, Appconstants.mykey, Appconstants.myuserid);
				try {
					JSONObject result = object.getJSONObject("result");
					JSONArray members = result.getJSONArray("members");
					// Each member adds one entry to each list in the same order; a missing bio
					// gets a placeholder so the bio list stays in step.
					for (int i = 0; i < members.length(); i++) {
						JSONObject c = members.getJSONObject(i);
						
						String memberid = c.getString("memberId");
						Appconstants.invitations_memberid.add(memberid);
						
						String memberemail = c.getString("email");
						Appconstants.invitations_email.add(memberemail);
						
						String memberrole = c.getString("role");
						Appconstants.invitations_role.add(memberrole);
						
						String membername = HTTPUtils.getJSONString(c,"name");
						Appconstants.invitations_name.add(membername);
						
						String memberpid = c.getString("pid");
						Appconstants.invitations_pid.add(memberpid);
											
						if(c.has("bio")){
							String bio = HTTPUtils.getJSONString(c,"bio");
							Appconstants.invitations_bio.add(bio);
						}
						else{
							// short placeholder, too short to be shown as a bio
							String bio = "o";
							Appconstants.invitations_bio.add(bio);
						}										
				   	}
										
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure is reported, and the members added up to that point are
					// kept.
					BugSenseHandler.sendException(e);
				}
				
			   } else if (netInfo == null) {netValue=false;}
			return null;
	    }

	    @Override
	    protected void onPostExecute(Void unused) {
	    	if(netValue){
	    		// Rows are built only when online; otherwise the cleared lists leave the page
	    		// empty.
	    		invitation_data();
	    	}
	    	else if(!netValue){
	    		
	    		alertbox("Net Connection Failed",
						"Please check your Internet Connection");
					
	    	}
			dialog.dismiss();
		}	
	}
	
	class startAsyncTask_sendinvitations extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(Tools_invitations.this);
	    @Override
	    protected void onPreExecute() {
	    	dialog.setMessage("Loading ...");
	        dialog.setCancelable(false);
	        dialog.show();
	    }

	    @Override
	    protected Void doInBackground(Void... args) {
	    	cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    	netInfo = cm.getActiveNetworkInfo();
	    	if (netInfo != null){
	    		netValue = true;
	    		// Cleared so that any failure below leaves result_send null, which onPostExecute
	    		// treats as failure.
	    		tmpstr_send = null; json_send = null; result_send = null;
					try{
						email = invite_email.getText().toString();
						name = invite_name.getText().toString();
						// Uses action 21 with the current role and pid fields. Email and name are
						// URL-encoded, and any space still left elsewhere in the URL is then
						// turned into "+".
						String invitation_send_url = Appconstants.tribal_url + "tribe/ajaxss?servicename=MobileJSON&mid="+Appconstants.mymemberid+"&key="+Appconstants.mykey+"&userid="+Appconstants.myuserid+"&action=21&role="+role+"&email="+URLEncoder.encode(email, "UTF-8")+"&name="+URLEncoder.encode(name, "UTF-8")+"&pid="+pid;
						invitation_send_url =invitation_send_url.replaceAll(" ", "+");
						
						if(invitation_send_url!=null){
					 		HttpClient client_send = new DefaultHttpClient();					
							HttpGet get_send = new HttpGet(invitation_send_url);
								try {
									HttpResponse rsp_send = client_send.execute(get_send);
										tmpstr_send = EntityUtils.toString(rsp_send.getEntity());
									} catch (Exception asd) {
									BugSenseHandler.sendException(asd);
								}							
					  		}
					} catch (Exception e) {
						BugSenseHandler.sendException(e);
					}				
							
							try {
								// If the request failed, tmpstr_send is still null, parsing fails
								// and is reported, and json_send stays null, so the next step also
								// fails and leaves result_send null.
								json_send = new JSONObject(tmpstr_send);
							} catch (Exception e) {
								BugSenseHandler.sendException(e);
							}
								try{	
									result_send=json_send.getJSONObject("result");				
								
								} catch (Exception e) {
									 e.printStackTrace();
									 BugSenseHandler.sendException(e);
							    }             																																																	
	    	} else if (netInfo == null) {netValue=false;}
			return null;
	
	    }

	    @Override
	    protected void onPostExecute(Void unused) {
	    	// Both a lost connection and a missing "result" object show the same network alert and
	    	// keep the form open.
	    	if(netValue && result_send != null){	    	
	    		switch_invitation.showPrevious();
	    		// The container is cleared before reloading, because invitation_data appends a new
	    		// layout on each call.
	    		invitations_linearlayout.removeAllViews();
				new startAsyncTask().execute();
	    	}
	    	else {
	    		alertbox("Net Connection Failed",
						"Please check your Internet Connection");
					
	    	}
			dialog.dismiss();
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id matching no button, such as -1 from clearCheck, leaves role unchanged.
		if (group == roleText) {
			if (checkedId == R.id.button_one) {
				role =Appconstants.ROLE_ADMINISTRATOR;
			}
			else if (checkedId == R.id.button_two) {
				role =Appconstants.ROLE_MEMBER;
			}else if (checkedId == R.id.button_three) {
				role =Appconstants.ROLE_GUEST;
			}
		}
	}
	
	/**
	 * Shows a one-button dialog; alertbox is used for network failures and the identical alertBox
	 * for form validation.
	 */
	public void alertbox(String title,String msg){
		AlertDialog.Builder alert=new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(msg);
		alert.setView(alrt);
		alert.setPositiveButton("OK",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int whichButton){
				dialog.cancel();
			}	
		});
		AlertDialog alert1=alert.create();
		alert1.show();
	}
	
	public void alertBox(String title,String msg){
		AlertDialog.Builder alert=new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(msg);
		alert.setView(alrt);
		alert.setPositiveButton("OK",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int whichButton){
				dialog.cancel();
				}	
			});
		AlertDialog alert1=alert.create();
		alert1.show();
	}
}
