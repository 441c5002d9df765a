/*
 * Activity that only inflates the activity_menu_pop_up layout when created and adds no behaviour
 * of its own.
 */
package com.prirotor.android;

import android.app.Activity;
import android.os.Bundle;

public class MenuPopUp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_pop_up);
	}

}
