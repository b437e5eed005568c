/*
 * Drives the registration form under Robolectric through one scenario: a submit with no gender,
 * one with a year-first birthday, one with month 13, then a valid submit. Each refused submit must
 * show its toast text and must neither finish the form nor mark the user registered. A second form
 * built from the same intent, under a German default locale, must show the stored gender and
 * birthday again. The default locale is restored in a finally block so later tests do not run
 * under German.
 */
package com.sytetor.zenrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The registration form: a missing gender and a malformed birthday are refused, a valid answer is kept and shown again. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    @Test
    public void refusesMissingGenderAndMalformedBirthdayThenKeepsAValidOne() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, RegistrationActivity.class);
        // The intent must resolve through the manifest before the activity is built from it.
        assertTrue(app.getPackageManager().resolveActivity(intent, 0) != null);
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        EditText birthday = form.findViewById(R.id.birthday_et);

        // A valid birthday here leaves the missing gender as the only reason for the refusal.
        birthday.setText("03-14-1990");
        // onAccept is called straight away with a null view, so its result cannot depend on the
        // clicked view.
        form.onAccept(null);
        assertEquals("You must select a gender.", ShadowToast.getTextOfLatestToast());

        ((RadioButton) form.findViewById(R.id.female_rb)).setChecked(true);
        // Year first: 1990-03-14 has the same characters in number but not the MM-DD-YYYY order.
        birthday.setText("1990-03-14");
        form.onAccept(null);
        assertEquals("Birthday must be in the form MM-DD-YYYY", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing() || UserPrefs.isRegistered(app));
        // No thirteenth month is rolled into the next year.
        birthday.setText("13-14-1990");
        // Clearing the last toast means the assertion below passes only if this submit shows the
        // message again, not the stale one from the previous submit.
        ShadowToast.reset();
        form.onAccept(null);
        assertEquals("Birthday must be in the form MM-DD-YYYY", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing() || UserPrefs.isRegistered(app));

        // The birthday the first submit used, now with a gender checked, is accepted.
        birthday.setText("03-14-1990");
        form.onAccept(null);
        assertTrue(form.isFinishing() && UserPrefs.isRegistered(app));
        assertEquals(UserGender.Female, UserPrefs.getGender(app));

        // The stored birthday is read back under any device language.
        Locale locale = Locale.getDefault();
        // The German locale changes default date formatting; the stored birthday must still read
        // back as exactly 03-14-1990.
        Locale.setDefault(Locale.GERMANY);
        try {
            // A new form from the same intent has to fill its fields from what the accepted submit
            // stored.
            RegistrationActivity again = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
            assertTrue(((RadioButton) again.findViewById(R.id.female_rb)).isChecked());
            assertEquals("03-14-1990", ((EditText) again.findViewById(R.id.birthday_et)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
