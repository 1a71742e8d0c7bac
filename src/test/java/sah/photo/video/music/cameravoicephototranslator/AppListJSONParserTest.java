package sah.photo.video.music.cameravoicephototranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import sah.photo.video.music.cameravoicephototranslator.SplashExit.Global.Globals;
import sah.photo.video.music.cameravoicephototranslator.SplashExit.modal.AppList;
import sah.photo.video.music.cameravoicephototranslator.SplashExit.parser.AppListJSONParser;

@RunWith(RobolectricTestRunner.class)
public class AppListJSONParserTest {
    private static class Caller extends ContextWrapper implements AppListJSONParser.AppListListener {
        final List<ArrayList<AppList>> received = new ArrayList<>();
        final List<Boolean> exits = new ArrayList<>();

        Caller() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void OnAppListReceived(ArrayList<AppList> arrAppLists, boolean isExit) {
            received.add(arrAppLists);
            exits.add(isExit);
        }
    }

    private final String url = Globals.strURL;
    private final Caller caller = new Caller();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        Globals.strURL = url;
    }

    @Test
    public void fetchesCachesAndHandsOverTheList() throws Exception {
        new AppListJSONParser().SelectAllApps(caller, "splash", false);
        TestSupport.waitFor(() -> caller.received.size() == 1);
        ArrayList<AppList> apps = caller.received.get(0);
        assertEquals(3, apps.size());
        assertEquals("Pocket Notes", apps.get(0).getAppName());
        assertEquals("https://example.com/apps/quiet-timer", apps.get(2).getAppUrl());
        assertEquals("https://example.com/icons/sky-weather-lite.png", apps.get(1).getAppImage());
        assertEquals("https://example.com/privacy", Globals.privacyPolicy);
        assertEquals("https://example.com/developer/sample-studio", Globals.accountLink);
        SharedPreferences prefs = caller.getSharedPreferences(Preferences.TRANSLATOR_PREFS, Context.MODE_PRIVATE);
        assertEquals(3, new JSONObject(prefs.getString("splash_json", "{}")).getJSONArray("data").length());

        new AppListJSONParser().SelectAllApps(caller, "exit", true);
        TestSupport.waitFor(() -> caller.received.size() == 2);
        assertEquals(List.of(false, true), caller.exits);
        assertEquals(prefs.getString("splash_json", null), prefs.getString("exit_json", null));
    }

    @Test
    public void aFailedRequestHandsOverNull() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            Globals.strURL = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        new AppListJSONParser().SelectAllApps(caller, "splash", true);
        TestSupport.waitFor(() -> caller.received.size() == 1);
        assertEquals(1, caller.received.size());
        assertNull(caller.received.get(0));
        assertTrue(caller.exits.get(0));
        assertNull(caller.getSharedPreferences(Preferences.TRANSLATOR_PREFS, Context.MODE_PRIVATE)
                .getString("exit_json", null));
    }
}
