/*
 * Drives MainActivity through Robolectric. It covers startup defaults and the daily reward, typed,
 * pasted and swapped translations, the empty-input and offline refusals, and picking a language
 * and the recent-languages list. It also covers voice input, text-to-speech checks, and copy,
 * share and favourite on a result. The source and target languages are read from shared
 * preferences when the activity is created, so start stores them before building it. Results
 * arrive after the triggering click, so each check on a translation waits through
 * TestSupport.waitFor until the result field fills.
 */
package sah.photo.video.music.cameravoicephototranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import sah.photo.video.music.cameravoicephototranslator.model.DBHelper;
import sah.photo.video.music.cameravoicephototranslator.model.Dialect;
import sah.photo.video.music.cameravoicephototranslator.model.TSLanguage;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SharedPreferences prefs;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(Preferences.TRANSLATOR_PREFS, Context.MODE_PRIVATE);
    }

    private MainActivity start(String from, String to) {
        // commit, not apply, so the values are written before the activity reads them.
        prefs.edit().putString(Preferences.FROM_LANGUAGE, from).putString(Preferences.TO_LANGUAGE, to).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void translate(String input) throws Exception {
        ((EditText) activity.findViewById(R.id.edt_input)).setText(input);
        activity.findViewById(R.id.img_result).performClick();
        // Polls because the result is filled in later, not during the click.
        TestSupport.waitFor(() -> text(R.id.edt_result).length() > 0);
    }

    @Test
    public void startShowsFirstLanguageTextSizeAndDailyPointsOnce() {
        // Text size 24 is stored before launch, and the input box is expected to use it as its
        // text size.
        prefs.edit().putInt(Preferences.TRANSLATOR_PREFS_TEXTSIZE, 24).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no languages stored, both sides default to English, and "en" is recorded as the
        // only recent language.
        assertEquals("English", text(R.id.txt_first_language));
        assertEquals("English", text(R.id.txt_second_language));
        assertEquals(24f, ((EditText) activity.findViewById(R.id.edt_input)).getTextSize(), 0.01f);
        assertEquals("en", prefs.getString(Preferences.TRANSLATOR_PREFS_RECENT_LANGUAGES, ""));
        // The first launch grants REWARDED_PER_DAY points and shows a dialog.
        assertEquals(Preferences.REWARDED_PER_DAY, prefs.getInt(Preferences.TRANSLATOR_PREFS_REWARDED_POINT, 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Dialogs are reset so the second launch can be checked for showing none; the total stays
        // at one day's worth rather than doubling.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Preferences.REWARDED_PER_DAY, prefs.getInt(Preferences.TRANSLATOR_PREFS_REWARDED_POINT, 0));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void translatesTypedTextAndKeepsHistory() throws Exception {
        start("en", "fr");
        translate("Hello my friend.");
        assertEquals("Bonjour mon ami.", text(R.id.edt_result));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_copy).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_favorite).getVisibility());
        // The translation is saved to history, and searching "Hello" newest first finds it as the
        // first row.
        assertEquals("Bonjour mon ami.", new DBHelper(activity)
                .getAllHistories("Hello", "created_date", "DESC").get(0).getTranslateText());
    }

    @Test
    public void translateRefusesEmptyInputAndNoNetwork() {
        start("en", "fr");
        // Nothing has been typed yet, so the click only shows the empty-input toast.
        activity.findViewById(R.id.img_result).performClick();
        assertEquals(activity.getString(R.string.prompt_input_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edt_input)).setText("Hello");
        // Removing the active network makes the second click stop at the connectivity check.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.img_result).performClick();
        assertEquals(activity.getString(R.string.internet_not_connected), ShadowToast.getTextOfLatestToast());
        // Neither refused click wrote a row to the database.
        assertEquals(0, new DBHelper(activity).numberOfRows());
    }

    @Test
    public void pasteTranslatesClipboardText() throws Exception {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("clip", "Hello my friend."));
        start("en", "fr");
        View paste = activity.findViewById(R.id.img_paste);
        // The paste button is visible because the clipboard already held text when the activity
        // started.
        assertEquals(View.VISIBLE, paste.getVisibility());
        paste.performClick();
        // Pasting fills the input and also starts a translation, with no click on the result
        // button.
        assertEquals("Hello my friend.", text(R.id.edt_input));
        TestSupport.waitFor(() -> text(R.id.edt_result).length() > 0);
        assertEquals("Bonjour mon ami.", text(R.id.edt_result));

        // A clip whose item is a link, not text, pastes the link.
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://example.com/page")));
        paste.performClick();
        assertEquals("https://example.com/page", text(R.id.edt_input));
    }

    @Test
    public void swapExchangesLanguagesAndTranslatesResultBack() throws Exception {
        start("en", "fr");
        translate("Hello my friend.");
        // Swapping exchanges the languages on screen and in preferences, moves the old result into
        // the input and translates it back: "Bonjour mon ami." becomes "Hello my friend.".
        activity.findViewById(R.id.img_rotate).performClick();
        assertEquals("French", text(R.id.txt_first_language));
        assertEquals("English", text(R.id.txt_second_language));
        assertEquals("fr", prefs.getString(Preferences.FROM_LANGUAGE, ""));
        assertEquals("en", prefs.getString(Preferences.TO_LANGUAGE, ""));
        assertEquals("Bonjour mon ami.", text(R.id.edt_input));
        // Waits for the exact text, since the result field is already non-empty from the first
        // translation.
        TestSupport.waitFor(() -> text(R.id.edt_result).equals("Hello my friend."));
        assertEquals("Hello my friend.", text(R.id.edt_result));
    }

    @Test
    public void pickedLanguageIsShownStoredAndRemembered() throws Exception {
        start("en", "fr");
        activity.findViewById(R.id.txt_first_language).performClick();
        // Tapping the first language opens the picker for a result instead of changing anything
        // directly.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectLanguageActivity.class.getName(), pick.intent.getComponent().getClassName());

        SelectLanguageActivity picker = Robolectric.buildActivity(SelectLanguageActivity.class, pick.intent).setup().get();
        final ListView list = picker.findViewById(R.id.list_language);
        int english = Arrays.asList(activity.getResources().getStringArray(R.array.google_supported__language_codes)).indexOf("English,en");
        // The picker ticks the current source language, English, at its index in the
        // supported-language array, whose entries look like "English,en".
        assertTrue(((TSLanguage) list.getItemAtPosition(english)).isTick());
        ((CustomSearchView) picker.findViewById(R.id.sv_filter_language)).setQuery("FREN", false);
        // The filter ignores case and may apply after setQuery returns, hence the wait; "FREN"
        // leaves only French, at position 0.
        TestSupport.waitFor(() -> list.getCount() == 1);
        assertEquals(1, list.getCount());
        // A click returns RESULT_OK with the code "fr" and updates the recent list, which reads
        // "en,fr" here.
        list.performItemClick(null, 0, 0);
        Intent data = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("fr", data.getStringExtra(Preferences.EXTRA_SELECTED_LANGUAGE_CODE));
        assertEquals("en,fr", prefs.getString(Preferences.TRANSLATOR_PREFS_RECENT_LANGUAGES, ""));

        // Delivering the picker's result back to MainActivity makes French the shown and stored
        // source language.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, data);
        assertEquals("French", text(R.id.txt_first_language));
        assertEquals("fr", prefs.getString(Preferences.FROM_LANGUAGE, ""));
    }

    @Test
    public void recentListKeepsTheNewestFourFirst() {
        List<String> items = Arrays.asList(RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.google_supported__language_codes));
        SelectLanguageActivity picker = null;
        // Five picks, each in a new picker, from oldest to newest.
        for (String item : new String[]{"English,en", "Hindi,hi", "German,de", "Japanese,ja", "Portuguese,pt"}) {
            picker = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
            ((ListView) picker.findViewById(R.id.list_language)).performItemClick(null, items.indexOf(item), 0);
        }
        // The recent list holds only four, newest first: pt, ja, de, hi, and English, picked
        // first, drops off.
        assertEquals(4, ((ListView) picker.findViewById(R.id.list_recent_language)).getCount());
        assertEquals("pt,ja,de,hi", prefs.getString(Preferences.TRANSLATOR_PREFS_RECENT_LANGUAGES, ""));
    }

    @Test
    public void voiceInputAsksInSourceLanguageAndTakesTopResult() {
        start("fr", "en");
        activity.findViewById(R.id.img_voice).performClick();
        ShadowActivity.IntentForResult speech = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        // The recognizer is asked for the source language, "fr" here, not the target.
        assertEquals("fr", speech.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("bonjour le monde", "bonjour le mont")));
        // Of several candidates, only the first is put in the input.
        shadowOf(activity).receiveResult(speech.intent, Activity.RESULT_OK, result);
        assertEquals("bonjour le monde", text(R.id.edt_input));
    }

    @Test
    public void speaksInputInStoredDialectOrSaysWhy() {
        // Source "zh-CN" with a dialect stored for language "zh" as "zh_TW"; the test expects
        // speech to use zh_TW.
        start("zh-CN", "fr");
        Dialect dialect = new Dialect();
        dialect.setLanguage("zh");
        dialect.setLanguageCode("zh_TW");
        new DBHelper(activity).createDialect(dialect);
        ((EditText) activity.findViewById(R.id.edt_input)).setText("Hello");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow text-to-speech is marked ready by calling its init listener with SUCCESS by
        // hand.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        activity.findViewById(R.id.img_speak_input).performClick();
        // No locale is available yet, so the tap shows the not-supported toast and starts the
        // install-data action.
        assertEquals(activity.getString(R.string.language_not_supported), ShadowToast.getTextOfLatestToast());
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());

        ShadowTextToSpeech.addLanguageAvailability(new Locale("zh", "TW"));
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // With the locale available but the ringer silent, the tap shows the volume toast and
        // speaks nothing.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        activity.findViewById(R.id.img_speak_input).performClick();
        assertEquals(activity.getString(R.string.volume_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(tts).getLastSpokenText());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        activity.findViewById(R.id.img_speak_input).performClick();
        // With the ringer back to normal, the input is spoken in the zh_TW locale.
        assertEquals("Hello", shadowOf(tts).getLastSpokenText());
        assertEquals(new Locale("zh", "TW"), shadowOf(tts).getCurrentLanguage());
    }

    @Test
    public void resultIsCopiedSharedAndKeptAsFavourite() throws Exception {
        start("en", "fr");
        translate("Hello my friend.");
        activity.findViewById(R.id.img_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the result, not the input, on the clipboard.
        assertEquals("Bonjour mon ami.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.img_share).performClick();
        // Share starts a chooser whose wrapped intent carries the result as its text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Bonjour mon ami.", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));

        // Favourite saves the current pair, which is read back as the newest favourite.
        activity.findViewById(R.id.img_favorite).performClick();
        assertEquals("Hello my friend.", new DBHelper(activity)
                .getAllFavorites("", "created_date", "DESC").get(0).getInputText());
    }
}
