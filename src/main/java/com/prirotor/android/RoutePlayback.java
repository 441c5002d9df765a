/*
 * Replays a vehicle's recorded route on a Google map. On create it posts the vehicle id, date
 * range and event types from Data to the route playback endpoint. The response fills routeList
 * with positions, each tagged with an event type matched through logsData, and the map centres on
 * the first point. The Start/Stop button then drives a self-restarting CountDownTimer that, on
 * each cycle it is not paused, moves to the next point, adding a marker and extending the black
 * polyline. Leaving the screen cancels the timer and returns to Home.
 */
package com.prirotor.android;

import ConstantVariable.Constant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutePlayback extends Activity {
	double latitude = 21;
	double longitude = 78;
	private GoogleMap googleMap;
	Polyline line;
	/**
	 * Maps a position id ("last_position_id" in the logs) to its event type, filled before
	 * positions are parsed so each position can look up its event.
	 */
	HashMap<String, String> logsData;
	String eventType = "";
	/**
	 * Ordered playback points built from the response; the iterator in changeLocation walks it
	 * from the start.
	 */
	List<RoutePlaybackListItem> routeList;
	Marker now;
	View view;
	Button routePlaybackBackButton, routePlaybackStartButton;
	ProgressDialog pDialog;
	List<Double> latituteArray;
	List<Double> longituteArray;
	AlertDialogManager alert = new AlertDialogManager();
	int counter = 0;
	static String vehicleID;
	CountDownTimer countDownTimer;
	Typeface backButtonTextHeading;
	/**
	 * True when the next button press starts or resumes playback, false while it is playing.
	 */
	Boolean checkstartStop = true;
	/**
	 * Pause flag read by the timer: while true, each cycle restarts without advancing.
	 */
	Boolean onStopButtonClick = false;
	/**
	 * Ensures changeLocation, and so the single timer, is created only on the first Start press.
	 */
	Boolean firstStart = true;
	Iterator<RoutePlaybackListItem> routeIterator;
	/**
	 * Timer cycle length in milliseconds, set by the seek bar; 1500 until the bar is moved.
	 */
	int speedOfMAp = 1500;
	SeekBar seekBar;
	PolylineOptions polylineOptions;
	/**
	 * Every position shown so far; each step redraws the polyline through all of them.
	 */
	ArrayList<LatLng> points;
	ProgressBar progressBarRoutePlayback;
	LinearLayout LinearLayoutProgressBarRoutePlayback;
	String vehicelId, startDate, endDate;
	String[] eventTypes;

	/**
	 * Reads views and request inputs, starts the route request, and wires the buttons and seek
	 * bar; playback waits for the response.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_playback);
		progressBarRoutePlayback=(ProgressBar)findViewById(R.id.progressBarRoutePlayback);
		LinearLayoutProgressBarRoutePlayback=(LinearLayout)findViewById(R.id.LinearLayoutProgressBarRoutePlayback);
		backButtonTextHeading = Typeface.createFromAsset(getAssets(),"alte-haas-grotesk.regular.ttf");
		latituteArray = new ArrayList<Double>();
		longituteArray = new ArrayList<Double>();
		points = new ArrayList<LatLng>();
		logsData = new HashMap<String, String>();
		routeList = new ArrayList<RoutePlaybackListItem>();
		// These Data values are read later by getParams, so they must be set before the request is
		// queued.
		vehicelId=Data.getInstance().getVehicleId();
		
		startDate=Data.getInstance().getFromDate();
		endDate=Data.getInstance().getToDate();
		eventTypes=Data.getInstance().getEventType();
		 

		routePlaybackStartButton = (Button) findViewById(R.id.routePlaybackStartButton);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		pDialog = new ProgressDialog(getApplicationContext());
		pDialog.setCancelable(true);
		pDialog.setMessage("Loading...");
		// The request runs asynchronously; routeList stays empty until onResponse fills it.
		getLatLongFromServer(vehicleID);
		routePlaybackBackButton = (Button) findViewById(R.id.routePlayBackBackButton);
		routePlaybackBackButton.setTypeface(backButtonTextHeading);
		routePlaybackBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				Intent i = new Intent(RoutePlayback.this, Home.class);
				startActivity(i);
				finish();

			}
		});
		 

		routePlaybackStartButton.setTypeface(backButtonTextHeading);
		routePlaybackStartButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 
					// Start and resume share one path; only the first press builds the timer,
					// later presses just clear the pause flag.
					if (checkstartStop) {
						checkstartStop = false;
						onStopButtonClick = false;
						if (firstStart) {
							changeLocation();
							firstStart = false;
						} 
						routePlaybackStartButton.setText("Stop");
					} else {
						checkstartStop = true;
						routePlaybackStartButton.setText("Resume");
						onStopButtonClick = true;
					}
				
			}

		});
		// Setting the listener made it clickable; it waits for the route (see the response)
		routePlaybackStartButton.setClickable(false);
		
		seekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Higher progress gives a shorter cycle: progress 0 gives 1600 ms,
						// progress 50 gives 1600 - 700 = 900 ms.
						speedOfMAp = 1600 - progress * 14;
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});
		 
	 

	}

	/**
	 * Builds the playback timer once; each finish shows at most one point and then restarts the
	 * same timer, so playback runs until the timer is cancelled.
	 */
	public void changeLocation() {
		// Starts at the first point, which initilizeMap already showed, so that point is drawn
		// again as the polyline's first vertex.
		routeIterator = routeList.iterator();
		// CountDownTimer fixes its duration here, so speedOfMAp is taken at the first Start press;
		// the 100 ms tick interval is unused because onTick is empty.
		countDownTimer = new CountDownTimer(speedOfMAp, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {

				// When paused, or once the iterator is exhausted, a cycle does nothing but
				// restart.
				if (onStopButtonClick == false) {

					// Move to the next location in the list each time the timer finishes
					if (routeIterator.hasNext()){
						RoutePlaybackListItem data = routeIterator.next();
						initilizeMap(data.getLatitute(), data.getLongitute(),
								data.getEventType());
	   				}
					
				}
				// Restarting unconditionally keeps the loop alive through pauses; only cancel() in
				// the back button or lifecycle methods stops it.
				start();
			}
		}.start();
	}

	/**
	 * Posts the playback request; onResponse parses logs and positions into routeList, and
	 * onErrorResponse offers a dialog that returns to Home.
	 */
	public void getLatLongFromServer(final String id) {
		 

		StringRequest strReq = new StringRequest(Request.Method.POST,
				Constant.MAINURL + "/api/devices/routePlayBackReport",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// hide the progress bar once the response comes
						progressBarRoutePlayback.setVisibility(View.GONE);
						LinearLayoutProgressBarRoutePlayback.setVisibility(View.GONE);
						try {
							JSONObject jObj = new JSONObject(response);

								JSONArray jsonArrayPostion = jObj
										.getJSONArray("positions");
								JSONArray jsonArrayLogs = jObj
										.getJSONArray("logs");

								// Logs are parsed first because positions need logsData; a
								// malformed log entry is skipped and reported to analytics.
								for (int i = 0; i < jsonArrayLogs.length(); i++) {
									try {
										JSONObject obj = jsonArrayLogs
												.getJSONObject(i);
												// A later log with the same position id overwrites
												// an earlier one, so each position keeps one event
												// type.
												logsData.put(obj.getString("last_position_id"), obj.getString("event_type"));
									 		} catch (JSONException e) {
										e.printStackTrace();
  										EasyTracker easyTracker = EasyTracker.getInstance(RoutePlayback.this);
              							easyTracker.send(MapBuilder.createException(
				              			new StandardExceptionParser(RoutePlayback.this, null) 
				              			.getDescription(Thread.currentThread().getName(), e), false).build());
									}
								}
								// A position with a missing field or an unparsable number is
								// skipped and reported; a JSONException leaves routeList unchanged
								// for that entry.
								for (int i = 0; i < jsonArrayPostion.length(); i++) {
									try {
										JSONObject obj = jsonArrayPostion
												.getJSONObject(i);
										RoutePlaybackListItem item = new RoutePlaybackListItem();
										longituteArray
												.add(
														Double.parseDouble(obj
																.getString("longitude")));
										latituteArray
												.add(
														Double.parseDouble(obj
																.getString("latitude")));
										item.setLatitute(Double.parseDouble(obj
												.getString("latitude")));
										item.setLongitute(Double.parseDouble(obj
												.getString("longitude")));
										 // Positions without a log entry get "no", which
										 // initilizeMap uses to hide their marker while still
										 // adding them to the line.
										 if(logsData.containsKey(obj.getString("id"))) { 
										item.setEventType(logsData.get(obj
												.getString("id")));
										 }else{
											 item.setEventType("no");
										 }
									 	routeList.add(item);
									} catch (JSONException e) {
										e.printStackTrace();
  										EasyTracker easyTracker = EasyTracker.getInstance(RoutePlayback.this);
              							easyTracker.send(MapBuilder.createException(
				              			new StandardExceptionParser(RoutePlayback.this, null) 
				              			.getDescription(Thread.currentThread().getName(), e), false).build());
									}
								}

								// The button is enabled before the size check, so it also responds
								// when only the No Data dialog is shown.
								routePlaybackStartButton.setClickable(true);
								// At least two points are needed to play a route; a single point
								// is treated the same as none.
								if (routeList.size() > 1
										&& routeList.get(0) != null) {
							  		
									Double lati = routeList.get(0).getLatitute();
									Double longi = routeList.get(0)
											.getLongitute();
									
									initilizeMap(lati, longi,"");
								} else {
 
									AlertDialog.Builder builder = new AlertDialog.Builder(
											RoutePlayback.this);

									builder.setMessage("No Data ")
											.setPositiveButton(
													"Ok",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {

															Intent i = new Intent(
																	RoutePlayback.this,
																	Home.class);
															startActivity(i);
															finish();

														}
													});
									builder.create();
									builder.show();
								}

						} catch (JSONException e) {
							// Reached when the body is not JSON or lacks "positions" or "logs";
							// nothing is added to routeList.
							alert.showAlertDialog(RoutePlayback.this, "Loading failed.. ", "No Data ", false);
 							EasyTracker easyTracker = EasyTracker.getInstance(RoutePlayback.this);
              				easyTracker.send(MapBuilder.createException(
				              new StandardExceptionParser(RoutePlayback.this, null) 
				              .getDescription(Thread.currentThread().getName(), e), false).build());
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Dismissing from the dialog's OK button, not the error itself, returns
						// the user to Home.
						pDialog.hide();
						VolleyLog.d("omn route map " + error.getMessage(),
								"Error: " + error.getMessage());

						AlertDialog.Builder builder = new AlertDialog.Builder(
								RoutePlayback.this);

						builder.setMessage("Unable to get Data from Server  ")
								.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {

												Intent i = new Intent(
														RoutePlayback.this,
														Home.class);
												startActivity(i);
												finish();
												VolleyLog
														.d("om vehicel  detail "
																+ error.getMessage(),
																"Error: "
																		+ error.getMessage());
											}
										});
						builder.create();
						builder.show();

					}
				}) {

			/**
			 * Passing some request headers
			 * */

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The stored session token is sent twice, as a plain "token" header and as a
				// Bearer Authorization header.
				headers.put("token", SessionManager.pref.getString("token", null));
				headers.put("Authorization", "Bearer "+SessionManager.pref.getString("token", null));
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<String, String>();
				
				// Converting the event type string array to JSONArray
				JSONArray mJSONArray = new JSONArray(Arrays.asList(eventTypes));
				
				params.put("startDate", startDate);
				params.put("endDate", endDate);
				params.put("vehicleId", vehicelId);
				// Event types go as JSON array text, for example two types A and B become
				// ["A","B"].
				params.put("event", mJSONArray.toString());
				return params;
			}
		};
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq);
	}

	/**
	 * Shows one point: the first call sets up the map and centres it on the start, later calls add
	 * a marker and the next polyline vertex.
	 */
	private void initilizeMap(Double latituded, Double longituded, String eventType) {

		// A null map marks the first call; the start point gets a titled marker here but is not
		// added to points.
		if (googleMap == null) {
			googleMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.mapForRoutePlayback)).getMap();
			// If the map is still unavailable it stays null, so the next call tries again.
			if (googleMap == null) {
				Toast.makeText(RoutePlayback.this, "Sorry! unable to create maps",
						Toast.LENGTH_SHORT).show();
				return;
			}
			MarkerOptions marker = new MarkerOptions().position(new LatLng(
					latituded, longituded));
			// Hue 120 on the 0–360 marker hue scale gives a green marker.
			marker.icon(BitmapDescriptorFactory.defaultMarker(120));
			marker.title(eventType);
			googleMap.addMarker(marker);
			googleMap.getUiSettings().setZoomGesturesEnabled(true);
			// Zoom in, animating the camera.
			float zoomLevel = 15;
			// A zoom below 3 is treated as unset and replaced with 15; otherwise the user's
			// current zoom is kept.
			if(googleMap.getCameraPosition().zoom < 3){
				zoomLevel = 15;
			}else{
				zoomLevel = googleMap.getCameraPosition().zoom;
				}
			// Creating a camera position
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(latituded, longituded)).zoom(zoomLevel) // Sets
																// the
																// zoom
					.build();
			// Animating the camera
			 googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
			
			googleMap.getUiSettings().setRotateGesturesEnabled(true);

		} else {

			MarkerOptions marker = new MarkerOptions().position(new LatLng(
					latituded, longituded));
			marker.icon(BitmapDescriptorFactory.defaultMarker(120));
			// "no" points keep their place on the line but show no marker; others show a marker
			// titled with the event type.
			if(eventType.equalsIgnoreCase("no")){
				marker.visible(false);
			}else{
				marker.visible(true);
				marker.title(eventType);
			}
			// polylines code 
				 polylineOptions = new PolylineOptions();
				 // edit the size of line here 
				 polylineOptions.color(Color.BLACK).width(5);
  				 // Each call adds a new polyline through all points so far, so after n steps n
  				 // overlapping lines have been drawn.
  				 points.add(marker.getPosition());
  				 polylineOptions.addAll(points);
 				 googleMap.addPolyline(polylineOptions);
  				 // end of polyline Code 
			
			googleMap.addMarker(marker);

				// Same zoom rule as the first call: keep the user's zoom unless it is below 3.
				float zoomLevel = 15;
					zoomLevel = googleMap.getCameraPosition().zoom;
					if(zoomLevel < 3){
					  zoomLevel = 15;	
					}
			
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(latituded, longituded)).zoom(zoomLevel)
					.build();
			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
			googleMap.getUiSettings().setRotateGesturesEnabled(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * super.onBackPressed finishes this activity, so Home is started without going through the
	 * lifecycle branches below.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(this, Home.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling here keeps the self-restarting timer from touching the map after the screen
		// is hidden.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Once finishing, Home has been started already
		if (!isFinishing()) {
			Intent i = new Intent(RoutePlayback.this, Home.class);
			startActivity(i);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is cancelled again in case onPause or onStop did not run first.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Once finishing, Home has been started already
		if (!isFinishing()) {
			Intent i = new Intent(RoutePlayback.this, Home.class);
			startActivity(i);
			finish();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing ends playback outright; the activity finishes instead of resuming later.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Once finishing, Home has been started already
		if (!isFinishing()) {
			Intent i = new Intent(RoutePlayback.this, Home.class);
			startActivity(i);
			finish();
		}

	}

}
