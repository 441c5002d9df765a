/*
 * Login screen for school accounts: it collects admission id, password and school id, posts them
 * to the school sign-in endpoint and, on a reply it can parse, saves a student session through
 * SessionManager and replaces the hosting activity with Home. A text link swaps in USerLogin with
 * a card-flip animation, and the back key clears the fragment back stack. The shared
 * ProgressDialog is shown on submit and dismissed by either Volley callback, so every path out of
 * checkLogin has to reach hideDialog.
 */
package com.prirotor.android;

import ConstantVariable.Constant;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolLogin extends Fragment{
	View view;
	TextView login, headingTextSchool, textViewForUserLoginFragment;
	Typeface font, heading;
	/**
	 * Not cancelable, so the user cannot dismiss it while the sign-in request is in flight; only
	 * hideDialog closes it.
	 */
	ProgressDialog pDialog;
	String tag_json_obj = "json_obj_req";
	EditText userName, userPassword, userSchoolId;
	SessionManager session;
	AlertDialogManager alert = new AlertDialogManager();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view =	inflater.inflate(R.layout.student_login, container, false);

		session = new SessionManager(view.getContext());

		font = Typeface.createFromAsset(getActivity().getAssets(),"fontawesome-webfont.ttf");
		heading = Typeface.createFromAsset(getActivity().getAssets(), "Walkway Expand SemiBold.ttf");

		login = (TextView)view.findViewById(R.id.studentLoginSubmitButton);
		textViewForUserLoginFragment =(TextView) view.findViewById(R.id.textViewForUserLoginFragment);

		userName = (EditText)view.findViewById(R.id.studentLoginUserEditText);
		userPassword = (EditText)view.findViewById(R.id.studentLoginPasswordEditText);
		userSchoolId = (EditText)view.findViewById(R.id.studentLoginSchoolIdEditText);

		pDialog = new ProgressDialog(view.getContext());
		pDialog.setCancelable(false);

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String userEnteredId = userName.getText().toString();
				String userEnteredPassword = userPassword.getText().toString();
				String userEnteredSchoolId = userSchoolId.getText().toString();
				session = new SessionManager(view.getContext());

				// Username and password must each contain a non-whitespace character, while the
				// school id only needs to be non-empty; for example a school id of a single space
				// passes this check and is sent as is.
				if (userEnteredId.trim().length() > 0 && userEnteredPassword.trim().length() > 0 && userEnteredSchoolId.length() > 0) {

					pDialog.setMessage("Loading...");
					pDialog.show();
					checkLogin(userEnteredSchoolId, userEnteredId, userEnteredPassword);

				} else {

					alert.showAlertDialog(getActivity(), "Login failed..", "Please enter username and password", false);
				}
			}
		});

		textViewForUserLoginFragment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {



				FragmentManager fmMainList =	getFragmentManager();
				FragmentTransaction ftMainList = fmMainList.beginTransaction();
				ftMainList.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out,
						R.animator.card_flip_left_in, R.animator.card_flip_left_out);

				// addToBackStack lets a pop return to this fragment, and the last two animators of
				// the card-flip pairs play when that pop happens.
				ftMainList.replace(R.id.fragmentLayoutForChangeLoginTypo, new USerLogin());
				ftMainList.addToBackStack(null);
				ftMainList.commit();
			}
		});


		// Taking focus in touch mode lets this root view receive the key events the listener below
		// depends on.
		view.setFocusableInTouchMode(true);
		view.requestFocus();

		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean status = false;

				// Back pops every entry with POP_BACK_STACK_INCLUSIVE and returns true so the
				// activity does not also handle it; any other key returns false and passes
				// through.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
					status = true;

				}
				return status;
			}
		});

		return view;
	}

	private void checkLogin(final String schoolId, final String username,
							final String password) {
		// Tag used to cancel the request
		String tag_string_req = "req_login";

		pDialog.setMessage("Logging in ...");
		// Guarded by isShowing, so the dialog the click handler already showed is only relabelled,
		// not shown a second time.
		showDialog();

		StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST,
				Constant.MAINURL + "/auth/school/schoolSignIn", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {


				hideDialog();
				try {



					// The reply must hold a token and a student whose company has an id; Android's
					// getString coerces a nested object to its JSON text, so the re-parse works
					// whether student arrives as an object or as an encoded string, and any
					// missing key throws JSONException into the catch below.
					JSONObject jObj = new JSONObject(response);
					JSONObject student = new JSONObject(jObj.getString("student"));
					JSONObject company = new JSONObject(student.getString("company"));
					String student_Id = student.getString("id");
					String company_id = company.getString("id");
					String token_receivedFromServer = jObj.getString("token");
					// The student id is stored as the session's school id, which later requests
					// send as the StudentID header; the final true turns notifications on.
					session.createStudentLoginSession(username, password, student_Id, company_id, token_receivedFromServer, "true");

					Intent intent = new Intent(getActivity(), Home.class);
					startActivity(intent);
					// Finishing the host activity keeps the login screen out of the back history
					// once Home is open.
					getActivity().finish();


				} catch (JSONException e) {
					EasyTracker easyTracker = EasyTracker.getInstance(getActivity());  easyTracker.send(MapBuilder.createException(new StandardExceptionParser(getActivity(), null).getDescription(Thread.currentThread().getName(), e), false).build());

					alert.showAlertDialog(getActivity(), "No Server Response ..\n", " please Login again", false);
					hideDialog();
					e.printStackTrace();
				}

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A null error message is taken as rejected credentials and anything else as a
				// network failure; the dialog is hidden in both cases.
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
				Map<String, String> params = new HashMap<String, String>();
				// Sent as form fields: the user-name box fills admissionId and the school-id box
				// fills companyId.
				params.put("admissionId", username);
				params.put("password", password);
				params.put("companyId", schoolId);
				return params;
			}

		};
		// A 40-second socket timeout for each attempt, combined with Volley's default retry count
		// and backoff multiplier.
		int socketTimeout = 40000;
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		strReq.setRetryPolicy(policy);

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
	}



	private void showDialog() {
		if (!pDialog.isShowing())
			pDialog.show();
	}

	private void hideDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

}
