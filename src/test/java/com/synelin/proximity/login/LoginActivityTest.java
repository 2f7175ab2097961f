/*
 * Robolectric tests of LoginActivity started with an event id and its password. On each tap of the
 * button, the entered text is checked against the password extra. A match finishes the activity
 * with RESULT_OK and returns the id and password, while an empty or wrong entry keeps it open.
 */
package com.synelin.proximity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login the events list starts for a password-protected event (see EventsActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Each test gets a fresh activity, because JUnit builds a new instance of the class for every
     * test.
     */
    private final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
            new Intent(AppGlobals.LOGIN_ACTION).putExtra("id", "7202").putExtra("password", "geheim")).setup().get();

    private void enter(String password) {
        ((TextView) login.findViewById(R.id.etPass)).setText(password);
        login.findViewById(R.id.llButton).performClick();
    }

    @Test
    public void theRightPasswordReturnsOkWithTheEvent() {
        // An empty entry neither passes nor finishes the activity, so only the later right
        // password finishes it.
        enter("");
        assertFalse(login.isFinishing());

        enter("geheim");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("7202", shadowOf(login).getResultIntent().getStringExtra("id"));
        assertEquals("geheim", shadowOf(login).getResultIntent().getStringExtra("password"));
    }

    @Test
    public void aWrongPasswordSaysSoAndStays() {
        enter("falsch");
        assertFalse(login.isFinishing());
        assertEquals("Falsches Passwort", ((TextView) login.findViewById(R.id.tvPassHint)).getText().toString());
        // A wrong entry also clears the field.
        assertEquals("", ((TextView) login.findViewById(R.id.etPass)).getText().toString());
    }
}
