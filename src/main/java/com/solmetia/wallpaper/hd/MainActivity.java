/*
 * Builds the home screen: it lists downloaded .jpg wallpapers from external storage followed by 24
 * bundled asset images, stores that list in MyApplication so WallpaperActivity can index the same
 * entries, and lays the thumbnails out in inflated items of eight slots each. RefreshAll drives
 * the layout by calling getView for each index in ascending order, and getView shares the current
 * item through the view field. Each thumbnail and share button carries its list index as content
 * description, which the click listeners parse to open WallpaperActivity or to build a share
 * intent. The banner ad follows the activity lifecycle.
 */
package com.solmetia.wallpaper.hd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends Activity {

    /**
     * Current eight-slot item being filled; getView inflates a new one at every index that is a
     * multiple of 8 and reuses it for the next seven indexes.
     */
    View view = null;
    /**
     * Paths in display order; the index of an entry is also the thumbnail's content description
     * and the "wallpaper" extra read by WallpaperActivity.
     */
    ArrayList<String> allFilesPathStrings;
    private LinearLayout layoutWallpaperContainer;
    private ImageView btn_Flicker;
    private ImageView btn_Refresh;
    private AdView adView;
    /**
     * Counts thumbnail taps modulo 5, so every fifth tap asks WallpaperActivity to show an
     * interstitial.
     */
    protected int wallpaperClickedCounter = 0;

    private MyApplication globV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The application object is cast to MyApplication, so the manifest must declare it as the
        // application class.
        globV = (MyApplication) getApplicationContext();
        globV.displayInterstitial();

        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        btn_Flicker = (ImageView) findViewById(R.id.btn_flicker);
        btn_Refresh = (ImageView) findViewById(R.id.btn_refresh);
        layoutWallpaperContainer = (LinearLayout) findViewById(R.id.layout_wallpapercontainer);

        btn_Flicker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a connection only a toast is shown and FlickerActivity is not started.
                if (MyApplication.isNetworkAvailable(MainActivity.this)) {

                    Intent intent = new Intent(MainActivity.this, FlickerActivity.class);
                    startActivity(intent);

                } else {
                    Toast.makeText(MainActivity.this, "Plese check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        btn_Refresh.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                RefreshAll();

            }
        });

        // Builds the grid once at startup; the refresh button repeats the same rebuild.
        RefreshAll();

    }

    /**
     * Clears the container and rebuilds both the path list and the grid, so files added to the
     * storage folder appear after a refresh.
     */
    private void RefreshAll() {

        // Old items are removed first, otherwise a refresh would append a second copy of every
        // thumbnail.
        layoutWallpaperContainer.removeAllViews();
        allFilesPathStrings = new ArrayList<>();
        String pathStr = Environment.getExternalStorageDirectory().getPath() + "/WallpaperDragon/";
        File directory = new File(pathStr);

        if (directory != null) {
            File[] files = directory.listFiles();
            // listFiles returns null when the folder is missing or unreadable, in which case only
            // the bundled assets are listed.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {

                    String str = files[i].getAbsolutePath();

                    // Any absolute path containing ".jpg" is taken, so downloaded files always
                    // come before the assets in the list.
                    if (str.contains(".jpg")) {
                        String fName = Uri.parse(files[i].toString()).toString();
                        allFilesPathStrings.add(fName);
                    }
                }
            }
        }

        // Asset URIs run from 1.jpg to 24.jpg, always after the downloaded files.
        for (int i = 1; i <= 24; i++)
            allFilesPathStrings.add("file:///android_asset/" + i + ".jpg");

        // Published before the grid is built so WallpaperActivity's indexes match these positions.
        globV.setFilePaths(allFilesPathStrings);
        // Each inflated item holds 8 wallpapers; add it once full or at the last wallpaper
        for (int i = 0; i < allFilesPathStrings.size(); i++) {
            // Example with 3 downloaded files: 27 paths, items added at i = 7, 15, 23 and 26, the
            // last item holding only slots 0 to 2; calls that do not add still fill slots in the
            // pending item.
            if (i % 8 == 7 || (i + 1) == allFilesPathStrings.size()) {
                layoutWallpaperContainer.addView(getView(i, allFilesPathStrings.get(i)));
            } else {
                getView(i, allFilesPathStrings.get(i));
            }
        }
    }

    /**
     * Fills slot i % 8 of the current item with imgPath and returns that item. Slot 0 inflates a
     * fresh item, while slots 1 to 7 look up views in the item already in the view field, so calls
     * must start at a multiple of 8 and go up one by one.
     */
    private View getView(int i, String imgPath) {

        switch (i % 8) {
            case 0:
                view = View.inflate(MainActivity.this, R.layout.listitem_wallpaper, null);
                ImageView imgView1 = (ImageView) view.findViewById(R.id.img_1);
                ImageView btnShare1 = (ImageView) view.findViewById(R.id.btn_share_1);
                ImageView btnDownload1 = (ImageView) view.findViewById(R.id.btn_download_1);
                FrameLayout layout1 = (FrameLayout) view.findViewById(R.id.layout_frame1);
                // The frame for the slot is made visible and its download button hidden; the same
                // steps repeat in each case below for the matching slot.
                layout1.setVisibility(View.VISIBLE);
                btnDownload1.setVisibility(View.GONE);
                setImageBackground(imgView1, btnShare1, imgPath, i);
                break;
            case 1:
                ImageView imgView2 = (ImageView) view.findViewById(R.id.img_2);
                ImageView btnShare2 = (ImageView) view.findViewById(R.id.btn_share_2);
                ImageView btnDownload2 = (ImageView) view.findViewById(R.id.btn_download_2);
                FrameLayout layout2 = (FrameLayout) view.findViewById(R.id.layout_frame2);
                layout2.setVisibility(View.VISIBLE);
                btnDownload2.setVisibility(View.GONE);
                setImageBackground(imgView2, btnShare2, imgPath, i);
                break;
            case 2:
                ImageView imgView3 = (ImageView) view.findViewById(R.id.img_3);
                ImageView btnShare3 = (ImageView) view.findViewById(R.id.btn_share_3);
                ImageView btnDownload3 = (ImageView) view.findViewById(R.id.btn_download_3);
                FrameLayout layout3 = (FrameLayout) view.findViewById(R.id.layout_frame3);
                layout3.setVisibility(View.VISIBLE);
                btnDownload3.setVisibility(View.GONE);
                setImageBackground(imgView3, btnShare3, imgPath, i);
                break;
            case 3:
                ImageView imgView4 = (ImageView) view.findViewById(R.id.img_4);
                ImageView btnShare4 = (ImageView) view.findViewById(R.id.btn_share_4);
                ImageView btnDownload4 = (ImageView) view.findViewById(R.id.btn_download_4);
                FrameLayout layout4 = (FrameLayout) view.findViewById(R.id.layout_frame4);
                layout4.setVisibility(View.VISIBLE);
                btnDownload4.setVisibility(View.GONE);
                setImageBackground(imgView4, btnShare4, imgPath, i);
                break;
            case 4:
                ImageView imgView5 = (ImageView) view.findViewById(R.id.img_5);
                ImageView btnShare5 = (ImageView) view.findViewById(R.id.btn_share_5);
                ImageView btnDownload5 = (ImageView) view.findViewById(R.id.btn_download_5);
                FrameLayout layout5 = (FrameLayout) view.findViewById(R.id.layout_frame5);
                layout5.setVisibility(View.VISIBLE);
                btnDownload5.setVisibility(View.GONE);
                setImageBackground(imgView5, btnShare5, imgPath, i);
                break;
            case 5:
                ImageView imgView6 = (ImageView) view.findViewById(R.id.img_6);
                ImageView btnShare6 = (ImageView) view.findViewById(R.id.btn_share_6);
                ImageView btnDownload6 = (ImageView) view.findViewById(R.id.btn_download_6);
                FrameLayout layout6 = (FrameLayout) view.findViewById(R.id.layout_frame6);
                layout6.setVisibility(View.VISIBLE);
                btnDownload6.setVisibility(View.GONE);
                setImageBackground(imgView6, btnShare6, imgPath, i);
                break;
            case 6:
                ImageView imgView7 = (ImageView) view.findViewById(R.id.img_7);
                ImageView btnShare7 = (ImageView) view.findViewById(R.id.btn_share_7);
                ImageView btnDownload7 = (ImageView) view.findViewById(R.id.btn_download_7);
                FrameLayout layout7 = (FrameLayout) view.findViewById(R.id.layout_frame7);
                layout7.setVisibility(View.VISIBLE);
                btnDownload7.setVisibility(View.GONE);
                setImageBackground(imgView7, btnShare7, imgPath, i);
                break;
            case 7:
                ImageView imgView8 = (ImageView) view.findViewById(R.id.img_8);
                ImageView btnShare8 = (ImageView) view.findViewById(R.id.btn_share_8);
                ImageView btnDownload8 = (ImageView) view.findViewById(R.id.btn_download_8);
                FrameLayout layout8 = (FrameLayout) view.findViewById(R.id.layout_frame8);
                layout8.setVisibility(View.VISIBLE);
                btnDownload8.setVisibility(View.GONE);
                setImageBackground(imgView8, btnShare8, imgPath, i);
                break;

        }
        return view;
    }

    /**
     * Wires the tap and share listeners for one slot, tags both views with index i and loads a
     * 240x400 thumbnail.
     */
    private void setImageBackground(ImageView imageView, ImageView btnShare, String imgPath, int i) {

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, WallpaperActivity.class);
                // The index comes from the tapped view's content description set below, not from
                // the captured i.
                intent.putExtra("wallpaper", Integer.parseInt(v.getContentDescription().toString()));
                wallpaperClickedCounter++;
                // Example: starting at 0, taps one to four give 1 to 4 and "showadd" false; the
                // fifth tap wraps to 0 and sends true.
                wallpaperClickedCounter = wallpaperClickedCounter % 5;
                if (wallpaperClickedCounter % 5 == 0) {
                    intent.putExtra("showadd", true);
                } else {
                    intent.putExtra("showadd", false);
                }
                startActivity(intent);
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = Integer.parseInt(v.getContentDescription().toString());
                Intent share = new Intent(Intent.ACTION_SEND);
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                share.setType("image/*");
                Uri imageUri = null;
                if (allFilesPathStrings.get(index).contains("asset")) {
                    String fileStr = allFilesPathStrings.get(index);
                    String[] fileName = fileStr.split("/");
                    String strFileName = fileName[fileName.length - 1];
                    imageUri = Uri.parse("content://" + getString(R.string.authorities) + "/" + strFileName);
                } else {
                    File imageFileToShare = new File(allFilesPathStrings.get(index));
                    // If a downloaded file no longer exists, imageUri stays null and the chooser
                    // is still opened.
                    if (imageFileToShare.exists()) {
                        imageUri = FileProvider.getUriForFile(MainActivity.this, "com.solmetia.wallpaper.dragon.hd.provider", imageFileToShare);
                    }
                }

                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(share, ""));
            }
        });

        imageView.setContentDescription(i + "");
        btnShare.setContentDescription(i + "");

        try {
            // Downloaded files have absolute paths and are loaded as File objects; asset URIs are
            // passed to Picasso as strings.
            if (imgPath.contains("storage")) {
                // NO_CACHE keeps thumbnails out of Picasso's memory cache, so each refresh decodes
                // them again.
                Picasso.get().load(new File(imgPath)).resize(240, 400).memoryPolicy(MemoryPolicy.NO_CACHE).into(imageView);
            } else {
                Picasso.get().load(imgPath).resize(240, 400).memoryPolicy(MemoryPolicy.NO_CACHE).into(imageView);
            }
        } catch (OutOfMemoryError ignored) {

        }


    }

    private Drawable getDrawable(String imgPath){
        try {
            // Opens imgPath as a name relative to the assets folder and returns null when it
            // cannot be opened.
            return Drawable.createFromStream(getAssets().open(imgPath), null);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // Ad lifecycle calls are forwarded so the banner is destroyed, paused and resumed together
        // with the activity.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }
}
