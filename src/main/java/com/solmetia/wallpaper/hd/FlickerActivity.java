/*
 * Shows a scrolling grid of wallpaper thumbnails. GetFlickerImagesTask fetches them in pages of
 * 24, and each page adds rows of eight to layoutWallpaperContainer and is merged into one
 * FlickerImages that is also stored on the application object. When MyScrollView reports that
 * scrolling stopped, the next page is requested until pageNo reaches totalPages. Tapping a
 * thumbnail opens WallpaperFlickerActivity with its index. Tapping a download button loads that
 * image's size list once, offers it in a dialog, and queues the chosen size with DownloadManager
 * unless a decodable file of that name is already in the download folder. A download that lacks
 * storage permission waits in downloadUrl and resumes from onRequestPermissionsResult.
 */
package com.solmetia.wallpaper.hd;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solmetia.wallpaper.hd.classes.MyScrollView;
import com.solmetia.wallpaper.hd.flicker.FlickerData;
import com.solmetia.wallpaper.hd.flicker.FlickerImages;
import com.solmetia.wallpaper.hd.flicker.GetFlickerImagesTask;
import com.solmetia.wallpaper.hd.flicker.sizes.GetImageSizeTask;
import com.solmetia.wallpaper.hd.flicker.sizes.ImageInfo;
import com.solmetia.wallpaper.hd.flicker.sizes.ImageInfoContainer;
import com.solmetia.wallpaper.hd.interfaces.OnReceiveImageSizes;
import com.solmetia.wallpaper.hd.interfaces.OnScrollChange;
import com.solmetia.wallpaper.hd.interfaces.OnTaskComplete;
import com.solmetia.wallpaper.hd.utils.PERMISSION;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FlickerActivity extends Activity {
    private LinearLayout layoutWallpaperContainer;
    private MyScrollView scrollView;
    private RelativeLayout layoutLoadMore;

    private MyApplication globV;
    private AdView adView;
    /**
     * Runs through 0 to 4 and sets whether the opened wallpaper screen gets "showadd" true, which
     * happens on every fifth thumbnail tap.
     */
    private int wallpaperClickedCounter = 0;
    /**
     * Null until the first page arrives; after that it is the single accumulated list, grown in
     * place by onComplete and read by index in every click handler.
     */
    private FlickerImages flickerResult;
    /**
     * The first call adopts the result object itself; later calls copy its paging fields into
     * flickerResult and append its images, so indices already handed to views keep pointing at the
     * same images.
     */
    private OnTaskComplete onTaskComplete = new OnTaskComplete() {
        @Override
        public void onComplete(FlickerImages result) {
            layoutLoadMore.setVisibility(View.GONE);
            if (flickerResult == null) {
                flickerResult = result;
                // each row holds eight wallpapers. For 24 images, rows start at 0, 8 and 16.
                for (int i = 0; i < result.getImagesList().size(); i += 8) {
                    layoutWallpaperContainer.addView(getView(i));
                }
            } else if (result != null) {
                // The old size is the index of the first new image: with 24 images held and 24
                // arriving, new rows are built at 24, 32 and 40.
                int startIndex = flickerResult.getImagesList().size();
                // Paging fields are overwritten with the latest page's values, so the scroll
                // listener's pageNo < totalPages check asks for the page after it.
                flickerResult.setPageNo(result.getPageNo());
                flickerResult.setStats(result.getStats());
                flickerResult.setTotalPages(result.getTotalPages());
                flickerResult.getImagesList().addAll(result.getImagesList());
                for (int i = startIndex; i < flickerResult.getImagesList().size(); i += 8) {
                    layoutWallpaperContainer.addView(getView(i));
                }
            }
            // Stored after every call, including a later call whose result is null.
            globV.setFlickerData(flickerResult);
        }
    };
    private OnScrollChange listener = new OnScrollChange() {
        @Override
        public void onScrollStopped() {
            super.onScrollStopped();
            // The load-more panel's visibility doubles as a busy flag. While it is shown, further
            // scroll stops start no new task, and onComplete hides it again; a stop that starts
            // no task hides it at once.
            if (layoutLoadMore.getVisibility() != View.VISIBLE) {
                layoutLoadMore.setVisibility(View.VISIBLE);
                // Before the first page has arrived the panel is shown and nothing is fetched; the
                // first onComplete hides it again.
                if (flickerResult != null) {
                    if (flickerResult.getPageNo() < flickerResult.getTotalPages()) {
                        if (MyApplication.isNetworkAvailable(FlickerActivity.this)) {
                            // Requests the next page with the same page size as onCreate, so rows
                            // of eight keep lining up with page boundaries while pages come back
                            // full.
                            GetFlickerImagesTask getImages = new GetFlickerImagesTask(FlickerActivity.this, onTaskComplete, 24, flickerResult.getPageNo() + 1);
                            getImages.execute();
                        } else {
                            Toast.makeText(FlickerActivity.this, "Internet is not connected", Toast.LENGTH_LONG).show();
                            layoutLoadMore.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(FlickerActivity.this, "No more images to load", Toast.LENGTH_SHORT).show();
                        layoutLoadMore.setVisibility(View.GONE);
                    }
                }

            }
        }
    };
    /**
     * URL of a download waiting on the storage permission request; only the latest one is kept,
     * and onRequestPermissionsResult retries it.
     */
    private String downloadUrl;
    /**
     * DownloadManager id of the most recently queued download, compared against completion
     * broadcasts in receiver.
     */
    private long reference;

    /**
     * Views must be found and the scroll listener attached before the first fetch starts, because
     * onComplete writes into layoutLoadMore and layoutWallpaperContainer.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flicker);   //Main layout file

        // The cast only succeeds when the application class is MyApplication.
        globV = (MyApplication) getApplicationContext();
        globV.displayInterstitial();

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adr = new AdRequest.Builder().build();
        adView.loadAd(adr);
        layoutWallpaperContainer = (LinearLayout) findViewById(R.id.layout_wallpapercontainer);
        scrollView = (MyScrollView) findViewById(R.id.scrollview);
        layoutLoadMore = (RelativeLayout) findViewById(R.id.layout_loadmore);
        scrollView.setScrollChangeListener(listener);

        if (MyApplication.isNetworkAvailable(this)) {
            // First page, 24 images.
            GetFlickerImagesTask getImages = new GetFlickerImagesTask(FlickerActivity.this, onTaskComplete, 24, 1);
            getImages.execute();
        } else {
            Toast.makeText(this, "Internet is not connected", Toast.LENGTH_LONG).show();
            // finish() does not end onCreate, so the receiver below is still registered and the
            // unregister in onDestroy stays balanced.
            this.finish();
        }
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(receiver, filter);

    }

    /**
     * Inflates one row of eight slots for images index to index + 7, so a row built at 16 covers
     * 16 to 23. Every frame is shown, every share button hidden, and each slot is bound through
     * LoadImage.
     */
    private View getView(final int index) {
        View v = View.inflate(FlickerActivity.this, R.layout.listitem_wallpaper, null);
        ImageView img1 = (ImageView) v.findViewById(R.id.img_1);
        ImageView img2 = (ImageView) v.findViewById(R.id.img_2);
        ImageView img3 = (ImageView) v.findViewById(R.id.img_3);
        ImageView img4 = (ImageView) v.findViewById(R.id.img_4);
        ImageView img5 = (ImageView) v.findViewById(R.id.img_5);
        ImageView img6 = (ImageView) v.findViewById(R.id.img_6);
        ImageView img7 = (ImageView) v.findViewById(R.id.img_7);
        ImageView img8 = (ImageView) v.findViewById(R.id.img_8);

        ImageView btnShare1 = (ImageView) v.findViewById(R.id.btn_share_1);
        ImageView btnShare2 = (ImageView) v.findViewById(R.id.btn_share_2);
        ImageView btnShare3 = (ImageView) v.findViewById(R.id.btn_share_3);
        ImageView btnShare4 = (ImageView) v.findViewById(R.id.btn_share_4);
        ImageView btnShare5 = (ImageView) v.findViewById(R.id.btn_share_5);
        ImageView btnShare6 = (ImageView) v.findViewById(R.id.btn_share_6);
        ImageView btnShare7 = (ImageView) v.findViewById(R.id.btn_share_7);
        ImageView btnShare8 = (ImageView) v.findViewById(R.id.btn_share_8);

        ImageView btnDownload1 = (ImageView) v.findViewById(R.id.btn_download_1);
        ImageView btnDownload2 = (ImageView) v.findViewById(R.id.btn_download_2);
        ImageView btnDownload3 = (ImageView) v.findViewById(R.id.btn_download_3);
        ImageView btnDownload4 = (ImageView) v.findViewById(R.id.btn_download_4);
        ImageView btnDownload5 = (ImageView) v.findViewById(R.id.btn_download_5);
        ImageView btnDownload6 = (ImageView) v.findViewById(R.id.btn_download_6);
        ImageView btnDownload7 = (ImageView) v.findViewById(R.id.btn_download_7);
        ImageView btnDownload8 = (ImageView) v.findViewById(R.id.btn_download_8);


        FrameLayout frame1 = (FrameLayout) v.findViewById(R.id.layout_frame1);
        FrameLayout frame2 = (FrameLayout) v.findViewById(R.id.layout_frame2);
        FrameLayout frame3 = (FrameLayout) v.findViewById(R.id.layout_frame3);
        FrameLayout frame4 = (FrameLayout) v.findViewById(R.id.layout_frame4);
        FrameLayout frame5 = (FrameLayout) v.findViewById(R.id.layout_frame5);
        FrameLayout frame6 = (FrameLayout) v.findViewById(R.id.layout_frame6);
        FrameLayout frame7 = (FrameLayout) v.findViewById(R.id.layout_frame7);
        FrameLayout frame8 = (FrameLayout) v.findViewById(R.id.layout_frame8);

        frame1.setVisibility(View.VISIBLE);
        frame2.setVisibility(View.VISIBLE);
        frame3.setVisibility(View.VISIBLE);
        frame4.setVisibility(View.VISIBLE);
        frame5.setVisibility(View.VISIBLE);
        frame6.setVisibility(View.VISIBLE);
        frame7.setVisibility(View.VISIBLE);
        frame8.setVisibility(View.VISIBLE);

        btnShare1.setVisibility(View.GONE);
        btnShare2.setVisibility(View.GONE);
        btnShare3.setVisibility(View.GONE);
        btnShare4.setVisibility(View.GONE);
        btnShare5.setVisibility(View.GONE);
        btnShare6.setVisibility(View.GONE);
        btnShare7.setVisibility(View.GONE);
        btnShare8.setVisibility(View.GONE);


        LoadImage(img1, btnDownload1, index);
        LoadImage(img2, btnDownload2, index + 1);
        LoadImage(img3, btnDownload3, index + 2);
        LoadImage(img4, btnDownload4, index + 3);
        LoadImage(img5, btnDownload5, index + 4);
        LoadImage(img6, btnDownload6, index + 5);
        LoadImage(img7, btnDownload7, index + 6);
        LoadImage(img8, btnDownload8, index + 7);
        return v;
    }

    /**
     * Writes the slot's list index as decimal text into the content description of both views; the
     * click handlers parse it back, so it must stay a plain integer. The thumbnail goes through
     * Picasso resized to 240x400 and center-cropped, and NO_CACHE skips the memory cache when
     * reading and storing.
     */
    private void LoadImage(ImageView imageView, ImageView imgDownload, int i) {
        imageView.setContentDescription("" + i);
        imgDownload.setContentDescription("" + i);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Integer.parseInt(v.getContentDescription().toString()) >= flickerResult.getImagesList().size())
                    return;
                Intent intent = new Intent(FlickerActivity.this, WallpaperFlickerActivity.class);
                // The index travels as a String extra, not an int.
                intent.putExtra("index", v.getContentDescription().toString());
                // After taps 1 to 5 the counter reads 1, 2, 3, 4, 0, so only the fifth tap, and
                // every fifth after it, sets "showadd" true.
                wallpaperClickedCounter++;
                wallpaperClickedCounter = wallpaperClickedCounter % 5;
                if (wallpaperClickedCounter % 5 == 0) {
                    intent.putExtra("showadd", true);
                } else {
                    intent.putExtra("showadd", false);
                }
                startActivity(intent);
            }
        });
        imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = Integer.parseInt(v.getContentDescription().toString());
                if (index >= flickerResult.getImagesList().size())
                    return;
                // A null container means sizes were never fetched or the last fetch stored null;
                // either way the next tap fetches again.
                if (flickerResult.getImagesList().get(index).getImageInfoContainer() == null) {
                    if (MyApplication.isNetworkAvailable(FlickerActivity.this)) {
                        // The task carries the index so its callback knows which image to update.
                        GetImageSizeTask getImageSizes = new GetImageSizeTask(index, onReceiveImageSizesListener, flickerResult.getImagesList().get(index).getId());
                        getImageSizes.execute();
                    } else {
                        Toast.makeText(FlickerActivity.this, "Internet is not connected", Toast.LENGTH_LONG).show();
                    }

                } else {
                    // Sizes already fetched are shown without another request.
                    ArrayList<ImageInfo> dataList = flickerResult.getImagesList().get(index).getImageInfoContainer().getImageinfoList();
                    showDownloadSizes(dataList, imgDownload);
                }

            }
        });
        // Slots past the end of the list get no URL and stay blank. A final row can therefore be
        // partly empty, and taps on its blank slots do nothing.
        String imageUrl = null;
        if (flickerResult.getImagesList().size() > i) {
            imageUrl = flickerResult.getImagesList().get(i).getPhotoURL();
        }
        if (imageUrl != null) {
            try {
                Picasso
                        .get()
                        .load(imageUrl)
                        .resize(240, 400)


                        .centerCrop()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)

                        .into(imageView);
            } catch (OutOfMemoryError e) {
            }
        }
    }

    /**
     * Stores the returned container on the image at index, even when it is null, and opens the
     * size dialog only for a non-null container. The merged list only grows, so the index is still
     * valid when the task returns.
     */
    OnReceiveImageSizes onReceiveImageSizesListener = new OnReceiveImageSizes() {
        @Override
        public void onImageSizeReceive(ImageInfoContainer imageInfoContainer, int index) {
            super.onImageSizeReceive(imageInfoContainer, index);
            flickerResult.getImagesList().get(index).setImageInfoContainer(imageInfoContainer);
            if (imageInfoContainer != null) {
                ArrayList<ImageInfo> dataList = imageInfoContainer.getImageinfoList();
                showDownloadSizes(dataList, null);
            }
        }
    };

    /**
     * Adds one row per ImageInfo in list order, labelled as label, two spaces, then width X height
     * in parentheses, so the dialog position "which" indexes imageInfo directly.
     */
    private void showDownloadSizes(final ArrayList<ImageInfo> imageInfo,final ImageView imgDownload) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                this);
        builderSingle.setIcon(R.mipmap.ic_launcher);
        builderSingle.setTitle("Select Size");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.select_dialog_singlechoice);
        for (ImageInfo info : imageInfo) {
            arrayAdapter.add(info.getLabel() + "  (" + info.getWidth() + "X" + info.getHeight() + ")");
        }

        builderSingle.setNegativeButton("cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String imageUrl = imageInfo.get(which).getSource();
                        // The file name is the text after the last slash of the source URL.
                        // file_download saves under that same name, so this check finds earlier
                        // downloads of the same size.
                        String[] parts = imageUrl.split("/");
                        String part = parts[parts.length - 1];
                        if(!isBitmapDownloadedAlready(part)) {
                            file_download(imageUrl);
                        }else{
                            Toast.makeText(FlickerActivity.this,"Image is already downloaded",Toast.LENGTH_LONG).show();
                        }
                    }
                });
        builderSingle.show();
    }

    /**
     * Decodes a drawable from an asset path and returns null when the asset cannot be opened.
     */
    private Drawable getDrawable(String filePath) {
        Drawable d;
        try {
            InputStream ims = getAssets().open(filePath);
            // load drawable from assets
            d = Drawable.createFromStream(ims, null);

            return d;
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Matches download completion broadcasts against reference. When the broadcast has no id
     * extra, -1 is used instead.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (reference == downloadId) {
            }
        }
    };

    /**
     * Needs both network and storage permission before creating the folder and queueing the
     * request. Without permission the URL is parked and a request is raised, and a granted result
     * calls this method again with the same URL.
     */
    public void file_download(String downloadUrl) {
        if (MyApplication.isNetworkAvailable(this)) {
            if (PERMISSION.isStorageEnable(this)) {
                Toast.makeText(FlickerActivity.this,"Downloading will start in a moment",Toast.LENGTH_LONG).show();
                File direct =
                        new File(Environment.getExternalStorageDirectory()
                                + "/WallpaperDragon");
                String[] parts = downloadUrl.split("/");
                String part = parts[parts.length - 1];

                // The folder is created if absent. Its path under the external storage root is the
                // same one isBitmapDownloadedAlready reads from.
                if (!direct.exists()) {
                    direct.mkdirs();
                }


                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                Uri downloadUri = Uri.parse(downloadUrl);
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);

                // Allows Wi-Fi and mobile data but not roaming, and saves under the public folder
                // using the URL's last path segment as the file name.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false).setTitle("Wallpaper Dragon")
                        .setDescription("Downloading wallpaper")
                        .setDestinationInExternalPublicDir("/WallpaperDragon", part);

                // get download service and enqueue file
                reference = dm.enqueue(request);
            } else {
                this.downloadUrl = downloadUrl;
                PERMISSION.checkStoragePermission(this);
            }
        } else {
            Toast.makeText(this, "Internet is not connected", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Counts a file as downloaded only if it decodes as a bitmap. A missing or undecodable file,
     * or any exception, gives false. inSampleSize 2 decodes at half width and height, so a
     * 1920x1080 file is checked as 960x540.
     */
    private Boolean isBitmapDownloadedAlready(String part) {

        try {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 2;

            Bitmap bmi = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/WallpaperDragon/" + part, bmOptions);
            if (bmi != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the first grant result is read. On denial nothing is downloaded and downloadUrl
        // keeps its value; other request codes are ignored.
        if (requestCode == PERMISSION.PERMISSIONS_REQUEST_WRITE_SORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                file_download(downloadUrl);
            }
            return;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the banner and unregisters the receiver that onCreate registered.
        adView.destroy();
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        // The banner is paused and resumed together with the activity.
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }
}
