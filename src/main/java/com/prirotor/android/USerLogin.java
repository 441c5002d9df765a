/*
 * Fragment that checks a fleet user's name and password against the server. On success it stores
 * the session and opens Home in place of the login screen. The click handler lets only non-blank
 * fields through to checkLogin. checkLogin shows a progress dialog, posts the pair as form
 * parameters on the shared Volley queue, and hides the dialog in whichever callback runs. The
 * reply is read as JSON with a top-level token and a nested user.company.id; any missing field
 * lands in the JSON error branch.
 */
package com.prirotor.android;

import ConstantVariable.Constant;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login of a fleet user account; SchoolLogin's link flips to it.
 */
public class USerLogin extends Fragment {
	View view;
	TextView login;
	ProgressDialog pDialog;
	EditText userName, userPassword;
	SessionManager session;
	AlertDialogManager alert = new AlertDialogManager();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.user_login, container, false);

		session = new SessionManager(view.getContext());

		login = (TextView) view.findViewById(R.id.userLoginSubmitButton);
		userName = (EditText) view.findViewById(R.id.userLoginUserEditText);
		userPassword = (EditText) view.findViewById(R.id.userLoginPasswordEditText);

		pDialog = new ProgressDialog(view.getContext());
		// Not cancelable, so the user cannot dismiss it while the request is pending; only
		// hideDialog closes it.
		pDialog.setCancelable(false);

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String userEnteredId = userName.getText().toString();
				String userEnteredPassword = userPassword.getText().toString();

				// Because of trim, fields holding only spaces count as empty, but the untrimmed
				// text is what gets sent.
				if (userEnteredId.trim().length() > 0 && userEnteredPassword.trim().length() > 0) {
					checkLogin(userEnteredId, userEnteredPassword);
				} else {
					alert.showAlertDialog(getActivity(), "Login failed..", "Please enter username and password", false);
				}
			}
		});

		return view;
	}

	private void checkLogin(final String username, final String password) {
		// Tag used to cancel the request
		String tag_string_req = "req_login";

		pDialog.setMessage("Logging in ...");
		showDialog();

		// Volley delivers both callbacks on the main thread, so they can touch dialogs and start
		// activities directly.
		StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST,
				Constant.URL, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				hideDialog();
				try {
					JSONObject jObj = new JSONObject(response);
					// Android's getString turns a nested object into its JSON text. Re-parsing it
					// works whether user arrives as an object or as a string holding JSON.
					JSONObject user = new JSONObject(jObj.getString("user"));
					JSONObject company = new JSONObject(user.getString("company"));
					String company_id = company.getString("id");
					String token_receivedFromServer = jObj.getString("token");
					// The session is stored before Home starts, so Home and any later MainActivity
					// launch find it.
					session.createLoginSession(username, password, company_id, token_receivedFromServer, "true");

					Intent intent = new Intent(getActivity(), Home.class);
					startActivity(intent);
					// Finishing removes the login from the back stack; Harness.signIn waits for
					// exactly this finish.
					getActivity().finish();

				} catch (JSONException e) {
					// The parse failure is sent to analytics as a non-fatal exception before the
					// user is asked to log in again.
					EasyTracker easyTracker = EasyTracker.getInstance(getActivity());  easyTracker.send(MapBuilder.createException(new StandardExceptionParser(getActivity(), null).getDescription(Thread.currentThread().getName(), e), false).build());

					alert.showAlertDialog(getActivity(), "No Server Response ..\n", " please Login again", false);
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// An error without a message is shown as refused credentials, and one with a
				// message as a network failure. LoginTest's wrong-password case expects the "Login
				// failed" title.
				if (error.getMessage() == null) {
					alert.showAlertDialog(getActivity(), "Login failed .. \n", "Please check login user name or password and try again", false);
				} else {
					alert.showAlertDialog(getActivity(), "Connectivity  failed ..\n", "Please check your network connection and try again", false);
				}
				hideDialog();
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				// Volley sends the map from getParams as the form-encoded POST body.
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", username);
				params.put("password", password);
				return params;
			}

		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}

	/**
	 * The guard keeps a second click from calling show on a dialog that is already up.
	 */
	private void showDialog() {
		if (!pDialog.isShowing())
			pDialog.show();
	}

	/**
	 * Dismissing only when showing lets both callbacks call this without checking the state
	 * themselves.
	 */
	private void hideDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}
}
