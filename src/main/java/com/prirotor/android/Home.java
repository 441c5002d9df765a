/*
 * Hosts the app's fragment screens in a single container and, on creation, reports the device's
 * push registration to the server. onCreate chooses the first screen from the optional
 * "menuFragment" extra and the stored userType. It then registers with GCM if no id is stored,
 * posts the device id and registration id to one of two endpoints chosen by userType, and starts
 * GCMIntentService. The action bar menu afterwards swaps screens, opens an email chooser or logs
 * out. Every branch and request header reads its values (userType, token, company and school ids)
 * from SessionManager.pref.
 */
package com.prirotor.android;

import ConstantVariable.Constant;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class Home extends ActionBarActivity {
	/**
	 * Set by sendRegistrationToServer on every onCreate; being static, the last values stay
	 * readable after the activity ends.
	 */
	static String deviceID;
	static String schoolId;
	static String companyId;
	// LogCat tag
	private static final String TAG = "MainActivity";

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	SessionManager session;
	/**
	 * Reset to 1 on every onCreate and on the refresh item; public and static, so one value is
	 * shared by all instances.
	 */
	public static int countOpen = 1;
	Context mcontxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			
			actionBar.setTitle(Html.fromHtml("    <font color='#ffc809' font-family='Lucidia Sans' font-weight='bold' font-style='normal' font-variant='normal' font-stretch='normal' font-size='201px' > Acme Tours</font> "));
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#800080")));
		}
		// Created before the branches below read SessionManager.pref.
		session = new SessionManager(getApplicationContext());
			
		countOpen = 1;
		Log.i("homeeeeeeee ... ", ""+"1");
        String menu = getIntent().getStringExtra("menuFragment");
        
        // With the extra present, a fragment is placed only for "favoritesMenuItem" with a
        // non-null userType; any other value leaves the container untouched. Without the extra,
        // the vehicle list is shown.
        if(menu != null) {
        	if(menu.equals("favoritesMenuItem") && SessionManager.pref.getString("userType", null) != null) {
        		if(SessionManager.pref.getString("userType", null).equalsIgnoreCase("user")) {
        			FragmentManager fmMainList = getFragmentManager();
					FragmentTransaction ftMainList = fmMainList.beginTransaction();
					ftMainList.replace(R.id.fragmentLayoutForChangeFRagments, new ActionBarAlertSection());
					ftMainList.addToBackStack(null);
					// The pop is queued before the commit, so the current top entry is removed
					// first and the new screen takes its place; the back stack depth does not
					// grow. With an empty stack, as on a first start, the pop does nothing.
					fmMainList.popBackStack();
					ftMainList.commit();
					
        		}
        		else {
        			FragmentManager fmMainList = getFragmentManager();
					FragmentTransaction ftMainList = fmMainList.beginTransaction();
					ftMainList.replace(R.id.fragmentLayoutForChangeFRagments, new SchoolAlertSectionForAll());
					ftMainList.addToBackStack(null);
					fmMainList.popBackStack();
					ftMainList.commit();
				
        		}
        	}
        }
        else {
        	
        	FragmentManager fmMainList = getFragmentManager();
	        FragmentTransaction ftMainList = fmMainList.beginTransaction();
	        ftMainList.replace(R.id.fragmentLayoutForChangeFRagments, new ListOfVehiclesMainClass());
	        ftMainList.addToBackStack(null);
	        fmMainList.popBackStack();
			ftMainList.commit();
        }
        
        
        

		// Registers only when no id is stored yet; the send below runs right after either way,
		// with whatever id getRegistrationId returns at that moment.
		if(GCMRegistrar.getRegistrationId(this).equals("")) {
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
		}
		
		sendRegistrationToServer(GCMRegistrar.getRegistrationId(this)) ;
		Intent intent = new Intent(this, GCMIntentService.class);
		startService(intent);
	}
	
	//sending device id and register id to the server (vtrack server)
		private void sendRegistrationToServer(String regID) {


			        // ANDROID_ID identifies the device to the server alongside the push
			        // registration id.
			        deviceID = Settings.Secure.getString(getContentResolver(),
			                Settings.Secure.ANDROID_ID);
			
		
			        schoolId = SessionManager.pref.getString("schoold", null);
			        companyId =SessionManager.pref.getString("companyId", null);
			        // userType "user", in any letter case, goes to the company endpoint. Any other
			        // non-null type goes to the school endpoint with schoolId as its third
			        // argument. A null type sends nothing.
			        if(SessionManager.pref.getString("userType", null) != null ) {
		        		if(SessionManager.pref.getString("userType", null).equalsIgnoreCase("user")) {
		        			upDateNotificationInfoUser(deviceID, regID, companyId);
		        		}
		        		else {
		        			upDateNotificationInfoSchool(deviceID, regID, schoolId);
		        		}

		        	}
					

		}
		
		
		private void upDateNotificationInfoUser(final  String deviceId ,final String uri, final String companyId) {
	    	// Tag used to cancel the request
	    	String tag_string_req = "req_notification";
	 
	    	StringRequest strReq = new StringRequest(Request.Method.POST,
                                Constant.MAINURL + "/api/settings/pushnotification/updateMobileDeviceInfo", new Response.Listener<String>() {
	 
	    		// The reply is ignored, and so is any failure below; nothing resends until the
	    		// next onCreate.
	    		@Override
	    		public void onResponse(String response) {
	    		}
	    	}, new Response.ErrorListener() {
	 
	    		@Override
	    		public void onErrorResponse(VolleyError error) {
	    			
	    			
	    		}
	    	}) {
	 
	    		/**
	    		 * Passing some request headers
	    		 * */
	    		@Override
	    		public Map<String, String> getHeaders() throws AuthFailureError {
	    			HashMap<String, String> headers = new HashMap<String, String>();
	    			// The token goes out twice, raw and as a Bearer value.
	    			headers.put("token" ,SessionManager.pref.getString("token", null)  );
	    			headers.put("Authorization" , "Bearer "+SessionManager.pref.getString("token", null));
	    			return headers;
	    		}
	 
	    		@Override
	    		protected Map<String, String> getParams() {
	    			// Posting parameters
	    			Map<String, String> params = new HashMap<String, String>();
	    			
	    			params.put("deviceId", deviceId);
	    			params.put("uri", uri);
	    			// Volley sends these as form fields of the POST body.
	    			params.put("companyId", companyId);
	    			
	    			return params;
	    		}
	 
	    	};
	 
	    	// Adding request to request queue
	    	AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	    }
		
		private void upDateNotificationInfoSchool(final  String deviceId ,final String uri, final String companyId) {
	    	// Tag used to cancel the request
	    	String tag_string_req = "req_notification";
	 
	    	StringRequest strReq = new StringRequest(Request.Method.POST,
	    			Constant.MAINURL +  "/api/school/pushnotification/studentMobileDevices", new Response.Listener<String>() {
	 
	    		@Override
	    		public void onResponse(String response) {
	    		}
	    	}, new Response.ErrorListener() {
	 
	    		@Override
	    		public void onErrorResponse(VolleyError error) {
	    			
	    			
	    		}
	    	}) {
	 
	    		/**
	    		 * Passing some request headers
	    		 * */
	    		@Override
	    		public Map<String, String> getHeaders() throws AuthFailureError {
	    			HashMap<String, String> headers = new HashMap<String, String>();
	    			headers.put("token" ,SessionManager.pref.getString("token", null)  );
	    			headers.put("Authorization" , "Bearer "+SessionManager.pref.getString("token", null));
	    			// This variant also sends the stored school id in a StudentID header.
	    			headers.put("StudentID" , SessionManager.pref.getString("schoold", null));
	    			return headers;
	    		}
	 
	    		@Override
	    		protected Map<String, String> getParams() {
	    			// Posting parameters
	    			Map<String, String> params = new HashMap<String, String>();
	    			
	    			params.put("deviceId", deviceId);
	    			params.put("uri", uri);
	    			// For this endpoint the companyId field carries the school id passed in, and
	    			// type is fixed to "student".
	    			params.put("companyId", companyId);
	    			params.put("type", "student");
	    			
	    			return params;
	    		}
	 
	    	};
	 
	    	// Adding request to request queue
	    	AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	    }
		

	@Override
	public void onBackPressed() {
		int i = getFragmentManager().getBackStackEntryCount();
	
		// Settings and alerts push new stack entries, while the list screens replace the top one.
		// With more than one entry, back returns to the screen below; otherwise the activity
		// closes.
		if(i > 1) {
			getFragmentManager().popBackStack();
		}
		else {
			super.onBackPressed();
			this.finish();
		}
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		FragmentManager fmSetting;
		FragmentTransaction ftSetting;
		
		switch(item.getItemId()){
		case R.id.action_refresh :
			// Refresh rebuilds the vehicle list in place of the current top entry, with the same
			// pop-then-commit as in onCreate.
			countOpen = 1;
			fmSetting = getFragmentManager();
			ftSetting = fmSetting.beginTransaction();
			ftSetting.replace(R.id.fragmentLayoutForChangeFRagments, new ListOfVehiclesMainClass());
			ftSetting.addToBackStack(null);
			fmSetting.popBackStack();
	        ftSetting.commit();
			return true;


		case R.id.action_settings :
			// Both branches push the same Setting screen without popping, so back returns to the
			// previous screen. With no userType nothing opens, but the item still counts as
			// handled.
			if(SessionManager.pref.getString("userType", null) != null ) {
				if(SessionManager.pref.getString("userType", null).equalsIgnoreCase("user")) {
					fmSetting = getFragmentManager();
					ftSetting = fmSetting.beginTransaction();
					ftSetting.replace(R.id.fragmentLayoutForChangeFRagments, new Setting());
					ftSetting.addToBackStack(null);
					ftSetting.commit();
				}
				else {
					fmSetting = getFragmentManager();
		    		ftSetting = fmSetting.beginTransaction();
		    		ftSetting.replace(R.id.fragmentLayoutForChangeFRagments, new Setting());
		    		ftSetting.addToBackStack(null);
		    		ftSetting.commit();
				}
			}
			
			
			return true;
			
			
       case R.id.action_alert:
			
			
			
			// Alerts likewise open ActionBarAlertSection for any non-null userType, pushed on top
			// of the current screen.
			if(SessionManager.pref.getString("userType", null) != null ) {
				if(SessionManager.pref.getString("userType", null).equalsIgnoreCase("user")){
					fmSetting = getFragmentManager();
	        		ftSetting = fmSetting.beginTransaction();
	        		ftSetting.replace(R.id.fragmentLayoutForChangeFRagments, new ActionBarAlertSection());
	        		ftSetting.addToBackStack(null);
	        		ftSetting.commit();
				}
				else {
					fmSetting = getFragmentManager();
	        		ftSetting = fmSetting.beginTransaction();
	        		ftSetting.replace(R.id.fragmentLayoutForChangeFRagments, new ActionBarAlertSection());
	        		ftSetting.addToBackStack(null);
	        		ftSetting.commit();
				} 
			}
			
			return true;
			
			
			
		case R.id.action_support:
			/* Create the Intent */
		    final Intent email = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts(
		            "mailto","support@company.example", null));

		    /* Fill it with Data */
		    email.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		    // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject and
		    // body start empty.
		    email.putExtra(android.content.Intent.EXTRA_TEXT, "");

		    /* Send it off to the Activity-Chooser */
		    Home.this.startActivity(Intent.createChooser(email, "Choose an Email client :"));
		return true;
		
		case R.id.action_logout:
			// Logout is handed to SessionManager, given this activity.
			session.logoutUser(Home.this);
			return true;
			
		default:
			// Any other item, Home/Up included, falls through to the default handling.
			return super.onOptionsItemSelected(item);
		
		
		
		
		}
	}
}
