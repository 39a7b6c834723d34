package com.solmetia.wallpaper.hd;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.squareup.picasso.Picasso;

import org.robolectric.shadows.ShadowLog;
import standin.FlickrServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: waiting for background work, and files and pixels to check against. */
final class TestHost {

    private TestHost() {
    }

    /**
     * A new process's providers, as StartApp makes them. FileProvider keeps the roots it read
     * in a static cache, which a process of a device drops, but Robolectric keeps from test to
     * test while each test has external storage of its own. Picasso's singleton is dropped too:
     * a load still running when a test ends can stay in its dispatcher for good, and a later
     * test's load of the same photo joins it and never shows.
     */
    static void createProviders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        StartApp.createProviders();
    }

    /**
     * Starts the Flickr stand-in, once a run, over 30 "dragon" photos (dragon_01.jpg, photo id 2,
     * in photoColor(1), and on) and cat.jpg, and points the app's Flickr settings at it.
     */
    static void flickrStandIn() throws Exception {
        if (System.getProperty("flickr.api.url") != null) {
            return;
        }
        File folder = Files.createTempDirectory("flickr-photos").toFile();
        for (int n = 1; n <= 30; n++) {
            jpeg(new File(folder, String.format("dragon_%02d.jpg", n)), photoColor(n), 600, 1000);
        }
        jpeg(new File(folder, "cat.jpg"), Color.GRAY, 600, 1000);
        int port = new FlickrServer(folder).start(0);
        System.setProperty("flickr.photo.host", "http://localhost:" + port);
        System.setProperty("flickr.api.url", "http://localhost:" + port + "/services/rest/?");
    }

    /** The colour of the stand-in's n-th dragon photo. */
    static int photoColor(int n) {
        return Color.HSVToColor(new float[]{n * 12f, 0.7f, 0.8f});
    }

    /** Copies what the URL serves into the file. */
    static void fetch(String url, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * DownloadManager's part: fetches the download that the activity enqueued under that id into
     * its destination, then broadcasts that it is complete.
     */
    static void completeDownload(Activity activity, long id) throws Exception {
        DownloadManager.Request request = shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(id);
        fetch(shadowOf(request).getUri().toString(), new File(shadowOf(request).getDestination().getPath()));
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with time passing, until the condition holds (15 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static File wallpaperDragon() {
        return new File(Environment.getExternalStorageDirectory(), "WallpaperDragon");
    }

    /** Writes a solid JPEG of the given colour. */
    static File jpeg(File file, int color, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The colour at the middle of what the view draws. */
    static int centerColor(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    static int centerColor(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** True when the two colours differ by no more than JPEG's rounding in any channel. */
    static boolean sameColor(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) > 6) {
                return false;
            }
        }
        return true;
    }

    static long interstitialRequests() {
        return ShadowLog.getLogsForTag(AdRequest.LOG_TAG).stream()
                .filter(log -> log.msg.contains("interstitial")).count();
    }
}
