/*
 * Drives the full-screen viewer as a user would reach it: each test taps a home tile through
 * HomeScreenTest's helpers, builds the WallpaperActivity from the intent that tap started, and
 * then checks either what the viewer draws or what its confirm dialog does. Colours are read at
 * the centre of a view or bitmap and compared with TestHost.sameColor, which allows JPEG's
 * rounding, and drawn images are polled with TestHost.waitFor because they do not appear at once.
 * Providers are rebuilt before every test so that nothing one test loads or caches carries into
 * the next.
 */
package com.solmetia.wallpaper.hd;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: the full-screen viewer and setting its wallpaper as the home wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperViewerTest {

    @Before
    public void createProviders() throws Exception {
        // Must run before each test, not once per class, because each test gets external storage
        // of its own.
        TestHost.createProviders();
    }

    /** Taps the home tile at that index and opens the viewer that the tap starts. */
    private static WallpaperActivity tapTile(int index) {
        MainActivity home = HomeScreenTest.home();
        HomeScreenTest.slots(home.findViewById(R.id.layout_wallpapercontainer), HomeScreenTest.IMAGES).get(index).performClick();
        // The click only records an intent on the home activity; getNextStartedActivity hands it
        // over, and setup runs the viewer through create, start and resume with it as the launch
        // intent.
        return Robolectric.buildActivity(WallpaperActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static void assertShows(WallpaperActivity viewer, int color) throws InterruptedException {
        SubsamplingScaleImageView image = viewer.findViewById(R.id.imageView1);
        // The image view may draw nothing until its load finishes, so this polls the looper; it
        // fails with "timed out" after about 15 s if the centre never comes within 6 per channel
        // of the colour.
        TestHost.waitFor(() -> TestHost.sameColor(color, TestHost.centerColor(image)));
    }

    @Test
    public void nextAndBackStepThroughTheListAndStopAtItsEnds() throws Exception {
        WallpaperActivity viewer = tapTile(0);
        // Tile 0 is expected to show 1.jpg, so asset names run one above the tile index; back from
        // the first image only gives a toast.
        assertShows(viewer, HomeScreenTest.assetColor("1.jpg"));
        viewer.findViewById(R.id.btn_back).performClick();
        assertEquals("You are already on first Wallpaper", ShadowToast.getTextOfLatestToast());

        viewer.findViewById(R.id.btn_next).performClick();
        assertShows(viewer, HomeScreenTest.assetColor("2.jpg"));
        viewer.findViewById(R.id.btn_back).performClick();
        assertShows(viewer, HomeScreenTest.assetColor("1.jpg"));

        // Tile 23 is taken as the last in the list; next there gives a toast and leaves 24.jpg
        // shown.
        WallpaperActivity last = tapTile(23);
        last.findViewById(R.id.btn_next).performClick();
        assertEquals("No more wallpapers", ShadowToast.getTextOfLatestToast());
        assertShows(last, HomeScreenTest.assetColor("24.jpg"));
    }

    @Test
    public void yesSetsTheShownBundledWallpaperAndStartsTheHomeScreen() throws Exception {
        WallpaperActivity viewer = tapTile(4);
        viewer.findViewById(R.id.btn_setwallpaper).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to set this Image as wallpaper?",
                ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
        // The shadow WallpaperManager keeps the bitmap set for each flag, and FLAG_SYSTEM is the
        // home wallpaper, so its centre colour shows which image was set.
        dialog.findViewById(R.id.btn_yes).performClick();

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(viewer);
        int set = TestHost.centerColor(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(TestHost.sameColor(HomeScreenTest.assetColor("5.jpg"), set));
        assertFalse(dialog.isShowing());
        Intent home = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void yesSetsASavedPhotoFromItsFile() throws Exception {
        // With a photo saved in WallpaperDragon, yes on tile 0 is expected to set that magenta
        // file rather than the bundled 1.jpg the tile shows.
        TestHost.jpeg(new File(TestHost.wallpaperDragon(), "saved.jpg"), Color.MAGENTA, 200, 300);
        WallpaperActivity viewer = tapTile(0);
        viewer.findViewById(R.id.btn_setwallpaper).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(viewer);
        int set = TestHost.centerColor(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(TestHost.sameColor(Color.MAGENTA, set));
    }

    @Test
    public void noJustClosesTheDialog() {
        WallpaperActivity viewer = tapTile(2);
        viewer.findViewById(R.id.btn_setwallpaper).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_no).performClick();

        assertFalse(dialog.isShowing());
        // A null bitmap means no wallpaper was set, and a null next intent means no activity was
        // started after no.
        assertNull(shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }
}
