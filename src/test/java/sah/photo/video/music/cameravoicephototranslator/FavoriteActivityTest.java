/*
 * Checks the favourites screen against a DBHelper seeded with three favourite rows and one history
 * row. It covers the list, the item counter, search filtering, the four sort orders, clearing all
 * favourites, and reopening a tapped row in MainActivity. Rows are written before the activity is
 * built, so the activity finds them when it is created. The list is read through shown() and the
 * counter through counter(), and shown() drains the main looper first so queued adapter work has
 * finished.
 */
package sah.photo.video.music.cameravoicephototranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import sah.photo.video.music.cameravoicephototranslator.model.DBHelper;
import sah.photo.video.music.cameravoicephototranslator.model.TSHistory;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
    private DBHelper db;
    private FavoriteActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        db = new DBHelper(RuntimeEnvironment.getApplication());
        // Created dates 1000, 3000 and 2000 are out of insertion order, so newest-first (apple,
        // cherry, banana) differs from both insertion order and alphabetical order.
        db.insertHistory("banana", "banane", "en", "fr", 1000, DBHelper.DB_FAVORITE_TYPE);
        db.insertHistory("apple", "pomme", "en", "fr", 3000, DBHelper.DB_FAVORITE_TYPE);
        db.insertHistory("cherry", "cerise", "en", "fr", 2000, DBHelper.DB_FAVORITE_TYPE);
        // This history row also matches the search "AP", so it shows that history rows never
        // appear here; it must also survive clearing favourites.
        db.insertHistory("apricot", "abricot", "en", "fr", 4000, DBHelper.DB_HISTORY_TYPE);
        activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        list = activity.findViewById(R.id.list_favorite);
    }

    private List<String> shown() {
        // Runs queued main-thread tasks first, so any filter results or reloads waiting there have
        // reached the adapter before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> inputs = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            inputs.add(((TSHistory) list.getAdapter().getItem(i)).getInputText());
        }
        return inputs;
    }

    private String counter() {
        return ((TextView) activity.findViewById(R.id.txt_favorite_counter)).getText().toString();
    }

    @Test
    public void listsSearchesSortsAndClearsFavourites() {
        assertEquals(List.of("apple", "cherry", "banana"), shown());
        assertEquals("3 items", counter());

        CustomSearchView search = activity.findViewById(R.id.sv_search_favorite);
        // Matching ignores case: "AP" keeps apple and drops banana and cherry, while apricot stays
        // out because it is a history row.
        search.setQuery("AP", false);
        assertEquals(List.of("apple"), shown());
        assertEquals("1 items", counter());
        search.setQuery("zzz", false);
        assertEquals(List.of(), shown());
        assertEquals("0 items", counter());
        // Clearing the query brings back all three rows before sorting is checked.
        search.setQuery("", false);

        Spinner sortBy = activity.findViewById(R.id.spinner_sort_by);
        // Indexed by spinner position: 0 newest first, 1 oldest first, 2 A to Z by input text, 3 Z
        // to A.
        String[][] orders = {{"apple", "cherry", "banana"}, {"banana", "cherry", "apple"},
                {"apple", "banana", "cherry"}, {"cherry", "banana", "apple"}};
        // Position 0 comes last because the spinner already starts there, and selecting the
        // current position again does not fire a selection; ending there also restores the default
        // order.
        for (int position : new int[]{1, 2, 3, 0}) {
            sortBy.setSelection(position);
            assertEquals("position " + position, List.of(orders[position]), shown());
        }

        // Delete asks first; only the dialog's positive button removes the rows.
        activity.findViewById(R.id.img_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of(), shown());
        assertEquals("0 items", counter());
        assertTrue(db.getAllFavorites("", "created_date", "DESC").isEmpty());
        // The single history row, apricot, is still there, so clearing touches favourites only.
        assertEquals(1, db.getAllHistories("", "created_date", "DESC").size());
    }

    @Test
    public void tappingARowReopensItInMainActivity() {
        shown();
        // In the default newest-first order, row 1 is cherry (created 2000).
        list.getChildAt(1).performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("cherry", started.getStringExtra(Preferences.INPUT_TEXT));
        assertEquals("cerise", started.getStringExtra(Preferences.TRANSLATE_TEXT));
        assertEquals("en", started.getStringExtra(Preferences.FROM_LANGUAGE));
        assertEquals("fr", started.getStringExtra(Preferences.TO_LANGUAGE));

        SharedPreferences prefs = activity.getSharedPreferences(Preferences.TRANSLATOR_PREFS, Context.MODE_PRIVATE);
        // Other languages are stored first, so the asserts below show the intent's en and fr
        // winning on screen and being written back to the preferences.
        prefs.edit().putString(Preferences.FROM_LANGUAGE, "de").putString(Preferences.TO_LANGUAGE, "hi").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertEquals("cherry", ((TextView) main.findViewById(R.id.edt_input)).getText().toString());
        assertEquals("cerise", ((TextView) main.findViewById(R.id.edt_result)).getText().toString());
        assertEquals("English", ((TextView) main.findViewById(R.id.txt_first_language)).getText().toString());
        assertEquals("French", ((TextView) main.findViewById(R.id.txt_second_language)).getText().toString());
        assertEquals("en", prefs.getString(Preferences.FROM_LANGUAGE, ""));
        assertEquals("fr", prefs.getString(Preferences.TO_LANGUAGE, ""));
    }
}
