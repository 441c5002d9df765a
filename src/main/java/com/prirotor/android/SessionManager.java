/*
 * Keeps the login state in the loginData shared preferences and keeps the server's
 * push-notification registration in step with it. A login method writes the account fields, sends
 * a notification-on request with the new token and commits; logoutUser sends notification-off
 * requests, wipes the local notification tables and the fragment back stack, clears the
 * preferences and restarts at MainActivity. Every server call goes through notificationOnOff, a
 * fire-and-forget Volley POST whose outcome is ignored.
 */
package com.prirotor.android;

import ConstantVariable.Constant;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class SessionManager {

	/**
	 * Static, so every instance shares one handle and each constructor reassigns it; other classes
	 * such as SchoolMapSection read stored values through it.
	 */
	public static SharedPreferences pref;

	/**
	 * Per-instance editor; its changes stay pending until commit.
	 */
	SharedPreferences.Editor editor;
	Context _context;

	int PRIVATE_MODE = 0;

	private static final String PREF_NAME = "loginData";

	private static final String IS_LOGIN = "IsLoggedIn";


	public static final String KEY_NOTIFICATION_STATUS = "notificationStatus";
	public static final String KEY_USERTYPE = "userType";
	public static final String KEY_USERNAME = "userName";
	public static final String KEY_USERPASSWORD = "userPassword";
	public static final String KEY_COMPANYID = "companyId";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_SCHOOLID = "schoold";
	public static final String KEY_VIBRATE = "vibrate";
	public static final String KEY_SOUND = "sound";



	public SessionManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}

	/**
	 * Create login session
	 * */

	public void createLoginSession(String username, String password,String companyID, String tokenReceivedFromServer,String notification) {

		editor.putString(KEY_NOTIFICATION_STATUS, notification);
		// userType separates these accounts (user) from school logins (school).
		editor.putString(KEY_USERTYPE, "user");
		editor.putBoolean(IS_LOGIN, true);
		editor.putString(KEY_USERNAME, username);
		editor.putString(KEY_COMPANYID, companyID);
		editor.putString(KEY_TOKEN, tokenReceivedFromServer);
		// The request is queued before commit, but it receives the token as an argument, so it
		// does not depend on the preferences having been written yet.
		userNotificationOnOff("true", tokenReceivedFromServer);

		editor.commit();
	}

	public void createStudentLoginSession(String username, String password,String schoolID,String companyID, String tokenReceivedFromServer,String notification) {


		editor.putString(KEY_NOTIFICATION_STATUS, notification);
		editor.putString(KEY_USERTYPE, "school");
		editor.putBoolean(IS_LOGIN, true);
		editor.putString(KEY_USERNAME, username);
		editor.putString(KEY_COMPANYID, companyID);
		editor.putString(KEY_TOKEN, tokenReceivedFromServer);
		// SchoolLogin passes the student id here, so KEY_SCHOOLID holds that id.
		editor.putString(KEY_SCHOOLID, schoolID);

		schoolNotificationOnOff("true", tokenReceivedFromServer,schoolID);

		editor.commit();
	}


	public void storeSetting(String sound,String vibrate) {

		editor.putString(KEY_SOUND, sound);
		editor.putString(KEY_VIBRATE, vibrate);
		editor.commit();
	}


	public void storeSettingOfNotification(Boolean status){
		// Stored as text, giving true or false; a null Boolean would be stored as the text null.
		editor.putString(KEY_NOTIFICATION_STATUS, ""+status);
		editor.commit();

	}

	/**
	 * If a stored user name and token are present, opens the home screen
	 * and finishes the given activity; otherwise does nothing. The password
	 * is never stored.
	 * */
	public void checkLogin(Activity activity) {

		String username 	= pref.getString(KEY_USERNAME, null);
		String token 		= pref.getString(KEY_TOKEN, null);

		if(username != null && token!= null) {
			Intent i = new Intent(_context, Home.class);
			_context.startActivity(i);
			activity.finish();
		}
	}

	public HashMap<String, String> getUserDetails() {

		// Any key that was never written comes back mapped to null.
		HashMap<String, String> user = new HashMap<String, String>();

		user.put(KEY_USERNAME, pref.getString(KEY_USERNAME, null));
		user.put(KEY_USERPASSWORD, pref.getString(KEY_USERPASSWORD, null));
		user.put(KEY_TOKEN, pref.getString(KEY_TOKEN, null));
		return user;
	}

	/**
	 * Logging out user
	 * */

	public void logoutUser(Activity activity) {

		// Both off requests are sent for every account type, and the token is read before
		// editor.clear wipes it; for a user account the school id is null, so no StudentID header
		// is added.
		schoolNotificationOnOff("false", pref.getString(KEY_TOKEN, null), pref.getString(KEY_SCHOOLID, null));
		userNotificationOnOff("false", pref.getString(KEY_TOKEN, null));
		NotificationDbAdapter dbHelper;
		dbHelper = new NotificationDbAdapter(this._context);
		dbHelper.open();
		dbHelper.deleteAllNotificatio();

		NotificationActionBarDbAdapter dbHelperActionBar;
		dbHelperActionBar = new NotificationActionBarDbAdapter(this._context);
		dbHelperActionBar.openNotificationActionBar();
		dbHelperActionBar.deleteAllNotificatioActionBar();

		AllNotificationActionBarForSchoolDbAdapter alldbHelperActionBar;
		alldbHelperActionBar = new AllNotificationActionBarForSchoolDbAdapter(this._context);
		alldbHelperActionBar.openNotificationActionBar();
		alldbHelperActionBar.deleteAllNotificatioActionBar();

		FragmentManager fm = activity.getFragmentManager();
		// popBackStack is asynchronous and the count does not drop until the pops run, so this
		// loop queues one pop per entry; the inclusive pop below then clears anything left.
		for(int j = 0; j < fm.getBackStackEntryCount(); j++){
			fm.popBackStack();
		}
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		// Clearing comes after the off requests are queued, and those requests already hold the
		// token and school id as arguments; from here on isLoggedIn reads false.
		editor.clear();
		editor.commit();
		
		Intent i = new Intent(activity, MainActivity.class);
		 
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// NEW_TASK is needed because the intent is started through _context, which may not be an
		// activity; CLEAR_TOP drops any activities above an existing MainActivity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		_context.startActivity(i);
		activity.finish();

	}

	/**
	 * Quick check for login *
	 * */
	// Get Login State
	public boolean isLoggedIn() {
		// False when the user never logged in or after logoutUser cleared the file.
		return pref.getBoolean(IS_LOGIN, false);
	}

	public void userNotificationOnOff(final String status, final String token) {
		notificationOnOff(Constant.MAINURL + "/api/settings/pushnotification/updateMobileDeviceStatus", status, token, null);
	}

	public void schoolNotificationOnOff(final String status, final String token, final String StudentID) {
		notificationOnOff(Constant.MAINURL + "/api/school/pushnotification/studentMobileDevices", status, token, StudentID);
	}

	/**
	 * Posts the notification status and device id with the token; a school account also sends its
	 * StudentID header.
	 */
	private void notificationOnOff(String url, final String status, final String token, final String StudentID) {

		// Tag used to cancel the request
		String tag_string_req = "req_notification";

		// Both listeners are empty, so success and failure are ignored and nothing here waits on
		// the reply.
		StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("status", status);
				// The device is identified by its ANDROID_ID, so the server ties the status to
				// this device.
				params.put("deviceId", Settings.Secure.getString(_context.getContentResolver(),Settings.Secure.ANDROID_ID));
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("token", token);
				headers.put("Authorization", "Bearer " + token);
				if (StudentID != null) {
					headers.put("StudentID", StudentID);
				}

				return headers;
			}
		};

		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

	}

}
