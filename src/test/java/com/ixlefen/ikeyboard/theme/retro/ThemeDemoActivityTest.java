/*
 * Tests ThemeDemoActivity on its own by setting sJson directly. The first test expects the rows to
 * show the theme names in order and the first row's icon to be fetched from the local
 * RecommendServer into the image disk cache. It also expects a tap to produce a store intent for
 * the tapped theme's package. The second test gives JSON that is a single object, not an array,
 * and expects an empty list.
 */
package com.ixlefen.ikeyboard.theme.retro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.ikeyboard.theme.retro.utils.FileUtils;
import com.ixlefen.ikeyboard.theme.retro.utils.ResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.RecommendServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeDemoActivityTest {
    /**
     * The wait below tells the downloaded icon apart from any placeholder by its width alone.
     */
    private static final int SERVER_ICON_WIDTH = 32;   // stubs/icon.png; the placeholders are 24

    private static ListView list(Activity activity) {
        return activity.findViewById(ResUtils.getResId(activity, "id", "theme_list"));
    }

    @Test
    public void listsThemesWithTheirIconsAndOpensTheStorePage() throws Exception {
        RecommendServer server = RecommendServer.start();
        try {
            // The server answers icons only for paths its catalogue names, so these icon paths
            // must match that catalogue.
            ThemeDemoActivity.sJson = "[{\"name\":\"Neon\",\"pkg_name\":\"theme.neon\",\"icon\":\"http://preapi.example/icons/neon.png\"},"
                    + "{\"name\":\"Pixel\",\"pkg_name\":\"theme.pixel\",\"icon\":\"http://preapi.example/icons/pixel.png\"}]";
            Activity activity = Robolectric.buildActivity(ThemeDemoActivity.class).setup().get();
            ListView list = list(activity);
            int nameId = ResUtils.getResId(activity, "id", "theme_name");
            // Taken once, because the loader sets the drawable on this same view.
            ImageView icon = list.getChildAt(0).findViewById(ResUtils.getResId(activity, "id", "theme_icon"));
            // Runs the main looper until the first row's bitmap is the downloaded one, or fails
            // after Host's time limit.
            Host.runUntil(() -> {
                Drawable drawable = icon.getDrawable();
                return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == SERVER_ICON_WIDTH;
            });

            assertEquals("Neon", ((TextView) list.getChildAt(0).findViewById(nameId)).getText().toString());
            assertEquals("Pixel", ((TextView) list.getChildAt(1).findViewById(nameId)).getText().toString());
            // The download must also have left at least one file in the image cache folder.
            assertTrue(new File(FileUtils.getImageCacheFile(activity)).list().length > 0);

            // Position 1 is the Pixel row, so the store URI must carry theme.pixel.
            list.performItemClick(list.getChildAt(1), 1, 1);
            // Reads the started intent without launching it, so no store app is needed.
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=theme.pixel", store.getDataString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void jsonThatIsNotAnArrayShowsAnEmptyList() {
        // A JSON object, not an array, makes parseThemes throw and keep its empty list.
        ThemeDemoActivity.sJson = "{\"name\":\"Neon\"}";
        Activity activity = Robolectric.buildActivity(ThemeDemoActivity.class).setup().get();
        assertEquals(0, list(activity).getAdapter().getCount());
    }
}
