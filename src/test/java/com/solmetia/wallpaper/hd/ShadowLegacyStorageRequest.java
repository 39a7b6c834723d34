package com.solmetia.wallpaper.hd;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * Host glue: a download destination in a public folder of external storage as Android gives it to
 * an app with legacy storage (this one targets SDK 28): the folder joined to the storage's root.
 * Robolectric's own shadow takes Android 10's rule for newer targets, a standard folder only, on
 * every app, and resolves "/WallpaperDragon" to the file system's root.
 */
@Implements(DownloadManager.Request.class)
public class ShadowLegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {

    @RealObject
    private DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        File folder = new File(Environment.getExternalStorageDirectory(), dirType);
        folder.mkdirs();
        setDestinationFromBase(folder, subPath);
        return request;
    }
}
