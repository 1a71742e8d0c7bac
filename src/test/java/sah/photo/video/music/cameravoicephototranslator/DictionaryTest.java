/*
 * Checks the dictionary screen and its meaning screen under Robolectric. The first test loads all
 * 54 words, narrows the list by typed text regardless of case, and shows an empty element when
 * nothing matches. Cancel brings the full list back, and tapping a word opens Meaning with that
 * word. The test then checks the word's two meanings and the copy and pronounce buttons. The
 * second test deletes a row and opens the screen again, expecting 53 words, so a second open keeps
 * the database already in place.
 */
package sah.photo.video.music.cameravoicephototranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import sah.photo.video.music.cameravoicephototranslator.dictionary.DataBaseHandler;
import sah.photo.video.music.cameravoicephototranslator.dictionary.MainActivity_dic;
import sah.photo.video.music.cameravoicephototranslator.dictionary.Meaning;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    /**
     * Rows are read from child views, which exist only after the main looper is idled and the list
     * has laid them out.
     */
    private static String row(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.list_text)).getText().toString();
    }

    @Test
    public void searchesWordsAndOpensAMeaning() {
        MainActivity_dic dic = Robolectric.buildActivity(MainActivity_dic.class).setup().get();
        ListView list = dic.findViewById(R.id.list);
        EditText box = dic.findViewById(R.id.box);
        View empty = dic.findViewById(R.id.emptyElement);
        // The adapter count needs no layout, so it is checked before idling; the first row's text
        // is read only after.
        assertEquals(54, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("air", row(list, 0));

        // "BO" matching "book" and "boy" shows that the search ignores case. Filter results are
        // posted to the main looper, hence the idle.
        box.setText("BO");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("book", row(list, 0));
        assertEquals("boy", row(list, 1));

        // No match leaves zero rows and must make the empty element visible.
        box.setText("xyz");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Cancel clears the search, which restores all 54 words and hides the empty element again.
        dic.findViewById(R.id.searchBoxCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(54, list.getAdapter().getCount());
        assertEquals(View.GONE, empty.getVisibility());

        box.setText("app");
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = shadowOf(dic).getNextStartedActivity();
        assertEquals(Meaning.class.getName(), started.getComponent().getClassName());

        // Meaning is built from the intent the tap started, so it receives the chosen word.
        // isFinishing being false shows the screen accepted that intent.
        Meaning meaning = Robolectric.buildActivity(Meaning.class, started).setup().get();
        assertFalse(meaning.isFinishing());
        assertEquals("apple", ((TextView) meaning.findViewById(R.id.hi)).getText().toString());
        ListView meanings = meaning.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        // The meanings are compared as a set because the order they are shown in is not checked.
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < meanings.getChildCount(); i++) {
            shown.add(row(meanings, i));
        }
        assertEquals(2, meanings.getAdapter().getCount());
        assertEquals(Set.of("सेब", "सेब फल"), shown);

        // Copy must put the word itself, not one of its meanings, on the clipboard.
        meaning.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("apple", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copy", ShadowToast.getTextOfLatestToast());

        // US English is registered before the simulated init succeeds, so the pronounce button
        // speaks the word.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        meaning.findViewById(R.id.pronoun).performClick();
        assertEquals("apple", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void openingAgainKeepsTheCopiedDatabase() {
        // The first open puts the database in place. After "air" is deleted through
        // DataBaseHandler, a second open must show 53 words rather than a fresh copy with 54.
        Robolectric.buildActivity(MainActivity_dic.class).setup();
        new DataBaseHandler(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .delete("dictionary", "English = ?", new String[]{"air"});
        MainActivity_dic dic = Robolectric.buildActivity(MainActivity_dic.class).setup().get();
        assertEquals(53, ((ListView) dic.findViewById(R.id.list)).getAdapter().getCount());
    }
}
