/*
 * Fetches a filtered list of event reports for one vehicle from the server and shows them in a
 * list. onCreateView reads the vehicle id, date range and event types from the Data singleton and
 * starts a POST request. It then binds an adapter to an empty list. Volley later calls back on the
 * main thread: onResponse fills that same list from a JSON array and notifies the adapter.
 * onErrorResponse shows a dialog that moves to the ReportSection screen. Both request headers
 * carry the saved session token.
 */
package com.prirotor.android;

import ConstantVariable.Constant;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListOfReport extends Fragment {

	View view;
	ListView listView;
	/**
	 * Backing list shared with the adapter. The response handler fills it in place and then
	 * notifies the adapter, so it must stay the same list object once the adapter is built.
	 */
	List<ReportsItem> reportsItemsObj;
	ProgressBar progressBarReports;
	LinearLayout LinearLayoutProgressBarReports;

	CustomListAdopterReportList adapter;
	String vehicelId;
	String endDate;
	String startDate;
	/**
	 * Event type filter, sent to the server as one JSON array string in getParams.
	 */
	String[] eventTypes;
	TextView textViewForReportIfNoData;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.report_display, container, false);
		progressBarReports = (ProgressBar)view. findViewById(R.id.progressBarReports);
		LinearLayoutProgressBarReports = (LinearLayout)view. findViewById(R.id.LinearLayoutProgressBarReports);

		listView = (ListView)view.findViewById(R.id.listViewForReports);
		textViewForReportIfNoData=(TextView) view.findViewById(R.id.textViewForReportIfNoData);

		// Filter values are read from the Data singleton once per view creation, so later changes
		// there only take effect when the view is created again.
		vehicelId = Data.getInstance().getVehicleId();
		startDate = Data.getInstance().getFromDate();
		endDate = Data.getInstance().getToDate();
		eventTypes = Data.getInstance().getEventType();


		reportsItemsObj = new ArrayList<ReportsItem>();

		// The request only queues here. Volley delivers the reply on the main thread after
		// onCreateView returns, so the adapter created below already exists when onResponse calls
		// notifyDataSetChanged.
		vehicleReportList();
		adapter = new CustomListAdopterReportList(view.getContext(), reportsItemsObj);
		listView.setAdapter(adapter);

		return view;
	}

	private void vehicleReportList() {

		// Tag used to cancel the request
		String tag_string_req = "req_login";
		StringRequest strReq = new StringRequest(Method.POST,
				Constant.MAINURL+"/api/devices/mobileDisplayEventReport", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {


						// The progress views are hidden for every HTTP success, including an empty
						// or unparseable body.
						progressBarReports.setVisibility(View.GONE);
						LinearLayoutProgressBarReports.setVisibility(View.GONE);
						try {

					
								JSONArray jsonArray = new JSONArray(response);
								// An empty array shows the no-data message and leaves the list
								// empty. The loop below then runs zero times.
								if(jsonArray.length()<1){
									textViewForReportIfNoData.setVisibility(View.VISIBLE);
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									// Each element is parsed on its own. An element missing
									// event_type, address or updatedAt is skipped and reported as
									// a non-fatal exception, while the other rows are still added.
									try {
										JSONObject obj = jsonArray.getJSONObject(i);

										ReportsItem vehicleData = new ReportsItem();
										
										vehicleData.setEventType(obj.getString("event_type"));
									
										vehicleData.setAddress(obj.getString("address"));
										
										
										vehicleData.setTimeStamp(obj.getString("updatedAt"));

										reportsItemsObj.add(vehicleData);
										

									} catch (JSONException e) {
										e.printStackTrace();
										EasyTracker easyTracker = EasyTracker.getInstance(getActivity());

										StandardExceptionParser parser = new StandardExceptionParser(getActivity(), null);

										easyTracker.send(MapBuilder
												.createException(parser.getDescription(Thread.currentThread().getName(), e),
														false) // non-fatal
												.build());
									}
								}

						} catch (JSONException e) {
							// JSON error: nothing to list, and the user is told so
							textViewForReportIfNoData.setVisibility(View.VISIBLE);
							EasyTracker easyTracker = EasyTracker.getInstance(getActivity());

							StandardExceptionParser parser = new StandardExceptionParser(getActivity(), null);

							easyTracker.send(MapBuilder
									.createException(parser.getDescription(Thread.currentThread().getName(), e),
											false) // non-fatal
									.build());

							e.printStackTrace();
						}

						// Runs after both the parsed path and the malformed-body path, so the list
						// shows whatever rows were added before any failure.
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(final VolleyError error) {
           
						// A detached fragment has no activity to host a dialog, so in that case
						// the error produces no dialog at all.
						if(getActivity()!=null){
						AlertDialog.Builder builder = new AlertDialog.Builder(
								 getActivity());
						builder.setTitle("No response")
								.setMessage("Unable to connect to internet ")
								.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
																								
								
								
            // Pressing OK replaces the fragment container with a new ReportSection and then logs
            // the Volley error message.
            FragmentManager fmMainList = getFragmentManager();
			FragmentTransaction	ftMainList = fmMainList.beginTransaction();
			ftMainList
					.replace(
							R.id.fragmentLayoutForChangeFRagments, new ReportSection());
			ftMainList.addToBackStack(null);
			fmMainList.popBackStack();
			ftMainList.commit();
			VolleyLog.d("om vehicel  detail " + error.getMessage(), "Error: " + error.getMessage());

	
								
										}
										});
						builder.create();
						builder.show();
						
						}
					}
				}) {

			 @Override
		        public Map<String, String> getHeaders() throws AuthFailureError
		        {
		            // The stored session token is sent twice: raw under "token" and with a "Bearer
		            // " prefix under "Authorization".
		            HashMap<String, String> headers = new HashMap<String, String>();
		            headers.put("token", SessionManager.pref.getString("token", null));
		            headers.put("Authorization", "Bearer " + SessionManager.pref.getString("token", null));
		           
		            return headers;
		        }
	
			 

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				
			// Event types become JSON array text. For example, types A and B are sent as
			// ["A","B"], while the dates and vehicle id go as plain form fields.
			JSONArray	mJSONArray=new JSONArray(Arrays.asList(eventTypes));
              params.put("startDate", startDate);
              params.put("endDate", endDate);
              params.put("vehicleId", vehicelId);
              params.put("event", mJSONArray.toString());
				return params;
			}

		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

	}
}
