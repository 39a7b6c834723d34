/*
 * Drives the Flickr browser from the home screen's button. openFlickr clicks the button, builds
 * FlickerActivity from the intent that MainActivity started, and waits until the grid has rows.
 * The tests then check the first page's 24 tiles, interstitial requests on tile taps, loading the
 * next page when a scroll stops (with and without a network), and the toast the home button shows
 * when offline. TestHost prepares the providers and the Flickr replies before each test.
 */
package com.solmetia.wallpaper.hd;

import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solmetia.wallpaper.hd.classes.MyScrollView;
import com.solmetia.wallpaper.hd.flicker.FlickerImages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 7: the Flickr browser and its next pages, against the stand-in in stubs/flickr. */
@RunWith(RobolectricTestRunner.class)
public class FlickrBrowserTest {

    @Before
    public void startHosts() throws Exception {
        TestHost.createProviders();
        TestHost.flickrStandIn();
    }

    /** Taps the home screen's Flickr button and opens the screen that it starts. */
    static FlickerActivity openFlickr() throws InterruptedException {
        MainActivity home = HomeScreenTest.home();
        home.findViewById(R.id.btn_flicker).performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow and built by hand, carrying whatever extras the button set.
        FlickerActivity flickr = Robolectric.buildActivity(FlickerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        LinearLayout grid = flickr.findViewById(R.id.layout_wallpapercontainer);
        // Rows are added only after the page arrives in the background, so this wait keeps the
        // tests from reading an empty grid.
        TestHost.waitFor(() -> grid.getChildCount() > 0);
        return flickr;
    }

    @Test
    public void theFlickrButtonShowsTheFirstPageOfDragonPhotosInThreeRowsOfEight() throws Exception {
        FlickerActivity flickr = openFlickr();
        LinearLayout grid = flickr.findViewById(R.id.layout_wallpapercontainer);
        assertEquals(3, grid.getChildCount());
        List<ImageView> tiles = HomeScreenTest.slots(grid, HomeScreenTest.IMAGES);
        assertEquals(24, tiles.size());
        TestHost.waitFor(() -> tiles.stream().allMatch(tile -> tile.getDrawable() != null));
        // Index 23 is the 24th photo; its center color matching photoColor(24) shows that the last
        // tile holds the page's last photo.
        int last = TestHost.centerColor(((BitmapDrawable) tiles.get(23).getDrawable()).getBitmap());
        assertTrue(TestHost.sameColor(TestHost.photoColor(24), last));
        // Two requests are counted by the time the Flickr grid is shown; HomeScreenTest shows that
        // the home screen's start accounts for one of them.
        assertEquals(2, TestHost.interstitialRequests());

        // Five taps on one tile add exactly one request, so requests come every fifth tap, as on
        // the home grid. The started viewer is built on each tap.
        for (int tap = 1; tap <= 5; tap++) {
            tiles.get(0).performClick();
            Robolectric.buildActivity(WallpaperFlickerActivity.class, shadowOf(flickr).getNextStartedActivity()).setup();
        }
        assertEquals(3, TestHost.interstitialRequests());
    }

    @Test
    public void aScrollThatComesToRestLoadsTheNextPageOnceOnlineThenSaysThereAreNoMore() throws Exception {
        FlickerActivity flickr = openFlickr();
        LinearLayout grid = flickr.findViewById(R.id.layout_wallpapercontainer);
        MyScrollView scroll = flickr.findViewById(R.id.scrollview);
        View loadMore = flickr.findViewById(R.id.layout_loadmore);
        ConnectivityManager network = flickr.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, isNetworkAvailable returns false, so the stopped scroll may only
        // toast and must leave the load-more bar hidden.
        shadowOf(network).setActiveNetworkInfo(null);
        scroll.scrollTo(0, 100);
        TestHost.waitFor(() -> "Internet is not connected".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, loadMore.getVisibility());
        // Restores the saved info so that the next stopped scroll sees a connected network.
        shadowOf(network).setActiveNetworkInfo(online);

        scroll.scrollTo(0, 200);
        // A fourth row means page 2 arrived. The merged data then holds page 2 and 30 photos: 24
        // from page 1 plus 6, so page 2 is short.
        TestHost.waitFor(() -> grid.getChildCount() == 4);
        FlickerImages loaded = ((MyApplication) flickr.getApplication()).getFlickerData();
        assertEquals(2, loaded.getPageNo());
        assertEquals(30, loaded.getImagesList().size());

        scroll.scrollTo(0, 400);
        // With page 2 loaded, another stop only toasts; no row is added and the bar stays hidden.
        TestHost.waitFor(() -> "No more images to load".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, grid.getChildCount());
        assertEquals(View.GONE, loadMore.getVisibility());

        // The last row holds photos 25 to 30; taps on its two blank slots do nothing.
        HomeScreenTest.slots(grid, FlickrPhotoTest.DOWNLOADS).get(30).performClick();
        HomeScreenTest.slots(grid, HomeScreenTest.IMAGES).get(31).performClick();
        // Neither the blank download button at index 30 nor the blank image at index 31 starts an
        // activity.
        assertNull(shadowOf(flickr).getNextStartedActivity());
    }

    @Test
    public void withoutANetworkTheFlickrButtonSaysSoAndOpensNothing() {
        MainActivity home = HomeScreenTest.home();
        // Only the home screen is built here; once its network is cleared, the button toasts and
        // no intent is recorded.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.findViewById(R.id.btn_flicker).performClick();
        assertEquals("Plese check your internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
