/*
 * Activity that shows the alarm layout and closes itself when its stop button is pressed.
 */
package com.prirotor.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Opened by AlarmReceiver: says that the alarm went off, and its button closes it.
 */
public class AlarmReceiverActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_receiver);

		Button stop = (Button) findViewById(R.id.alarmStopButton);
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this screen closes; the alarm test checks isFinishing right after the
				// click.
				finish();
			}
		});
	}
}
