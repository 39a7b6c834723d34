package com.solmetia.wallpaper.hd;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, which is its host here (README: the start command). It plays
 * Android's part, creating the providers that the manifest declares, launches the launcher
 * activity, lets the thumbnails load, writes a PNG of the screen and prints what the grid holds.
 * With -Dstart.flickr=true it then taps the Flickr button and does the same for the Flickr screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** The eight wallpaper slots of a list item, in order. */
    static final int[] FRAMES = {R.id.layout_frame1, R.id.layout_frame2, R.id.layout_frame3, R.id.layout_frame4,
            R.id.layout_frame5, R.id.layout_frame6, R.id.layout_frame7, R.id.layout_frame8};

    @Test
    public void start() throws Exception {
        createProviders();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        LinearLayout grid = activity.findViewById(R.id.layout_wallpapercontainer);
        int wallpapers = 0;
        for (int item = 0; item < grid.getChildCount(); item++) {
            wallpapers += countShownTiles(grid.getChildAt(item));
        }
        System.out.println("Home screen: " + screenshot(activity, System.getProperty("start.png", "target/home.png")));
        System.out.println("Home grid: " + wallpapers + " wallpapers in " + grid.getChildCount() + " list items");

        if (Boolean.getBoolean("start.flickr")) {
            activity.findViewById(R.id.btn_flicker).performClick();
            FlickerActivity flickr = Robolectric.buildActivity(FlickerActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            settle();
            LinearLayout rows = flickr.findViewById(R.id.layout_wallpapercontainer);
            System.out.println("Flickr screen: " + screenshot(flickr, "target/flickr.png"));
            System.out.println("Flickr grid: " + rows.getChildCount() + " rows of eight");
        }
    }

    /** Lets the main looper run, with time passing, while background loads finish. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static File screenshot(Activity activity, String path) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(path).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /**
     * Android's part that Robolectric leaves out: creates each provider that the manifest
     * declares, with the manifest's own provider info.
     */
    @SuppressWarnings("unchecked")
    public static void createProviders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    private static int countShownTiles(View item) {
        int count = 0;
        for (int frame : FRAMES) {
            if (item.findViewById(frame).getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        return count;
    }
}
