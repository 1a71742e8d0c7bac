package sah.photo.video.music.cameravoicephototranslator.SplashExit.Global;

import android.content.Context;

import sah.photo.video.music.cameravoicephototranslator.Preferences;

/**
 * Settings and results of the promotion list. strURL is read from the system property
 * applist.url, which defaults to the stand-in server on this machine.
 */
public class Globals {
    public static String strURL = System.getProperty("applist.url", "http://localhost:18080/");
    public static final String APP_ID = "sah.photo.video.music.cameravoicephototranslator";
    public static String privacyPolicy;
    public static String accountLink;

    public static void setPrefString(Context context, String key, String value) {
        context.getSharedPreferences(Preferences.TRANSLATOR_PREFS, Context.MODE_PRIVATE).edit()
                .putString(key, value).apply();
    }
}
