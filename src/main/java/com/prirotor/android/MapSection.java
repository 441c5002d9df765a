/*
 * Shows one vehicle's latest position on a Google map and keeps refreshing it by polling. onCreate
 * draws a first marker from coordinates passed in the launching intent. It then requests the
 * latest position for the vehicle id held by Data and starts a 30-second CountDownTimer that
 * repeats that request. Each reply is parsed and handed to initilizeMap, which obtains the map on
 * the first successful call and afterwards clears and redraws the single marker. The timer is
 * cancelled on both back paths and in onDestroy.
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
import com.android.volley.Request.Method;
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

import org.json.JSONException;
import org.json.JSONObject;

  public class MapSection  extends Activity{
  /**
   * Set once in onCreate and read by the timer on every cycle, so every poll targets the same
   * vehicle.
   */
  static  String vehicleID;
	/**
	 * Start values that onCreate overwrites from the intent extras, and that each poll reply
	 * overwrites again.
	 */
	double latitude = 21, longitude = 78;
	private GoogleMap googleMap;
    View view;
    Button MapBackButton;
    SessionManager session;
    ProgressBar progressBarMap ;
	LinearLayout LinearLayoutProgressBarMap;	Marker now;
    Typeface backButtonTextHeading;
 	AlertDialogManager alert = new AlertDialogManager();
 	  /**
 	   * Created by changeLocation in onCreate. The back handlers and onDestroy cancel it, so it
 	   * must exist before any of them runs.
 	   */
 	  CountDownTimer countDownTimer;
	  /**
	   * Holds the last dialog shown for a network error, so repeated poll failures do not stack
	   * dialogs.
	   */
	  AlertDialog errorDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_section);
		
		  session = new SessionManager(this);
		   progressBarMap = (ProgressBar) findViewById(R.id.progressBarMap);
		    LinearLayoutProgressBarMap =  (LinearLayout) findViewById(R.id.LinearLayoutProgressBarMap);
		    backButtonTextHeading = Typeface.createFromAsset(getAssets(),"alte-haas-grotesk.regular.ttf"); 
		    MapBackButton = (Button)findViewById(R.id.mapBackButton);
		    MapBackButton.setTypeface(backButtonTextHeading);
		    MapBackButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stops polling before leaving, so no fetch fires for a finished activity.
					countDownTimer.cancel();
					startActivity(new Intent(MapSection.this,Home.class));
					
			  		finish();
				
					
				}
			});
		
		// Bundle.getDouble returns 0.0 for a missing key, so an absent coordinate places the first
		// marker at zero.
		Bundle b= getIntent().getExtras();
        
		latitude=  b.getDouble("latitude");
		longitude = b.getDouble("longitude");
		try {
			// The first draw passes status "1", so the initial marker uses the non-"0" hue (green)
			// until a poll returns the real status.
			initilizeMap(latitude,longitude,"1");
		} catch (Exception e) {
			e.printStackTrace();
			  EasyTracker easyTracker = EasyTracker.getInstance(this);
 			  
              StandardExceptionParser parser = new StandardExceptionParser(this, null);

              easyTracker.send(MapBuilder
                  .createException(parser.getDescription(Thread.currentThread().getName(), e),
                                false)                             // non-fatal
                  .build()
                 );
            
 	    	 
		 }
	
		// The id is lowercased before it becomes part of the request URL path.
		vehicleID = Data.getInstance().getVehicleId().toLowerCase();
		
		getLatLongFromServer(vehicleID);

		
		// Started last, so the first timed refresh comes 30 s after the immediate fetch above.
		changeLocation();
	
	}
	public void changeLocation()
	{
		// onTick does nothing. Each 30000 ms run ends by fetching and restarting itself, so
		// fetches repeat every 30 s until cancel(), on leaving or at onDestroy.
		countDownTimer = new CountDownTimer(30000, 200) {

		     public void onTick(long millisUntilFinished) {
		        // No tick updates
		     }

		     public void onFinish() {
		     
   		    	 getLatLongFromServer(vehicleID);
		     
		    	 start();
		       
		     }
		  }.start();
	}
	 public void getLatLongFromServer(final String id)
     {
    		// GET with the vehicle id appended to the path. There is no request body; only the
    		// headers below are added.
    		StringRequest strReq = new StringRequest(Method.GET,
    				Constant.MAINURL+"/api/deviceLatestPosition/" + id, new Response.Listener<String>() {

    					@Override
    					public void onResponse(String response) {


    						   // The progress views are hidden on the first reply and never shown
    						   // again, so later polls refresh silently.
    						   progressBarMap.setVisibility(View.GONE);
    						    LinearLayoutProgressBarMap.setVisibility(View.GONE);
    						try {

    					
  
    			
    							JSONObject jObj = new JSONObject(response);
    							
    							// The reply must be an object with "position" and
    							// "Ignition_status". A missing key falls into the JSONException
    							// handler below.
    							String location = jObj.getString("position");
    							String ignationStatus= jObj.getString("Ignition_status");
    							// "position" is read as text and parsed again, so its "latitude"
    							// and "longitude" values can arrive as strings or numbers.
    							JSONObject jsonObjectLocation = new JSONObject(location);
    							
    							longitude = Double.parseDouble(jsonObjectLocation.getString("longitude"));
    							latitude = Double.parseDouble(jsonObjectLocation.getString("latitude"));
    				             // Map drawing errors are caught apart from parse errors. Both are
    				             // reported as non-fatal and both show the same alert.
    				             try {
    				     			initilizeMap(latitude,longitude,ignationStatus);
    				     		} catch (Exception e) {
    				     			e.printStackTrace();
    				     			  EasyTracker easyTracker = EasyTracker.getInstance(MapSection.this);
    				     			  
    				                  StandardExceptionParser parser = new StandardExceptionParser(MapSection.this, null);

    				                  easyTracker.send(MapBuilder
    				                      .createException(parser.getDescription(Thread.currentThread().getName(), e),
    				                                    false)                             // non-fatal
    				                      .build()
    				                     );
    				                
    				                alert.showAlertDialog(MapSection.this,
    				    					"Loading failed.. ",
    				    					"Please check Network Connection",
    				    					false);
    				 	    	 
    				     		 }
    				        
    						} catch (JSONException e) {
    							// JSON error
    							  EasyTracker easyTracker = EasyTracker.getInstance(MapSection.this);
    							  
                                StandardExceptionParser parser = new StandardExceptionParser(MapSection.this, null);

                                easyTracker.send(MapBuilder
                                    .createException(parser.getDescription(Thread.currentThread().getName(), e),
                                                  false)                             // non-fatal
                                    .build()
                                   );
                              
                              alert.showAlertDialog(MapSection.this,
                  					"Loading failed.. ",
                  					"Please check Network Connection",
                  					false);
               	    	 
           		 
    							e.printStackTrace();
    						}

    		
    					}
    				}, new Response.ErrorListener() {

    					@Override
    					public void onErrorResponse(VolleyError error) {

    						 // One dialog at a time while polling, and none once the screen is closing
    						 if (!isFinishing() && (errorDialog == null || !errorDialog.isShowing())) {
    						  // Only this path keeps the returned dialog. The other alerts in this
    						  // class can still appear alongside it.
    						  errorDialog = alert.showAlertDialog(MapSection.this,
               					"Loading failed.. ",
               					"Please check Network Connection",
               					false);
    						 }
    						VolleyLog.d("om map " + error.getMessage(), "Error: " + error.getMessage());
    					}
    				}) {

    			
    				 @Override
     		        public Map<String, String> getHeaders() throws AuthFailureError
     		        {
     		            HashMap<String, String> headers = new HashMap<String, String>();
     		            // Same token scheme as the report request: the raw token plus the "Bearer
     		            // " form.
     		            headers.put("token", SessionManager.pref.getString("token", null));
     		            headers.put("Authorization", "Bearer " + SessionManager.pref.getString("token", null));
     		           
     		            return headers;
     		        }
    			 


    	

    		};

    		// Adding request to request queue
    		AppController.getInstance().addToRequestQueue(strReq);

    	}  
        

        	 

          
          
         	
 
      
      /**
       * Loads the map if not loaded yet, otherwise moves the marker to the new position
       */
      private void initilizeMap(Double latitude,Double longitude,String status) {
          MarkerOptions marker=new MarkerOptions();
          // The map is looked up only on the first successful call. Later calls take the else
          // branch, which reuses it.
          if (googleMap == null)
          {
              googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();       	
              // If no map is available, a toast is shown and googleMap stays null, so the next
              // poll tries to obtain it again.
              if (googleMap == null)
              {
                  Toast.makeText(MapSection.this,
                          "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                          .show();
                  return;
              }
               
              // On first draw, the marker uses ListOfVehiclesMainClass coordinates unless their
              // latitude is 0. The camera below, however, always targets the coordinates passed
              // in.
              if (ListOfVehiclesMainClass.latitude==0)
              {              	
            	  marker.position(new LatLng(latitude,longitude)); 
              }
              else
              {              	
            	  marker.position(new LatLng(ListOfVehiclesMainClass.latitude,ListOfVehiclesMainClass.longitude));
              }                  
              // Status "0" gives hue 0 (red) and any other value gives hue 120 (green). The first
              // branch ignores case, the redraw branch does not.
              if (status.equalsIgnoreCase("0"))
              {
                  marker.icon(BitmapDescriptorFactory.defaultMarker(0f));
                  googleMap.addMarker(marker);
              }
              else
              {
                  marker.icon(BitmapDescriptorFactory.defaultMarker(120f));
                  googleMap.addMarker(marker);
              }         
              googleMap.getUiSettings().setZoomGesturesEnabled(true);
              // First view is fixed at zoom 12 and centred on the passed position.
              CameraPosition cameraPosition = new CameraPosition.Builder()
              .target(new LatLng(latitude,longitude)).zoom(12)
              .build();


              googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
              googleMap.getUiSettings().setRotateGesturesEnabled(true);
          }
          else
          {


              // Clearing first keeps exactly one marker on the map after each poll.
              googleMap.clear();

              marker.position(new LatLng(latitude,longitude));


              if (status.equals("0"))
              {
                  marker.icon(BitmapDescriptorFactory.defaultMarker(0f)); 
                  googleMap.addMarker(marker);
              }
              else
              {
                  marker.icon(BitmapDescriptorFactory.defaultMarker(120f)); 
                  googleMap.addMarker(marker);

              }         
              marker.visible(true);
              // Keeps the user's current zoom unless it is below 3. For example, zoom 2 becomes
              // 16, while zoom 14 stays 14.
              float zoom = googleMap.getCameraPosition().zoom < 3 ? 16 : googleMap
                      .getCameraPosition().zoom;
              CameraPosition cameraPosition = new CameraPosition.Builder()
              .target(new LatLng(latitude,longitude)).zoom(zoom)
              .build();
              googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));    
              googleMap.getUiSettings().setRotateGesturesEnabled(true);
          }
      }

	    

	  @Override
	  public void onResume() { 
			   
		   super.onResume();
	
	  }
	  @Override
	  protected void onDestroy() {
		  super.onDestroy();
		  // However the activity ends, polling ends with it
		  countDownTimer.cancel();
	  }

	  @Override
	public void onBackPressed() {
		super.onBackPressed();
		// Polling is cancelled, then Home is opened and this activity is finished instead of
		// returning to the previous screen.
		countDownTimer.cancel();
		startActivity(new Intent(this,Home.class));
  		finish();
	}
 	 
}
