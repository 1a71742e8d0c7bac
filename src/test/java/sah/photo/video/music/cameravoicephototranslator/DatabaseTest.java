/*
 * Runs DBHelper against the Robolectric application's database. History and favourite rows are
 * written by the same insert call but kept apart by type in queries and in clearing. Dialect rows
 * are created, looked up by language, updated and read back as a map. The inputs helper reduces
 * query results to their input texts so that order can be compared as lists.
 */
package sah.photo.video.music.cameravoicephototranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sah.photo.video.music.cameravoicephototranslator.model.DBHelper;
import sah.photo.video.music.cameravoicephototranslator.model.Dialect;
import sah.photo.video.music.cameravoicephototranslator.model.TSHistory;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    private static List<String> inputs(ArrayList<TSHistory> rows) {
        List<String> inputs = new ArrayList<>();
        for (TSHistory row : rows) {
            inputs.add(row.getInputText());
        }
        return inputs;
    }

    @Test
    public void historyAndFavouritesStayApart() {
        db.insertHistory("good morning", "bonjour", "en", "fr", 1000, DBHelper.DB_HISTORY_TYPE);
        db.insertHistory("my friend", "mon ami", "en", "fr", 2000, DBHelper.DB_HISTORY_TYPE);
        db.insertHistory("good night", "bonne nuit", "en", "fr", 3000, DBHelper.DB_FAVORITE_TYPE);

        // With created dates 2000 and 1000 in descending order, "my friend" comes first and the
        // favourite is left out. The search "MORN" still finds "good morning", so matching ignores
        // case.
        assertEquals(List.of("my friend", "good morning"), inputs(db.getAllHistories("", "created_date", "DESC")));
        assertEquals(List.of("good morning"), inputs(db.getAllHistories("MORN", "created_date", "DESC")));
        // Only "good night" is a favourite, so the "good" search returns it and not the history
        // row "good morning".
        assertEquals(List.of("good night"), inputs(db.getAllFavorites("good", "input_text", "ASC")));

        // Clearing must remove history rows only, which leaves the single favourite.
        db.clearHistory();
        assertTrue(db.getAllHistories("", "created_date", "DESC").isEmpty());
        assertEquals(1, db.getAllFavorites("", "created_date", "DESC").size());
    }

    @Test
    public void storesAndUpdatesDialects() {
        Dialect dialect = new Dialect();
        dialect.setLanguage("fr");
        dialect.setLanguageCode("fr_CA");
        // The returned id is kept on the object before the update below; the cast assumes it fits
        // in an int.
        dialect.setId((int) db.createDialect(dialect));
        assertEquals("fr_CA", db.getDialect("fr").getLanguageCode());
        // A language with no stored dialect yields null.
        assertNull(db.getDialect("de"));

        dialect.setLanguageCode("fr_FR");
        db.updateDialect(dialect);
        // The map holds one entry keyed by language, which shows the update changed the row
        // instead of adding a second one.
        Map<String, Dialect> dialects = db.getDialectMaps();
        assertEquals(1, dialects.size());
        assertEquals("fr_FR", dialects.get("fr").getLanguageCode());
    }
}
