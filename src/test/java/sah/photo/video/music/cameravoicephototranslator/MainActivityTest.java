package sah.photo.video.music.cameravoicephototranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sah.photo.video.music.cameravoicephototranslator.model.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        RuntimeEnvironment.getApplication().getSharedPreferences(Preferences.TRANSLATOR_PREFS, Context.MODE_PRIVATE)
                .edit().putString(Preferences.FROM_LANGUAGE, "en").putString(Preferences.TO_LANGUAGE, "fr").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void translatesTypedTextAndKeepsHistory() throws Exception {
        final EditText result = activity.findViewById(R.id.edt_result);
        ((EditText) activity.findViewById(R.id.edt_input)).setText("Hello my friend.");
        activity.findViewById(R.id.img_result).performClick();
        TestSupport.waitFor(() -> result.getText().length() > 0);
        assertEquals("Bonjour mon ami.", result.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_copy).getVisibility());
        assertEquals(1, new DBHelper(activity).getAllHistories("Hello", "created_date", "DESC").size());
    }
}
