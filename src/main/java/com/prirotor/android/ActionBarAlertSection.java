package com.prirotor.android;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

public class ActionBarAlertSection extends Fragment {
    TextView textviewNoNotification ;
    ProgressDialog pDialog;
    ListView notificationListView;
    private NotificationActionBarDbAdapter dbHelper;

    private SimpleCursorAdapter dataAdapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.action_bar_alert,container,false);
        notificationListView = (ListView) view.findViewById(R.id.notificationActionBarListView);
        textviewNoNotification = (TextView) view.findViewById(R.id.textviewNoNotification);
        pDialog = new ProgressDialog(view.getContext());
        pDialog.setCancelable(true);
        pDialog.setMessage("Loading...");
         dbHelper = new NotificationActionBarDbAdapter(view.getContext());
        dbHelper.openNotificationActionBar();
        // The empty-state label shows only when the table has no rows; the list is bound either
        // way.
        if(dbHelper.countAllNotificationActionBar()>0)
        {
            textviewNoNotification.setVisibility(View.GONE);
        }else
        {
            textviewNoNotification.setVisibility(View.VISIBLE);
        }
        displayListView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cursor and database opened for this view go with it
        dataAdapter.getCursor().close();
        dbHelper.closeNotificationActionBar();
    }
    private void displayListView(View view) {

        // SimpleCursorAdapter needs an _id column in this cursor. columns[i] is shown in to[i], so
        // both arrays must stay the same length and order.
        Cursor cursor = dbHelper.fetchAllNotificationActionBar();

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

        notificationListView = (ListView) view.findViewById(R.id.notificationActionBarListView);
        // Assign adapter to ListView
        notificationListView.setAdapter(dataAdapter);
        pDialog.hide();
        // With a cursor adapter, getItemAtPosition returns the cursor already moved to the clicked
        // row, so columns can be read from it directly.
        notificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {
                // Get the cursor, positioned to the corresponding row in the result set
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);

                // Get the notification title from this row in the database.
                String strTitle =
                        cursor.getString(cursor.getColumnIndexOrThrow("title"));
                // Shows the clicked row's title only; the message column is not read here.
                Toast.makeText(view.getContext(),
                        strTitle, Toast.LENGTH_SHORT).show();

            }
        });
    }
}
