/*
 * Shows the signed-in account's vehicles in a list fragment and sends each row on to map, report,
 * playback, info, alert, distance and call actions. onCreateView reads the stored userType. For
 * "user" it fetches a JSON array of vehicles and turns on search and order toggling; for any other
 * type it fetches one school vehicle and hides those controls. Every server call is a Volley
 * request put on AppController's queue with the session token from SessionManager.pref in its
 * headers, and its callbacks update this fragment's views and fields. rowItems holds the full list
 * that search and the toggle copy from, while each refresh of the display builds a fresh
 * CustomListAdopter.
 */
package com.prirotor.android;

import ConstantVariable.Constant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's button callback, so taps on buttons inside CustomListAdopter rows come
 * back to onButtonClickListner here. Each adapter built in this class is given this fragment as
 * its listener, including the ones rebuilt by search and by the order toggle.
 */
public class ListOfVehiclesMainClass extends Fragment implements CustomListAdopter.customButtonListener{
    /**
     * Public no-argument constructor, which the platform needs to recreate a Fragment after a
     * configuration change or a process restart.
     */
    public ListOfVehiclesMainClass(){}
    /**
     * These fields are static, so the last dialled number and the last fetched coordinates outlive
     * this instance and are shared by every instance of the class.
     */
    static String driverPhoneNumber ;
    static double  longitude ;
    static double  latitude ;
    static  Typeface font;
    /**
     * Screen position of the last tapped row or menu button, filled in again before each popup.
     */
    Point p;
    EditText searchVehicle;
    ImageView sortVehicleList;
    ListView listViewOfVehicle;
    CustomListAdopter adapter;
    /**
     * Full list as fetched. Search and order toggling copy rows out of it and never change it.
     */
    List<RowItem> rowItems;
    /**
     * Rows whose number matches the search text; cleared and filled again on every text change.
     */
    List<RowItem> rowItemsForSearchResult;
    /**
     * Static, so the direction of the next tap on the order icon carries over across fragment
     * instances. A recreated list goes on from the last state rather than starting again from
     * true.
     */
    static Boolean sortListAsc = true ;
    ProgressDialog pDialog;
    ProgressBar progressBarList ;
    LinearLayout LinearLayoutProgressBarList ;
    RelativeLayout relativeLayoutForSearchAndSort ;
    View view ;
    /**
     * Filled from the list response with one slot more than the vehicle count, and the order
     * toggle uses its length minus one as the row count. It is null until a response arrives, and
     * the order icon stays disabled until then.
     */
    String vehicleNo[] ;
    static boolean userType ;

    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Target list of the order toggle, cleared and rebuilt on each tap.
     */
    List<RowItem> rowItemSortListInAscOrDesc ;

    /**
     * Inflates the layout and sets an empty adapter so the ListView has one before any data
     * arrives, then starts the fetch that matches the user type. The fetch is asynchronous, so
     * rows appear only when its callback rebuilds the adapter. The listeners set below act on
     * whatever rowItems holds at the moment they fire.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the view field because the Volley callbacks and the order toggle take their
        // Context from it after this method returns.
        view = inflater.inflate(R.layout.list_of_vehicle_main_fragment, container, false);

        //assigning to id
        relativeLayoutForSearchAndSort = (RelativeLayout)view.findViewById(R.id.relativeLayoutForSearchAndSort);
        progressBarList = (ProgressBar)view.findViewById(R.id.progressBarList);
        LinearLayoutProgressBarList =(LinearLayout)view.findViewById(R.id.LinearLayoutProgressBarList);
        font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        searchVehicle = (EditText)view.findViewById(R.id.editTextSearchVehicleHomeActivity);
        sortVehicleList = (ImageView)view.findViewById(R.id.sortListButtonIcon);
        listViewOfVehicle = (ListView)view.findViewById(R.id.listViewOfVehicleHomeActivity);

        // A new list is made for each view, so rows from an earlier view are not carried over.
        rowItems = new ArrayList<RowItem>();    // main list
        rowItems.clear();
        rowItemsForSearchResult  = new ArrayList<RowItem>();
        rowItemSortListInAscOrDesc = new ArrayList<RowItem>();

        // Shared progress dialog. The driver-number calls show it and the error callbacks hide it;
        // it is cancelable, so Back can close it.
        pDialog = new ProgressDialog(view.getContext());
        pDialog.setCancelable(true);
        pDialog.setMessage("Loading...");



        // Starts out bound to the still empty rowItems.
        adapter = new CustomListAdopter(view.getContext(),rowItems);
        adapter.setCustomButtonListner(this);           // for onButtonClickListner of CustomListAdopter Class
        listViewOfVehicle.setAdapter(adapter);          // setting adapter on ListView  to Show the list

        setLog("1111");

        // The stored type is compared without regard to case. A missing value takes the school
        // branch, the same as any value other than user.
        if( SessionManager.pref.getString("userType",null) != null
                && SessionManager.pref.getString("userType",null).equalsIgnoreCase("user")) {    // checking for school User or others
            sortVehicleList.setEnabled(false);              // enabled once the list has arrived
            relativeLayoutForSearchAndSort.setVisibility(View.VISIBLE);
            vehicleListAppend();                    // calling method to fetch data from Volley
            setLog("0000");
        }else{
            setLog("222");
            // Home.countOpen is set to 2 only on this school path.
            Home.countOpen= 2 ;
            sortVehicleList.setEnabled(false);                  // disabling sort option in action bar
            relativeLayoutForSearchAndSort.setVisibility(View.GONE);     // disabling search option
            vehicleListOfSchool();          // calling method for school due to different api
            setLog("333");
        }
        setLog("4444");

        //************************************ list item click listener **********************************************//
        listViewOfVehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // values passed to the pop-up menu, from the row as shown (searched or reordered)
                RowItem r = (RowItem) adapterView.getItemAtPosition(pos);
                // Id and number are captured as finals so the popup's click handlers can still use
                // them after this callback returns.
                final String vehicleIdOnListItemClick = r.getVehicleId();
                final  String vehicleNoOnListItemClick = r.getVehicleNo();

