/*
 * Drives the report and route-playback screens through Robolectric, as a signed-in user would, and
 * checks what they show. `pick` and `form` are shared steps: `form` signs in, opens the first
 * vehicle's popup and taps a section button. `pick` then fills a date field through its real
 * picker dialog. `playback` fills the route form, follows the started intent into a
 * `RoutePlayback` activity and waits until its Start button becomes clickable. The map's work is
 * checked through `GoogleMap` log lines, which `markers` and `VehicleTest.lastMarker` read, so
 * `ShadowLog` is cleared before each count that must start from zero.
 */
package com.prirotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Read once per run; every picked date is an offset from it, so the expected dates in event
     * rows are derived the same way.
     */
    static final LocalDate TODAY = LocalDate.now();

    /** Picks a date with the button's date picker, as a user would. */
    static void pick(Home home, int button, LocalDate date) {
        // Clicking the date button is what opens the picker, so the latest shown dialog is the one
        // for this button.
        home.findViewById(button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // `DatePickerDialog` counts months from zero while `LocalDate` counts from one, so month
        // value 3 is passed as 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click only queues the date listener on the main looper, and idling runs it
        // before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The button must now show the ISO form `yyyy-MM-dd` that `LocalDate.toString` gives; a
        // mismatch fails here rather than later in the report request.
        assertEquals(date.toString(), ((Button) home.findViewById(button)).getText().toString());
    }

    static Home form(int popupButton) throws Exception {
        // Waits for the three-vehicle user list, so row 0 exists before its popup is opened.
        Home home = VehicleTest.listed(false);
        VehicleTest.tap(VehicleTest.popup(home, 0), popupButton);
        return home;
    }

    @Test
    public void reportNeedsBothDatesThenListsReadableEvents() throws Exception {
        // The From date is checked before the To date: with neither chosen, the first toast asks
        // for From.
        final Home home = form(R.id.reportButtonOnPopup);
        home.findViewById(R.id.reportSectionButtonViewReport).performClick();
        assertEquals("Please Select From Date", ShadowToast.getTextOfLatestToast());
        pick(home, R.id.reportSectionButtonFromDate, TODAY.minusDays(7));
        home.findViewById(R.id.reportSectionButtonViewReport).performClick();
        assertEquals("Please Select To Date", ShadowToast.getTextOfLatestToast());
        // Both dates are set here, but no event type is ticked yet.
        pick(home, R.id.reportSectionButtonToDate, TODAY);

        // "All" ticks the listed boxes
        ((CheckBox) home.findViewById(R.id.reportSectioncheckBoxTypeSelectAll)).setChecked(true);
        // Ticking Select All is expected to tick each type box itself; unticking one box
        // afterwards must still leave a valid selection.
        assertTrue(((CheckBox) home.findViewById(R.id.reportSectioncheckBoxTypeSpeedExceed)).isChecked());
        assertTrue(((CheckBox) home.findViewById(R.id.reportSectioncheckBoxTypePowerOn)).isChecked());
        assertTrue(((CheckBox) home.findViewById(R.id.reportSectioncheckBoxTypePowerOff)).isChecked());
        ((CheckBox) home.findViewById(R.id.reportSectioncheckBoxTypeLongStoppage)).setChecked(false);
        home.findViewById(R.id.reportSectionButtonViewReport).performClick();
        // Idling commits the fragment swap that View Report triggers, so the container now holds
        // `ListOfReport`.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.fragmentLayoutForChangeFRagments) instanceof ListOfReport);

        final ListView list = (ListView) home.findViewById(R.id.listViewForReports);
        // The rows arrive asynchronously, so the test polls until the adapter holds all six events
        // from the seven-day range.
        Harness.waitFor(() -> list.getAdapter().getCount() == 6);
        View first = list.getAdapter().getView(0, null, list);
        // Each row's type text is the event name, a newline, then the date and time; the first
        // event falls six days back at 08:00:00.
        assertEquals("Ignition On\n" + TODAY.minusDays(6) + " 08:00:00", VehicleTest.text(first, R.id.textViewReportListEventType));
        assertEquals("MG Road, Bengaluru", VehicleTest.text(first, R.id.textViewReportListLocation));
        assertTrue(VehicleTest.text(list.getAdapter().getView(1, null, list), R.id.textViewReportListEventType).startsWith("Over Speed\n"));
        // The no-data notice stays hidden whenever rows exist.
        assertEquals(View.GONE, home.findViewById(R.id.textViewForReportIfNoData).getVisibility());
    }

    @Test
    public void emptyReportSaysSoAndServerErrorReturnsToTheForm() throws Exception {
        Home home = form(R.id.reportButtonOnPopup);
        // A range of five to four days back holds no events for this vehicle.
        pick(home, R.id.reportSectionButtonFromDate, TODAY.minusDays(5));
        pick(home, R.id.reportSectionButtonToDate, TODAY.minusDays(4));
        ((CheckBox) home.findViewById(R.id.reportSectioncheckBoxTypeSelectAll)).setChecked(true);
        home.findViewById(R.id.reportSectionButtonViewReport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final View noData = home.findViewById(R.id.textViewForReportIfNoData);
        // An empty result is shown as the no-data text on the list screen, not as a toast or
        // dialog.
        Harness.waitFor(() -> noData.getVisibility() == View.VISIBLE);

        // A vehicle that is not the account's: the server refuses it
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The vehicle id is read from the shared `Data` instance when the request is built, so
        // switching it here sends the next report for vehicle "3".
        Data.getInstance().setVehicleId("3");
        pick(home, R.id.reportSectionButtonFromDate, TODAY.minusDays(5));
        pick(home, R.id.reportSectionButtonToDate, TODAY);
        home.findViewById(R.id.reportSectionButtonViewReport).performClick();
        // The refusal comes back asynchronously as an `AlertDialog` titled "No response"; polling
        // waits until that exact dialog is the latest one.
        Harness.waitFor(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
                && "No response".equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString()));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the error dialog leaves the report form showing, not the list.
        assertTrue(home.getFragmentManager().findFragmentById(R.id.fragmentLayoutForChangeFRagments) instanceof ReportSection);
    }

    /** Fills the route playback form and opens the playback, whose Start waits for the route. */
    static ActivityController<RoutePlayback> playback(LocalDate from, LocalDate to) throws Exception {
        Home home = form(R.id.routePlaybackButtonOnPopup);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.fragmentLayoutForChangeFRagments) instanceof RoutePlaybackSection);
        home.findViewById(R.id.routePlaybackSectionButtonViewroutePlayback).performClick();
        // Pressing View before choosing any date gives the same From-date toast as the report
        // form.
        assertEquals("Please Select From Date", ShadowToast.getTextOfLatestToast());
        pick(home, R.id.routePlaybackSectionButtonFromDate, from);
        pick(home, R.id.routePlaybackSectionButtonToDate, to);
        for (int box : new int[] {R.id.routePlaybackSectioncheckBoxTypeSpeedExceed, R.id.routePlaybackSectioncheckBoxTypeIgnitionOff}) {
            ((CheckBox) home.findViewById(box)).setChecked(true);
        }
        home.findViewById(R.id.routePlaybackSectionButtonViewroutePlayback).performClick();
        // Starting playback finishes `Home`, so leaving the player must start `Home` again.
        assertTrue(home.isFinishing());
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(RoutePlayback.class.getName(), started.getComponent().getClassName());
        // Cleared here so that the marker counts in the caller cover only this playback's map.
        ShadowLog.clear();
        ActivityController<RoutePlayback> playback;
        // While the held block is open, the activity is built and Start must still be unclickable,
        // since it waits for the route to arrive.
        try (AutoCloseable held = Harness.held()) {
            playback = Robolectric.buildActivity(RoutePlayback.class, started).setup();
            assertFalse(playback.get().findViewById(R.id.routePlaybackStartButton).isClickable());
        }
        final View start = playback.get().findViewById(R.id.routePlaybackStartButton);
        // Start turning clickable is the sign that the route has loaded.
        Harness.waitFor(() -> start.isClickable());
        return playback;
    }

    /**
     * Counts the `GoogleMap` log lines that start with "addMarker"; a log of one polyline and two
     * markers gives 2.
     */
    static long markers() {
        long count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleMap")) {
            count += item.msg.startsWith("addMarker") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void routePlaybackStepsTheMarkerAlongTheRoute() throws Exception {
        ActivityController<RoutePlayback> controller = playback(TODAY.minusDays(1), TODAY.minusDays(1));
        RoutePlayback playback = controller.get();
        // Loading the route alone places one marker, at the first position.
        Harness.waitFor(() -> markers() == 1);
        assertEquals("addMarker 12.9716,77.5946 hue=120.0 title= visible=true", VehicleTest.lastMarker());
        Button start = (Button) playback.findViewById(R.id.routePlaybackStartButton);
        ((SeekBar) playback.findViewById(R.id.seekBar)).setProgress(50);

        start.performClick();
        // While running, the button offers Stop.
        assertEquals("Stop", start.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(2, markers());
        // The first step adds a hidden, untitled marker at the starting point.
        assertEquals("addMarker 12.9716,77.5946 hue=120.0 title=null visible=false", VehicleTest.lastMarker());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // The second point is where the vehicle sped: a titled marker, and the line grows
        assertEquals("addMarker 12.9352,77.6245 hue=120.0 title=speed_exceed visible=true", VehicleTest.lastMarker());
        // The route line is drawn from the points passed so far, two at this step.
        assertTrue(ShadowLog.getLogsForTag("GoogleMap").toString().contains("addPolyline points=2"));

        start.performClick();
        // Stopping turns the label into Resume, and 2000 ms of idle time then adds no marker: the
        // count stays at three.
        assertEquals("Resume", start.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(3, markers());
        start.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // Resuming carries on from the third point, which bears the ignition-off title.
        assertEquals("addMarker 12.9121,77.6446 hue=120.0 title=ignition_off visible=true", VehicleTest.lastMarker());

        // Back leaves for Home once, however the screen then goes
        playback.findViewById(R.id.routePlayBackBackButton).performClick();
        // Tearing the activity down after Back must not start `Home` a second time.
        controller.pause().stop().destroy();
        assertEquals(Home.class.getName(), shadowOf(playback).getNextStartedActivity().getComponent().getClassName());
        // `getNextStartedActivity` removes each intent it returns, so null here means no further
        // start was recorded.
        assertNull(shadowOf(playback).getNextStartedActivity());
    }

    @Test
    public void routeSkipsAPositionWithoutCoordinates() throws Exception {
        // The first position lacks a latitude and the other two are complete, so two usable points
        // remain.
        try (AutoCloseable answer = Harness.answering(200, "{\"logs\":[],\"positions\":[{\"id\":\"1\",\"longitude\":\"77.5\"},"
                + "{\"id\":\"2\",\"latitude\":\"12.9\",\"longitude\":\"77.6\"},{\"id\":\"3\",\"latitude\":\"12.8\",\"longitude\":\"77.7\"}]}")) {
            playback(TODAY, TODAY);
            // The start marker lands on the second position, so the incomplete one is skipped
            // rather than read as zero.
            assertEquals("addMarker 12.9,77.6 hue=120.0 title= visible=true", VehicleTest.lastMarker());
        }
    }

    @Test
    public void routeWithFewerThanTwoPositionsSaysNoData() throws Exception {
        // The range four to three days back yields fewer than two positions.
        playback(TODAY.minusDays(4), TODAY.minusDays(3));
        Harness.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null
                && "No Data ".equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()));
        // No marker is placed when the route is too short to play.
        assertEquals(0, markers());
    }
}
