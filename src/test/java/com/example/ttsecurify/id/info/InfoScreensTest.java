package com.example.ttsecurify.id.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import appserver.AppServer;

import com.example.ttsecurify.id.tenant.AddTenant;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

/** The information screens, opened from the menus of TenantsPage and AddTenant. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    private static final String EMAIL = "ada@mail.example";
    private Application app;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        app.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("Person", EMAIL)
                .putString("name", "Ada").putString("surname", "Lovelace")
                .putString("device_credential_token", server.state().addUser(EMAIL)).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Clicks a side-menu entry as the list does and returns the screen it opened. */
    private static Intent openFromMenu(Activity menuOwner, int listId, int position) {
        ListView menu = menuOwner.findViewById(listId);
        menu.performItemClick(null, position, position);
        assertTrue(menuOwner.isFinishing());
        return shadowOf(menuOwner).getNextStartedActivity();
    }

    /**
     * Checks that the intent targets screen before building and setting up that activity from it.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * findViewsWithText matches contained text case-insensitively, so exactly one view in the
     * window must contain the resource string.
     */
    private static void assertShows(Activity screen, int text) {
        ArrayList<View> views = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(views, screen.getString(text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, views.size());
    }

    private static void assertBackGoesToTenantsPage(Activity screen) {
        screen.onBackPressed();
        assertEquals(TenantsPage.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutAppShowsTheVersionInTheTenantColours() throws Exception {
        TenantsPage tenants = Robolectric.buildActivity(TenantsPage.class).setup().get();
        // Entry 6 of the TenantsPage menu opens AboutApp.
        Intent opened = openFromMenu(tenants, R.id.tenants_nav_list, 6);
        // Written after the menu click but before AboutApp is created, so the screen reads these
        // colours on creation.
        app.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("OnPremCode", "acme")
                .putString("AcceptOkButton", "#123456").putString("LinkColor", "#654321").commit();
        AboutApp about = start(AboutApp.class, opened);

        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertNotNull(version);
        // The version text is "Version: " plus the package's versionName; it is shown in
        // AcceptOkButton's colour, while the about text takes LinkColor.
        assertEquals("Version: " + version, about.versionText.getText().toString());
        assertEquals(Color.parseColor("#123456"), about.versionText.getCurrentTextColor());
        assertEquals(Color.parseColor("#654321"), about.aboutText.getCurrentTextColor());
        assertBackGoesToTenantsPage(about);
    }

    @Test
    public void howItWorksAndAboutUsShowTheirTextsWithoutAnActionBar() {
        AddTenant addTenant = Robolectric.buildActivity(AddTenant.class).setup().get();
        // Entry 0 of the AddTenant menu opens HowWorks, and entry 1 opens AboutUs.
        HowWorks howWorks = start(HowWorks.class, openFromMenu(addTenant, R.id.navList, 0));
        assertFalse(howWorks.getSupportActionBar().isShowing());
        assertShows(howWorks, R.string.label_how_works);
        assertBackGoesToTenantsPage(howWorks);

        // A fresh AddTenant is needed, because the first one finished when its menu entry was
        // clicked.
        addTenant = Robolectric.buildActivity(AddTenant.class).setup().get();
        AboutUs aboutUs = start(AboutUs.class, openFromMenu(addTenant, R.id.navList, 1));
        assertFalse(aboutUs.getSupportActionBar().isShowing());
        assertShows(aboutUs, R.string.label_about_app);
        assertBackGoesToTenantsPage(aboutUs);
    }

    @Test
    public void contactMailsTheContactAddressAndCallsAfterThePermission() {
        AddTenant addTenant = Robolectric.buildActivity(AddTenant.class).setup().get();
        // Entry 3 opens ContactUs.
        ContactUs contact = start(ContactUs.class, openFromMenu(addTenant, R.id.navList, 3));

        contact.findViewById(R.id.img_mail).performClick();
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail is wrapped in a chooser and addressed to the single contact address.
        assertArrayEquals(new String[]{"contact@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        contact.findViewById(R.id.img_phone).performClick();
        // Without CALL_PHONE, the phone tap asks for that permission; the intent started next must
        // not be a call.
        ShadowActivity.PermissionsRequest request = shadowOf(contact).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        assertNotEquals(Intent.ACTION_CALL, shadowOf(contact).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, the same tap starts an ACTION_CALL with a tel URI.
        contact.findViewById(R.id.img_phone).performClick();
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
    }

    @Test
    public void noticesShowAndAWebPageLoadsUnderItsTitle() {
        TenantsPage tenants = Robolectric.buildActivity(TenantsPage.class).setup().get();
        // Entry 5 of the TenantsPage menu opens ThirdPartyNotices.
        ThirdPartyNotices notices = start(ThirdPartyNotices.class, openFromMenu(tenants, R.id.tenants_nav_list, 5));
        assertShows(notices, R.string.label_third_party);

        String page = "file:///android_asset/notices.html";
        Webview web = start(Webview.class, new Intent(app, Webview.class).putExtra("url", page).putExtra("title", "Licences"));
        assertEquals(page, shadowOf(web.webView).getLastLoadedUrl());
        assertEquals("Licences", web.titleText.getText().toString());
        // A dialog stays up while the page loads.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Ends the load as the WebView would, through the client the screen set on it; the dialog
        // then closes and page_loaded is toasted.
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, page);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(web.getString(R.string.page_loaded), ShadowToast.getTextOfLatestToast());
        assertBackGoesToTenantsPage(web);
    }
}
