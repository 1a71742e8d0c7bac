/*
 * Checks the promotion screen that opens from the settings screen's More apps row, under
 * Robolectric. Each test first calls TestSupport.startServer. tearDown restores the Globals.strURL
 * saved in url, because the second test points that static field at a closed port and later tests
 * read the same field. The first test waits for the list, then checks the three app names, the two
 * links stored in Globals, the JSON cached in preferences and the view intent a tapped row starts.
 * The second test checks the failure toast and that nothing is cached.
 */
package sah.photo.video.music.cameravoicephototranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import sah.photo.video.music.cameravoicephototranslator.SplashExit.Global.Globals;

@RunWith(RobolectricTestRunner.class)
public class AppListJSONParserTest {
    /**
     * This is read when the test object is created, before any test changes the field, so tearDown
     * can put it back.
     */
    private final String url = Globals.strURL;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        Globals.strURL = url;
    }

    /** Starts the promotion screen as the settings screen's More apps row does. */
    private static AdsVersionActivity openMoreApps() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_more_apps).performClick();
        // The click only records the intent in the shadow. AdsVersionActivity is then built from
        // that same intent, so whatever SettingActivity put in it reaches the screen.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(AdsVersionActivity.class, intent).setup().get();
    }

    @Test
    public void listsCachesAndOpensTheApps() throws Exception {
        AdsVersionActivity activity = openMoreApps();
        ListView list = activity.findViewById(R.id.lv_app_list);
        // The list is filled after setup returns, so the assertions wait for the adapter instead
        // of checking it at once.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Pocket Notes", list.getAdapter().getItem(0));
        assertEquals("Quiet Timer", list.getAdapter().getItem(2));
        assertEquals("https://example.com/privacy", Globals.privacyPolicy);
        assertEquals("https://example.com/developer/sample-studio", Globals.accountLink);
        SharedPreferences prefs = activity.getSharedPreferences(Preferences.TRANSLATOR_PREFS, Context.MODE_PRIVATE);
        assertEquals(3, new JSONObject(prefs.getString("splash_json", "{}")).getJSONArray("data").length());

        // Position 1 is the second app. The expected view intent carries that app's link, which
        // shows that rows map to apps by index.
        list.performItemClick(null, 1, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/apps/sky-weather-lite", view.getDataString());
    }

    @Test
    public void aStoppedServerGivesTheMessage() throws Exception {
        // Binding to port 0 picks a free port. The try block closes the socket, which leaves that
        // port with no listener, so the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            Globals.strURL = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        AdsVersionActivity activity = openMoreApps();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.app_list_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) activity.findViewById(R.id.lv_app_list)).getAdapter());
        // A missing splash_json shows that a failed load writes nothing to the preferences.
        assertNull(activity.getSharedPreferences(Preferences.TRANSLATOR_PREFS, Context.MODE_PRIVATE)
                .getString("splash_json", null));
    }
}
