/*
 * Robolectric tests for SettingActivity. Each test clicks its rows and dialogs and then checks
 * three things: values in the translator SharedPreferences, the dialect table read through
 * DBHelper, and the activities and services the shadows recorded as started or stopped. The
 * helpers work as a chain: open clicks a view and takes the newest dialog, indexOf finds an item's
 * position by its text, and choose clicks that position and idles the main looper so the handler's
 * posted work finishes before any assertion. The dialect test needs openWithVoices first, because
 * the per-voice rows only appear once text-to-speech reports success.
 */
package sah.photo.video.music.cameravoicephototranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import sah.photo.video.music.cameravoicephototranslator.dictionary.MainActivity_dic;
import sah.photo.video.music.cameravoicephototranslator.model.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Opens the same preference file that SettingActivity writes, so assertions read exactly
        // what the activity stored.
        prefs = app.getSharedPreferences(Preferences.TRANSLATOR_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns whatever dialog Robolectric saw shown last, so it must follow the click that shows
     * it; the cast fails if that dialog is not a support AlertDialog.
     */
    private static AlertDialog open(View opener) {
        opener.performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(AlertDialog dialog, int index) {
        ListView list = dialog.getListView();
        // The position is passed as both position and id; getChildAt only returns laid-out rows,
        // so the index must be among the visible ones.
        list.performItemClick(list.getChildAt(index), index, index);
        // Runs work the click handler posted, so preferences and row texts are updated before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static int indexOf(AlertDialog dialog, String item) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches adapter items by equals, so names must match exactly, e.g. "French(Canada)"
            // with no space, unlike the row label "French (Canada)".
            if (item.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    @Test
    public void textSizeAndSpeechRateAreStoredAndUsed() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView txtSize = activity.findViewById(R.id.txt_textsize);
        assertEquals("18", txtSize.getText().toString());

        // Index 5 in the text-size list stores 24, replacing the default 18 shown before.
        choose(open(activity.findViewById(R.id.ll_textsize)), 5);
        assertEquals(24, prefs.getInt(Preferences.TRANSLATOR_PREFS_TEXTSIZE, 0));
        assertEquals("24", txtSize.getText().toString());
        // Reopening the dialog marks the stored value as checked, so the choice survives a second
        // opening.
        assertEquals(5, open(activity.findViewById(R.id.ll_textsize)).getListView().getCheckedItemPosition());

        View rate = activity.findViewById(R.id.rl_speech_rate);
        AlertDialog dialog = open(rate);
        // The speech-rate list starts with index 2 checked; choosing index 3 stores 1.5.
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        choose(dialog, 3);
        assertEquals(1.5f, prefs.getFloat(Preferences.TRANSLATOR_PREFS_SPEECH_RATE, 0f), 0f);
        assertEquals(3, open(rate).getListView().getCheckedItemPosition());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stored size is in sp, so the expected pixel size scales by scaledDensity, e.g. 24 px
        // at a scaled density of 1.0.
        float px = 24 * main.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(px, ((TextView) main.findViewById(R.id.edt_input)).getTextSize(), 0.01f);
    }

    @Test
    public void rowsOpenFavouritesDictionaryAndMoreApps() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Rows and screens are paired by index; getNextStartedActivity removes the intent it
        // returns, so each pass sees only its own click.
        int[] rows = {R.id.ll_favorite, R.id.ll_dictionary, R.id.ll_more_apps};
        Class<?>[] screens = {FavoriteActivity.class, MainActivity_dic.class, AdsVersionActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void serviceSwitchFollowsTheOverlayPermission() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch sw = activity.findViewById(R.id.sw_service_on_air);
        Intent service = new Intent(app, CBTranslatorWatcherService.class);

        // With overlay drawing allowed, one click turns the service on and a second turns it off,
        // each recorded by the shadow application.
        ShadowSettings.setCanDrawOverlays(true);
        sw.performClick();
        assertTrue(prefs.getBoolean(Preferences.TRANSLATOR_PREFS_SERVICE_ON_AIR, false));
        assertEquals(service.getComponent(), shadowOf(app).getNextStartedService().getComponent());

        sw.performClick();
        assertFalse(prefs.getBoolean(Preferences.TRANSLATOR_PREFS_SERVICE_ON_AIR, true));
        assertEquals(service.getComponent(), shadowOf(app).getNextStoppedService().getComponent());

        // Without the permission the switch stays off, no service starts and the activity asks for
        // ACTION_MANAGE_OVERLAY_PERMISSION for a result; a cancelled result keeps everything off
        // and shows a toast.
        ShadowSettings.setCanDrawOverlays(false);
        sw.performClick();
        assertFalse(sw.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(sw.isChecked());
        assertFalse(prefs.getBoolean(Preferences.TRANSLATOR_PREFS_SERVICE_ON_AIR, true));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Draw over other app permission not available"));

        sw.performClick();
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The permission is granted before the result is delivered, so RESULT_OK arrives with
        // overlay drawing allowed and the switch, preference and service all turn on.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(sw.isChecked());
        assertTrue(prefs.getBoolean(Preferences.TRANSLATOR_PREFS_SERVICE_ON_AIR, false));
        assertEquals(service.getComponent(), shadowOf(app).getNextStartedService().getComponent());
    }

    private SettingActivity openWithVoices() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // TestSupport.waitFor runs the main looper for up to 20 seconds until a TextToSpeech
        // instance exists and the dialect list is visible.
        TestSupport.waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null
                && activity.findViewById(R.id.ll_dialect).getVisibility() == View.VISIBLE);
        // The init callback is fired by hand with SUCCESS; idling afterwards lets the activity
        // build one row per available voice.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void dialectRowPerVoiceStoresAndUpdatesTheDialect() throws Exception {
        // Two available voices give two rows, French first and German second.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH);
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN);
        SettingActivity activity = openWithVoices();
        LinearLayout list = activity.findViewById(R.id.ll_dialect);
        assertEquals(2, list.getChildCount());
        View french = list.getChildAt(0);
        assertEquals("French", text(french, R.id.list_item_language_text));
        assertEquals("German", text(list.getChildAt(1), R.id.list_item_language_text));

        AlertDialog dialog = open(french);
        choose(dialog, indexOf(dialog, "French(Canada)"));
        assertFalse(dialog.isShowing());
        DBHelper db = new DBHelper(app);
        // The dialect is stored under the language code "fr" as "fr_CA".
        assertEquals("fr_CA", db.getDialect("fr").getLanguageCode());
        assertEquals("French (Canada)", text(french, R.id.list_item_dialect_text));

        dialog = open(french);
        assertEquals(indexOf(dialog, "French(Canada)"), dialog.getListView().getCheckedItemPosition());
        choose(dialog, indexOf(dialog, "French(Belgium)"));
        assertEquals("fr_BE", db.getDialect("fr").getLanguageCode());
        // Choosing a second dialect replaces the first: the table still holds one row.
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), DBHelper.DIALECT_TABLE_NAME));
        assertEquals("French (Belgium)", text(french, R.id.list_item_dialect_text));

        // A fresh activity reads the stored dialect back into both its row label and the dialog's
        // checked item.
        activity = openWithVoices();
        french = ((LinearLayout) activity.findViewById(R.id.ll_dialect)).getChildAt(0);
        assertEquals("French (Belgium)", text(french, R.id.list_item_dialect_text));
        dialog = open(french);
        assertEquals(indexOf(dialog, "French(Belgium)"), dialog.getListView().getCheckedItemPosition());
    }
}
