/*
 * Runs DownloadImageTask twice against a loopback HttpServer. The first URL serves 5000 seeded
 * random bytes, which must land byte for byte in the task's fixed file with no toast. The second
 * URL has no handler and must end in the "Download failed" toast. Each pass waits for the task's
 * progress dialog to close before checking the outcome.
 */
package com.solmetia.wallpaper.hd;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;

import com.solmetia.wallpaper.hd.classes.DownloadImageTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 13: DownloadImageTask saves a URL's bytes in its one file, behind a progress dialog, or says it failed. */
@RunWith(RobolectricTestRunner.class)
public class DownloadImageTaskTest {

    @Test
    public void theUrlsBytesLandInItsFileWhileAProgressDialogShowsAndAFailureIsToldToTheUser() throws Exception {
        TestHost.createProviders();
        byte[] photo = new byte[5000];
        // A fixed seed gives the same bytes on every run, so a mismatch points at the save and not
        // at the data.
        new Random(7).nextBytes(photo);
        // Port 0 lets the system pick a free loopback port, which is read back through getAddress
        // to build both URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/photo.jpg", exchange -> {
            exchange.sendResponseHeaders(200, photo.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(photo);
            }
        });
        server.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            new DownloadImageTask(activity).execute("http://localhost:" + server.getAddress().getPort() + "/photo.jpg");
            // Read right after execute, so the progress dialog must already be showing before the
            // background work ends.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());

            TestHost.waitFor(() -> !progress.isShowing());
            File saved = new File(Environment.getExternalStorageDirectory(), "WallpaperBeack/some_photo_from_gdansk_poland.jpg");
            assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
            assertNull(ShadowToast.getTextOfLatestToast());

            // No context is registered for /missing.jpg, so HttpServer answers 404 instead of
            // sending the photo.
            new DownloadImageTask(activity).execute("http://localhost:" + server.getAddress().getPort() + "/missing.jpg");
            Dialog failing = ShadowDialog.getLatestDialog();
            TestHost.waitFor(() -> !failing.isShowing());
            assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped in finally, so a failed assertion doesn't leave the server listening.
            server.stop(0);
        }
    }
}
