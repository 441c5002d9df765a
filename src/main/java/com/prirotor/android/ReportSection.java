/*
 * Builds a report filter screen: two buttons pick a start and an end date through a date dialog,
 * checkboxes pick event types, and a view button passes the choices to the object from
 * Data.getInstance() before swapping in ListOfReport. onCreateView binds the widgets, applies one
 * font and wires the listeners. datePicker must run before each dialog is built, because it sets
 * the listener that dialog receives. updateLabel then writes the picked date back onto the button
 * that opened the dialog. Both date buttons share one Calendar, so each dialog opens on the last
 * date picked.
 */
package com.prirotor.android;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Its view fields are found in onCreateView and stay null until that method runs.
 */
public class ReportSection extends Fragment {
    Button fromDate, toDate;
    Button viewReport , reportBackBackButton;
    CheckBox all, deviation_from_route, geo_facing_out, geo_facing_in, ignition_off, ignition_on, power_off, power_on, no_signal, speed_exceed, long_stoppage ;

    Typeface backButtonTextHeading;
    /**
     * Event type names collected on a View Report click, in the order the checks run, then turned
     * into an array for Data.
     */
    ArrayList<String> eventType ;
    /**
     * Listener handed to each new date dialog; datePicker replaces it so the picked date lands on
     * the button that was tapped.
     */
    DatePickerDialog.OnDateSetListener date;
    /**
     * Shared by both date buttons: it seeds each dialog's initial year, month and day and holds
     * the last picked date, which updateLabel formats.
     */
    Calendar myCalendar;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.reports_section, container, false);
        // Font loaded from the app's assets; createFromAsset throws if the file is not found
        // there.
        backButtonTextHeading = Typeface.createFromAsset(getActivity().getAssets(), "alte-haas-grotesk.regular.ttf");
        myCalendar = Calendar.getInstance();
        eventType = new ArrayList<String>();
        fromDate = (Button)view.findViewById(R.id.reportSectionButtonFromDate);
        toDate = (Button)view.findViewById(R.id.reportSectionButtonToDate);
        viewReport = (Button)view.findViewById(R.id.reportSectionButtonViewReport);
        reportBackBackButton=(Button)view.findViewById(R.id.reportBackBackButton);
        all = (CheckBox)view.findViewById(R.id.reportSectioncheckBoxTypeSelectAll);
        deviation_from_route = (CheckBox)view.findViewById(R.id.reportSectioncheckBoxTypeDeviationFromRoute);
        geo_facing_out = (CheckBox)view.findViewById(R.id.reportSectioncheckBoxTypeGeoFancingOut);
        geo_facing_in = (CheckBox)view.findViewById(R.id.reportSectioncheckBoxTypeGeoFancingIn);
        ignition_off = (CheckBox)view.findViewById(R.id.reportSectioncheckBoxTypeIgnitionOff);
        ignition_on = (CheckBox)view.findViewById(R.id.reportSectioncheckBoxTypeIgnitionOn);
        power_off = (CheckBox)view.findViewById(R.id.reportSectioncheckBoxTypePowerOff);
        power_on= (CheckBox)view.findViewById(R.id.reportSectioncheckBoxTypePowerOn);
        no_signal = (CheckBox)view.findViewById(R.id.reportSectioncheckBoxTypeNoSignal);
        speed_exceed = (CheckBox)view.findViewById(R.id.reportSectioncheckBoxTypeSpeedExceed);
        long_stoppage = (CheckBox)view.findViewById(R.id.reportSectioncheckBoxTypeLongStoppage);
        // Only the event checkboxes get this typeface here, along with the back button further
        // down; the date and view buttons keep their own.
        all.setTypeface(backButtonTextHeading);
        deviation_from_route.setTypeface(backButtonTextHeading);
        geo_facing_out.setTypeface(backButtonTextHeading);
        geo_facing_in.setTypeface(backButtonTextHeading);
        ignition_off.setTypeface(backButtonTextHeading);
        ignition_on.setTypeface(backButtonTextHeading);
        power_on .setTypeface(backButtonTextHeading);
        power_off .setTypeface(backButtonTextHeading);
        no_signal.setTypeface(backButtonTextHeading);
        speed_exceed.setTypeface(backButtonTextHeading);
        long_stoppage.setTypeface(backButtonTextHeading);
        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                datePicker(fromDate);
                // Order matters: datePicker must set the date field first, because the dialog is
                // handed the listener current at construction. The dialog opens on the calendar's
                // last picked date, or on the current date before any pick.
                new DatePickerDialog(getView().getContext(), date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the from button, but the listener writes back to toDate.
                datePicker(toDate);
                new DatePickerDialog(getView().getContext(), date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean   isChecked) {

                // Only checking All ticks the other boxes; unchecking it leaves them as they are,
                // and unchecking one type does not clear All.
                if(isChecked)
                { deviation_from_route.setChecked(true);
                    geo_facing_in.setChecked(true);
                    geo_facing_out.setChecked(true);
                    ignition_off.setChecked(true);
                    ignition_on.setChecked(true);
                    power_off.setChecked(true);
                    power_on.setChecked(true);
                    no_signal.setChecked(true);
                    speed_exceed.setChecked(true);
                    long_stoppage.setChecked(true);
                }
            }
        });




        reportBackBackButton.setTypeface(backButtonTextHeading);
        reportBackBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm =getActivity()
                        .getFragmentManager();
                // Returns to the previous back stack entry, such as the screen that added this
                // fragment.
                fm.popBackStack();

            }
        });

        viewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startDate=fromDate.getText().toString();
                String endDate= toDate.getText().toString();
                // A button whose label still equals its placeholder (compared ignoring case) has
                // no date picked. The first missing date is reported and nothing is stored.
                if(fromDate.getText().toString().equalsIgnoreCase("from date"))
                {
                    Toast.makeText(getView().getContext(),"Please Select From Date",Toast.LENGTH_LONG).show();

                }
                else if(toDate.getText().toString().equalsIgnoreCase("to date"))
                {
                    Toast.makeText(getView().getContext(),"Please Select To Date",Toast.LENGTH_LONG).show();

                }
                else {

                    // The order of these checks fixes the order of the event type array handed to
                    // Data.
                    if (deviation_from_route.isChecked()) {
                        eventType.add("deviation_from_route");
                    }
                    if (geo_facing_in.isChecked()) {
                        eventType.add("geo_facing_in");
                    }
                    if (geo_facing_out.isChecked()) {
                        eventType.add("geo_facing_out");
                    }
                    if (power_off.isChecked()) {
                        eventType.add("power_off");
                    }
                    if (power_on.isChecked()) {
                        eventType.add("power_on");
                    }
                    if (ignition_off.isChecked()) {
                        eventType.add("ignition_off");
                    }
                    if (ignition_on.isChecked()) {
                        eventType.add("ignition_on");
                    }


                    if (no_signal.isChecked()) {
                        eventType.add("no_signal");
                    }
                    if (speed_exceed.isChecked()) {
                        eventType.add("speed_exceed");
                    }
                    if (long_stoppage.isChecked()) {
                        eventType.add("long_stoppage");
                    }
                    Data.getInstance().setFromDate(startDate);
                    Data.getInstance().setToDate(endDate);
                    // The array is sized exactly to the list, and with no boxes ticked Data gets
                    // an empty array. For example, ticking only power_on and no_signal gives
                    // {"power_on", "no_signal"} in that order.
                    Data.getInstance().setEventType( eventType.toArray(new String[eventType.size()]));
                    FragmentManager fmMainList = getFragmentManager();
                    FragmentTransaction ftMainList = fmMainList.beginTransaction();
                    // Replaces this screen in the container and records the change on the back
                    // stack, so Back from the list returns here.
                    ftMainList.replace(R.id.fragmentLayoutForChangeFRagments, new ListOfReport());
                    ftMainList.addToBackStack(null);
                    ftMainList.commit();
                }
            }
        });
        eventType.clear();
        return view;
    }

    public  void datePicker (final  Button button){

        // The listener captures the button, so its onDateSet writes to the button that opened its
        // dialog even if the field is replaced later.
        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based like Calendar.MONTH, so it is set directly; the time
                // of day keeps its earlier value.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(button);
            }

        };



    }

    private void updateLabel(Button button) {

        // Fields are zero padded: picking day 4 of month index 2 gives a label ending in -03-04.
        // Locale.US keeps the digits ASCII whatever the device locale is.
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        button.setText(sdf.format(myCalendar.getTime()));
    }




}
