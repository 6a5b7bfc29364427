/*
 * Drives LocationCallback against a StartActivity whose saved places sit in PREFS under
 * count_locations and numbered latitude and longitude keys. Each test first drains the LoginScreen
 * intent that setup starts and sets what the shadow geocoder returns. It then feeds fused
 * locations and checks whether TenantsPage is opened.
 */
package app.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import com.example.ttsecurify.id.StartActivity;
import com.example.ttsecurify.id.login.LoginScreen;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Trusted location: the last location that Play services give StartActivity, handed over as that
 * host would (location_is_active stays off here, as onCreate would ask Play services, absent on this host).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationCallbackTest {
    @Test
    public void aSavedPlaceOpensTheTenantsPageWithoutLogin() {
        // Two saved places, 52.52/13.40 and 41.01/28.97; with Person and pw_is_active set, setup
        // starts LoginScreen, as the check below shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit()
                .putString("Person", "user@mail.test").putBoolean("pw_is_active", true)
                .putInt("count_locations", 2).putString("latitude0", "52.52").putString("longitude0", "13.40")
                .putString("latitude1", "41.01").putString("longitude1", "28.97").commit();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Reading the intent removes it, so later checks see only what the callback starts.
        assertEquals(LoginScreen.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // A single Address with no details lets the geocoder answer for whichever location it is
        // given.
        shadowOf(activity.geocoder).setFromLocation(Collections.singletonList(new Address(Locale.getDefault())));
        Location elsewhere = new Location("fused");
        // 48.8566123/2.3522123 is near neither saved place, so no activity is expected.
        elsewhere.setLatitude(48.8566123);
        elsewhere.setLongitude(2.3522123);
        Location here = new Location("fused");
        // 41.0123456/28.9712345 differs from the saved 41.01/28.97 only after the second decimal,
        // and is expected to match and open TenantsPage.
        here.setLatitude(41.0123456);
        here.setLongitude(28.9712345);

        new LocationCallback(activity).onComplete(Tasks.forResult(elsewhere));
        assertNull(shadow.getNextStartedActivity());
        new LocationCallback(activity).onComplete(Tasks.forResult(here));
        assertEquals(TenantsPage.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSavedPlaceTheGeocoderCannotNameStillOpensTheTenantsPage() {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit()
                .putString("Person", "user@mail.test").putBoolean("pw_is_active", true)
                .putInt("count_locations", 1).putString("latitude0", "41.01").putString("longitude0", "28.97").commit();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Drains the LoginScreen intent from setup, as in the first test.
        shadow.getNextStartedActivity();
        // With an empty geocoder result the match still opens TenantsPage, so it depends on the
        // saved coordinates, not on an address.
        shadowOf(activity.geocoder).setFromLocation(Collections.emptyList());
        Location here = new Location("fused");
        here.setLatitude(41.0123456);
        here.setLongitude(28.9712345);

        new LocationCallback(activity).onComplete(Tasks.forResult(here));
        assertEquals(TenantsPage.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
