package com.prirotor.android;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Lists stored notifications. Sessions whose userType is "user" see only alerts matching the
 * current vehicle number; any other userType sees every row from NotificationDbAdapter.
 */
public class AlertSection extends Fragment {

    TextView textviewNoNotificationForVehicle ;
    ProgressDialog pDialog;
    ListView notificationListView;
    public NotificationActionBarDbAdapter dbActionBarAdopter;
    String vehicleNo;
    private SimpleCursorAdapter dataAdapter;
    private NotificationDbAdapter dbHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alert_section, container, false);

        notificationListView = (ListView) view.findViewById(R.id.notificationListView);
        textviewNoNotificationForVehicle = (TextView) view.findViewById(R.id.textviewNoNotificationForVehicle);
        pDialog = new ProgressDialog(view.getContext());
        pDialog.setCancelable(true);
        pDialog.setMessage("Loading...");
        vehicleNo = Data.getInstance().getVehicleNo();
        Log.e("session logs :", " -> "+  SessionManager.pref.getString("userType", null));
        // With no userType saved, nothing is opened or bound: the list stays empty and the label
        // keeps its layout visibility.
        if(SessionManager.pref.getString("userType", null) != null) {
            // The comparison ignores case, so "User" and "USER" also take this branch.
            if(SessionManager.pref.getString("userType", null).equalsIgnoreCase("user")) {
                dbActionBarAdopter = new NotificationActionBarDbAdapter(view.getContext());
                dbActionBarAdopter.openNotificationActionBar();
                // This visibility is replaced in displayListViewForSingleUserAlert by a check on
                // the filtered cursor, so the final state depends on the vehicle match, not the
                // table total.
                if (dbActionBarAdopter.countAllNotificationActionBar() > 0) {
                    textviewNoNotificationForVehicle.setVisibility(View.GONE);
                } else {
                    textviewNoNotificationForVehicle.setVisibility(View.VISIBLE);
                }
                displayListViewForSingleUserAlert(view, vehicleNo);
            }else {
                dbHelper = new NotificationDbAdapter(view.getContext());
                dbHelper.open();
                if(dbHelper.countAllNotification() > 0)
                {
                    textviewNoNotificationForVehicle.setVisibility(View.GONE);
                }else
                {
                    textviewNoNotificationForVehicle.setVisibility(View.VISIBLE);
                }
                displayListView(view);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cursor and database opened for this view, on either branch, go with it
        if (dataAdapter != null) {
            dataAdapter.getCursor().close();
        }
        if (dbActionBarAdopter != null) {
            dbActionBarAdopter.closeNotificationActionBar();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Binds all rows from NotificationDbAdapter. dbHelper is only opened in the non-"user" branch,
     * so this must not be called from the other branch.
     */
    private void displayListView(View view) {

        Cursor cursor = dbHelper.fetchAllNotification();

        // The desired columns to be bound
        String[] columns = new String[] {
                "title",
                "message"

        };

        // the XML defined views which the data will be bound to
        int[] to = new int[] {
                R.id.notificationTitle,
                R.id.notificationMEssage,


        };

        // create the adapter using the cursor pointing to the desired data
        // as well as the layout information
        dataAdapter = new SimpleCursorAdapter(view.getContext(), R.layout.notification_list_content_layout, cursor, columns, to, 0);

        notificationListView = (ListView) view.findViewById(R.id.notificationListView);
        // Assign adapter to ListView
        notificationListView.setAdapter(dataAdapter);
        pDialog.hide();
        notificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {
                // Get the cursor, positioned to the corresponding row in the result set
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);

                // Get the notification title from this row in the database.
                String strTitle =
                        cursor.getString(cursor.getColumnIndexOrThrow("title"));
                Toast.makeText(view.getContext(),
                        strTitle, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Shows only notifications whose message matches vehicleNo through fetchNotificationByName.
     * The empty label reflects this filtered result.
     */
    private void displayListViewForSingleUserAlert(View view,String vehicleNo)
    {
        Cursor cursor = dbActionBarAdopter.fetchNotificationByName(vehicleNo);
        // moveToFirst returns false when the cursor has no rows, so the label shows whenever
        // nothing matches the vehicle.
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            textviewNoNotificationForVehicle.setVisibility(View.GONE);
        }else
        {
            textviewNoNotificationForVehicle.setVisibility(View.VISIBLE);
        }
        // The desired columns to be bound
        String[] columns = new String[] {
                "title",
                "message"

        };

        // the XML defined views which the data will be bound to
        int[] to = new int[] {
                R.id.notificationTitle,
                R.id.notificationMEssage,


        };

        // create the adapter using the cursor pointing to the desired data
        // as well as the layout information
        dataAdapter = new SimpleCursorAdapter(view.getContext(), R.layout.notification_list_content_layout, cursor, columns, to, 0);

        notificationListView = (ListView) view.findViewById(R.id.notificationListView);
        // Assign adapter to ListView
        notificationListView.setAdapter(dataAdapter);
        pDialog.hide();
        // The cursor returned here is positioned on the clicked row, so title is read from that
        // row.
        notificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {
                // Get the cursor, positioned to the corresponding row in the result set
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);

                // Get the notification title from this row in the database.
                String strTitle =
                        cursor.getString(cursor.getColumnIndexOrThrow("title"));
                Toast.makeText(view.getContext(),
                        strTitle, Toast.LENGTH_SHORT).show();

            }
        });
    }
}
