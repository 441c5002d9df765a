/*
 * Exercises the vehicle list on `Home` and the screens its popup opens, for a user account and for
 * a school account, under Robolectric. `listed` signs in and waits for the list. `popup` and `tap`
 * open a row's menu and press one of its buttons, and most tests chain these three before checking
 * a fragment, an intent or a dialog. Map screens are checked through `GoogleMap` log lines read by
 * `lastMarker`. Polling screens are checked by clearing a shown field or the log and idling the
 * main looper thirty seconds until the data reappears. Switching accounts within one test clears
 * the `SessionManager` preferences before signing in again.
 */
package com.prirotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VehicleTest {

    /**
     * The user account's vehicle numbers in the order the list first shows them; the search and
     * sort tests compare against slices and reversals of it.
     */
    static final List<String> SERVER_ORDER = java.util.Arrays.asList("KA01AB1234", "KA02CD5678", "MH12XY0001");

    static ListView list(Home home) {
        return (ListView) home.findViewById(R.id.listViewOfVehicleHomeActivity);
    }

    static View row(Home home, int position) {
        ListView list = list(home);
        // Passing no view to reuse makes the adapter build a fresh row, so the row reflects the
        // item now at that position.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static List<String> numbers(Home home) {
        List<String> numbers = new ArrayList<String>();
        ListAdapter adapter = list(home).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Reads the adapter's items, not the rows, so the result follows the current filter
            // and sort order.
            numbers.add(((RowItem) adapter.getItem(i)).getVehicleNo());
        }
        return numbers;
    }

    /** Signs in and waits for the vehicle list. */
    static Home listed(boolean student) throws Exception {
        final Home home = Harness.home(student);
        // A school account lists one vehicle and a user account three; anything else keeps the
        // wait going.
        Harness.waitFor(() -> list(home).getAdapter().getCount() == (student ? 1 : 3));
        return home;
    }

    /** Opens the row's popup with its menu icon. */
    static AlertDialog popup(Home home, int position) {
        row(home, position).findViewById(R.id.menuButtonOnPopup).performClick();
        // Tapping the row's menu icon is expected to show an `AlertDialog`, which is taken as the
        // latest one shown.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // The buttons post fragment changes or requests to the main looper, and idling runs them
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent callOf(Home home) throws Exception {
        Harness.waitFor(() -> {
            // `peek` leaves the intent queued, so an intent that is not a call keeps the wait
            // going.
            Intent next = shadowOf(home).peekNextStartedActivity();
            return next != null && Intent.ACTION_CALL.equals(next.getAction());
        });
        // Removes the call intent, so a later null check sees only starts that came after it.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void userListShowsStateSpeedAndPlace() throws Exception {
        Home home = listed(false);
        assertEquals(SERVER_ORDER, numbers(home));
        View first = row(home, 0);
        assertEquals("ON", text(first, R.id.textViewCurrentStatusActivity));
        assertEquals("43.0", text(first, R.id.textViewCurrentSpeedActivity));
        // The place is followed by a date and a fixed time in brackets, so the regex allows any
        // date.
        assertTrue(text(first, R.id.textViewCurrentLocationHomeActivity).matches("Whitefield, Bengaluru \\(\\d{4}-\\d\\d-\\d\\d 00:25:00\\)"));
        View second = row(home, 1);
        assertEquals("OFF", text(second, R.id.textViewCurrentStatusActivity));
        // A vehicle with no known place shows "Not Available" with its time.
        assertTrue(text(second, R.id.textViewCurrentLocationHomeActivity).matches("Not Available \\(\\d{4}-\\d\\d-\\d\\d 10:40:00\\)"));

        // The engine-off row's view, reused for an engine-on vehicle, drops its red icon
        CustomListAdopter adapter = (CustomListAdopter) list(home).getAdapter();
        TextView icon = (TextView) second.findViewById(R.id.textViewChangeIconColorHomeActivity);
        // Kept so that rebinding can be shown to replace the gradient on the same icon view.
        Shader red = icon.getPaint().getShader();
        // Binding position 0, whose vehicle is on, into the off row's view must replace the shader
        // rather than keep the old red one.
        adapter.getView(0, second, list(home));
        assertNotSame(red, icon.getPaint().getShader());
        adapter.onFocusChanged(second);
        assertNotNull(adapter.p);
    }

    @Test
    public void searchFiltersByNumberIgnoringCase() throws Exception {
        Home home = listed(false);
        ((EditText) home.findViewById(R.id.editTextSearchVehicleHomeActivity)).setText("ka0");
        // "ka0" matches the first two numbers although they are upper case.
        assertEquals(SERVER_ORDER.subList(0, 2), numbers(home));
        ((EditText) home.findViewById(R.id.editTextSearchVehicleHomeActivity)).setText("XY");
        // "XY" matches only the third number.
        assertEquals(SERVER_ORDER.subList(2, 3), numbers(home));
        ((EditText) home.findViewById(R.id.editTextSearchVehicleHomeActivity)).setText("");
        // Clearing the search restores the full list in server order.
        assertEquals(SERVER_ORDER, numbers(home));
        // A tap on the one row found opens that vehicle's popup
        ((EditText) home.findViewById(R.id.editTextSearchVehicleHomeActivity)).setText("XY");
        // With the filter active, list position 0 is the third vehicle.
        list(home).performItemClick(row(home, 0), 0, 0);
        tap(ShadowAlertDialog.getLatestDialog(), R.id.reportButtonOnPopup);
        // The popup acts on vehicle id "4", the filtered row's vehicle, rather than on the first
        // vehicle of the full list.
        assertEquals("4", Data.getInstance().getVehicleId());
    }

    @Test
    public void sortIconFlipsBetweenServerAndReverseOrder() throws Exception {
        Intent signedIn = Harness.signIn(false);
        final Home home;
        // While the held block is open, the activity is set up but the sort icon is still
        // disabled.
        try (AutoCloseable held = Harness.held()) {
            home = Robolectric.buildActivity(Home.class, signedIn).setup().get();
            // No order to flip before the list has come
            assertFalse(home.findViewById(R.id.sortListButtonIcon).isEnabled());
        }
        Harness.waitFor(() -> list(home).getAdapter().getCount() == 3);
        // The sort icon is enabled only once the list has loaded.
        assertTrue(home.findViewById(R.id.sortListButtonIcon).isEnabled());
        List<String> reversed = new ArrayList<String>(SERVER_ORDER);
        Collections.reverse(reversed);
        home.findViewById(R.id.sortListButtonIcon).performClick();
        List<String> once = numbers(home);
        home.findViewById(R.id.sortListButtonIcon).performClick();
        List<String> twice = numbers(home);
        // Either order may come first, but two clicks must show server order and reverse order,
        // one after the other.
        assertTrue(once.equals(SERVER_ORDER) ? twice.equals(reversed) : once.equals(reversed) && twice.equals(SERVER_ORDER));
    }

    @Test
    public void schoolSeesItsOneVehicleWithoutSearchAndSort() throws Exception {
        Home home = listed(true);
        assertEquals(Collections.singletonList("SB07SCHOOL"), numbers(home));
        // The school account's list hides the search box and the sort icon together.
        assertEquals(View.GONE, home.findViewById(R.id.relativeLayoutForSearchAndSort).getVisibility());
        assertEquals("ON", text(row(home, 0), R.id.textViewCurrentStatusActivity));
    }

    @Test
    public void popupOffersAllSevenToUsersAndFewerToSchool() throws Exception {
        AlertDialog dialog = popup(listed(false), 0);
        for (int id : new int[] {R.id.reportButtonOnPopup, R.id.routePlaybackButtonOnPopup, R.id.infoButtonOnPopup,
                R.id.mapButtonOnPopup, R.id.alertButtonOnPopup, R.id.callButtonOnPopup, R.id.showDistanceButtonOnPopup}) {
            Harness.visible(dialog.findViewById(id));
        }
        // Clearing the session preferences lets the next `listed` sign in as the other account
        // type.
        SessionManager.pref.edit().clear().commit();
        dialog = popup(listed(true), 0);
        for (int id : new int[] {R.id.reportButtonOnPopup, R.id.routePlaybackButtonOnPopup, R.id.showDistanceButtonOnPopup}) {
            // The school popup keeps these three buttons in the layout as `INVISIBLE`, not `GONE`,
            // so the check is for that exact value.
            assertEquals(View.INVISIBLE, dialog.findViewById(id).getVisibility());
        }
        Harness.visible(dialog.findViewById(R.id.callButtonOnPopup));
    }

    @Test
    public void popupOpensReportRoutePlaybackAndAlerts() throws Exception {
        Home home = listed(false);
        int[] buttons = {R.id.reportButtonOnPopup, R.id.routePlaybackButtonOnPopup, R.id.alertButtonOnPopup};
        Class<?>[] screens = {ReportSection.class, RoutePlaybackSection.class, AlertSection.class};
        for (int i = 0; i < buttons.length; i++) {
            tap(popup(home, 0), buttons[i]);
            // The exact class is compared, so a subclass of the expected section would fail.
            assertTrue(home.getFragmentManager().findFragmentById(R.id.fragmentLayoutForChangeFRagments).getClass() == screens[i]);
            // Each popup button stores the chosen vehicle's id in `Data` before switching screens.
            assertEquals("1", Data.getInstance().getVehicleId());
            // Back on the list, which loads its vehicles again
            home.onBackPressed();
            // Back rebuilds the list and reloads it, so the next popup must wait for the three
            // rows again.
            Harness.waitFor(() -> list(home).getAdapter().getCount() == 3);
        }
        assertEquals("KA01AB1234", Data.getInstance().getVehicleNo());
    }

    @Test
    public void infoShowsDetailsRefreshesDialsAndGoesBack() throws Exception {
        final Home home = listed(false);
        tap(popup(home, 0), R.id.infoButtonOnPopup);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.fragmentLayoutForChangeFRagments) instanceof InfoSection);
        final TextView name = (TextView) home.findViewById(R.id.infoSectionTextViewVehicleNAme);
        // The details load asynchronously; the vehicle number filling in marks their arrival.
        Harness.waitFor(() -> name.getText().toString().equals("KA01AB1234"));
        assertEquals("Ravi Kumar", text(home.getWindow().getDecorView(), R.id.infoSectionTextViewDriver));
        // The speed is shown with the unit and a trailing space.
        assertEquals("43.0 km/hr ", text(home.getWindow().getDecorView(), R.id.infoSectionTextViewSpeed));
        assertEquals("On", text(home.getWindow().getDecorView(), R.id.infoSectionTextViewIgnition));
        // The ignition frame is plain green when the ignition is on.
        assertEquals(Color.GREEN, ((ColorDrawable) home.findViewById(R.id.infoSectionIgnitionFrameLayout).getBackground()).getColor());

        // Thirty seconds on, the details are fetched again
        name.setText("");
        // Blanking the name and then idling thirty seconds shows the screen fetching the details
        // again on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Harness.waitFor(() -> name.getText().toString().equals("KA01AB1234"));

        home.findViewById(R.id.layout_mobile_no).performClick();
        // Tapping the mobile row starts an `ACTION_CALL` intent with a `tel:` URI.
        assertEquals("tel:9876500001", callOf(home).getData().toString());

        home.findViewById(R.id.infoSectionBackButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.fragmentLayoutForChangeFRagments) instanceof ListOfVehiclesMainClass);
    }

    @Test
    public void distanceDialogShowsTodayYesterdayAndWeek() throws Exception {
        Home home = listed(false);
        tap(popup(home, 0), R.id.showDistanceButtonOnPopup);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The figures load after the dialog opens; the data layout turning visible marks their
        // arrival.
        Harness.waitFor(() -> dialog.findViewById(R.id.linearLayoutForDistanceDialogBoxData).getVisibility() == View.VISIBLE);
        View content = dialog.getWindow().getDecorView();
        assertEquals("13.10  (KM)", text(content, R.id.textviewForVehicleDistanceSpeedToday));
        assertEquals("8.552  (KM)", text(content, R.id.textviewForVehicleDistanceSpeedYesterday));
        // The week's distance is written into the field whose id names a month.
        assertEquals("35.94  (KM)", text(content, R.id.textviewForVehicleDistanceSpeedMonth));
    }

    @Test
    public void callDialsTheDriverForUserAndSchool() throws Exception {
        Home home = listed(false);
        // Row 1 is used here, so the user number comes from the second vehicle's record.
        tap(popup(home, 1), R.id.callButtonOnPopup);
        assertEquals("tel:09876500002", callOf(home).getData().toString());
        SessionManager.pref.edit().clear().commit();
        home = listed(true);
        tap(popup(home, 0), R.id.callButtonOnPopup);
        // The school driver's number keeps its spaces and country prefix in the `tel:` URI.
        assertEquals("tel:+91 98765 00003", callOf(home).getData().toString());

        // No driver on record: no call, and the user is told
        try (AutoCloseable noDriver = Harness.answering(200, "[]")) {
            tap(popup(home, 0), R.id.callButtonOnPopup);
            Harness.waitFor(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog && "Driver Number not Available ....."
                    .equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()));
        }
        // Both earlier call intents were removed by `callOf`, so null proves the empty answer
        // started no call.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void screensShowAVehicleWithoutASpeed() throws Exception {
        final Home home = listed(false);
        // The answer gives a null speed, and the info screen must still fill in the driver.
        try (AutoCloseable answer = Harness.answering(200, "{\"vehicleno\":\"KA01AB1234\",\"address\":\"MG Road\",\"name\":\"Ravi Kumar\","
                + "\"mobile\":\"9876500001\",\"updatedAt\":\"2026-12-16 00:25:00\",\"speed\":null,\"acc\":\"true\"}")) {
            tap(popup(home, 0), R.id.infoButtonOnPopup);
            Harness.waitFor(() -> text(home.getWindow().getDecorView(), R.id.infoSectionTextViewDriver).equals("Ravi Kumar"));
        }
        SessionManager.pref.edit().clear().commit();
        Intent signedIn = Harness.signIn(true);
        // For the school account the speed arrives as an empty string.
        try (AutoCloseable answer = Harness.answering(200, "{\"vehicleId\":\"3\",\"vehicleNo\":\"SB07SCHOOL\",\"acc\":\"true\","
                + "\"speed\":\"\",\"updatedAt\":\"2026-12-16 00:30:00\",\"address\":\"Miramar School\",\"name\":\"Panjim Bus Stand\"}")) {
            final Home school = Robolectric.buildActivity(Home.class, signedIn).setup().get();
            Harness.waitFor(() -> list(school).getAdapter().getCount() == 1);
            // An empty speed is shown as empty text, not as zero.
            assertEquals("", text(row(school, 0), R.id.textViewCurrentSpeedActivity));
            tap(popup(school, 0), R.id.infoButtonOnPopup);
            // The school detail progress bar going `GONE` shows the details loaded despite the
            // empty speed.
            Harness.waitFor(() -> school.findViewById(R.id.LinearLayoutSchoolProgressBarDetail).getVisibility() == View.GONE);
        }
    }

    /** Waits for the activity that the app starts next. */
    static Intent started(final Home home) throws Exception {
        // Waits for any started activity, unlike `callOf`, which waits only for a call.
        Harness.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Returns the most recent "addMarker" log line for `GoogleMap`, or null when none has been
     * logged since the log was last cleared.
     */
    static String lastMarker() {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleMap")) {
            if (item.msg.startsWith("addMarker")) {
                last = item.msg;
            }
        }
        return last;
    }

    @Test
    public void mapShowsTheVehicleRefreshesAndGoesBack() throws Exception {
        Home home = listed(false);
        tap(popup(home, 1), R.id.mapButtonOnPopup);
        // Opening the map finishes `Home`, and the intent carries the vehicle's position as
        // extras.
        Intent started = started(home);
        assertTrue(home.isFinishing());
        assertEquals(MapSection.class.getName(), started.getComponent().getClassName());
        // The map opens where this vehicle is
        assertEquals(18.559, started.getDoubleExtra("latitude", 0), 0);
        assertEquals(73.7868, started.getDoubleExtra("longitude", 0), 0);
        MapSection map = Robolectric.buildActivity(MapSection.class, started).setup().get();
        // Vehicle 2 stands with its ignition off: a red marker where the server says
        Harness.waitFor(() -> "addMarker 18.559,73.7868 hue=0.0 title=null visible=true".equals(lastMarker()));
        ShadowLog.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After the log is cleared, a new identical marker within thirty seconds shows the map
        // polling the position again.
        Harness.waitFor(() -> "addMarker 18.559,73.7868 hue=0.0 title=null visible=true".equals(lastMarker()));

        map.findViewById(R.id.mapBackButton).performClick();
        assertTrue(map.isFinishing());
        // Leaving the map finishes it and starts `Home` again, because `Home` finished when the
        // map opened.
        assertEquals(Home.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void schoolInfoAndMapShowTheBus() throws Exception {
        final Home home = listed(true);
        tap(popup(home, 0), R.id.infoButtonOnPopup);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.fragmentLayoutForChangeFRagments) instanceof SchoolInfoSection);
        final View screen = home.getWindow().getDecorView();
        Harness.waitFor(() -> text(screen, R.id.schoolSectionInfoSectionTextViewLocation).equals("Miramar School"));
        // The school info screen formats its speed the same way as the user info screen.
        assertEquals("35.0 km/hr ", text(screen, R.id.schoolSectionInfoSectionTextViewSpeed));
        assertEquals("Panjim Bus Stand", text(screen, R.id.schoolSectionInfoSectionTextViewVehicleLastStopage));
        assertEquals("On", text(screen, R.id.schoolSectionInfoSectionTextViewVehicleIgnition));
        ((TextView) screen.findViewById(R.id.schoolSectionInfoSectionTextViewLocation)).setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Harness.waitFor(() -> text(screen, R.id.schoolSectionInfoSectionTextViewLocation).equals("Miramar School"));

        home.onBackPressed();
        // Back on the school list, the single vehicle has to reload before its popup opens again.
        Harness.waitFor(() -> list(home).getAdapter().getCount() == 1);
        tap(popup(home, 0), R.id.mapButtonOnPopup);
        Intent started = started(home);
        assertEquals(SchoolMapSection.class.getName(), started.getComponent().getClassName());
        ShadowLog.clear();
        Robolectric.buildActivity(SchoolMapSection.class, started).setup();
        // The school bus's marker uses hue 120.0, the ignition-on colour.
        Harness.waitFor(() -> lastMarker() != null && lastMarker().contains("hue=120.0"));
    }

    @Test
    public void leftScreensStopPollingAndErrorsShowOneDialog() throws Exception {
        final Home home = listed(false);
        tap(popup(home, 0), R.id.infoButtonOnPopup);
        home.onBackPressed();
        Harness.waitFor(() -> list(home).getAdapter().getCount() == 3);
        // The returned array is read after idling; its slot 0 must stay zero, so no details
        // request follows once the info screen is left.
        int[] details = Harness.requests("/api/vehiclesDetails/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, details[0]);

        tap(popup(home, 1), R.id.mapButtonOnPopup);
        // The map activity is taken through its whole lifecycle, so its polling must end when it
        // is destroyed.
        Robolectric.buildActivity(MapSection.class, started(home)).setup().pause().stop().destroy();
        int[] position = Harness.requests("/api/deviceLatestPosition/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, position[0]);

        SessionManager.pref.edit().clear().commit();
        final Home school = listed(true);
        tap(popup(school, 0), R.id.infoButtonOnPopup);
        school.findViewById(R.id.schoolInfoSectionBackButton).performClick();
        Harness.waitFor(() -> list(school).getAdapter().getCount() == 1);
        int[] info = Harness.requests("/school/vehicleInfo");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, info[0]);

        tap(popup(school, 0), R.id.mapButtonOnPopup);
        Intent map = started(school);
        final int[] polls = Harness.requests("/school/vehicleLatestPosition");
        ActivityController<SchoolMapSection> schoolMap;
        // Every position poll gets a 500 answer while the block is open.
        try (AutoCloseable down = Harness.answering(500, "")) {
            schoolMap = Robolectric.buildActivity(SchoolMapSection.class, map).setup();
            for (int poll = 1; poll <= 3; poll++) {
                final int answered = poll;
                // Slot 1 is expected to rise by one per answered poll, so each pass waits for the
                // next failure and then idles four seconds toward the next poll.
                Harness.waitFor(() -> polls[1] == answered);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            }
        }
        // Three failed polls must leave exactly one error dialog showing, not one per failure.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        schoolMap.pause().stop().destroy();
        // The count is taken after the activity is destroyed, and it must not rise during eight
        // more seconds of idle time.
        int queued = polls[0];
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(queued, polls[0]);
    }
}
