package com.prirotor.android;

import ConstantVariable.Constant;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one vehicle. It fetches /api/vehiclesDetails/<id>, fills the text fields, and
 * refetches every 30 seconds until its view is destroyed.
 */
@SuppressWarnings("deprecation")
public class InfoSection extends Fragment {
	/**
	 * Static, so it keeps the last opened vehicle across instances.
	 */
	static String vehicleID;
	TextView vehicleName;
	TextView location;
	TextView date;
	TextView driver;
	TextView mobile;
	TextView speed;
	TextView ignition;
	FrameLayout frameLayout;
	Button backButton;
	ProgressBar progressBarDetail;
	LinearLayout LinearLayoutProgressBarDetail;
	Typeface heading;
	Typeface backButtonTextHeading;
	CountDownTimer countDownTimer;
	AlertDialog errorDialog;
	AlertDialogManager alert = new AlertDialogManager();
	TextView vehicleHeading;
	TextView dateHeading;
	TextView locationHeading;
	TextView driverHeading;
	TextView mobileHeading;
	TextView speedHeading;
	TextView ignitionHeading;
	
	public InfoSection() {
		
	}
	
	//create info data from static class here
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.info_section, container,
				false);
		
		// The id is lowercased before it goes into the request path. A null id from Data throws
		// here.
		vehicleID = (Data.getInstance().getVehicleId()).toLowerCase();
		progressBarDetail = (ProgressBar) rootView.findViewById(R.id.progressBarDetail);
		LinearLayoutProgressBarDetail = (LinearLayout) rootView.findViewById(R.id.LinearLayoutProgressBarDetail);
		
		
		heading = Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf");
		backButtonTextHeading = Typeface.createFromAsset(getActivity().getAssets(), "alte-haas-grotesk.regular.ttf");
		
		vehicleHeading = (TextView) rootView.findViewById(R.id.infoSectionVehicleHeading);
		dateHeading = (TextView) rootView.findViewById(R.id.infoSectionDateHeading);
		locationHeading = (TextView) rootView.findViewById(R.id.infoSectionLocationHeading);
		driverHeading = (TextView) rootView.findViewById(R.id.infoSectionDriverHeading);
		mobileHeading = (TextView) rootView.findViewById(R.id.infoSectionMobileHeading);
		speedHeading = (TextView) rootView.findViewById(R.id.infoSectionSpeedHeading);
		ignitionHeading = (TextView) rootView.findViewById(R.id.infoSectionIgnitionHeading);
		
		vehicleHeading.setTypeface(heading);
		dateHeading.setTypeface(heading);
		locationHeading.setTypeface(heading);
		driverHeading.setTypeface(heading);
		mobileHeading.setTypeface(heading);
		speedHeading.setTypeface(heading);
		ignitionHeading.setTypeface(heading);
		
		
		vehicleName = (TextView) rootView.findViewById(R.id.infoSectionTextViewVehicleNAme);
		date = (TextView) rootView.findViewById(R.id.infoSectionTextViewDate);
		location = (TextView) rootView.findViewById(R.id.infoSectionTextViewLocation);
		driver = (TextView) rootView.findViewById(R.id.infoSectionTextViewDriver);
		mobile= (TextView) rootView.findViewById(R.id.infoSectionTextViewMobile);
		speed= (TextView) rootView.findViewById(R.id.infoSectionTextViewSpeed);
		ignition= (TextView) rootView.findViewById(R.id.infoSectionTextViewIgnition);
		frameLayout = (FrameLayout) rootView.findViewById(R.id.infoSectionIgnitionFrameLayout);
		
		vehicleName.setTypeface(heading);
		date.setTypeface(heading);
		location.setTypeface(heading);
		driver.setTypeface(heading);
		mobile.setTypeface(heading);
		speed.setTypeface(heading);
		ignition.setTypeface(heading);
		
		backButton = (Button) rootView.findViewById(R.id.infoSectionBackButton);
		backButton.setTypeface(backButtonTextHeading);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FragmentManager fm = InfoSection.this.getActivity().getFragmentManager();
				// Cancel before popping, as onDestroyView does for any other way out.
				// changeIgnitionStatus sets countDownTimer in onCreateView, so it is not null by
				// the time of a click.
				countDownTimer.cancel();
				fm.popBackStack();
			}
		});
		
		// The first fetch happens immediately; the timer only schedules later ones.
		info(vehicleID ,rootView);
		changeIgnitionStatus(rootView);
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// However the screen is left, its refreshes stop; a new view starts them again
		countDownTimer.cancel();
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
	    //Make sure you call the superclass's onViewCreated() method before anything else
	    super.onViewCreated(view, savedInstanceState);

	    //Get textview object and add a click listener
	    View dialNumber = view.findViewById(R.id.layout_mobile_no);
	    if (dialNumber != null) {
		    dialNumber.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Dials whatever text the field holds at tap time, which before the first
					// response is the layout's initial text. ACTION_CALL needs the CALL_PHONE
					// permission.
					if (mobile != null) {
						String mobile_no = mobile.getText().toString();
					    Intent callIntent = new Intent(Intent.ACTION_CALL);
					    callIntent.setData(Uri.parse("tel:" + mobile_no));
					    startActivity(callIntent);
					}
				}
			});
	    }
	    
	}
	
	
	
	// Reloads the vehicle details every 30 seconds
	public void changeIgnitionStatus (final View view) {
		
		 // The 200 ms ticks do nothing; only onFinish matters. Restarting from onFinish makes the
		 // 30 s timer repeat until the view is destroyed or the back button stops it.
		 countDownTimer =  new CountDownTimer(30000, 200) {
			public void onTick(long millisUntilFinished) {
	       }
			public void onFinish() {
				
				info(vehicleID , view);
				this.start();
	       }
	    };
	    countDownTimer.start();
	    
	}
	
	
	
	
	
	
	
	public void info(final String vehicleID, final View v) {



        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.MAINURL + "/api/vehiclesDetails/" + vehicleID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	// The progress views are hidden on any reply, even one that then fails to parse.
            	progressBarDetail.setVisibility(View.GONE);
            	LinearLayoutProgressBarDetail.setVisibility(View.GONE);
                JSONObject jObj;
                try {
                    // A missing key throws JSONException. Fields set before that key keep their
                    // new values, and the rest keep their old ones.
                    jObj = new JSONObject(response);
                    String datee = jObj.getString("updatedAt");
                    vehicleName.setText(jObj.getString("vehicleno"));
                    location.setText(jObj.getString("address"));
                    driver.setText(jObj.getString("name"));
                    mobile.setText(jObj.getString("mobile"));
                    date.setText(datee);

                    Double speedd = Double.parseDouble(jObj.getString("speed"));
                    // Math.floor returns a double, so a speed of 42.7 shows as "42.0 km/hr ".
                    speed.setText(Math.floor(speedd) + " km/hr ");
                    String ignitionStatus = jObj.getString("acc");
                    // "true" must match exactly, while "false" ignores case. Any other value
                    // leaves the previous text and colour in place.
                    if (ignitionStatus.equals("true")) {
                        ignition.setText("On");
                        frameLayout.setBackgroundColor(Color.GREEN);
                    } else if (ignitionStatus.equalsIgnoreCase("false")) {
                        ignition.setText("Off");
                        frameLayout.setBackgroundColor(Color.RED);
                    }
                } catch (JSONException | NumberFormatException e) {
                    // Parse failures, a speed that is no number among them, are reported to Google
                    // Analytics as non-fatal exceptions.
                    EasyTracker easyTracker = EasyTracker.getInstance(InfoSection.this.getActivity());

                    easyTracker.send(MapBuilder.createException(new StandardExceptionParser(InfoSection.this.getActivity(), null)
                                    .getDescription(Thread.currentThread().getName(), e),
                            false).build());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                VolleyLog.d("info vehicel  detail " + error.getMessage(), "Error: " + error.getMessage());
                // Skips the dialog once the fragment is detached, because the builder needs an
                // Activity, and while the last one is still open.
                if (InfoSection.this.getActivity() != null && (errorDialog == null || !errorDialog.isShowing())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(InfoSection.this.getActivity());
                    builder.setMessage("Unable to Connect to Server , Please Check Your Internet Connection and Try Again")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {

                                    FragmentManager fmMainList = getFragmentManager();
                                    FragmentTransaction ftMainList = fmMainList.beginTransaction();
                                    ftMainList.replace(R.id.fragmentLayoutForChangeFRagments, new ListOfVehiclesMainClass());
                                    ftMainList.addToBackStack(null);
                                    // Pop before commit, so the vehicle list replaces this detail
                                    // screen instead of stacking above it.
                                    fmMainList.popBackStack();
                                    ftMainList.commit();

                                    VolleyLog.d("om vehicel  detail " + error.getMessage(), "Error: " + error.getMessage());
                                }
                            });
                    builder.create();
                    errorDialog = builder.show();
                }
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", SessionManager.pref.getString("token", null));
                headers.put("Authorization", "Bearer " + SessionManager.pref.getString("token", null));
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Reads "<date> <h:mm> <AM|PM>" and adds 530 to the HHMM digits, which is 5 hours 30 minutes,
     * carrying minutes of 60 or more into the hour. An hour of 12 counts as 0.
     */
    public void timeDate(String data, TextView tv) {
        // The input needs at least three space-separated parts, or parts[1] and parts[2] throw.
        String[] parts = data.split(" ");
        int time = Integer.parseInt(parts[1].replace(":", "")) % 1200;
        // Example: "x 10:45 AM" gives time 1045 and hours 1575, so mm is 75 and hr is 15. The
        // carry makes them 15 and 16. Then 16 - 12 = 4 and AM flips, giving "4:15PM  x". Minutes
        // are not zero-padded.
        int hours = time + 530;
        String min = ("" + hours).substring(("" + hours).length() - 2);
        // The last two digits are the minutes and the one or two before them the hour.
        String hrs = ("" + hours).substring(0, ("" + hours).length() - 2);
        int mm = Integer.parseInt(min);
        int hr = Integer.parseInt(hrs);
        if (mm < 60) {
            // Hours from 1 to 11 keep the AM/PM marker. From 12 on AM and PM swap, and an hour
            // above 12 drops by 12.
            if (hr < 12 && hr > 0)
                tv.setText(hr + ":" + mm
                        + parts[2] + "  " + parts[0]);
            else
                tv.setText((hr > 12 ? hr - 12 : hr) + ":" + mm
                        + (parts[2].equals("AM") ? "PM" : "AM") + "  " + parts[0]);
        } else {
            mm = mm - 60;
            hr += 1;
            if (hr < 12 && hr > 0)
                tv.setText(hr + ":" + mm
                        + parts[2] + "  " + parts[0]);
            else
                tv.setText((hr > 12 ? hr - 12 : hr) + ":" + (mm)
                        + (parts[2].equals("AM") ? "PM" : "AM") + "  " + parts[0]);
        }
    }

    /**
     * Same conversion as timeDate, with a branch of its own for three-digit sums. An hour of
     * exactly 12 keeps its number and flips AM/PM. For example, "07:00 AM" gives 700 + 530 =
     * 1230, which becomes "12:30PM".
     */
    public void timeDateTest(String data, TextView tv) {
        String[] parts = data.split(" ");
        int time = Integer.parseInt(parts[1].replace(":", "")) % 1200;
        int hours = time + 530;
        if (("" + hours).length() == 3) {
            String min = ("" + hours).substring(1);
            // With three digits, the hour is the single leading digit, e.g. "6" for 640.
            String hrs = ("" + hours).substring(0, 1);
            int mm = Integer.parseInt(min);
            int hr = Integer.parseInt(hrs);
            if (mm < 60) {
                if (hr < 12 && hr > 0)
                    tv.setText(hr + ":" + mm
                            + parts[2] + "  " + parts[0]);
                else if (hr == 12)
                    tv.setText(hr + ":"
                            + mm
                            + (parts[2].equals("AM") ? "PM" : "AM") + "  " + parts[0]);

                else
                    tv.setText((hr %= 12) + ":" + mm
                            + (parts[2].equals("AM") ? "PM" : "AM") + "  " + parts[0]);
            } else {
                mm = mm - 60;
                hr += 1;
                if (hr < 12 && hr > 0)
                    tv.setText(hr + ":" + mm
                            + parts[2] + "  " + parts[0]);
                else if (hr == 12)
                    tv.setText(hr + ":"
                            + mm
                            + (parts[2].equals("AM") ? "PM" : "AM") + "  " + parts[0]);

                else
                    tv.setText((hr %= 12) + ":" + mm
                            + (parts[2].equals("AM") ? "PM" : "AM") + "  " + parts[0]);
            }

        } else {
            String min = ("" + hours).substring(2);
            String hrs = ("" + hours).substring(0, 2);
            int mm = Integer.parseInt(min);
            int hr = Integer.parseInt(hrs);
            if (mm < 60) {
                if (hr < 12 && hr > 0)
                    tv.setText(hr + ":" + mm
                            + parts[2] + "  " + parts[0]);
                else if (hr == 12)
                    tv.setText(hr + ":"
                            + mm
                            + (parts[2].equals("AM") ? "PM" : "AM") + "  " + parts[0]);

                else
                    tv.setText((hr %= 12) + ":" + mm
                            + (parts[2].equals("AM") ? "PM" : "AM") + "  " + parts[0]);
            } else {
                mm = mm - 60;
                hr += 1;
                if (hr < 12 && hr > 0)
                    tv.setText(hr + ":" + mm
                            + parts[2] + "  " + parts[0]);
                else if (hr == 12)
                    tv.setText(hr + ":"
                            + mm
                            + (parts[2].equals("AM") ? "PM" : "AM") + "  " + parts[0]);

                else
                    tv.setText((hr %= 12) + ":" + mm
                            + (parts[2].equals("AM") ? "PM" : "AM") + "  " + parts[0]);
            }

        }
    }
}
