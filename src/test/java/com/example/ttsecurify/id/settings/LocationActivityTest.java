/*
 * Tests of LocationActivity, which reads the device's position once and names it with the
 * activity's geocoder. It stores the place under the next free index in PREFS and sends "lat,lon"
 * to the server. setUp gives a logged-in user with one place saved at index 0 and grants both
 * location permissions. startInIstanbul builds the screen with GPS enabled, a last known position
 * and a preset geocoder answer before it starts. Other tests switch the providers off or deny
 * permissions and check where the user is sent.
 */
package com.example.ttsecurify.id.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import appserver.AppServer;

import com.ttsecurify.lock.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

/** Saving the current position from the settings' location screen. */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
    /**
     * Used both as Person in PREFS and as the server user, so server.state().locations(EMAIL) sees
     * what the screen sends.
     */
    private static final String EMAIL = "ada@mail.example";
    private AppServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        prefs = app.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        // One place already saved at index 0 with count 1, so a new place must go to index 1 and
        // raise the count to 2.
        prefs.edit().putString("Person", EMAIL).putString("device_credential_token", server.state().addUser(EMAIL))
                .putInt("count_locations", 1).putString("latitude0", "39.92").putString("longitude0", "32.85")
                .putString("location_value0", "Ankara").commit();
        // Granted here so the screen can read the position without asking; the last test denies
        // them again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The screen, started where the device's GPS last saw Sultanahmet (the geocoder names it). */
    private static LocationActivity startInIstanbul() {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Sultanahmet, Istanbul");
        return startInIstanbul(Collections.singletonList(address));
    }

    /** The same, with the geocoder giving these addresses for it. */
    private static LocationActivity startInIstanbul(List<Address> addresses) {
        ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class);
        // Taken from the not yet created activity, so the providers and last position are in place
        // before any lifecycle step runs.
        LocationManager locations = controller.get().getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The expected texts cut to two decimals instead of rounding: 28.9783589 must show as
        // 28.97, not 28.98, and 41.0082376 as 41.00.
        here.setLatitude(41.0082376);
        here.setLongitude(28.9783589);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The geocoder field exists only after create(), and it gets its answer before start(),
        // resume() and visible() run.
        shadowOf(controller.create().get().geocoder).setFromLocation(addresses);
        return controller.start().resume().visible().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theCurrentPlaceIsSavedAtTheNextIndexAndNotTwice() throws Exception {
        LocationActivity activity = startInIstanbul();
        // The count reaching 2 marks the save as complete.
        StandIn.waitFor(() -> prefs.getInt("count_locations", 0) == 2);

        assertEquals("Sultanahmet, Istanbul", activity.locationText.getText().toString());
        assertEquals("41.00", activity.latitudeText.getText().toString());
        assertEquals("28.97", activity.longitudeText.getText().toString());
        assertEquals("41.00", prefs.getString("latitude1", ""));
        assertEquals("28.97", prefs.getString("longitude1", ""));
        assertEquals("Sultanahmet, Istanbul", prefs.getString("location_value1", ""));
        // The server receives the same two-decimal strings, joined by a comma.
        assertEquals(Collections.singletonList("41.00,28.97"), server.state().locations(EMAIL));
        // the position is read once; no listener keeps the providers on
        assertEquals(Collections.emptyList(), shadowOf(activity.getSystemService(LocationManager.class)).getLocationUpdateListeners());

        // A second start at the same position must show the same_lcoation dialog. The count and
        // the server's list must stay as they were, so the place is not saved twice.
        LocationActivity again = startInIstanbul();
        assertEquals(again.getString(R.string.same_lcoation),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, prefs.getInt("count_locations", 0));
        assertEquals(1, server.state().locations(EMAIL).size());
    }

    @Test
    public void withLocationOffTheUserIsSentToTheLocationSettings() {
        ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class);
        LocationManager locations = controller.get().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, the screen has no source of location at all.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocationActivity activity = controller.setup().get();
        assertEquals("Turn on location", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // No place is added; the count stays at the one from setUp.
        assertEquals(1, prefs.getInt("count_locations", 0));
    }

    @Test
    public void aFailedSaveIsSentOnceMoreAndClosesItsDialog() throws Exception {
        // Only the first save_location call fails.
        server.failNext("save_location", 1);
        startInIstanbul();
        StandIn.waitFor(() -> prefs.getInt("count_locations", 0) == 2);
        StandIn.settle();

        assertEquals(2, server.calls("save_location"));
        // After the retry the count is still 2, so the failed attempt did not store the place a
        // second time on the device.
        assertEquals(2, prefs.getInt("count_locations", 0));
        // getShownDialogs holds every dialog shown in this test, so this also covers a progress
        // dialog opened for the failed attempt.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void aPlaceTheGeocoderCannotNameIsStoredByItsCoordinates() throws Exception {
        // An empty geocoder answer means the place has no name.
        LocationActivity activity = startInIstanbul(Collections.emptyList());
        StandIn.waitFor(() -> prefs.getInt("count_locations", 0) == 2);

        // The name falls back to the "lat,lon" text itself.
        assertEquals("41.00,28.97", prefs.getString("location_value1", ""));
        assertEquals("41.00,28.97", activity.locationText.getText().toString());
    }

    @Test
    public void aRefusedOrOnlyApproximateLocationLeadsBackToTheSettings() {
        String[] both = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(both);
        LocationActivity refused = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // The result is delivered by a direct call with request code 1; its grant array matches
        // the order of the permissions in both.
        refused.onRequestPermissionsResult(1, both, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(SettingsPage.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());

        // Only coarse is granted; fine stays denied from the line above, giving an
        // approximate-only location that must also lead to SettingsPage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationActivity approximate = Robolectric.buildActivity(LocationActivity.class).setup().get();
        approximate.onRequestPermissionsResult(1, both, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(SettingsPage.class.getName(), shadowOf(approximate).getNextStartedActivity().getComponent().getClassName());
    }
}
