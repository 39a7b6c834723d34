/*
 * Covers the Flickr photo paths. A size is chosen from a list dialog and downloaded through
 * DownloadManager, from a grid tile or from the viewer. The tests also cover the
 * storage-permission request and its rationale, stepping through photos in
 * WallpaperFlickerActivity, and setting a Flickr photo as the wallpaper, either once its download
 * completes or at once from a file already present. Helpers open the browser or the viewer, pick a
 * size by index while checking its label, and check that a repeat download is refused.
 * ShadowLegacyStorageRequest is installed for the whole class.
 */
package com.solmetia.wallpaper.hd;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetia.wallpaper.hd.flicker.sizes.ImageSizes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 to 11: Flickr downloads from the grid and the viewer, the viewer, a Flickr wallpaper. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLegacyStorageRequest.class)
public class FlickrPhotoTest {

    /**
     * Both storage permissions, granted together by grantStorage and passed in this order to
     * onRequestPermissionsResult.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The eight slots' download buttons in slot order, read through HomeScreenTest.slots like
     * IMAGES, so index n is the same tile's button.
     */
    static final int[] DOWNLOADS = {R.id.btn_download_1, R.id.btn_download_2, R.id.btn_download_3, R.id.btn_download_4,
            R.id.btn_download_5, R.id.btn_download_6, R.id.btn_download_7, R.id.btn_download_8};

    @Before
    public void startHosts() throws Exception {
        TestHost.createProviders();
        TestHost.flickrStandIn();
    }

    private static void grantStorage(Activity activity) {
        // Granting on the application applies to every activity of the test, so both the grid and
        // the viewer see it.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
    }

    /** Taps the Flickr grid's tile at that index and opens the viewer, once its sizes are in. */
    private static WallpaperFlickerActivity openViewer(int index) throws Exception {
        FlickerActivity flickr = FlickrBrowserTest.openFlickr();
        HomeScreenTest.slots(flickr.findViewById(R.id.layout_wallpapercontainer), HomeScreenTest.IMAGES).get(index).performClick();
        Intent intent = shadowOf(flickr).getNextStartedActivity();
        WallpaperFlickerActivity viewer = Robolectric.buildActivity(WallpaperFlickerActivity.class, intent).setup().get();
        // Tests that tap the viewer's buttons straight away rely on this wait, because the viewer
        // enables the download button only after loading.
        TestHost.waitFor(() -> viewer.findViewById(R.id.btn_download).isEnabled());
        return viewer;
    }

    private static boolean shows(ImageView image, int color) {
        // The type is checked first, so a drawable that isn't a bitmap reads as "not shown"
        // instead of failing the cast.
        return image.getDrawable() instanceof BitmapDrawable
                && TestHost.sameColor(color, TestHost.centerColor(((BitmapDrawable) image.getDrawable()).getBitmap()));
    }

    private static ShadowDownloadManager downloads(Activity activity) {
        return shadowOf(activity.getSystemService(DownloadManager.class));
    }

    /** Waits for the sizes dialog that the button opens, checks its item and chooses it. */
    private static void chooseSize(View button, int item, String label) throws Exception {
        // The dialog from before the click is kept, so a stale latest dialog isn't mistaken for
        // the sizes dialog, which may appear only after a network fetch.
        Object before = ShadowDialog.getLatestDialog();
        button.performClick();
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        pick(item, label);
    }

    private static void pick(int item, String label) {
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // The label ties the index to a size. For example, item 6 must read "Medium 640
        // (384X640)", two spaces included, so a reordered list fails here instead of downloading
        // another file.
        assertEquals(label, sizes.getListView().getAdapter().getItem(item));
        // performItemClick with a null view still sends the position to the list's item listener,
        // the same as a tap.
        sizes.getListView().performItemClick(null, item, item);
    }

    /**
     * Downloads the size through the button and DownloadManager into WallpaperDragon; the second
     * time, the sizes come at once from the photo and the file is known to be there.
     */
    private static void assertDownloadsOnce(Activity activity, View button, int item, String label, String suffix) throws Exception {
        chooseSize(button, item, label);
        // Request 0 is the first download and, by the count check at the end, the only one.
        DownloadManager.Request request = downloads(activity).getRequest(0);
        String url = shadowOf(request).getUri().toString();
        assertTrue(url, url.endsWith(suffix));
        // The destination is WallpaperDragon plus the URL's last segment, e.g. a URL ending in
        // /abc_z.jpg saves to WallpaperDragon/abc_z.jpg, which is where the repeat attempt finds
        // it.
        assertEquals(new File(TestHost.wallpaperDragon(), url.substring(url.lastIndexOf('/') + 1)).getPath(),
                shadowOf(request).getDestination().getPath());
        // Marks download 0 as complete so that the file counts as present before the repeat.
        TestHost.completeDownload(activity, 0);

        Object first = ShadowDialog.getLatestDialog();
        button.performClick();
        // Checked right after the click, with no waitFor, so the second dialog must open
        // synchronously.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        pick(item, label);
        assertEquals("Image is already downloaded", ShadowToast.getTextOfLatestToast());
        // Still one request: the repeat only toasts.
        assertEquals(1, downloads(activity).getRequestCount());
    }

