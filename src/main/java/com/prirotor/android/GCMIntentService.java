/*
 * Handles push messages through the GCM base service: each message's title and text are saved to
 * local notification tables and shown as a system notification that opens Home. The "otherfields"
 * extra decides the tables. Without it the message goes only to NotificationActionBarDbAdapter;
 * with it, the message goes to the all-messages table and then to the action-bar table for
 * "schoolmessage", or to NotificationDbAdapter for anything else. In those two cases an in-app
 * message is also sent through CommonUtilities.displayMessage when the table already held rows.
 * Every notification uses the same id, so a new one replaces the one before.
 */
package com.prirotor.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

    @SuppressWarnings("hiding")
    private static final String TAG = "GCMIntentService";
    AlertDialogManager alert = new AlertDialogManager();

    public GCMIntentService() {
        // The base service is given CommonUtilities.SENDER_ID for its GCM registration.
        super(CommonUtilities.SENDER_ID);
    }

    /**
     * The new registration id is ignored.
     */
    @Override
    protected void onRegistered(Context context, String registrationId) {

    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {

        // A service has no window for a dialog, so the user is told through a notification
        generateNotification(context, " failed..", registrationId, "");

    }

    @Override
    protected void onMessage(Context context, Intent intent) {


        // Each extra that is missing is read as null.
        String message = intent.getExtras().getString("message");
        String title = intent.getExtras().getString("title");
        String schoolOrVehical = intent.getExtras().getString("otherfields");
        if (schoolOrVehical == null) {
            // Messages without the extra are stored only in the action-bar table, and no in-app
            // message is sent for them.
            final NotificationActionBarDbAdapter dbHelperActionBar = new NotificationActionBarDbAdapter(getApplicationContext());
            dbHelperActionBar.openNotificationActionBar();

            dbHelperActionBar.insertNotificationDataActionBar(title, message);

            // show notification
            generateNotification(context, title, message, "");
        } else if (!(schoolOrVehical == null)) {
            final AllNotificationActionBarForSchoolDbAdapter dbHelperActionBarForAllMessage = new AllNotificationActionBarForSchoolDbAdapter(getApplicationContext());
            dbHelperActionBarForAllMessage.openNotificationActionBar();

            dbHelperActionBarForAllMessage.insertNotificationDataActionBar(title, message);

            // Only "schoolmessage", ignoring case, goes to the action-bar table; any other value
            // goes to the NotificationDbAdapter table.
            if (schoolOrVehical.equalsIgnoreCase("schoolmessage")) {
                final NotificationActionBarDbAdapter dbHelperActionBar = new NotificationActionBarDbAdapter(getApplicationContext());
                dbHelperActionBar.openNotificationActionBar();
                // The count is read before the insert, so the first message into an empty table is
                // stored without calling displayMessage.
                long count = dbHelperActionBar.countAllNotificationActionBar();
                if (count != 0) {
                    // notifies user
                    CommonUtilities.displayMessage(context, message);
                }
                dbHelperActionBar.insertNotificationDataActionBar(title, message);

            } else {
                NotificationDbAdapter dbHelper = new NotificationDbAdapter(
                        getApplicationContext());
                dbHelper.open();
                long count = dbHelper.countAllNotification();
                if (count != 0) {
                    // notifies user
                    CommonUtilities.displayMessage(context, message);
                }
                dbHelper.insertNotificationData(title, message);
            }

            // show notification

            generateNotification(context, title, message, schoolOrVehical);
        }

    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        // total, the number of dropped messages, is not shown; the notification text is fixed.
        generateNotification(context, "FleedFox", "deleted", "");
    }

    /**
     * Errors are dropped without telling the user.
     */
    @Override
    public void onError(Context context, String errorId) {

    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Create a notification to inform the user that server has sent a message.
     */
    @SuppressWarnings("deprecation")
    private static void generateNotification(Context context, String notificationTitle, String notificationMessage, String messageType) {
        // messageType plays no part in building the notification.
        int icon = R.drawable.message;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, notificationMessage, when);

        Intent notificationIntent;
        notificationIntent = new Intent(context, Home.class);
        // Home opens with "menuFragment" set to "favoritesMenuItem"; NEW_TASK lets it start from a
        // context outside any activity.
        notificationIntent.putExtra("menuFragment", "favoritesMenuItem");
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.setLatestEventInfo(context, notificationTitle, notificationMessage, intent);
        // Tapping the notification also dismisses it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        SessionManager sessionManger = new SessionManager(context);
        // Any stored value other than "true", ignoring case, such as "false", leaves out the
        // default sound.
        String sound = sessionManger.pref.getString("sound", null);
        // Sound is on unless the user has turned it off
        if (sound == null)
            notification.defaults |= Notification.DEFAULT_SOUND;
        else if (sessionManger.pref.getString("sound", null).equalsIgnoreCase("true"))
            notification.defaults |= Notification.DEFAULT_SOUND;

        notificationManager.notify(4592, notification);
    }

}
