/*
 * Robolectric tests that push messages through GCMIntentService. They check the resulting
 * notifications, stored alert tables, in-app broadcasts and the screens a tap opens, plus
 * settings, menu actions, the alarm, the popup and the time-shift helpers. Static helpers wrap the
 * shared steps: push delivers one message and waits for its notification, tapped replays a
 * notification's saved intent into a fresh Home, and screen and rows read what that Home shows.
 * Sessions come from Harness, which signs in against the shared TrackingServer, so each test
 * starts from a real login.
 */
package com.prirotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /**
     * Every notification the shadowed NotificationManager has recorded for this test's
     * application.
     */
    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** Delivers a push message through the GCM stand-in and waits for its notification. */
    static Notification push(String title, String message, String otherfields) throws Exception {
        // An intent with ACTION_RECEIVE is what the service handles as an incoming message.
        // otherfields is left out entirely when null, so the branch without it is exercised.
        Intent intent = new Intent(GCMBaseIntentService.ACTION_RECEIVE);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        if (otherfields != null) {
            intent.putExtra("otherfields", otherfields);
        }
        // The service is created and given one start command with flags 0 and start id 1.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
        // The wait is on this message's text, not on any notification, because earlier pushes in
        // the same test have already posted one.
        Harness.waitFor(() -> !notifications().isEmpty()
                && message.equals(shadowOf(notifications().get(0)).getContentText().toString()));
        return notifications().get(0);
    }

    /**
     * Counts the DISPLAY_MESSAGE_ACTION broadcasts the app has sent so far, which is how a message
     * reaches open screens.
     */
    static long displayed() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> CommonUtilities.DISPLAY_MESSAGE_ACTION.equals(i.getAction())).count();
    }

    /** Opens what tapping the notification opens. */
    static Home tapped(Notification notification) {
        // The intent stored in the notification's PendingIntent is what a tap would start. Every
        // alert is expected to carry the favoritesMenuItem extra.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("favoritesMenuItem", intent.getStringExtra("menuFragment"));
        Home home = Robolectric.buildActivity(Home.class, intent).setup().get();
        // Idling runs the fragment transactions Home posts during setup before the caller reads
        // its screen.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static Object screen(Activity home) {
        // The fragment now in Home's main container; tests compare it by type or by identity.
        return home.getFragmentManager().findFragmentById(R.id.fragmentLayoutForChangeFRagments);
    }

    static int rows(Activity home, int list) {
        return ((ListView) home.findViewById(list)).getAdapter().getCount();
    }

    @Test
    public void schoolMessagesAreStoredBroadcastNotifiedAndOpenTheSchoolAlerts() throws Exception {
        // A school session, so school-message pushes are routed as they are for students.
        Harness.home(true);
        Notification first = push("Holiday", "No bus on Friday", "schoolmessage");
        // The sound bit is on because no sound setting has been stored yet, and an unset value
        // counts as on.
        assertTrue((first.defaults & Notification.DEFAULT_SOUND) != 0);
        // The first stored message is only saved; later ones are shown in the app too
        assertEquals(0, displayed());
        push("Late bus", "The bus runs 10 minutes late", "schoolmessage");
        assertEquals(1, displayed());
        push("Speed", "SB07SCHOOL over speed", "vehicle");
        // After two school messages and one vehicle alert, the action-bar table holds two rows and
        // the vehicle table holds one.
        assertEquals(2, new NotificationActionBarDbAdapter(RuntimeEnvironment.getApplication()).openNotificationActionBar().countAllNotificationActionBar());
        assertEquals(1, new NotificationDbAdapter(RuntimeEnvironment.getApplication()).open().countAllNotification());

        // Tapping opens the school list, which shows all three messages.
        Home home = tapped(notifications().get(0));
        assertTrue(screen(home) instanceof SchoolAlertSectionForAll);
        assertEquals(3, rows(home, R.id.notificationActionBarListViewForAll));
    }

    @Test
    public void userAlertsFollowTheSoundSettingAndOpenTheActionBarAlerts() throws Exception {
        // A user session; its settings are opened through the menu, and the looper is idled so the
        // fragment is attached.
        Home home = Harness.home(false);
        shadowOf(home).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) home.findViewById(R.id.settingCheckBoxSound)).setChecked(false);
        // Passing null for otherfields sends a plain user alert.
        Notification notification = push("Over speed", "KA01AB1234 at 82 km/hr", null);
        assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);

        home = tapped(notification);
        assertTrue(screen(home) instanceof ActionBarAlertSection);
        ListView list = (ListView) home.findViewById(R.id.notificationActionBarListView);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the first row shows the alert's title as a toast.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        assertEquals("Over speed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vehicleAlertsShowThoseNamingTheVehicle() throws Exception {
        // VehicleTest.listed returns a Home showing the vehicle list for a user session.
        Home home = VehicleTest.listed(false);
        NotificationActionBarDbAdapter alerts = new NotificationActionBarDbAdapter(home).openNotificationActionBar();
        // The two alerts name different vehicles, so the per-vehicle screen must filter them.
        alerts.insertNotificationDataActionBar("Over speed", "KA01AB1234 at 82 km/hr");
        alerts.insertNotificationDataActionBar("Ignition off", "KA02CD5678 stopped");
        // Opens the first vehicle's popup and presses its alert button.
        VehicleTest.tap(VehicleTest.popup(home, 0), R.id.alertButtonOnPopup);
        assertTrue(screen(home) instanceof AlertSection);
        assertEquals(1, rows(home, R.id.notificationListView));
        // With a match found, the no-notification text stays hidden.
        assertEquals(android.view.View.GONE, home.findViewById(R.id.textviewNoNotificationForVehicle).getVisibility());

        // Going back to the list and opening the alert menu shows the whole table, both rows,
        // unfiltered.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(home).clickMenuItem(R.id.action_alert);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(home) instanceof ActionBarAlertSection);
        assertEquals(2, rows(home, R.id.notificationActionBarListView));
    }

    @Test
    public void unregisteringIsNotifiedFromTheService() {
        // The service is built without an intent, and onUnregistered is called directly.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        service.onUnregistered(service, "local-1");
        // The title is compared exactly, leading space included.
        assertEquals(" failed..", shadowOf(notifications().get(0)).getContentTitle().toString());
    }

    /**
     * student picks the login path. account and path are the first two fields of the server's log
     * entry that the notification switch must produce.
     */
    static void settingsSwitchNotifications(boolean student, final String account, final String path) throws Exception {
        final TrackingServer server = Harness.server();
        Home home = Harness.home(student);
        // Vibrate is stored as "false" before the screen opens, so its box must start unchecked,
        // which shows the preference is read. Notifications is left unset and must start checked.
        SessionManager.pref.edit().putString(SessionManager.KEY_VIBRATE, "false").commit();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(home) instanceof Setting);
        CheckBox notifications = (CheckBox) home.findViewById(R.id.settingCheckBoxNotification);
        assertTrue(notifications.isChecked());
        assertFalse(((CheckBox) home.findViewById(R.id.settingCheckBoxVibrate)).isChecked());
        // Only log entries added after this point are searched, so requests from sign-in cannot
        // satisfy the wait.
        final int logged = server.deviceLog.size();
        notifications.setChecked(false);
        assertEquals("false", SessionManager.pref.getString(SessionManager.KEY_NOTIFICATION_STATUS, null));
        // Entries read as "account path {params}", and the params of the matching entry must
        // include status=false.
        Harness.waitFor(() -> server.deviceLog.subList(logged, server.deviceLog.size()).toString()
                .matches(".*" + account + " " + path + " \\{[^}]*status=false.*"));
        ((CheckBox) home.findViewById(R.id.settingCheckBoxVibrate)).setChecked(true);
        assertEquals("true", SessionManager.pref.getString(SessionManager.KEY_VIBRATE, null));
        assertEquals("true", SessionManager.pref.getString(SessionManager.KEY_SOUND, null));
    }

    @Test
    public void userSettingsStoreAndReportNotifications() throws Exception {
        // A user account takes Setting's user branch and its settings endpoint.
        settingsSwitchNotifications(false, "fleet", "/api/settings/pushnotification/updateMobileDeviceStatus");
    }

    @Test
    public void schoolSettingsStoreAndReportNotifications() throws Exception {
        // A school account takes the school branch, logged under the student's login id.
        settingsSwitchNotifications(true, "ADM100", "/api/school/pushnotification/studentMobileDevices");
    }

    @Test
    public void refreshReloadsTheListAndSupportOffersEmail() throws Exception {
        final Home home = VehicleTest.listed(false);
        // The old fragment is kept so the test can prove refresh swaps in a new instance rather
        // than reusing it.
        Object before = screen(home);
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(home) instanceof ListOfVehiclesMainClass && screen(home) != before);
        // The reloaded list fetches the vehicles again; the wait ends when three rows are shown.
        Harness.waitFor(() -> VehicleTest.list(home).getAdapter().getCount() == 3);

        shadowOf(home).clickMenuItem(R.id.action_support);
        // Support opens a chooser that wraps a SENDTO intent to the support address.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("support@company.example", email.getData().getSchemeSpecificPart());
    }

    @Test
    public void alarmOpensItsScreenAndTheButtonClosesIt() {
        // An empty intent is enough for the receiver to start the alarm screen.
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmReceiverActivity.class.getName(), started.getComponent().getClassName());
        AlarmReceiverActivity alarm = Robolectric.buildActivity(AlarmReceiverActivity.class, started).setup().get();
        alarm.findViewById(R.id.alarmStopButton).performClick();
        // The stop button only requests finish, which isFinishing reports.
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void menuPopUpShowsItsButtons() {
        MenuPopUp menu = Robolectric.buildActivity(MenuPopUp.class).setup().get();
        // Harness.visible fails unless each button is VISIBLE.
        Harness.visible(menu.findViewById(R.id.reportButtonOnPopup));
        Harness.visible(menu.findViewById(R.id.callButtonOnPopup));
    }

    @Test
    public void timeHelpersShiftByFiveAndAHalfHours() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        CustomListAdopter adapter = new CustomListAdopter(RuntimeEnvironment.getApplication(), null);
        InfoSection info = new InfoSection();
        // 10:45 AM plus five and a half hours gives 16:15, printed as 4:15PM, then two spaces,
        // then the date part unchanged.
        adapter.timeDate("12-12-2016 10:45 AM", view);
        assertEquals("4:15PM  12-12-2016", view.getText().toString());
        info.timeDate("12-12-2016 10:45 AM", view);
        assertEquals("4:15PM  12-12-2016", view.getText().toString());
        // timeDateTest shifts the time after the first space and echoes the leading part: 04:15 AM
        // becomes 9:45AM.
        adapter.timeDateTest("x 04:15 AM", view);
        assertEquals("9:45AM  x", view.getText().toString());
        // 01:10 PM is 13:10; adding 5:30 gives 18:40, printed as 6:40PM.
        info.timeDateTest("x 01:10 PM", view);
        assertEquals("6:40PM  x", view.getText().toString());
        // 07:00 AM plus 5:30 reaches noon exactly, printed as 12:30PM rather than 0:30.
        info.timeDateTest("x 07:00 AM", view);
        assertEquals("12:30PM  x", view.getText().toString());
    }
}