                int[] location = new int[2];

                // Screen coordinates of the tapped row, copied into p for the popup.
                view.getLocationOnScreen(location);
                p = new Point();
                p.x = location[0];
                p.y = location[1];
                if (p != null) {        // calling popup menu at the point p of the clicked item

                    showPopup(getActivity(), p,vehicleIdOnListItemClick,vehicleNoOnListItemClick);
                }
            }
        });
        //  **************textwatcher(for search vehicle) created for our EditText**********************/
        searchVehicle.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String searchString = searchVehicle.getText().toString(); //gettting the character from editiText
                int textLength = searchString.length();

                // Filtering always starts from rowItems, so deleting characters widens the result
                // again. Example: with rows KA01, ka02 and MH05, the text "ka0" keeps KA01 and
                // ka02 because both sides are upper-cased. Empty text matches every row.
                rowItemsForSearchResult.clear();
                for(int i=0;i<rowItems.size();i++){

                    String VehicleNumber = rowItems.get(i).getVehicleNo();
                    // A number shorter than the query cannot contain it, so it is skipped before
                    // the substring test.
                    if (textLength<=VehicleNumber.length()){

                        if(VehicleNumber.toUpperCase().contains(searchString.toUpperCase())){

                            rowItemsForSearchResult.add(rowItems.get(i));
                        }
                    }
                }
                // setting adapter with the search result
                adapter = new CustomListAdopter(getView().getContext(),rowItemsForSearchResult);
                adapter.setCustomButtonListner(ListOfVehiclesMainClass.this);
                listViewOfVehicle.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //**************************** toggling the list between original and reverse order **********************//
        sortVehicleList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both branches build from rowItems, not from the search result, so a tap on the
                // icon drops any active filter.
                rowItemSortListInAscOrDesc.clear();     // cleaning the list
                if(sortListAsc) {
                    sortListAsc = false;

                    // copying rowItems in their original order
                    for (int i = 0; i < vehicleNo.length-1; i++) {
                        if (rowItems.size() > i) {
                            rowItemSortListInAscOrDesc.add(rowItems.get(i));
                        }
                    }
                    // calling the adapter again to display the result
                    adapter = new CustomListAdopter(view.getContext(), rowItemSortListInAscOrDesc);
                    adapter.setCustomButtonListner(ListOfVehiclesMainClass.this);           // for onButtonClickListner of CustomListAdopter Class
                    listViewOfVehicle.setAdapter(adapter);          // setting adapter on ListView  to Show the list
                    adapter.notifyDataSetChanged();
                }else{

                    sortListAsc = true;
                    // copying rowItems in reverse order

                    for(int i=vehicleNo.length-2;i>=0;i--){
                        if(rowItems.size()> i)
                        rowItemSortListInAscOrDesc.add(rowItems.get(i));
                    }
                    // calling the adapter again to display the result
                    adapter = new CustomListAdopter(getView().getContext(),rowItemSortListInAscOrDesc);
                    adapter.setCustomButtonListner(ListOfVehiclesMainClass.this);           // for onButtonClickListner of CustomListAdopter Class
                    listViewOfVehicle.setAdapter(adapter);          // setting adapter on ListView  to Show the list
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return view;
    }
    /**
     * Writes an info log under a fixed tag. The numeric markers passed from onCreateView show
     * which branch ran.
     */
    public void setLog(String msg){
        Log.i("ListOfVehicleClass  :" , "   --  > "+msg);
    }


    // for getting list of vehicles
    public void vehicleListAppend(){

        // Fetches every vehicle of the account as a JSON array. rowItems is not cleared here, so
        // this relies on onCreateView having just made it empty; calling it a second time would
        // append the rows again.
        JsonArrayRequest vehicalList = new JsonArrayRequest(Constant.URLFORVEHICLELIST,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // The order icon is enabled only once vehicleNo exists, which is filled
                        // just below.
                        sortVehicleList.setEnabled(true);         // to enable sort list option

                        // making the progress bar invisible after the load of data from server and to give the effect to user for loading
                        progressBarList.setVisibility(View.GONE);
                        LinearLayoutProgressBarList.setVisibility(View.GONE);
                        // One slot larger than the array. For example, 5 vehicles give length 6,
                        // and the toggle's length-1 bound then reads 5 rows.
                        vehicleNo = new String[response.length()+1]; //storing the vehicle number to help in sorting action
                        for (int i = 0; i < response.length(); i++) {
                            // Each element is parsed in its own try, so a malformed element drops
                            // only its own row and the rest still load.
                            try {

                                JSONObject obj = response.getJSONObject(i);
                                RowItem vehicleData = new RowItem();
                                vehicleData.setVehicleId(obj.getString("id"));
                                vehicleData.setVehicleNo(obj.getString("vehicleno"));
                                vehicleNo[i]=obj.getString("vehicleno");

                                String accelerator = null ;     // to check whether its null or not

                                // isNull is true both for a missing key and for JSON null. In
                                // either case the vehicle is shown with status "false".
                                if(obj.isNull("acc")){

                                    accelerator = null;
                                }else{

                                    accelerator = obj.getString("acc");

                                }
                                // getBoolean accepts true or false, or their strings in any case.
                                // Any other value throws, and the whole vehicle is skipped before
                                // it is added.
                                if(accelerator!= null){
                                    // to decide color of vehicle indicator
                                    vehicleData.setVehicleStatus(obj.getBoolean("acc") + "");     // checking accelerator Status
                                    // Engine status keeps the raw text of acc, while vehicle
                                    // status holds the parsed boolean written as text.
                                    vehicleData.setVehicleEngineStatus(obj.getString("acc"));
                                }else{
                                    // to decide text of  vehicle status
                                    vehicleData.setVehicleStatus("false");     // checking accelerator Status
                                    vehicleData.setVehicleEngineStatus("false");
                                }

                                // speed, updatedAt and address are required. If one is missing,
                                // the read throws and the row is dropped.
                                vehicleData.setVehicleSpeed(obj.getString("speed"));
                                vehicleData.setVehicleCurrentTime(obj.getString("updatedAt"));
                                vehicleData.setVehicleLocation(obj.getString("address"));   // getting vehicle current location

                                rowItems.add(vehicleData);      // adding the data to list


                            } catch (JSONException e) {  e.printStackTrace();  }
                        }

                        // setting custom CustomListAdopter adapter on list
                        adapter = new CustomListAdopter(view.getContext(), rowItems);
                        adapter.setCustomButtonListner(ListOfVehiclesMainClass.this);           // for onButtonClickListner of CustomListAdopter Class
                        listViewOfVehicle.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // in any kind of error hide the rounding progress bar
                pDialog.hide();
                // show alert to user to turn on the network
                alert.showAlertDialog(getActivity(), "Error ... ", "Network is not available", false);
                VolleyLog.d("om" + error.getMessage(), "Error: " + error.getMessage());
            }
        }) {

            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley builds these headers when it sends the request. The stored token goes
                // both as a raw token header and as a Bearer Authorization header.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", SessionManager.pref.getString("token", null));
                headers.put("Authorization", "Bearer " + SessionManager.pref.getString("token", null));
                return headers;
            }
        };
        // Goes on the app-wide queue, and the listeners above run later on the main thread.
        AppController.getInstance().addToRequestQueue(vehicalList);
    }

    // list of vehicles for school rides
    public void vehicleListOfSchool(){
        setLog("2111");
        // School accounts get a single JSON object instead of an array, so exactly one row is
        // built.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.MAINURL + "/school/vehicleInfo", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("response  list", response);
                // Cleared first, so a repeated response replaces the row instead of adding a
                // second one.
                rowItems.clear();
                // making the progress bar invisible after the load ot data from server
                progressBarList.setVisibility(View.GONE);
                LinearLayoutProgressBarList.setVisibility(View.GONE);
                // Sized from the length of the response text, which makes sure index 0 exists. The
                // order toggle that reads this array stays disabled on this path.
                vehicleNo = new String[response.length()+1];
                try {

                    // A non-object body or a missing key throws before rowItems gets its row,
                    // which leaves the list empty. The exception is then reported to analytics.
                    JSONObject obj = new JSONObject(response);
                    RowItem vehicleData = new RowItem();
                    vehicleData.setVehicleId(obj.getString("vehicleId"));
                    vehicleData.setVehicleNo(obj.getString("vehicleNo"));
                    vehicleNo[0]=obj.getString("vehicleNo");

                    // to decide color of vehicle indicator
                    vehicleData.setVehicleStatus(obj.getString("acc"));     // checking accelerator Status
                    vehicleData.setVehicleSpeed(obj.getString("speed"));
                    vehicleData.setVehicleCurrentTime(obj.getString("updatedAt"));
                    vehicleData.setVehicleEngineStatus(obj.getString("acc"));

                    vehicleData.setVehicleLocation(obj.getString("address"));

                    // Logs the parsed number and id at error level as a trace of what arrived.
                    Log.e("vehicle no :", obj.getString("vehicleNo") + "and  id :" + obj.getString("vehicleId"));
                    rowItems.add(vehicleData);     // adding the data to list

                    adapter = new CustomListAdopter(view.getContext(), rowItems);
                    adapter.setCustomButtonListner(ListOfVehiclesMainClass.this);           // for onButtonClickListner of CustomListAdopter Class
                    listViewOfVehicle.setAdapter(adapter);          // setting adapter on ListView  to Show the list


                } catch (JSONException e) {

                    EasyTracker.getInstance(getActivity()).send(MapBuilder.createException(new StandardExceptionParser(getActivity(), null)     // Context
                            .getDescription(Thread.currentThread().getName(), e),  // Context and exception thread name
                            false).build());
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // in any kind of error hide the rounding progress bar
                pDialog.hide();
                // show alert to user to turn on the network
                alert.showAlertDialog(getActivity(), "Error ... ", "Network is not available", false);

                VolleyLog.d("om school list" + error.getMessage(), "Error: " + error.getMessage());
            }
        }) {

            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                // Concatenating with "" turns a missing stored value into the text "null", so the
                // log call and the header always receive a string.
                String schoolId= ""+SessionManager.pref.getString("schoold",null)   ;
                String token = SessionManager.pref.getString("token",null)   ;

                Log.e("header school id",schoolId);
                headers.put("token", token);
                headers.put("Authorization", "Bearer " + token);
                // The school id travels in a studentid header, next to the token in its two forms.
                headers.put("studentid", schoolId);

                return headers;
            }
        };

        // Sets an initial timeout of 0 ms, with Volley's default retry count and backoff
        // multiplier. Among the requests in this class, only this one sets its own policy.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }


    //**********************************************************//
    // showing the Popup menu activity at point p for single list
    private void showPopup(Activity context, Point p, final String vehicleId, final String vehicleNo)
    {

        // Creating The Custom Dialog Box

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // Builds a dialog from the menu layout and shows it at once. The buttons are looked up
        // after showing it, and each click handler closes the dialog before it acts.
        LayoutInflater  inflater = getActivity().getLayoutInflater();
        final   View dialoglayout = inflater.inflate(R.layout.activity_menu_pop_up, null);
        alertDialogBuilder.setView(dialoglayout);

        // show() returns the dialog it created, which is kept so each button can dismiss it.
        final Dialog dialog = alertDialogBuilder.show();

        // Assigning ids

        ImageView reportButton = (ImageView) dialoglayout.findViewById(R.id.reportButtonOnPopup);
        ImageView routePlaybackButton = (ImageView) dialoglayout.findViewById(R.id.routePlaybackButtonOnPopup);
        ImageView  infoButton = (ImageView) dialoglayout.findViewById(R.id.infoButtonOnPopup);
        ImageView  mapButton = (ImageView) dialoglayout.findViewById(R.id.mapButtonOnPopup);
        ImageView  alertButton = (ImageView) dialoglayout.findViewById(R.id.alertButtonOnPopup);
        ImageView  callButton = (ImageView) dialoglayout.findViewById(R.id.callButtonOnPopup);
        ImageView distanceButton = (ImageView)dialoglayout.findViewById(R.id.showDistanceButtonOnPopup);

        // showing the menu buttons according to the user type
        if( SessionManager.pref.getString("userType",null) != null){

            // For user accounts every button is shown. For other types, report, playback and
            // distance are made invisible but keep their space in the layout. With no stored type,
            // the layout's own visibility stays.
            if(SessionManager.pref.getString("userType", null).equalsIgnoreCase("user")) {

                reportButton.setVisibility(View.VISIBLE);
                routePlaybackButton.setVisibility(View.VISIBLE);
                infoButton.setVisibility(View.VISIBLE);
                mapButton.setVisibility(View.VISIBLE);
                alertButton.setVisibility(View.VISIBLE);
                callButton.setVisibility(View.VISIBLE);
                distanceButton.setVisibility(View.VISIBLE);

            }else{

                reportButton.setVisibility(View.INVISIBLE);
                routePlaybackButton.setVisibility(View.INVISIBLE);
                distanceButton.setVisibility(View.INVISIBLE);
            }

        }

        // for getting single vehicle on map

        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no stored userType, this button only closes the menu.
                dialog.dismiss();
                if (SessionManager.pref.getString("userType", null) != null) {      // checking for user
                    if (SessionManager.pref.getString("userType", null).equalsIgnoreCase("user")) {

                        // The id reaches the next screen only through Data, not through the
                        // intent or fragment arguments.
                        Data.getInstance().setVehicleId(vehicleId);

                        // The map screen opens only after the position request succeeds; on
                        // failure an alert appears instead.
                        getLatLongFromServer(vehicleId, MapSection.class);    // method to get veicle lat long, then open the map
                    }else{

                        // School accounts skip storing the id here and open SchoolMapSection.
                        getLatLongFromServer(vehicleId, SchoolMapSection.class);    // method to get veicle lat long, then open the map
                    }
                }
            }
        });
         // show today, yesterday and week distance of the vehicle
        distanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                // The menu is already closed when the distance dialog opens, and that dialog
                // fetches its own figures.
                showDistanceInfoDialog(vehicleId);
            }
        });

        // for alert section
        alertButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dialog.dismiss();
                if( SessionManager.pref.getString("userType",null) != null){

                    if(SessionManager.pref.getString("userType", null).equalsIgnoreCase("user")) {
                        //************************ Replacing current fragment with alert fragment ****************//
                        Data.getInstance().setVehicleNo(vehicleNo);        // storing vehicle No earlier
                        FragmentManager fmMainList = getFragmentManager();
                        FragmentTransaction ftMainList = fmMainList.beginTransaction();
                        ftMainList.replace(R.id.fragmentLayoutForChangeFRagments, new AlertSection());
                        // Added to the back stack, so Back returns to this list.
                        ftMainList.addToBackStack(null);
                        ftMainList.commit();
                    }else{
                        // Other account types open the same AlertSection without storing a vehicle
                        // number first.
                        FragmentManager fmMainList = getFragmentManager();
                        FragmentTransaction ftMainList = fmMainList.beginTransaction();
                        ftMainList.replace(R.id.fragmentLayoutForChangeFRagments, new AlertSection());
                        ftMainList.addToBackStack(null);
                        ftMainList.commit();
                    }
                }
            }
        });
        // callButton is for calling  Driver
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // dismissing the dialog box
                dialog.dismiss();
                if( SessionManager.pref.getString("userType",null) != null){

                    if(SessionManager.pref.getString("userType",null).equalsIgnoreCase("user")) {
                        // User accounts look the number up by vehicle id, while other types go
                        // through the school driver endpoint.
                        callDriver(vehicleId);
                    }else{
                        schoolSectionCallDriver(vehicleId);
                    }
                }
            }
        });


        reportButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                dialog.dismiss();
                // Report and playback do not check the user type; their buttons are hidden for
                // accounts that are not user.
                Data.getInstance().setVehicleId(vehicleId);

                FragmentManager fmMainList = getFragmentManager();
                FragmentTransaction ftMainList = fmMainList.beginTransaction();
                // The report screen replaces this list in the same container and is pushed onto
                // the back stack.
                ftMainList.replace(R.id.fragmentLayoutForChangeFRagments, new ReportSection());
                ftMainList.addToBackStack(null);
                ftMainList.commit();

            }});

        routePlaybackButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                Data.getInstance().setVehicleId(vehicleId);

                FragmentManager fmMainList = getFragmentManager();
                FragmentTransaction ftMainList = fmMainList.beginTransaction();
                // Route playback gets the id through Data, just like report.
                ftMainList.replace(R.id.fragmentLayoutForChangeFRagments, new RoutePlaybackSection());
                ftMainList.addToBackStack(null);
                ftMainList.commit();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // replacing current fragment with info fragment

                if( SessionManager.pref.getString("userType",null) != null){

                    if(SessionManager.pref.getString("userType",null).equalsIgnoreCase("user")) {
                        // User accounts get InfoSection with the id stored in Data, while other
                        // types get SchoolInfoSection with nothing stored here.
                        Data.getInstance().setVehicleId(vehicleId);

                        // call info fragment
                        FragmentManager fmMainList = getFragmentManager();
                        FragmentTransaction ftMainList = fmMainList.beginTransaction();
                        ftMainList.replace(R.id.fragmentLayoutForChangeFRagments, new InfoSection());
                        ftMainList.addToBackStack(null);
                        ftMainList.commit();
                    }else{
                        FragmentManager fmMainList = getFragmentManager();
                        FragmentTransaction ftMainList = fmMainList.beginTransaction();
                        ftMainList.replace(R.id.fragmentLayoutForChangeFRagments, new SchoolInfoSection());
                        ftMainList.addToBackStack(null);
                        ftMainList.commit();
                    }
                }
            }
        });
    }
    // showing distance info for vehicle
    public void showDistanceInfoDialog(String vehicleID ){

        // custom dialog
        final Dialog dialog = new Dialog(getActivity());
        // A dialog with no title and a transparent window background, so only the layout's own
        // background shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.distance_travel_info_dialog);

        //setting length adn width of the dialog
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Sized from the screen: 100 px narrower than it and 60% of its height. On a 1080 x 1920
        // screen that gives 980 x 1152. height*60 is computed before the division, so the integer
        // math does not truncate to 0.
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        width = width-100;
        height =height*60/100 ;
        // Set dialog length
        Window wind = dialog.getWindow();
        wind.setLayout(width, height);

       final Button loadingTextButtonForDistanceDialogBox = (Button)dialog.findViewById(R.id.loadingTextButtonForDistanceDialogBox);
        final  LinearLayout linearLayoutForDistanceDialogBoxData = (LinearLayout)dialog.findViewById(R.id.linearLayoutForDistanceDialogBoxData);
        final Button  todayDistance = (Button) dialog.findViewById(R.id.textviewForVehicleDistanceSpeedToday);
        final Button  yesterdayDistance = (Button) dialog.findViewById(R.id.textviewForVehicleDistanceSpeedYesterday);
        final  Button monthlyDistance = (Button) dialog.findViewById(R.id.textviewForVehicleDistanceSpeedMonth);
        Button okButtondistanceDialog = (Button)dialog.findViewById(R.id.okButtondistanceDialog);
        ImageView closeButtondistanceDialog = (ImageView)dialog.findViewById(R.id.closeButtondistanceDialog);

        // The request starts before show(). Its callbacks later fill the three buttons and swap
        // the loading text for the data area.
        getDistanceDataFromWeb(vehicleID,loadingTextButtonForDistanceDialogBox,linearLayoutForDistanceDialogBoxData,todayDistance,yesterdayDistance,monthlyDistance);

        // OK and the close icon act the same: each dismisses the dialog only while it is still
        // showing.
        okButtondistanceDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(dialog.isShowing()){

                    dialog.dismiss();
                }
            }
        });

        closeButtondistanceDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(dialog.isShowing()){

                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }
    // get vehicle destance data from web and show it in alert
    public void getDistanceDataFromWeb(String vehicleID,final Button loadingText,final    LinearLayout dataArea,final   Button todayButton,final   Button yesterdayButton,final   Button monthlyButton){

        // The id is appended straight onto the base URL, with no separator or encoding added here.
        String url = Constant.GET_DISTACE_DATA+vehicleID;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    // Expects an object with today, yesterday and week arrays, each item holding a
                    // distance.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray todayArray    = (jsonObject.isNull("today")? null :   jsonObject.getJSONArray("today"));
                    // Each item overwrites the button text, so the last item wins. A missing or
                    // null array leaves the variable null, the length call throws into the catch,
                    // and the remaining sections are skipped.
                    for(int i=0;i<todayArray.length();i++){

                        JSONObject jsonObject1 = todayArray.getJSONObject(i);
                        String distance    = (jsonObject1.isNull("distance")? null :   jsonObject1.getString("distance"));
                        // Example: "12.34567" is shown as "12.34  (KM)", and "7.2" as "7.2  (KM)".
                        todayButton.setText(distance.substring(0,Math.min(5,distance.length()))+"  (KM)");    // keeping at most the first 5 characters
                    }
                    JSONArray yesterdayArray    = (jsonObject.isNull("yesterday")? null :   jsonObject.getJSONArray("yesterday"));
                    for(int i=0;i<yesterdayArray.length();i++){

                        JSONObject jsonObject1 = yesterdayArray.getJSONObject(i);
                        String distance    = (jsonObject1.isNull("distance")? null :   jsonObject1.getString("distance"));
                        yesterdayButton.setText(distance.substring(0,Math.min(5,distance.length()))+"  (KM)");
                   }
                    JSONArray week    = (jsonObject.isNull("week")? null :   jsonObject.getJSONArray("week"));
                    for(int i=0;i<week.length();i++){

                        JSONObject jsonObject1 = week.getJSONObject(i);
                        String distance    = (jsonObject1.isNull("distance")? null :   jsonObject1.getString("distance"));
                        // The week figure is written into the button held as monthlyButton.
                        monthlyButton.setText(distance.substring(0,Math.min(5,distance.length()))+"  (KM)");
                    }

                }catch (Exception e){
                    // Any parse problem is only logged, and the dialog keeps the texts set so far.
                    setLog(" Exception in distance fatech : "+e.getMessage());
                }
                // Runs after the try, so the data area appears even when parsing stopped early,
                // showing whatever texts were set.
                loadingText.setVisibility(View.GONE);
                dataArea.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a request error the data area stays hidden and the loading button reads No
                // Data.
                loadingText.setText("No Data");
                setLog(error.getMessage());
            }
        }){
            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Only the Bearer Authorization header is sent here, without the raw token header
                // that the other requests add.
                headers.put("Authorization", "Bearer " + SessionManager.pref.getString("token",null));
                return headers;
            }


        };
        // This call passes a tag string along with the request.
        AppController.getInstance().addToRequestQueue(stringRequest," getDistanceDataForVehicle");    // sending request to volley
    }
    // for calling vehicle driver
    public void callDriver(String id){

        // Shows the shared progress dialog while the vehicle details are fetched by id.
        pDialog.setMessage("getting number ...");
        pDialog.show();     // showing progress bar
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.MAINURL+"/api/vehiclesDetails/"+id, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {

                    JSONObject bodyObj = new JSONObject(response);
                    driverPhoneNumber = bodyObj.getString("mobile");     // dialled as written: a leading 0 or + stays
                    pDialog.hide(); // hiding progrssbar

                    // ACTION_CALL dials at once without opening the dialer first, which needs the
                    // CALL_PHONE permission.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + driverPhoneNumber));
                    startActivity(callIntent);

                } catch (JSONException e) {

                    // A body without mobile ends here: the dialog is hidden, an alert is shown,
                    // the exception goes to analytics, and no call is placed.
                    pDialog.hide();
                    alert.showAlertDialog(getActivity(), "No Server Response ..... ", "Driver Number not Available .....", false);
                    e.printStackTrace();
                    EasyTracker.getInstance(getActivity()).send(MapBuilder.createException(new StandardExceptionParser(getActivity(), null)     // Context
                            .getDescription(Thread.currentThread().getName(), e),  // Context and exception thread name
                            false).build());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // in any kind of error hide the rounding progress bar
                pDialog.hide();
                // show alert to user to turn on the network
                alert.showAlertDialog(getActivity(), "No Server Response ..... ", "Driver Number not Available .....", false);

                // Network failures get the same alert as an unreadable body and are also written
                // to Volley's debug log.
                VolleyLog.d("om vehicel  detail " + error.getMessage(), "Error: " + error.getMessage());
            }
        }) {

            //This is for Headers If You Needed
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
    // for calling vehicle driver
    public void schoolSectionCallDriver(String id){

        // Same flow as callDriver, but the school endpoint takes no id in its URL; the stored
        // schoold value goes out as a StudentID header.
        pDialog.setMessage("getting number ...");
        pDialog.show();     // showing progress bar
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.MAINURL+"/school/driverInfo", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {

                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() == 0) {
                        throw new JSONException("no driver");   // nothing to dial: told as an unreadable answer
                    }
                    // When several drivers come back, each one overwrites driverPhoneNumber, so
                    // the last entry is dialled. With two entries, the second number is used.
                    for(int i=0;i<jsonArray.length();i++){

                        JSONObject bodyObj = jsonArray.getJSONObject(i);
                        driverPhoneNumber = bodyObj.getString("mobile");

                    }
                    pDialog.hide(); // hiding progrssbar

                    // Dials the number taken from the last array entry.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + driverPhoneNumber));
                    startActivity(callIntent);

                } catch (JSONException e) {
                    pDialog.hide();
                    alert.showAlertDialog(getActivity(), "Info", "Driver Number not Available .....", false);
                    e.printStackTrace();
                    EasyTracker.getInstance(getActivity()).send(MapBuilder.createException(new StandardExceptionParser(getActivity(), null)     // Context
                            .getDescription(Thread.currentThread().getName(), e),  // Context and exception thread name
                            false).build());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // in any kind of error hide the rounding progress bar
                pDialog.hide();
                // show alert to user to turn on the network
                alert.showAlertDialog(getActivity(), "Info", "Driver Number not Available .....", false);

                VolleyLog.d("om vehicel  detail " + error.getMessage(), "Error: " + error.getMessage());
            }
        }) {

            //This is for Headers If You Needed
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", SessionManager.pref.getString("token", null));
                headers.put("Authorization", "Bearer " + SessionManager.pref.getString("token", null));
                // The header name differs in case from studentid in the school vehicle request,
                // and both read the same stored key.
                headers.put("StudentID", SessionManager.pref.getString("schoold", null));
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    // get car  current location, then open the map screen there
    public void getLatLongFromServer(String id, final Class<? extends Activity> mapScreen){

        // Fetches the latest device position for the id, then opens mapScreen there.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                Constant.MAINURL+"/api/deviceLatestPosition/"+id, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject obj = new JSONObject(response);
                    // position is read as text and parsed again, which works whether the server
                    // sends it as a nested object or as a JSON string.
                    String location = obj.getString("position");
                    JSONObject jsonObjectLocation = new JSONObject(location);
                    // Stored in the static fields, and the bundle below is filled from those same
                    // fields.
                    ListOfVehiclesMainClass.longitude =Double.parseDouble(jsonObjectLocation.getString("longitude"));
                    ListOfVehiclesMainClass.latitude = Double.parseDouble(jsonObjectLocation.getString("latitude"));

                    //************************************//
                    Intent i = new Intent(getActivity(), mapScreen);
                    // Storing the latitude & longitude through bundle
                    Bundle b = new Bundle();
                    b.putDouble("latitude", latitude);
                    b.putDouble("longitude", longitude);
                    i.putExtras(b);
                    //*************Sending intent and bundle *****/
                    startActivity(i);
                    // Finishes the hosting activity, so Back from the map screen does not return
                    // to this list.
                    getActivity().finish();
                } catch (JSONException e) {
                    // No readable position: the map does not open, as on a network error
                    alert.showAlertDialog(getActivity(), "Loading failed.. ", "Please check Network Connection", false);
                    // The failure is also reported to analytics with the current thread's name.
                    EasyTracker.getInstance(getActivity()).send(MapBuilder.createException(new StandardExceptionParser(getActivity(), null)     // Context
                            .getDescription(Thread.currentThread().getName(), e),  // Context and exception thread name
                            false).build());
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // show alert to user to turn on the network
                alert.showAlertDialog(getActivity(), "Loading failed.. ", "Please check Network Connection", false);

                VolleyLog.d("om map " + error.getMessage(), "Error: " + error.getMessage());
            }
        }) {

            //This is for Headers If You Needed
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
     * The vehicle id is stored with setVehicleId, sent to the position request and passed to
     * showPopup with the vehicle number.
     */
    @Override
    public void onButtonClickListner(View v, final String vehicleId, String vehicleNo) {           // called by the adapter on cell button clicks

        // Dispatches on the id of the clicked view inside the row.
        switch (v.getId()){

            // The cell's call button id opens the map for that vehicle, not a phone call.
            case  R.id.callButtonOnCell :
                if( SessionManager.pref.getString("userType",null) != null){        // checking user type or others

                    if(SessionManager.pref.getString("userType",null).equalsIgnoreCase("user")) {

                        // For user accounts the id goes into Data before the position request, so
                        // MapSection can read it.
                        Data.getInstance().setVehicleId(vehicleId);

                        getLatLongFromServer(vehicleId, MapSection.class);     // getting car position and getting lat long for the car, then the map
                    }else{

                        getLatLongFromServer(vehicleId, SchoolMapSection.class);     // getting car position and getting lat long for the car, then the map
                    }
                }
                break;
            // The menu button opens the same popup as tapping a row, placed at the button's screen
            // position.
            case R.id.menuButtonOnPopup :

                int[] location = new int[2];
                v.getLocationOnScreen(location);
                p = new Point();
                p.x = location[0];
                p.y = location[1];
                //call a method for alert dialouge
                if (p != null) {

                    showPopup(getActivity(), p,vehicleId,vehicleNo);
                }
                break;

            // just to call info section of on click list view
            default:
                // Any other id opens the info screen: InfoSection for user accounts after storing
                // the id, SchoolInfoSection for other types. With no stored type, nothing happens.
                if( SessionManager.pref.getString("userType",null) != null){

                    if(SessionManager.pref.getString("userType",null).equalsIgnoreCase("user")) {

                        Data.getInstance().setVehicleId(vehicleId);
                        //************************ Replacing fragment **************//
                        FragmentManager fmMainList = getFragmentManager();
                        FragmentTransaction ftMainList = fmMainList.beginTransaction();
                        ftMainList.replace(R.id.fragmentLayoutForChangeFRagments, new InfoSection());
                        ftMainList.addToBackStack(null);
                        ftMainList.commit();
                    }else{

                        FragmentManager fmMainList = getFragmentManager();
                        FragmentTransaction ftMainList = fmMainList.beginTransaction();
                        ftMainList.replace(R.id.fragmentLayoutForChangeFRagments, new SchoolInfoSection());
                        ftMainList.addToBackStack(null);
                        ftMainList.commit();
                    }
                }
                break;
        }
    }

}
