/*
 * Checks the first screen of the app: launched through `Harness.start`, `MainActivity` must hold
 * the `SchoolLogin` fragment. Its user, password and school id fields and its submit button must
 * be visible.
 */
package com.prirotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsSchoolLogin() throws Exception {
        MainActivity main = Harness.start().get();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragmentLayoutForChangeLoginTypo) instanceof SchoolLogin);
        // `Harness.visible` returns the view it checks, so its result can be used directly in the
        // next assertion.
        assertNotNull(Harness.visible(main.findViewById(R.id.studentLoginUserEditText)));
        assertEquals("Password", ((EditText) Harness.visible(main.findViewById(R.id.studentLoginPasswordEditText))).getHint().toString());
        // The school id field is expected to open already filled with "26".
        assertEquals("26", ((EditText) Harness.visible(main.findViewById(R.id.studentLoginSchoolIdEditText))).getText().toString());
        Harness.visible(main.findViewById(R.id.studentLoginSubmitButton));
    }
}
