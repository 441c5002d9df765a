/*
 * Shows the stored school notifications in a list, with a no-notifications message when the table
 * is empty. onCreateView opens the database adapter and counts the rows to set the message's
 * visibility. displayListView then binds a cursor over all rows to the list. The cursor and
 * database stay open while the view exists and are closed in onDestroyView, so opening must come
 * before counting and fetching.
 */
package com.prirotor.android;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class SchoolAlertSectionForAll extends Fragment {
    private AllNotificationActionBarForSchoolDbAdapter dbHelper;
    private SimpleCursorAdapter dataAdapter;
    TextView        textviewNoNotificationForAll;

    ListView        notificationActionBarListViewForAll;
    ProgressDialog pDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.school_action_bar_alert_for_all, container, false);
        notificationActionBarListViewForAll= (ListView) view.findViewById(R.id.notificationActionBarListViewForAll);
        textviewNoNotificationForAll=(TextView) view.findViewById(R.id.textviewNoNotificationActionBarForAll);

        // Created but not shown; displayListView hides it once the adapter is set.
        pDialog = new ProgressDialog(view.getContext());
        pDialog.setCancelable(true);
        pDialog.setMessage("Loading...");

        dbHelper = new AllNotificationActionBarForSchoolDbAdapter(view.getContext());
        dbHelper.openNotificationActionBar();
        // The count is taken once at creation, so the message does not follow later changes to the
        // table.
        if(dbHelper.countAllNotificationActionBar()>0){
            textviewNoNotificationForAll.setVisibility(View.GONE);
        }else {
            textviewNoNotificationForAll.setVisibility(View.VISIBLE);
        }

        displayListView(view);
        return  view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cursor and database opened for this view go with it
        dataAdapter.getCursor().close();
        dbHelper.closeNotificationActionBar();
    }


    private void displayListView(View view) {

        Cursor  cursor  = dbHelper.fetchAllNotificationActionBar();
        String[] from   = new String[] { "title","message"};
        int[] to        = new int[] { R.id.notificationTitle,R.id.notificationMEssage };

        // Columns 'title' and 'message' fill the two text views of each row by position. Flags 0
        // registers no content observer, so the list does not refresh while shown. CursorAdapter
        // also needs the cursor to carry an _id column.
        dataAdapter     = new SimpleCursorAdapter(
                view.getContext(), R.layout.notification_list_content_layout,
                cursor,from,to,0);
        notificationActionBarListViewForAll= (ListView) view.findViewById(R.id.notificationActionBarListViewForAll);
        // Assign adapter to ListView
        notificationActionBarListViewForAll.setAdapter(dataAdapter);
        pDialog.hide();
    }
}
