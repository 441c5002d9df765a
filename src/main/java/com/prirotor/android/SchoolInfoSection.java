package com.prirotor.android;

import ConstantVariable.Constant;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
 * Shows one vehicle's location, speed, last stoppage, ignition and update time. It fetches once on
 * open and again every 30 seconds.
 */
public class SchoolInfoSection extends Fragment {


	//Variable and class initializing
	AlertDialogManager alert 		= new AlertDialogManager();
	CountDownTimer countDownTimer;
	AlertDialog errorDialog;
	
	//Layout variable Initializing
	LinearLayout	SchoolInfoSectionIgnitionFrameLayout;
	LinearLayout	LinearLayoutProgressBarDetail;
	
	//Button Variable Initializing
	Button 			backButton;
	TextView   		currentLocation;
    TextView   		currentLocationHeading;
	TextView		speed;
    TextView		speedHeading; 
	TextView		lastStoppage;	
	TextView		lastStoppageHeading;
	TextView		ignition;
	TextView		ignitionHeading;
	TextView		time;
	TextView		timeHeading;
	ProgressBar		progressBarDetailSchool;
	//Font type variable initialize
    Typeface 				heading;

    Typeface 				backButtonTextHeading;

	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.school_info_section, container, false);

        heading = Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf");
		backButtonTextHeading = Typeface.createFromAsset(getActivity().getAssets(), "alte-haas-grotesk.regular.ttf");

		progressBarDetailSchool     = (ProgressBar) view.findViewById(R.id.progressBarDetailSchool);
		LinearLayoutProgressBarDetail     = (LinearLayout) view.findViewById(R.id.LinearLayoutSchoolProgressBarDetail);

		SchoolInfoSectionIgnitionFrameLayout=(LinearLayout) view.findViewById(R.id.SchoolInfoSectionIgnitionFrameLayout);
		currentLocationHeading=(TextView) view.findViewById(R.id.schoolInfoSectionHeadingCurrent);
		speedHeading=(TextView) view.findViewById(R.id.schoolInfoSectionHeadingSpeed);
		lastStoppageHeading=(TextView) view.findViewById(R.id.schoolInfoSectionHeadingLast);
		ignitionHeading=(TextView) view.findViewById(R.id.schoolInfoSectionHeadingIgnition);
		timeHeading=(TextView) view.findViewById(R.id.schoolInfoSectionHeadingTime);


		currentLocation     = (TextView) view.findViewById(R.id.schoolSectionInfoSectionTextViewLocation);
		speed   = (TextView) view.findViewById(R.id.schoolSectionInfoSectionTextViewSpeed);
        lastStoppage    =(TextView) view.findViewById(R.id.schoolSectionInfoSectionTextViewVehicleLastStopage);
		ignition    = (TextView) view.findViewById(R.id.schoolSectionInfoSectionTextViewVehicleIgnition);
        time    =(TextView) view.findViewById(R.id.schoolSectionInfoSectionTextViewVehicleTime);
				
		currentLocation.setTypeface(heading);
        currentLocationHeading.setTypeface(heading);
		speed.setTypeface(heading);
        speedHeading.setTypeface(heading);
        lastStoppage.setTypeface(heading);
		lastStoppageHeading.setTypeface(heading);
        ignition.setTypeface(heading);
		ignitionHeading.setTypeface(heading);
		timeHeading.setTypeface(heading);
		time.setTypeface(heading);
		
		backButton  = (Button) view.findViewById(R.id.schoolInfoSectionBackButton);
		backButton.setTypeface(backButtonTextHeading);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm=getActivity().getFragmentManager();
				fm.popBackStack();
			}
		});
		// The first fetch happens immediately; the timer only covers later refreshes.
		vehicleListOfSchool();
		changeIgnitionStatus();
        return  view;
    }
    

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// However the screen is left, its refreshes stop; a new view starts them again
		countDownTimer.cancel();
	}

	public void changeIgnitionStatus(){
		// The timer runs 30000 ms with unused 200 ms ticks. onFinish refetches and restarts it, so
		// refreshes repeat about every 30 seconds until the view is destroyed.
		countDownTimer      = new CountDownTimer(30000,200) {

			@Override
			public void onTick(long l) {
		
			}
		
			@Override
			public void onFinish() {
				vehicleListOfSchool();
				start();
			}
		
		};
		
		countDownTimer.start();
	}


	public void vehicleListOfSchool() {
	
			StringRequest strReq    = new StringRequest(Request.Method.GET,
				Constant.MAINURL
						+"/school/vehicleInfo",
				new Response.Listener<String>() {
	
					@Override
					public void onResponse(String response) {
						// The loading views are hidden on any server response, including one that
						// later fails to parse.
						progressBarDetailSchool.setVisibility(View.GONE);
						LinearLayoutProgressBarDetail.setVisibility(View.GONE);
				try {
					JSONObject obj  = new JSONObject(response);
									
						Double speedd    = Double.parseDouble(obj.getString("speed"));
						// Math.floor on a Double keeps a ".0", so a speed of 42.7 shows as "42.0
						// km/hr ".
						speed.setText(Math.floor(speedd) + " km/hr ");
						currentLocation.setText(obj.getString("address"));
						
						time.setText(obj.getString("updatedAt"));
						lastStoppage.setText(obj.getString("name"));
						ignition.setText(obj.getString("acc").equals("false") ? "Off" : "On");
						// Only the exact string "false" counts as off, with a red background. Any
						// other value shows On with green.
						if(obj.getString("acc").equals("false")){
							ignition.setText("Off");
							SchoolInfoSectionIgnitionFrameLayout.setBackgroundColor(Color.RED);
							
						}else{
							ignition.setText("On");
							SchoolInfoSectionIgnitionFrameLayout.setBackgroundColor(Color.GREEN);
							
						}
					
				} catch (JSONException | NumberFormatException e) {
					// On a JSON parse failure, including any one of the read keys being absent or a
					// speed that is no number, a non-fatal exception is reported to analytics. Fields set before the failing
					// key keep their new values, and the rest keep their old ones.
					EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
					easyTracker.send(MapBuilder
									.createException(new StandardExceptionParser(getActivity(), null) // Context and optional collection of package names
																					// to be used in reporting the exception.
											.getDescription(Thread.currentThread().getName(), // The name of the thread on which the exception occurred.
												e), // The exception.
											false) // False marks the exception as not fatal
											.build()
									);
				
					e.printStackTrace();
				}
	
					}
				}, new Response.ErrorListener() {
					@Override
				public void onErrorResponse(final VolleyError error) {
						// The response can arrive after the fragment is detached, when
						// getActivity() returns null, so the dialog is skipped then, and while
						// the last one is still open.
						if(getActivity()!=null && (errorDialog == null || !errorDialog.isShowing())){
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
							alertDialogBuilder.setMessage("Unable to Connect to Server , Please Check Your Internet Connection and Try Again")
									.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	
										public void onClick( DialogInterface dialog,	int id ) {
										
											//Return to the vehicle list
											FragmentManager fmMainList  = getFragmentManager();
											FragmentTransaction ftMainList= fmMainList.beginTransaction();
											ftMainList.replace(R.id.fragmentLayoutForChangeFRagments,new ListOfVehiclesMainClass());
											ftMainList.addToBackStack(null);
											fmMainList.popBackStack();
											ftMainList.commit();
											VolleyLog.d("om vehicel  detail " + error.getMessage(), "Error: " + error.getMessage());
										}
									});
							alertDialogBuilder.create();
	
							// show it
							errorDialog = alertDialogBuilder.show();
						}
					VolleyLog.d("om" + error.getMessage(), "Error: " + error.getMessage());
				}
			}) {
	
				/**
				 * Passing some request headers
				 * */
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						// The same stored token is sent twice, as "token" and as a Bearer
						// Authorization value. The studentid value comes from the preference key
						// "schoold" exactly as written.
						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put("token",SessionManager.pref.getString("token",null));
						headers.put("Authorization","Bearer "+SessionManager.pref.getString("token",null));
						headers.put("studentid",SessionManager.pref.getString("schoold",null));
						return headers;
					}
			};

		//Adding The Request to the Volley
		strReq.setRetryPolicy(new DefaultRetryPolicy(0,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Under the policy set above, the request gets at most one retry, with a 1.0 backoff
		// multiplier.
		AppController.getInstance().addToRequestQueue(strReq);
	}

	
}
