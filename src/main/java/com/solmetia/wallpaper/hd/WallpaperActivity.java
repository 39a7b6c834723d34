/*
 * Shows one wallpaper full screen from the path list that MainActivity stored in MyApplication,
 * starting at the index passed as the "wallpaper" extra. Back and next step through the same list
 * within its bounds, and each step reloads the zoomable view through LoadImage. After the user
 * confirms in a dialog, the current image is decoded into a bitmap and set as the device
 * wallpaper, then the home screen is opened. An interstitial is shown on open when the "showadd"
 * extra is true.
 */
package com.solmetia.wallpaper.hd;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solmetia.wallpaper.hd.dialogs.DialogInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class WallpaperActivity extends Activity {

    private ImageView btn_Back;
    private ImageView btn_SetWallpaper;
    private ImageView btn_Next;
    private ArrayList<String> ImagesPath;
    /**
     * Index into ImagesPath of the image on screen, kept between 0 and size - 1 by the back and
     * next handlers.
     */
    private int imgNo;
    private MyApplication globV;

    private SubsamplingScaleImageView background;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        globV = (MyApplication) getApplicationContext();

        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Reads extras set by the launching intent; MainActivity sets "showadd" true on every
        // fifth thumbnail tap.
        if (getIntent().getExtras().getBoolean("showadd")) {
            globV.displayInterstitial();
        }


        ImagesPath = globV.getFilePaths();
        imgNo = getIntent().getExtras().getInt("wallpaper");

        background = (SubsamplingScaleImageView) findViewById(R.id.imageView1);
        btn_Back = (ImageView) findViewById(R.id.btn_back);
        btn_SetWallpaper = (ImageView) findViewById(R.id.btn_setwallpaper);
        btn_Next = (ImageView) findViewById(R.id.btn_next);

        LoadImage(ImagesPath.get(imgNo));

        btn_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgNo > 0) {
                    imgNo--;
                    String imgUrl = ImagesPath.get(imgNo);
                    LoadImage(imgUrl);
                } else {
                    Toast.makeText(WallpaperActivity.this, "You are already on first Wallpaper", Toast.LENGTH_LONG).show();
                }

            }
        });

        btn_Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((imgNo + 1) < ImagesPath.size()) {
                    imgNo++;
                    String imgUrl = ImagesPath.get(imgNo);
                    LoadImage(imgUrl);
                } else {
                    Toast.makeText(WallpaperActivity.this, "No more wallpapers", Toast.LENGTH_LONG).show();
                }
            }
        });

        btn_SetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final DialogInfo dialog = new DialogInfo(WallpaperActivity.this);


                dialog.show();
                // The text is set after show(), so the dialog's views are used once it is
                // displayed.
                dialog.getText().setText("Are you sure want to set this Image as wallpaper?");
                dialog.getButtonYes().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WallpaperManager myWallpaperManager
                                = WallpaperManager.getInstance(getApplicationContext());
                        try {
                            // Decodes the current entry and passes the bitmap to WallpaperManager;
                            // the home screen is launched only if setBitmap succeeds.
                            myWallpaperManager.setBitmap(getBitmapFromAsset(WallpaperActivity.this, ImagesPath.get(imgNo)));
                            // Offset steps of 0.5 in both directions give the launcher three
                            // scroll positions per axis.
                            myWallpaperManager.setWallpaperOffsetSteps(0.5f, 0.5f);
                            dialog.dismiss();
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startMain);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    /**
     * Asset URIs have their prefix stripped and are decoded at full size from AssetManager; other
     * paths are decoded from the file system with inSampleSize 2, halving width and height, so a
     * 2000x3000 file becomes 1000x1500. An IOException leaves the result null.
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName) {

        AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        Bitmap bitmap = null;
        BitmapFactory.Options options;
        try {
            if (strName.contains("android_asset")) {
                istr = assetManager.open(strName.replace("file:///android_asset/", ""));
                bitmap = BitmapFactory.decodeStream(istr);
                istr.close();
            } else {
                options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeFile(strName.replace("file://", ""), options);
            }
        } catch (IOException e) {
        }

        return bitmap;
    }

    private void LoadImage(String imgUrl) {

        ImageSource imageSource;
        if (!imgUrl.contains("android_asset")) {
            background.animateScale(1.0f);
            imageSource = ImageSource.uri(imgUrl.replace("file://", ""));
            background.setImage(imageSource);
            return;

        }
        String[] splitvals = imgUrl.split("/");
        imageSource = ImageSource.asset(splitvals[splitvals.length - 1]);
        background.setImage(imageSource);

    }

    @Override
    protected void onDestroy() {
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
