/*
 * Robolectric tests of both logins, a stored session, device reporting and logout, all against the
 * TrackingServer from Harness. They check what SessionManager.pref holds afterwards, which dialogs
 * appear, and which entries the server's device log records. Entries are found by their position
 * after a recorded log size, because the server and its log outlive each test.
 */
package com.prirotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The title and message of the most recent dialog, joined by a space, so one contains check
     * can match either.
     */
    private static String dialogText() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage();
    }

    @Test
    public void schoolLoginStoresSessionAndOpensHome() throws Exception {
        final TrackingServer server = Harness.server();
        final int logged = server.deviceLog.size();
        Intent home = Harness.signIn(true);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // A school login stores type "school" along with school and company ids from the server's
        // reply, and a token, but no password.
        assertEquals("school", SessionManager.pref.getString(SessionManager.KEY_USERTYPE, null));
        assertEquals("501", SessionManager.pref.getString(SessionManager.KEY_SCHOOLID, null));
        assertEquals("26", SessionManager.pref.getString(SessionManager.KEY_COMPANYID, null));
        assertNotNull(SessionManager.pref.getString(SessionManager.KEY_TOKEN, null));
        assertNull(SessionManager.pref.getString(SessionManager.KEY_USERPASSWORD, null));
        // The sign-in also turns the student's notifications on at the server, once
        Harness.waitFor(() -> server.deviceLog.size() > logged);
        // After the first entry appears, the test waits a little longer so that a duplicate
        // request would also land before the count is checked.
        Thread.sleep(500);
        assertEquals(logged + 1, server.deviceLog.size());
        // The one entry is the student's login id posting status=true to the school device
        // endpoint.
        assertTrue(server.deviceLog.get(logged).matches("ADM100 /api/school/pushnotification/studentMobileDevices \\{.*status=true.*"));
    }

    @Test
    public void schoolLoginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        MainActivity main = Harness.start().get();
        // Only the id is filled, so the empty-field alert appears and no request is sent.
        Harness.type(main, R.id.studentLoginUserEditText, "ADM100");
        Harness.click(main, R.id.studentLoginSubmitButton);
        assertTrue(dialogText().contains("Please enter username and password"));

        // With a wrong password the server refuses; the screen stays open and no token is stored.
        Harness.type(main, R.id.studentLoginPasswordEditText, "wrong");
        Harness.click(main, R.id.studentLoginSubmitButton);
        Harness.waitFor(() -> dialogText().contains("Login failed"));
        assertFalse(main.isFinishing());
        assertNull(SessionManager.pref.getString(SessionManager.KEY_TOKEN, null));

        // The right password for another school than the student's
        final AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Harness.type(main, R.id.studentLoginPasswordEditText, "school123");
        // A valid password with another school id must also be refused.
        Harness.type(main, R.id.studentLoginSchoolIdEditText, "27");
        Harness.click(main, R.id.studentLoginSubmitButton);
        Harness.waitFor(() -> ShadowAlertDialog.getLatestDialog() != refused && dialogText().contains("Login failed"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void userLoginThroughTheLinkOpensHome() throws Exception {
        Intent home = Harness.signIn(false);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // The user path stores type "user" and the company id from the reply, again without a
        // password.
        assertEquals("user", SessionManager.pref.getString(SessionManager.KEY_USERTYPE, null));
        assertEquals("7", SessionManager.pref.getString(SessionManager.KEY_COMPANYID, null));
        assertNull(SessionManager.pref.getString(SessionManager.KEY_USERPASSWORD, null));
    }

    @Test
    public void userLoginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        MainActivity main = Harness.start().get();
        Harness.click(main, R.id.textViewForUserLoginFragment);
        // The link really swaps USerLogin into the login container.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragmentLayoutForChangeLoginTypo) instanceof USerLogin);
        // Submitting with both fields empty gives the empty-field alert.
        Harness.click(main, R.id.userLoginSubmitButton);
        assertTrue(dialogText().contains("Please enter username and password"));

        Harness.type(main, R.id.userLoginUserEditText, "fleet");
        Harness.type(main, R.id.userLoginPasswordEditText, "nope");
        // A wrong password gets an error without a message from Volley, which USerLogin shows as
        // "Login failed".
        Harness.click(main, R.id.userLoginSubmitButton);
        Harness.waitFor(() -> dialogText().contains("Login failed"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void storedSessionGoesStraightToHome() throws Exception {
        // Signing in leaves a session behind, so the next launch of MainActivity finishes and
        // starts Home at once.
        Harness.signIn(false);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(Home.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * account doubles as the session choice: "ADM100" signs in as a student, anything else as the
     * fleet user.
     */
    private static void homeReportsTheDevice(final String account) throws Exception {
        final TrackingServer server = Harness.server();
        Home home = Harness.home(account.equals("ADM100"));
        final String pushId = GCMRegistrar.getRegistrationId(home);
        assertFalse(pushId.isEmpty());
        // Home registers the device with the server; the wait ends when the server's record for
        // this account holds the current push registration id.
        Harness.waitFor(() -> server.device(account) != null && pushId.equals(server.device(account).get("uri")));
        Map<String, String> device = server.device(account);
        // The device id sent is the ANDROID_ID that Harness.start put in place.
        assertEquals(Settings.Secure.getString(home.getContentResolver(), Settings.Secure.ANDROID_ID), device.get("deviceId"));
        // Only the student record carries a type.
        assertEquals(account.equals("ADM100") ? "student" : null, device.get("type"));
    }

    @Test
    public void homeReportsTheUserDevice() throws Exception {
        homeReportsTheDevice("fleet");
    }

    @Test
    public void homeReportsTheStudentDevice() throws Exception {
        homeReportsTheDevice("ADM100");
    }

    @Test
    public void logoutTurnsNotificationsOffEmptiesTablesAndClearsSession() throws Exception {
        final TrackingServer server = Harness.server();
        Home home = Harness.home(false);
        // One row goes into each of the three alert tables, so logout has something to empty.
        NotificationDbAdapter vehicleAlerts = new NotificationDbAdapter(home).open();
        vehicleAlerts.insertNotificationData("Over speed", "KA01AB1234 at 82 km/hr");
        NotificationActionBarDbAdapter barAlerts = new NotificationActionBarDbAdapter(home).openNotificationActionBar();
        barAlerts.insertNotificationDataActionBar("Notice", "KA01AB1234 serviced");
        AllNotificationActionBarForSchoolDbAdapter allAlerts = new AllNotificationActionBarForSchoolDbAdapter(home).openNotificationActionBar();
        allAlerts.insertNotificationDataActionBar("Holiday", "No bus tomorrow");
        final int logged = server.deviceLog.size();

        shadowOf(home).clickMenuItem(R.id.action_logout);

        // Logout posts status=false to both the user and the student endpoints, whichever account
        // signed in.
        Harness.waitFor(() -> server.deviceLog.subList(logged, server.deviceLog.size()).toString()
                .matches(".*updateMobileDeviceStatus \\{[^}]*status=false.*")
                && server.deviceLog.subList(logged, server.deviceLog.size()).toString()
                .matches(".*studentMobileDevices \\{[^}]*status=false.*"));
        assertEquals(0, vehicleAlerts.countAllNotification());
        assertEquals(0, barAlerts.countAllNotificationActionBar());
        assertEquals(0, allAlerts.countAllNotificationActionBar());
        assertNull(SessionManager.pref.getString(SessionManager.KEY_TOKEN, null));
        // Afterwards the session is gone, Home is finishing and MainActivity has been started.
        assertFalse(new SessionManager(home).isLoggedIn());
        assertTrue(home.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
