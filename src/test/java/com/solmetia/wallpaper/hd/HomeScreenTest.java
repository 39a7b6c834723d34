/*
 * Checks the home grid that MainActivity builds from JPEGs saved in WallpaperDragon followed by
 * the bundled asset JPEGs, then refresh, the viewer, sharing and interstitial requests. slots
 * flattens the grid's list items into one list of the views in visible frames, so index n is the
 * nth wallpaper whichever item holds it. The Flickr tests reuse slots with their own id tables.
 * Providers are created before each test so that content and file URIs resolve.
 */
package com.solmetia.wallpaper.hd;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2, 5 and 12: the home grid, sharing from it, its interstitials, downloaded photos. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The slots' image views, parallel to StartApp.FRAMES and SHARES, so position k of each array
     * names the same tile.
     */
    static final int[] IMAGES = {R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4,
            R.id.img_5, R.id.img_6, R.id.img_7, R.id.img_8};
    static final int[] SHARES = {R.id.btn_share_1, R.id.btn_share_2, R.id.btn_share_3, R.id.btn_share_4,
            R.id.btn_share_5, R.id.btn_share_6, R.id.btn_share_7, R.id.btn_share_8};

    @Before
    public void createProviders() throws Exception {
        TestHost.createProviders();
    }

    /** The views with the given ids in the shown slots of the grid, in the grid's order. */
    static List<ImageView> slots(ViewGroup grid, int[] ids) {
        List<ImageView> views = new ArrayList<>();
        for (int item = 0; item < grid.getChildCount(); item++) {
            for (int slot = 0; slot < 8; slot++) {
                // The frame's visibility decides, not the view's. Frames hidden on a short last
                // item are skipped, so 25 wallpapers over 4 items give 25 views and not 32.
                if (grid.getChildAt(item).findViewById(StartApp.FRAMES[slot]).getVisibility() == View.VISIBLE) {
                    views.add(grid.getChildAt(item).findViewById(ids[slot]));
                }
            }
        }
        return views;
    }

    static MainActivity home() {
        // Builds a fresh activity on each call; setup drives it to resumed, so the grid is filled
        // when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static int assetColor(String name) throws Exception {
        // Builds its own activity only to reach the assets; the asset's center pixel is the color
        // that shown tiles are compared with.
        try (InputStream in = home().getAssets().open(name)) {
            return TestHost.centerColor(BitmapFactory.decodeStream(in));
        }
    }

    @Test
    public void gridListsSavedJpegsFirstThenTheBundledOnesEightToAnItem() throws Exception {
        // Of the saved JPEG and the .txt, only the JPEG joins the grid: 1 saved plus 24 bundled
        // gives 25 tiles, 8+8+8+1 over 4 items.
        File saved = TestHost.jpeg(new File(TestHost.wallpaperDragon(), "saved.jpg"), Color.RED, 60, 100);
        new File(TestHost.wallpaperDragon(), "notes.txt").createNewFile();
        MainActivity activity = home();
        LinearLayout grid = activity.findViewById(R.id.layout_wallpapercontainer);

        List<ImageView> tiles = slots(grid, IMAGES);
        assertEquals(4, grid.getChildCount());
        assertEquals(25, tiles.size());
        for (int i = 0; i < tiles.size(); i++) {
            // Each tile's content description is its flat index, 0 to 24.
            assertEquals(String.valueOf(i), tiles.get(i).getContentDescription());
        }
        List<String> paths = ((MyApplication) activity.getApplication()).getFilePaths();
        assertEquals(saved.getAbsolutePath(), paths.get(0));
        // Bundled wallpapers follow as asset URLs, 1.jpg at index 1 through 24.jpg at index 24.
        assertEquals("file:///android_asset/1.jpg", paths.get(1));
        assertEquals("file:///android_asset/24.jpg", paths.get(24));
        // Thumbnails load in the background, so the drawable is awaited before its color is read.
        TestHost.waitFor(() -> tiles.get(24).getDrawable() != null);
        int shown = TestHost.centerColor(((BitmapDrawable) tiles.get(24).getDrawable()).getBitmap());
        assertTrue(TestHost.sameColor(assetColor("24.jpg"), shown));

        // Refresh rebuilds the grid instead of appending to it: still 4 items and 25 tiles.
        activity.findViewById(R.id.btn_refresh).performClick();
        assertEquals(4, grid.getChildCount());
        assertEquals(25, slots(grid, IMAGES).size());
    }

    @Test
    public void refreshShowsADownloadedPhotoFirstAndItOpensInTheViewer() throws Exception {
        MainActivity activity = home();
        // Saved after the activity has started, so only the refresh can put it first.
        File saved = TestHost.jpeg(new File(TestHost.wallpaperDragon(), "photo_b.jpg"), Color.BLUE, 120, 200);
        activity.findViewById(R.id.btn_refresh).performClick();

        ImageView tile = slots(activity.findViewById(R.id.layout_wallpapercontainer), IMAGES).get(0);
        TestHost.waitFor(() -> tile.getDrawable() != null);
        assertTrue(TestHost.sameColor(Color.BLUE, TestHost.centerColor(((BitmapDrawable) tile.getDrawable()).getBitmap())));

        tile.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The "wallpaper" extra carries the tapped index, 0 here.
        assertEquals(0, intent.getIntExtra("wallpaper", -1));
        WallpaperActivity viewer = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        SubsamplingScaleImageView image = viewer.findViewById(R.id.imageView1);
        // The viewer's SubsamplingScaleImageView loads asynchronously, so this waits until its
        // center turns blue.
        TestHost.waitFor(() -> TestHost.sameColor(Color.BLUE, TestHost.centerColor(image)));
        assertTrue(saved.exists());
    }

    @Test
    public void shareSendsABundledWallpaperThroughMyContentProviderAndASavedOneThroughFileProvider() throws Exception {
        File saved = TestHost.jpeg(new File(TestHost.wallpaperDragon(), "shared.jpg"), Color.GREEN, 40, 40);
        MainActivity activity = home();
        List<ImageView> shares = slots(activity.findViewById(R.id.layout_wallpapercontainer), SHARES);

        // Index 3 is the bundled 3.jpg, because index 0 is the saved file.
        shares.get(3).performClick();
        Uri bundled = sharedStream(activity);
        // A bundled file goes out under the app's authorities string with the asset name as its
        // path, and the provider serves the asset's exact bytes.
        assertEquals("content://" + activity.getString(R.string.authorities) + "/3.jpg", bundled.toString());
        try (InputStream served = activity.getContentResolver().openAssetFileDescriptor(bundled, "r").createInputStream();
             InputStream asset = activity.getAssets().open("3.jpg")) {
            assertArrayEquals(asset.readAllBytes(), served.readAllBytes());
        }

        shares.get(0).performClick();
        Uri downloaded = sharedStream(activity);
        // A saved file goes out through the FileProvider authority instead, and reading the URI
        // returns the saved file's bytes.
        assertEquals("com.solmetia.wallpaper.dragon.hd.provider", downloaded.getAuthority());
        try (InputStream served = activity.getContentResolver().openInputStream(downloaded)) {
            assertArrayEquals(Files.readAllBytes(saved.toPath()), served.readAllBytes());
        }
    }

    private static Uri sharedStream(MainActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void anInterstitialIsAskedForAtStartAndOnEveryFifthTileTap() {
        MainActivity activity = home();
        // One request at start-up, before any tap.
        assertEquals(1, TestHost.interstitialRequests());
        ImageView tile = slots(activity.findViewById(R.id.layout_wallpapercontainer), IMAGES).get(2);
        for (int tap = 1; tap <= 10; tap++) {
            tile.performClick();
            Robolectric.buildActivity(WallpaperActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            // Integer division: taps 1 to 4 keep the count at 1, tap 5 makes it 2 and tap 10 makes
            // it 3.
            assertEquals(1 + tap / 5, TestHost.interstitialRequests());
        }
    }
}
