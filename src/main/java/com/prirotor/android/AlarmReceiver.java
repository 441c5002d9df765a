/*
 * On each broadcast it receives, it starts AlarmReceiverActivity in a new task.
 */
package com.prirotor.android;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.content.WakefulBroadcastReceiver;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    private MediaPlayer mMediaPlayer;
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent i = new Intent(context, AlarmReceiverActivity.class);
        // A receiver's context is not an activity, so startActivity needs the new-task flag.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }
}
