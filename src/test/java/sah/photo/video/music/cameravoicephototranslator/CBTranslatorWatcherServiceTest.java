/*
 * Drives CBTranslatorWatcherService under Robolectric. Each test stores the source and optionally
 * the target language in preferences, starts the service, and takes its floating bubble as the
 * first view it added to the window manager. The helpers read the visibility and text of views
 * inside that bubble by id. The tests copy text to the clipboard and expect the collapsed bubble
 * to show, a translation to arrive and history to record it. They then cover the language swap,
 * the expanded actions, non-text clips, the hide timer and the no-network case.
 */
package sah.photo.video.music.cameravoicephototranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import sah.photo.video.music.cameravoicephototranslator.model.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class CBTranslatorWatcherServiceTest {
    private Application app;
    private SharedPreferences prefs;
    private ClipboardManager clipboard;
    private View bubble;
    /**
     * Kept so a test can destroy the service and check that later clips no longer show the bubble.
     */
    private ServiceController<CBTranslatorWatcherService> service;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(Preferences.TRANSLATOR_PREFS, Context.MODE_PRIVATE);
        clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** Starts the service with the stored source language and, unless null, the stored target. */
    private void start(String from, String to) {
        // commit writes synchronously, so the languages are stored before the service is created
        // and started below.
        prefs.edit().putString(Preferences.FROM_LANGUAGE, from).commit();
        // With to null no target is written. The swap test stores only "fr" and still expects "en"
        // as the target.
        if (to != null) {
            prefs.edit().putString(Preferences.TO_LANGUAGE, to).commit();
        }
        service = Robolectric.buildService(CBTranslatorWatcherService.class).create().startCommand(0, 1);
        // The bubble is read from the window manager right after start, so start must run before
        // any helper looks up views.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        bubble = wm.getViews().get(0);
    }

    private int visibility(int id) {
        return bubble.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) bubble.findViewById(id)).getText().toString();
    }

    /**
     * The collapsed bubble must show as soon as the clip is set, but the result arrives later. The
     * helper therefore waits for the result text before checking that the input box holds the
     * copied text.
     */
    private void copyAndTranslate(String input, String expected) throws Exception {
        clipboard.setPrimaryClip(ClipData.newPlainText("label", input));
        assertEquals(View.VISIBLE, visibility(R.id.collapse_view));
        TestSupport.waitFor(() -> text(R.id.edt_service_result).equals(expected));
        assertEquals(input, text(R.id.edt_service_input));
        assertEquals(expected, text(R.id.edt_service_result));
    }

    /**
     * The later button clicks target views inside the expanded container, so expanding must show
     * that container and hide the collapsed icon.
     */
    private void expand() {
        bubble.findViewById(R.id.collapsed_iv).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.expanded_container));
        assertEquals(View.GONE, visibility(R.id.collapse_view));
    }

    @Test
    public void textClipIsTranslatedStoredAndSwapped() throws Exception {
        start("fr", null);
        copyAndTranslate("Bonjour mon ami.", "Hello my friend.");
        DBHelper db = new DBHelper(app);
        // Searching history for "Bonjour" finds the row just stored, and its target is expected to
        // be "en" although only "fr" was stored.
        assertEquals("en", db.getAllHistories("Bonjour", "created_date", "DESC").get(0).getToLanguage());
        expand();
        assertEquals("French", text(R.id.txt_service_first_language));
        assertEquals("English", text(R.id.txt_service_second_language));

        // Rotate must swap both labels and both stored codes, move the old result into the input
        // and translate it back. A single "Hello" history row shows the new translation is stored
        // once.
        bubble.findViewById(R.id.img_service_rotate).performClick();
        assertEquals("English", text(R.id.txt_service_first_language));
        assertEquals("French", text(R.id.txt_service_second_language));
        assertEquals("en", prefs.getString(Preferences.FROM_LANGUAGE, ""));
        assertEquals("fr", prefs.getString(Preferences.TO_LANGUAGE, ""));
        assertEquals("Hello my friend.", text(R.id.edt_service_input));
        TestSupport.waitFor(() -> text(R.id.edt_service_result).equals("Bonjour mon ami."));
        assertEquals("Bonjour mon ami.", text(R.id.edt_service_result));
        assertEquals(1, db.getAllHistories("Hello", "created_date", "DESC").size());
    }

    @Test
    public void expandedBubbleActions() throws Exception {
        start("en", "fr");
        copyAndTranslate("Hello my friend.", "Bonjour mon ami.");
        // The engine made while collapsed must be shut down once the bubble expands. A new
        // instance is taken, and its successful init is simulated so the speak icon appears.
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        expand();
        assertTrue(shadowOf(first).isShutdown());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(View.VISIBLE, visibility(R.id.img_service_speak));

        bubble.findViewById(R.id.img_service_favorite).performClick();
        assertEquals("Bonjour mon ami.", new DBHelper(app).getAllFavorites("Hello", "created_date", "DESC").get(0).getTranslateText());

        bubble.findViewById(R.id.img_service_copy).performClick();
        assertEquals("Bonjour mon ami.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(R.id.expanded_container));
        assertEquals("Hello my friend.", text(R.id.edt_service_input));

        // Before French and English are registered as available, speaking only shows the
        // unsupported message and says nothing. After they are added, the result and then the
        // input are spoken.
        bubble.findViewById(R.id.img_service_speak).performClick();
        assertEquals("This language is not supported.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tts).getLastSpokenText());
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH);
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        bubble.findViewById(R.id.img_service_speak).performClick();
        assertEquals("Bonjour mon ami.", shadowOf(tts).getLastSpokenText());
        bubble.findViewById(R.id.img_service_speak_input).performClick();
        assertEquals("Hello my friend.", shadowOf(tts).getLastSpokenText());

        // Share must wrap a send intent carrying the result in a chooser and fall back to the
        // collapsed bubble.
        bubble.findViewById(R.id.img_service_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Bonjour mon ami.", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(View.VISIBLE, visibility(R.id.collapse_view));
        assertEquals(View.GONE, visibility(R.id.expanded_container));

        expand();
        // Settings must open SettingActivity and hide both bubble views, unlike share, which
        // leaves the collapsed icon showing.
        bubble.findViewById(R.id.setting_button).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, visibility(R.id.expanded_container));
        assertEquals(View.GONE, visibility(R.id.collapse_view));

        copyAndTranslate("Good morning.", "Bon matin.");
        expand();
        // Close hides both views and leaves only the empty view visible.
        bubble.findViewById(R.id.close_button).performClick();
        assertEquals(View.GONE, visibility(R.id.expanded_container));
        assertEquals(View.GONE, visibility(R.id.collapse_view));
        assertEquals(View.VISIBLE, visibility(R.id.empty_view));

        // A stopped service no longer reacts to the clipboard.
        service.destroy();
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "Thank you."));
        assertEquals(View.GONE, visibility(R.id.collapse_view));
    }

    @Test
    public void otherClipsAreIgnoredTheBubbleHidesAndSwapNeedsNetwork() throws Exception {
        start("en", "fr");
        // An intent clip carries no text, so the collapsed bubble must stay hidden.
        clipboard.setPrimaryClip(ClipData.newIntent("label", new Intent(Intent.ACTION_VIEW)));
        assertEquals(View.GONE, visibility(R.id.collapse_view));

        clipboard.setPrimaryClip(ClipData.newPlainText("label", "Hello my friend."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // A newer clip keeps the bubble for its own ten seconds.
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "Good morning."));
        // This point is eleven seconds after the first clip but only five after the second, so the
        // bubble must still show. Five seconds more reach ten after the second clip, when the
        // collapsed view and the root container must both be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, visibility(R.id.collapse_view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, visibility(R.id.collapse_view));
        assertEquals(View.GONE, visibility(R.id.root_container));

        copyAndTranslate("Good morning.", "Bon matin.");
        expand();
        // With no active network, rotate must only show the message and leave the input as it was.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        bubble.findViewById(R.id.img_service_rotate).performClick();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals("Bon matin.", text(R.id.edt_service_input));
    }
}
