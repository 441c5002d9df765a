/*
 * Lets the user pick a start date, an end date and any of ten event types, then hands them to a
 * route playback screen. Each date button first rebinds the shared date listener to itself. It
 * then opens a picker that starts on the shared calendar's day, and the listener writes the picked
 * day back into that calendar and onto the button's label. The view button reads the two labels as
 * the dates, gathers the checked event names and stores all three in the Data singleton. It then
 * starts RoutePlayback and finishes the host activity.
 */
package com.prirotor.android;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class RoutePlaybackSection extends Fragment {
    Button fromDate;
    Button toDate;
    Button viewroutePlayback;
    Button routeReportBackBackButton;

    /**
     * Shared by both date buttons; datePicker replaces it on each tap so the picked day goes to
     * the button that was tapped.
     */
    DatePickerDialog.OnDateSetListener date;
    /**
     * One calendar serves both pickers, so a picker opens on the day last chosen with either
     * button, or on today before any choice.
     */
    Calendar myCalendar;
    /**
     * Names of the checked event types, filled only when playback is requested.
     */
    ArrayList<String> eventType;

    CheckBox deviation_from_route;
    CheckBox geo_facing_out;
    CheckBox geo_facing_in;
    CheckBox ignition_off;
    CheckBox ignition_on;
    CheckBox power_off;
    CheckBox power_on;
    CheckBox no_signal;
    CheckBox speed_exceed;
    CheckBox long_stoppage;

    Typeface backButtonTextHeading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.route_playback_section, container, false);

        backButtonTextHeading = Typeface.createFromAsset(getActivity().getAssets(), "alte-haas-grotesk.regular.ttf");

        myCalendar = Calendar.getInstance();
        eventType = new ArrayList<>();

        fromDate = (Button) view.findViewById(R.id.routePlaybackSectionButtonFromDate);
        toDate = (  Button) view.findViewById(R.id.routePlaybackSectionButtonToDate);
        viewroutePlayback = (Button) view.findViewById(R.id.routePlaybackSectionButtonViewroutePlayback);
        routeReportBackBackButton   = (Button) view.findViewById(R.id.routeReportBackBackButton);


        deviation_from_route = (CheckBox) view.findViewById(R.id.routePlaybackSectioncheckBoxTypeDeviationFromRoute);
        geo_facing_out = (CheckBox) view.findViewById(R.id.routePlaybackSectioncheckBoxTypeGeoFancingOut);
        geo_facing_in     = (CheckBox) view.findViewById(R.id.routePlaybackSectioncheckBoxTypeGeoFancingIn);
        ignition_off     = (CheckBox) view.findViewById(R.id.routePlaybackSectioncheckBoxTypeIgnitionOff);
        ignition_on     = (CheckBox) view.findViewById(R.id.routePlaybackSectioncheckBoxTypeIgnitionOn);
        power_off    = (CheckBox) view.findViewById(R.id.routePlaybackSectioncheckBoxTypePowerOff);
        power_on    = (CheckBox) view.findViewById(R.id.routePlaybackSectioncheckBoxTypePowerOn);
        no_signal     = (CheckBox) view.findViewById(R.id.routePlaybackSectioncheckBoxTypeNoSignal);
        speed_exceed     = (CheckBox) view.findViewById(R.id.routePlaybackSectioncheckBoxTypeSpeedExceed);
        long_stoppage     = (CheckBox) view.findViewById(R.id.routePlaybackSectioncheckBoxTypeLongStoppage);

        deviation_from_route.setTypeface(backButtonTextHeading);
        geo_facing_out.setTypeface(backButtonTextHeading);
        geo_facing_in.setTypeface(backButtonTextHeading);
        ignition_off.setTypeface(backButtonTextHeading);
        ignition_on.setTypeface(backButtonTextHeading);
        power_on.setTypeface(backButtonTextHeading);
        power_off.setTypeface(backButtonTextHeading);
        no_signal.setTypeface(backButtonTextHeading);
        speed_exceed.setTypeface(backButtonTextHeading);
        long_stoppage.setTypeface(backButtonTextHeading);


        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be rebound before the dialog is built, because the dialog
                // keeps the listener it is given; reversing these steps would send the date to the
                // button tapped the time before.
                datePicker(fromDate);
                new DatePickerDialog(getView().getContext(), date, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker(toDate);
                new DatePickerDialog(getView().getContext(), date, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        routeReportBackBackButton.setTypeface(backButtonTextHeading);
        routeReportBackBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm=getActivity().getFragmentManager();
                fm.popBackStack();
            }
        });

        viewroutePlayback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startDate        =fromDate.getText().toString();
                String endDate          =toDate.getText().toString();

                // A button whose label still reads 'from date' or 'to date', in any letter case,
                // counts as not picked. Only the first missing date is reported, and then nothing
                // is stored or started.
                if (fromDate.getText().toString().equalsIgnoreCase("from date")) {
                    Toast.makeText(getView().getContext(), "Please Select From Date", Toast.LENGTH_LONG).show();
                }else if(toDate.getText().toString().equalsIgnoreCase("to date")){
                    Toast.makeText(getView().getContext(), "Please Select To Date", Toast.LENGTH_LONG).show();
                }else {
                    // Names are added in this fixed order, not the order the boxes are bound
                    // above. With no box checked the list stays empty and an empty array is
                    // stored.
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

                    // The labels are passed as the dates, so they carry updateLabel's
                    // year-month-day text.
                    Data.getInstance().setFromDate(startDate);
                    Data.getInstance().setToDate(endDate);
                    Data.getInstance().setEventType(eventType.toArray(new String[eventType.size()]));
                    // Finishing the host activity after starting RoutePlayback means going back
                    // from playback does not return to this activity.
                    Intent i    = new Intent(getView().getContext(), RoutePlayback.class);
                    startActivity(i);
                    getActivity().finish();
                }
            }
        });
        eventType.clear();
        return view;
    }

    /**
     * Only builds the listener and shows no dialog, so callers must open the dialog afterwards
     * with the field date.
     */
    public void datePicker( final Button button ){
        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months count from zero, as Calendar.MONTH does, so monthOfYear is
                // stored unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(button);
            }

        };
    }


    /**
     * Writes the calendar's day as a four-digit year, two-digit month and two-digit day joined by
     * dashes, so the picker's month index 0 shows as 01. Locale.US keeps the digits ASCII whatever
     * the device locale.
     */
    private void updateLabel(Button button) {

        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        button.setText(sdf.format(myCalendar.getTime()));
    }

}
