/*
 * Checks and requests the external storage read and write permissions. isStorageEnable only
 * reports whether both are granted. checkStoragePermission also shows a dialog when either is
 * missing, with rationale text when the system says one should be shown and plain request text
 * otherwise. The dialog's positive button requests both permissions with
 * PERMISSIONS_REQUEST_WRITE_SORAGE, and the outcome arrives later in the activity's
 * onRequestPermissionsResult, so false means not granted yet, not refused.
 */
package com.solmetia.wallpaper.hd.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.solmetia.wallpaper.hd.R;

public class PERMISSION {

    public static final int PERMISSIONS_REQUEST_WRITE_SORAGE = 226;
    public static final int PERMISSIONS_REQUEST_READ_SORAGE = 227;

    /**
     * Unlike checkStoragePermission, this applies no API-level adjustment to the read check.
     */
    public static boolean isStorageEnable(Context context) {
        int WRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int READ_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return WRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED
                && READ_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkStoragePermission(final Activity mContext) {
        int WRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(mContext,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int READ_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(mContext,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The read permission exists only from API 16, so below that it counts as granted and only
        // the write result decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            READ_EXTERNAL_STORAGE = PackageManager.PERMISSION_GRANTED;
        }
        // If either storage permission is not granted
        if (!(WRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED
                && READ_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED)) {

            // Reaching here means at least one permission is missing, so the else branch's inner
            // condition always holds and exactly one dialog is shown.
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
            // A rationale should be shown, so explain before requesting again.
            if ((WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) || (READ_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE))) {

                builder.setTitle(R.string.prmsn_storage_failed_title);
                builder.setMessage(R.string.prmsn_storage_failed);
                builder.setPositiveButton(R.string.utils_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both permissions are requested even if one is already granted, and both
                        // dialogs use the write request code.
                        ActivityCompat.requestPermissions(mContext,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                PERMISSIONS_REQUEST_WRITE_SORAGE);
                    }
                });
                // A null listener just dismisses the dialog, and no request is made.
                builder.setNegativeButton(R.string.utils_i_understand, null);
                builder.show();
            } else {
                if (WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED
                        || READ_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {

                    builder.setTitle(R.string.prmsn_storage_request_title);
                    builder.setMessage(R.string.prmsn_storage_request);
                    builder.setPositiveButton(R.string.utils_allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(mContext,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                    PERMISSIONS_REQUEST_WRITE_SORAGE);
                        }
                    });
                    builder.setNegativeButton(R.string.utils_not_now, null);
                    builder.show();

                }
            }
            // Returns at once; the dialog and any request complete asynchronously after this call.
            return false;
        } else {
            return true;
        }
    }

}
