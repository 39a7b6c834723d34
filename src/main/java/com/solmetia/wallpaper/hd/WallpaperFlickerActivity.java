/*
 * Shows one photo at a time from the application's shared image list, with back and next buttons
 * to page through it, and offers to download a chosen size or to set the large size as wallpaper.
 * The launching intent's extras give the starting index and whether to show an interstitial.
 * setBackgroundImage drives each page: it either reuses size info cached on the list item or
 * starts GetImageSizeTask, whose listener fills imageInfoList and re-enables the buttons.
 * DownloadManager saves files into a WallpaperDragon folder on external storage. A registered
 * receiver sets the wallpaper when the latest set-wallpaper download finishes.
 */
package com.solmetia.wallpaper.hd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solmetia.wallpaper.hd.dialogs.DialogInfo;
import com.solmetia.wallpaper.hd.flicker.FlickerData;
import com.solmetia.wallpaper.hd.flicker.FlickerImages;
import com.solmetia.wallpaper.hd.flicker.sizes.GetImageSizeTask;
import com.solmetia.wallpaper.hd.flicker.sizes.ImageInfo;
import com.solmetia.wallpaper.hd.flicker.sizes.ImageInfoContainer;
import com.solmetia.wallpaper.hd.flicker.sizes.ImageSizes;
import com.solmetia.wallpaper.hd.interfaces.OnReceiveImageSizes;
import com.solmetia.wallpaper.hd.utils.PERMISSION;
import com.jsibbold.zoomage.ZoomageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class WallpaperFlickerActivity extends Activity {

	private ZoomageView background;
	private ArrayList<FlickerData> imagesList;
	private FlickerImages flickerImages;
	private ImageView btnBack, btnNext, btnDownload, btnSetWallpaper;
	private TextView txt_loading;
	/**
	 * Position in imagesList of the photo on screen; back and next keep it between 0 and size
	 * minus 1.
	 */
	private int imgNo;
	private MyApplication globV;
	private AdView adView;
	/**
	 * Size variants of the current photo, or null while they are still loading; the download and
	 * set-wallpaper actions and UpdateButtonUI all treat null as not ready yet.
	 */
	private ArrayList<ImageInfo> imageInfoList;
	/**
	 * Last path segment of the most recently enqueued URL; both the saved file name and the name
	 * read back when that download completes and becomes the wallpaper.
	 */
	String downloadedImageName = null;
	/**
	 * Id of the most recent enqueue only, so an earlier download that finishes later is ignored by
	 * the receiver.
	 */
	private long reference;
	/**
	 * Maps each enqueue id to whether it came from the size picker (true) or from set-wallpaper
	 * (false); only false entries become the wallpaper when they complete.
	 */
	private HashMap<Long, Boolean> wallpaperDownloadStatus;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flicker_wallpaper);


		globV = (MyApplication) getApplicationContext();
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// getExtras() must be non-null here, since both this line and the index lookup below
		// dereference it directly.
		if (getIntent().getExtras().getBoolean("showadd")) {
			globV.displayInterstitial();
		}
		
		flickerImages = globV.getFlickerData();

		imagesList = flickerImages.getImagesList();

		// The index extra is a string and must hold a decimal integer, for example "3", or
		// parseInt throws.
		imgNo = Integer.parseInt(getIntent().getExtras().getString("index"));

		background = (ZoomageView) findViewById(R.id.imageView1);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnSetWallpaper = (ImageView) findViewById(R.id.btn_setwallpaper);
		btnNext = (ImageView) findViewById(R.id.btn_next);
		btnDownload = (ImageView) findViewById(R.id.btn_download);
		txt_loading = (TextView) findViewById(R.id.txt_loading);
		wallpaperDownloadStatus = new HashMap<Long, Boolean>();
		
		btnDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imageInfoList == null) {
					Toast.makeText(
							WallpaperFlickerActivity.this,
							"Please wait a moment. We are loading images in high resolution",
							Toast.LENGTH_LONG).show();
					return;
				}
				showDownloadSizes(imageInfoList);

			}
		});

		// The first page loads before the paging listeners exist, which is fine because they only
		// read imgNo when clicked.
		setBackgroundImage();
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imgNo > 0)

					imgNo--;
				else {
					Toast.makeText(
							WallpaperFlickerActivity.this,
							"You are already on first Wallpaper",
							Toast.LENGTH_LONG).show();
					return;
				}
				setBackgroundImage();

			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With 5 images and imgNo at 4, 4 + 1 < 5 is false, so the toast shows and the
				// page stays the same.
				if (imgNo + 1 < imagesList.size()) {
					imgNo++;
				} else {
					Toast.makeText(WallpaperFlickerActivity.this,
							"No more wallpapers", Toast.LENGTH_LONG).show();

					return;
				}
				setBackgroundImage();

			}
		});

		btnSetWallpaper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				final DialogInfo dialog = new DialogInfo(
						WallpaperFlickerActivity.this);
				dialog.show();
				dialog.getButtonYes().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Returning here leaves the confirmation dialog open, because dismiss is
						// only reached further down.
						if (imageInfoList == null) {
							Toast.makeText(
									WallpaperFlickerActivity.this,
									"Please wait a moment. We are loading images in high resolution",
									Toast.LENGTH_LONG).show();
							return;
						}
						String imagePath = ImageSizes
								.getLargeImage(imageInfoList);
						// The file name is the last path segment, for example a/b/photo.jpg gives
						// photo.jpg, and it is checked against the same name that file_download
						// saves under.
						String arr[] = imagePath.split("/");
						String imageName = arr[arr.length - 1];
						// If the file is already on disk the wallpaper is set right away;
						// otherwise the false flag tells the receiver to set it once the download
						// completes.
						if(isBitmapDownloadedAlready(imageName)){
							WallpaperManager myWallpaperManager = WallpaperManager
									.getInstance(getApplicationContext());
							try {
								myWallpaperManager
										.setBitmap(getBitmapFromSDCard(imageName));

								myWallpaperManager.setWallpaperOffsetSteps(0.5f,
										0.5f);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}else{
							file_download(ImageSizes
									.getLargeImage(imageInfoList), false);
						}
						dialog.dismiss();
					}
				});

			}
		});

		UpdateButtonUI();

		IntentFilter filter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);

		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(receiver, filter);

	}

	private void UpdateButtonUI() {
		// Both actions stay disabled, with the loading text shown, until size info for the current
		// photo arrives.
		if (imageInfoList == null) {
			btnDownload.setEnabled(false);
			btnSetWallpaper.setEnabled(false);
			txt_loading.setVisibility(View.VISIBLE);
			btnDownload.setImageResource(R.drawable.download);
			btnSetWallpaper.setImageResource(R.drawable.set_wallpaperr);
		} else {
			btnDownload.setEnabled(true);
			btnSetWallpaper.setEnabled(true);
			txt_loading.setVisibility(View.GONE);
			btnDownload.setImageResource(R.drawable.download_click);
			btnSetWallpaper.setImageResource(R.drawable.set_wallpaperr_click);
		}
	}

	// Sets the wallpaper once a download started from "set wallpaper" completes
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			long downloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);

			// Only the download enqueued last can match, and downloadedImageName at that point
			// names that same file.
			if (reference == downloadId) {
				if (!wallpaperDownloadStatus.get(reference)) {
					WallpaperManager myWallpaperManager = WallpaperManager
							.getInstance(getApplicationContext());
					try {
						myWallpaperManager
								.setBitmap(getBitmapFromSDCard(downloadedImageName));
						myWallpaperManager.setWallpaperOffsetSteps(0.5f, 0.5f);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

		}
	};

	private void setBackgroundImage() {
		try {

			// A null container means sizes were never fetched for this item, so the old list is
			// cleared to disable the buttons, and the plain photo URL is shown while the task
			// runs.
			if (imagesList.get(imgNo).getImageInfoContainer() == null) {
				imageInfoList = null;
				if (MyApplication.isNetworkAvailable(this))
					new GetImageSizeTask(imgNo, listener, imagesList.get(imgNo)
							.getId()).execute();
				else {
					Toast.makeText(this, "Internet is not connected",
							Toast.LENGTH_LONG).show();
				}
				Picasso.get().load(imagesList.get(imgNo).getPhotoURL())
						.memoryPolicy(MemoryPolicy.NO_CACHE).into(background,new Callback() {
							@Override
							public void onSuccess() {
								findViewById(R.id.progress_container).setVisibility(View.GONE);
							}
							@Override
							public void onError(Exception e) {}
						});
			} else {
				imageInfoList = imagesList.get(imgNo)
						.getImageInfoContainer().getImageinfoList();
				String imagePath = ImageSizes.getMediumImage(imageInfoList);

				// The medium variant is only shrunk, never enlarged, when it is bigger than 1024
				// by 768.
				Picasso.get().load(imagePath).memoryPolicy(MemoryPolicy.NO_CACHE).resize(1024, 768)
						.onlyScaleDown().into(background,new Callback() {
							@Override
							public void onSuccess() {
								findViewById(R.id.progress_container).setVisibility(View.GONE);
							}
							@Override
							public void onError(Exception e) {}
						});

			}

		} catch (OutOfMemoryError e) {

		}

		UpdateButtonUI();

	}

	OnReceiveImageSizes listener = new OnReceiveImageSizes() {
		
		@Override
		public void onImageSizeReceive(ImageInfoContainer result, int index) {
			super.onImageSizeReceive(result, index);
			// The result is cached on its list item whatever page is showing, so coming back to it
			// skips the network.
			imagesList.get(index).setImageInfoContainer(result);
			// imageInfoList changes only if the user is still on the page that asked, so a late
			// reply cannot attach sizes to another photo.
			if (imgNo == index) {
				imageInfoList = imagesList.get(imgNo)
						.getImageInfoContainer().getImageinfoList();

			}
			UpdateButtonUI();
		}
	};

	private void showDownloadSizes(final ArrayList<ImageInfo> imageInfo) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle("Select Size");
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_singlechoice);
		// Adapter rows are added in list order, so a clicked position indexes imageInfo directly,
		// for example Large  (2048X1365).
		for (ImageInfo info : imageInfo) {
			arrayAdapter.add(info.getLabel() + "  (" + info.getWidth() + "X"
					+ info.getHeight() + ")");
		}

		builder.setNegativeButton("cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String imagePath = imageInfo.get(which).getSource();
						String arr[] = imagePath.split("/");
						String imageName = arr[arr.length - 1];
						// Downloads are matched by file name alone, so two sizes with the same
						// last path segment count as one file.
						if (!isBitmapDownloadedAlready(imageName)){
							file_download(
									imagePath, true);
						}else{
							Toast.makeText(WallpaperFlickerActivity.this, "Image is already downloaded", Toast.LENGTH_LONG).show();
						}
					}
				});
		builder.show();
	}

	public void file_download(String imagePath, boolean isSizeSelection) {
		if (!MyApplication.isNetworkAvailable(this)) {
			Toast.makeText(this, "Internet is not connected", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// Without storage access nothing is enqueued on this call; the request goes to
		// PERMISSION.checkStoragePermission instead.
		if (PERMISSION.isStorageEnable(this)) {
			File direct = new File(Environment.getExternalStorageDirectory()
					+ "/WallpaperDragon");

			String arr[] = imagePath.split("/");
			// Both this field and reference are overwritten on each call, which is what the
			// receiver reads back.
			downloadedImageName = arr[arr.length - 1];
			if (!direct.exists()) {
				direct.mkdirs();
			}

			DownloadManager mgr = (DownloadManager) this
					.getSystemService(Context.DOWNLOAD_SERVICE);

			Uri downloadUri = Uri.parse(imagePath);
			DownloadManager.Request request = new DownloadManager.Request(
					downloadUri);

			request.setAllowedNetworkTypes(
					DownloadManager.Request.NETWORK_WIFI
							| DownloadManager.Request.NETWORK_MOBILE)
					.setAllowedOverRoaming(false).setTitle("Wallpaper Dragon")
					.setDescription("Downloading wallpaper")
					.setDestinationInExternalPublicDir("/WallpaperDragon",
							downloadedImageName);

			reference = mgr.enqueue(request);

			if(isSizeSelection){
				wallpaperDownloadStatus.put(reference, true);
			}else{
				wallpaperDownloadStatus.put(reference, false);
			}
		} else {
			PERMISSION.checkStoragePermission(this);
		}
	}

	private Bitmap getBitmapFromSDCard(final String imageName) {
		Bitmap myBitmap = null;

		String filePath = Environment.getExternalStorageDirectory() + "/WallpaperDragon/" + imageName;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at half resolution on each axis, so a 2000 by 1000 file yields a 1000 by 500
			// bitmap.
			options.inSampleSize = 2;

			myBitmap = BitmapFactory.decodeFile(filePath, options);
			// Besides decoding, this starts the home screen as a new task, so each caller that
			// sets the wallpaper also sends the user home.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
		}
		// Null if the file is missing or cannot be decoded.
		return myBitmap;
	}

	/**
	 * Decodes the whole file at half size just to test it; a missing or undecodable file, or any
	 * exception, gives false.
	 */
	private Boolean isBitmapDownloadedAlready(final String imageName) {
		
		String filePath = Environment.getExternalStorageDirectory() + "/WallpaperDragon/" + imageName;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;

			Bitmap myBitmap = BitmapFactory.decodeFile(filePath, options);
			if(myBitmap != null)
				return true;
			
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// The ad view is released before the activity teardown, and the receiver is unregistered
		// last.
		adView.destroy();
		super.onDestroy();
		unregisterReceiver(receiver);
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
