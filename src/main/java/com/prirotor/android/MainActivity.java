/*
 * Launcher activity that sends a stored session straight on and otherwise puts SchoolLogin into
 * its login container. The session check runs before the fragment is added, because it may already
 * have finished this activity.
 */
package com.prirotor.android;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;

/**
 * The launcher and the screen logout returns to. A stored session goes straight to Home;
 * otherwise the school login is shown, and its link flips to the user login.
 */
public class MainActivity extends Activity {

	SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// An activity context, so that checkLogin can start Home without a new task
		session = new SessionManager(this);
		session.checkLogin(this);

		// A stored session makes checkLogin finish this activity. A non-null savedInstanceState
		// means the fragment manager is restoring the fragment already shown, so adding another
		// would stack a second one.
		if (!isFinishing() && savedInstanceState == null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.fragmentLayoutForChangeLoginTypo, new SchoolLogin());
			ft.commit();
		}
	}
}
