/*
 * Downloads one file from a URL into a folder on external storage while a horizontal progress
 * dialog shows the percent done. onPreExecute builds and shows the dialog on the UI thread, and
 * doInBackground copies the bytes on a worker thread. While copying, doInBackground posts percent
 * strings that onProgressUpdate applies to that same dialog, and onPostExecute dismisses it at the
 * end.
 */
package com.solmetia.wallpaper.hd.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadImageTask  extends AsyncTask<String, String, String>{

    private Context context;
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    private ProgressDialog mProgressDialog;

    public DownloadImageTask(Context ctx) {
        this.context = ctx;
    }

    //Add onPreExecute to show dialog with progress value
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // ProgressDialog needs a context that can show windows, such as an Activity; the
        // constructor's context is used.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Downloading file..");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog is not cancelable, so it stays until onPostExecute dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... aurl) {
        int count;
        try {
            URL url = new URL(aurl[0]);
            URLConnection conexion = url.openConnection();
            conexion.connect();
            // getContentLength returns -1 when the server sends no length, and the loop below
            // checks for that before computing a percent.
            int lenghtOfFile = conexion.getContentLength();
            Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
            InputStream input = new BufferedInputStream(url.openStream());

            File dir = Environment.getExternalStorageDirectory();
            File mediaStorage = new File(dir.getPath() + "/WallpaperBeack/");
            if (!mediaStorage.exists())
                mediaStorage.mkdir();

            // Every download goes to the same fixed file name, so each later download overwrites
            // the earlier file.
            OutputStream output = new FileOutputStream(mediaStorage.getPath() + "/"+"some_photo_from_gdansk_poland.jpg");

            byte data[] = new byte[1024];

            // total is a long so total*100 stays exact for files over about 21 MB, where an int
            // product would overflow.
            long total = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                // Percent done as text, e.g. 512 of 2048 bytes gives "25"; onProgressUpdate parses
                // it back to an int. Without a known length there is no percent to show.
                if (lenghtOfFile > 0)
                    publishProgress(""+(int)((total*100)/lenghtOfFile));
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            // The exception text becomes the result, which onPostExecute treats as a failure.
            return e.toString();
        }
        return null;
    }
    protected void onProgressUpdate(String... progress) {
        Log.d("ANDRO_ASYNC",progress[0]);
        mProgressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    /**
     * result is null after a download, or the error that stopped it.
     */
    @Override
    protected void onPostExecute(String result) {
        mProgressDialog.dismiss();
        if (result != null)
            Toast.makeText(context, "Download failed", Toast.LENGTH_LONG).show();

    }

}
