/*
 * Serves files packaged in the app's assets to other apps through a content URI, mapping the URI's
 * last path segment to an asset name. openAssetFile is the only working operation; query, insert,
 * update, delete and getType return null or 0 without touching any data.
 */
package com.solmetia.wallpaper.hd.classes;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

public class MyContentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Returns false as the creation result and sets up no state; openAssetFile fetches the
        // asset manager on each call.
        return false;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {

        AssetManager am = getContext().getAssets();
        // Get the last part of the URI (which will be the file name)
        String fileName = uri.getLastPathSegment();
        if (fileName == null) {
            // No file name
            throw new FileNotFoundException();
        }

        // If openFd fails, the trace is printed and FileNotFoundException thrown. openFd only
        // opens assets stored uncompressed.
        AssetFileDescriptor afd = null;
        try {
            afd = am.openFd(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            throw new FileNotFoundException(fileName);
        }

        return afd;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
