/*
 * Live map of a school vehicle: it fetches the latest vehicle positions right away in onCreate and
 * then every four seconds through a self-restarting CountDownTimer, drawing each reported position
 * as a marker coloured by its acc flag. Requests authenticate with the token and student id that
 * SchoolLogin stored through SessionManager. The timer in countDownTimer is what keeps polling
 * alive, so the on-screen back button, the system back key and onDestroy all cancel it, and both
 * back paths reopen Home.
 */
package com.prirotor.android;

import ConstantVariable.Constant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolMapSection extends Activity {
	private GoogleMap googleMap;
	View view;
	Button mapBackButtonSchoolSection;
	Marker now;
	static String vehicleID;
	Typeface backButtonTextHeading;
	SessionManager session;
	AlertDialogManager alert = new AlertDialogManager();
	CountDownTimer countDownTimer;
	AlertDialog errorDialog;
    ProgressBar progressBarMap;
    LinearLayout LinearLayoutProgressBarMap;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_map_section);

        session = new SessionManager(SchoolMapSection.this);
        progressBarMap = (ProgressBar)findViewById(R.id.progressBarMapSchoolSection);
        LinearLayoutProgressBarMap = (LinearLayout)findViewById(R.id.LinearLayoutProgressBarMapSchoolSection);
		backButtonTextHeading = Typeface.createFromAsset(getAssets(), "alte-haas-grotesk.regular.ttf");
		mapBackButtonSchoolSection = (Button) findViewById(R.id.mapBackButtonSchoolSection);
		getLatLongFromServer();
		mapBackButtonSchoolSection.setTypeface(backButtonTextHeading);
		mapBackButtonSchoolSection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Polling has to stop before leaving, or the timer would keep sending requests and
				// redrawing this map after the screen closes.
				countDownTimer.cancel();
				Intent intent = new Intent(SchoolMapSection.this, Home.class);
				startActivity(intent);
				finish();
			}
		});

		// Runs after the first fetch is queued, so the first poll follows that request by about
		// four seconds.
		changeLocation();

	}



	public void changeLocation() {
		// 4000 ms in total, with 1000 ms ticks that do nothing; only onFinish acts.
		countDownTimer = new CountDownTimer(4000, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				getLatLongFromServer();
				// Restarting the same timer from onFinish repeats the cycle, one fetch every four
				// seconds, until cancel is called.
				start();
			}

		}.start();

	}

	public void getLatLongFromServer() {
		StringRequest strReq = new StringRequest(com.android.volley.Request.Method.GET, Constant.MAINURL + "/school/vehicleLatestPosition",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
                        // The loading overlay is hidden on the first reply, even when its body
                        // then fails to parse.
                        progressBarMap.setVisibility(View.GONE);
                        LinearLayoutProgressBarMap.setVisibility(View.GONE);

						JSONArray jsonArray;
						try {
							jsonArray = new JSONArray(response);

							// Each entry is drawn through initilizeMap, whose later calls clear
							// the map first, so with three entries only the third entry's marker
							// remains after the loop.
							for (int i = 0; i < jsonArray.length(); i++) {
								// The per-entry try means a malformed entry is reported to
								// analytics and skipped while the remaining entries are still
								// drawn.
								try {
									JSONObject obj = jsonArray.getJSONObject(i);
									// Coordinates arrive as strings and are parsed here; acc is
									// also read as a string and compared with false when drawing.
									Double longitude = Double.parseDouble(obj.getString("longitude"));
									Double latitude = Double.parseDouble(obj.getString("latitude"));
									String ignationStatus = (obj.getString("acc"));
									try {

										initilizeMap(latitude, longitude, ignationStatus);
									} catch (Exception e) {
										EasyTracker easyTracker = EasyTracker.getInstance(SchoolMapSection.this);
										easyTracker.send(MapBuilder.createException(new StandardExceptionParser(SchoolMapSection.this, null).getDescription(Thread.currentThread().getName(), e), false).build());
										e.printStackTrace();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									EasyTracker easyTracker = EasyTracker.getInstance(SchoolMapSection.this);
									easyTracker.send(MapBuilder.createException(new StandardExceptionParser(SchoolMapSection.this, null).getDescription(Thread.currentThread().getName(), e), false).build());

								}
							}

						} catch (JSONException e) {
							EasyTracker easyTracker = EasyTracker.getInstance(SchoolMapSection.this);
							easyTracker.send(MapBuilder.createException(new StandardExceptionParser(SchoolMapSection.this, null).getDescription(Thread.currentThread().getName(), e), false).build());
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// One dialog at a time while polling, and none once the screen is closing
				if (!isFinishing() && (errorDialog == null || !errorDialog.isShowing())) {
					// showAlertDialog returns the dialog, which is kept so the check above can see
					// whether it is still on screen.
					errorDialog = alert.showAlertDialog(SchoolMapSection.this, "Loading failed.. ", "Please check Network Connection", false);
				}

				VolleyLog.d("om map " + error.getMessage(), "Error: " + error.getMessage());
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("token", session.pref.getString(SessionManager.KEY_TOKEN, null));
				headers.put("Authorization", "Bearer " + session.pref.getString(SessionManager.KEY_TOKEN, null));
				// KEY_SCHOOLID holds the student id that SchoolLogin passed in as schoolID, and it
				// goes out as the StudentID header next to the raw token and the Bearer token.
				headers.put("StudentID", session.pref.getString(SessionManager.KEY_SCHOOLID, null));

				return headers;
			}

		};
		AppController.getInstance().addToRequestQueue(strReq);

	}

	/**
	 * function to load map. If map is not created it will create it for you
	 * */
	private void initilizeMap(Double latitude, Double longitude,
							  String accStatus) {

		float zoom = 16;
		MarkerOptions marker = new MarkerOptions();

		// First call: take the map from the layout fragment, place one marker and centre the
		// camera at zoom 16; every later call takes the else branch.
		if (googleMap == null) {
			googleMap = ((MapFragment) getFragmentManager()
					.findFragmentById(R.id.schoolSectionMap)).getMap();

			// When ListOfVehiclesMainClass holds a latitude other than 0, that position is used
			// for this first marker, but the camera still centres on the received position.
			if (ListOfVehiclesMainClass.latitude == 0) {

				marker.position(new LatLng(latitude, longitude));
			}

			else {
				marker.position(new LatLng(ListOfVehiclesMainClass.latitude,
						ListOfVehiclesMainClass.longitude));
			}

			// Hue 0 (red) marks acc equal to false; any other value gets hue 120 (green).
			if (accStatus.equals("false")) {

				marker.icon(BitmapDescriptorFactory.defaultMarker(0));
				googleMap.addMarker(marker);

			} else {

				marker.icon(BitmapDescriptorFactory.defaultMarker(120));
				googleMap.addMarker(marker);

			}

			googleMap.getUiSettings().setZoomGesturesEnabled(true);
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(latitude, longitude)).zoom(16).build();

			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
			googleMap.getUiSettings().setRotateGesturesEnabled(true);

			// check if map is created successfully or not
			if (googleMap == null) {
				Toast.makeText(view.getContext(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			}
		}

		else {

			// Clearing removes the previous marker so only the newest position is shown.
			googleMap.clear();

			marker.position(new LatLng(latitude, longitude));

			if (accStatus.equals("false")) {

				marker.icon(BitmapDescriptorFactory.defaultMarker(0));

				googleMap.addMarker(marker);

			} else {

				marker.icon(BitmapDescriptorFactory.defaultMarker(120));
				googleMap.addMarker(marker);

			}

			// Keeps the user's zoom across updates unless it is below 3, which resets it to 16;
			// for example a zoom of 12 stays 12 and a zoom of 2 becomes 16.
			if (googleMap.getCameraPosition().zoom < 3) {

				zoom = 16;
			} else {
				zoom = googleMap.getCameraPosition().zoom;
			}

			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(latitude, longitude)).zoom(zoom).build();

			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
			googleMap.getUiSettings().setRotateGesturesEnabled(true);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// However the activity ends, polling ends with it
		countDownTimer.cancel();
	}

	public void onBackPressed() {
		// The timer is cancelled and Home is reopened with this activity finished, the same as the
		// on-screen back button.
		super.onBackPressed();
		countDownTimer.cancel();
		Intent intent = new Intent(SchoolMapSection.this, Home.class);
		startActivity(intent);
		finish();

	}
}
