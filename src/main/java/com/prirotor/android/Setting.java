/*
 * Fragment that mirrors three stored flags in checkboxes and writes each change straight back
 * through SessionManager. Each box is set from SessionManager.pref before any listener is
 * attached. A change to the notification box is stored and then sent, with the stored token, to
 * the server call that matches the stored user type. Sound and vibrate share one listener that
 * always rewrites both values together.
 */
package com.prirotor.android;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Notification settings: on/off, sound and vibrate. Each change is stored through SessionManager,
 * and turning notifications on or off is also reported to the server for the account's type.
 */
public class Setting extends Fragment {

	CheckBox notification, sound, vibrate;
	SessionManager session;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting, container, false);
		session = new SessionManager(view.getContext());

		notification = (CheckBox) view.findViewById(R.id.settingCheckBoxNotification);
		sound = (CheckBox) view.findViewById(R.id.settingCheckBoxSound);
		vibrate = (CheckBox) view.findViewById(R.id.settingCheckBoxVibrate);

		// A value never stored counts as on, as GCMIntentService does for sound
		notification.setChecked(!"false".equalsIgnoreCase(SessionManager.pref.getString(SessionManager.KEY_NOTIFICATION_STATUS, null)));
		sound.setChecked(!"false".equalsIgnoreCase(SessionManager.pref.getString(SessionManager.KEY_SOUND, null)));
		vibrate.setChecked(!"false".equalsIgnoreCase(SessionManager.pref.getString(SessionManager.KEY_VIBRATE, null)));

		// Listeners are attached only after the initial setChecked calls. Otherwise opening the
		// screen would store values and post to the server.
		notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				session.storeSettingOfNotification(isChecked);
				String token = SessionManager.pref.getString(SessionManager.KEY_TOKEN, null);
				// Any type other than "user", including none stored, takes the school branch with
				// the stored school id.
				if ("user".equalsIgnoreCase(SessionManager.pref.getString(SessionManager.KEY_USERTYPE, null))) {
					session.userNotificationOnOff("" + isChecked, token);
				} else {
					session.schoolNotificationOnOff("" + isChecked, token, SessionManager.pref.getString(SessionManager.KEY_SCHOOLID, null));
				}
			}
		});

		CompoundButton.OnCheckedChangeListener soundOrVibrate = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both boxes are read here rather than isChecked, so the box the user did not
				// touch is rewritten too. After only vibrate changes, sound is stored as "true".
				session.storeSetting("" + sound.isChecked(), "" + vibrate.isChecked());
			}
		};
		sound.setOnCheckedChangeListener(soundOrVibrate);
		vibrate.setOnCheckedChangeListener(soundOrVibrate);

		return view;
	}
}
