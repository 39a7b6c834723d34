package com.solmetia.wallpaper.hd;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, which is its host here (README: the start command). It plays
 * Android's part, creating the providers that the manifest declares, launches the launcher
 * activity, lets the thumbnails load, writes a PNG of the screen and prints what the grid holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        createProviders();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        LinearLayout grid = activity.findViewById(R.id.layout_wallpapercontainer);
        int wallpapers = 0;
        for (int item = 0; item < grid.getChildCount(); item++) {
            wallpapers += countShownTiles(grid.getChildAt(item));
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/home.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen: " + png);
        System.out.println("Home grid: " + wallpapers + " wallpapers in " + grid.getChildCount() + " list items");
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

    private static int countShownTiles(View view) {
        if (view.getId() == R.id.layout_frame1 || view.getId() == R.id.layout_frame2
                || view.getId() == R.id.layout_frame3 || view.getId() == R.id.layout_frame4
                || view.getId() == R.id.layout_frame5 || view.getId() == R.id.layout_frame6
                || view.getId() == R.id.layout_frame7 || view.getId() == R.id.layout_frame8) {
            return view.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countShownTiles(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }
}