    @Test
    public void aGridTileDownloadsTheChosenSizeIntoWallpaperDragon() throws Exception {
        FlickerActivity flickr = FlickrBrowserTest.openFlickr();
        grantStorage(flickr);
        View download = HomeScreenTest.slots(flickr.findViewById(R.id.layout_wallpapercontainer), DOWNLOADS).get(3);
        // Tile index 3 is the fourth photo; size item 6 must yield a URL ending in _z.jpg.
        assertDownloadsOnce(flickr, download, 6, "Medium 640  (384X640)", "_z.jpg");
    }

    @Test
    public void withoutStoragePermissionTheDownloadStartsOnceItIsGranted() throws Exception {
        FlickerActivity flickr = FlickrBrowserTest.openFlickr();
        // No grantStorage here, so choosing the Original size opens the permission dialog instead
        // of starting a download.
        chooseSize(HomeScreenTest.slots(flickr.findViewById(R.id.layout_wallpapercontainer), DOWNLOADS).get(0),
                8, "Original  (600X1000)");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Storage permission", ((TextView) ask.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's permission request reach the activity
        // before the request is read back.
        shadowOf(Looper.getMainLooper()).idle();
        // The same code is handed back to onRequestPermissionsResult below; no download is queued
        // while the answer is pending.
        assertEquals(226, shadowOf(flickr).getLastRequestedPermission().requestCode);
        assertEquals(0, downloads(flickr).getRequestCount());

        grantStorage(flickr);
        // Robolectric doesn't call back after a grant, so the result is delivered by hand with
        // both grants. The pending Original download, ending in _o.jpg, then starts.
        flickr.onRequestPermissionsResult(226, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(downloads(flickr).getRequest(0)).getUri().toString().endsWith("_o.jpg"));
    }

    @Test
    public void afterADenialTheRequestSaysWhyStorageIsNeeded() throws Exception {
        FlickerActivity flickr = FlickrBrowserTest.openFlickr();
        // Asking for a rationale on the write permission switches the dialog to the explaining
        // title, and again nothing is downloaded.
        shadowOf(flickr.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        chooseSize(HomeScreenTest.slots(flickr.findViewById(R.id.layout_wallpapercontainer), DOWNLOADS).get(1),
                8, "Original  (600X1000)");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Storage permission needed", ((TextView) ask.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(0, downloads(flickr).getRequestCount());
    }

    @Test
    public void theViewerShowsThePhotoEnablesItsButtonsAndStepsBackToTheFirst() throws Exception {
        WallpaperFlickerActivity viewer = openViewer(0);
        ImageView image = viewer.findViewById(R.id.imageView1);
        // The viewer was opened on index 0, so the first photo's color must appear.
        TestHost.waitFor(() -> shows(image, TestHost.photoColor(1)));
        assertTrue(viewer.findViewById(R.id.btn_setwallpaper).isEnabled());
        // txt_loading being gone shows that the load finished along with the enabled buttons.
        assertEquals(View.GONE, viewer.findViewById(R.id.txt_loading).getVisibility());

        // Next and then back return to photo 1; a second back on the first photo only toasts.
        viewer.findViewById(R.id.btn_next).performClick();
        TestHost.waitFor(() -> shows(image, TestHost.photoColor(2)));
        viewer.findViewById(R.id.btn_back).performClick();
        TestHost.waitFor(() -> shows(image, TestHost.photoColor(1)));
        viewer.findViewById(R.id.btn_back).performClick();
        assertEquals("You are already on first Wallpaper", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theViewersDownloadButtonDownloadsTheChosenSize() throws Exception {
        WallpaperFlickerActivity viewer = openViewer(1);
        grantStorage(viewer);
        assertDownloadsOnce(viewer, viewer.findViewById(R.id.btn_download), 3, "Small  (144X240)", "_m.jpg");
        // A download from the viewer leaves the system wallpaper unset.
        assertNull(shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void setDownloadsTheLargeSizeAndSetsItWhenTheDownloadCompletes() throws Exception {
        WallpaperFlickerActivity viewer = openViewer(2);
        grantStorage(viewer);
        viewer.findViewById(R.id.btn_setwallpaper).performClick();
        // Confirming starts a download of the large size, ending in _o.jpg, and the wallpaper
        // stays unset until it completes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        WallpaperManager wallpapers = WallpaperManager.getInstance(viewer);
        assertTrue(shadowOf(downloads(viewer).getRequest(0)).getUri().toString().endsWith("_o.jpg"));
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Completing download 0 sets the wallpaper; its center matches photo 3, which is index 2.
        TestHost.completeDownload(viewer, 0);
        int set = TestHost.centerColor(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(TestHost.sameColor(TestHost.photoColor(3), set));
    }

    @Test
    public void setUsesAPhotoAlreadyDownloadedAtOnce() throws Exception {
        WallpaperFlickerActivity viewer = openViewer(4);
        grantStorage(viewer);
        // getLargeImage picks the URL from the sizes that the viewer loaded for photo index 4.
        String large = ImageSizes.getLargeImage(((MyApplication) viewer.getApplication()).getFlickerData()
                .getImagesList().get(4).getImageInfoContainer().getImageinfoList());
        // Fetching it into WallpaperDragon under its last path segment makes the file already
        // present before the set.
        TestHost.fetch(large, new File(TestHost.wallpaperDragon(), large.substring(large.lastIndexOf('/') + 1)));

        viewer.findViewById(R.id.btn_setwallpaper).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        int set = TestHost.centerColor(shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(TestHost.sameColor(TestHost.photoColor(5), set));
        // No download request is made, and the home screen is started after the wallpaper is set.
        assertEquals(0, downloads(viewer).getRequestCount());
        assertTrue(shadowOf(viewer).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
