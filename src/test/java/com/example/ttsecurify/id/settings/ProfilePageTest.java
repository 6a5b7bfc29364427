/*
 * A single test of ProfilePage, run without any server. The page must show name, surname, e-mail
 * and phone from PREFS and keep the e-mail field disabled. Confirming changed names must start
 * ProfilePage again, and the new instance must show the new names while Person stays unchanged.
 */
package com.example.ttsecurify.id.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfilePageTest {
    @Test
    public void showsTheStoredProfileAndSavesAChangedName() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        prefs.edit().putString("name", "Ada").putString("surname", "Lovelace").putString("Person", "ada@mail.example")
                .putString("phoneNumber", "5550001122").commit();
        ProfilePage page = Robolectric.buildActivity(ProfilePage.class).setup().get();
        // The title joins name and surname with one space.
        assertEquals("Ada Lovelace", page.titleText.getText().toString());
        assertEquals("ada@mail.example", page.emailField.getText().toString());
        assertEquals("5550001122", page.phoneField.getText().toString());
        assertFalse(page.emailField.isEnabled());

        page.nameField.setText("Grace");
        page.surnameField.setText("Hopper");
        // Called directly, with null as the clicked view.
        page.onProfileConfirmButtonClicked(null);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ProfilePage.class.getName(), next.getComponent().getClassName());

        // Built from the intent the first page started, so this instance is what the user would
        // see next.
        ProfilePage again = Robolectric.buildActivity(ProfilePage.class, next).setup().get();
        assertEquals("Grace Hopper", again.titleText.getText().toString());
        assertEquals("Grace", again.nameField.getText().toString());
        assertEquals("Hopper", again.surnameField.getText().toString());
        assertEquals("ada@mail.example", prefs.getString("Person", ""));
    }
}
