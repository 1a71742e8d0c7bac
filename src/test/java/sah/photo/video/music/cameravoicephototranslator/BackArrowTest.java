/*
 * Brings each listed screen to resumed, clicks its back arrow and checks the intent it starts.
 */
package sah.photo.video.music.cameravoicephototranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackArrowTest {
    @Test
    public void everyBackArrowReturnsToMainActivity() {
        for (Class<? extends Activity> screen : List.of(SelectLanguageActivity.class, SettingActivity.class,
                FavoriteActivity.class, PdfViewerActivity.class, AdsVersionActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            activity.findViewById(R.id.img_back).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Every screen must start MainActivity with FLAG_ACTIVITY_CLEAR_TOP. The simple name
            // is the assertion message, so a failure names the screen that broke.
            assertEquals(screen.getSimpleName(), MainActivity.class.getName(), started.getComponent().getClassName());
            assertTrue(screen.getSimpleName(), (started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }
}
