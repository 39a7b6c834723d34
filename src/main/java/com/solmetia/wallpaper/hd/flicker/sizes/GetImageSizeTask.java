/*
 * Fetches the available renditions of one photo on a background thread and hands the parsed result
 * back on the UI thread. doInBackground builds the request URL with API.getSizeAPI and reads the
 * whole response body as UTF-8 text. It parses that text as JSON and fills an ImageInfoContainer
 * with a status flag and one ImageInfo per entry of sizes.size. onPostExecute then passes the
 * container, with the position given to the constructor, to the OnReceiveImageSizes callback so
 * the caller can match the answer to the item that asked for it.
 */
package com.solmetia.wallpaper.hd.flicker.sizes;

import android.os.AsyncTask;
import android.util.Log;

import com.solmetia.wallpaper.hd.flicker.API;
import com.solmetia.wallpaper.hd.interfaces.OnReceiveImageSizes;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetImageSizeTask extends AsyncTask<Void, Void, ImageInfoContainer> {

    private String photoID ;
    private OnReceiveImageSizes onReceiveImageSizes;
    /**
     * Not used in the request; it is only passed back unchanged to the callback.
     */
    private int position;

    public GetImageSizeTask(int position, OnReceiveImageSizes onReceiveImageSizes, String photoID) {
        this.photoID = photoID;
        this.onReceiveImageSizes = onReceiveImageSizes;
        this.position = position;
    }


    @Override
    protected ImageInfoContainer doInBackground(Void... voids) {

        final String sizeAPI = API.getSizeAPI(photoID);
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        // Created before the try so the same object reaches the callback whether parsing finished
        // or not; its stats and list stay null until set.
        ImageInfoContainer container = new ImageInfoContainer();

        try {
            URL url = new URL(sizeAPI);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            StringBuilder stringBuilder = new StringBuilder();

            String line;
            // readLine drops line breaks, so lines are joined directly, which JSON parsing does
            // not need.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            String jsonString = stringBuilder.toString();

                JSONObject json = new JSONObject(jsonString);

                ArrayList<ImageInfo> list = new ArrayList<>();

                // A missing stat leaves stats null rather than false; any value other than "ok",
                // in any letter case, gives false.
                if (json.has("stat")) {
                    if (json.getString("stat").equalsIgnoreCase("ok")) {
                        container.setStats(true);
                    } else {
                        container.setStats(false);
                    }
                }


                // Without sizes the list stays null, not empty; if sizes has no size array,
                // getJSONArray throws and the catch leaves the list unset.
                if (json.has("sizes")) {

                    JSONObject jsonObject1 = json.getJSONObject("sizes");

                    JSONArray jsonArray = jsonObject1.getJSONArray("size");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        ImageInfo imgInfo = new ImageInfo();
                        JSONObject c = jsonArray.getJSONObject(i);
                        // Each field is set only when present and not JSON null, and all four are
                        // read as strings, so a numeric height of 240 is stored as "240".
                        if (c.has("height")) {
                            if (!c.isNull("height"))
                                imgInfo.setHeight(c.getString("height"));
                        }
                        if (c.has("label")) {
                            if (!c.isNull("label"))
                                imgInfo.setLabel(c.getString("label"));
                        }
                        if (c.has("source")) {
                            if (!c.isNull("source"))
                                imgInfo.setSource(c.getString("source"));
                        }
                        if (c.has("width")) {
                            if (!c.isNull("width"))
                                imgInfo.setWidth(c.getString("width"));
                        }
                        // Entries keep the response order, which ImageSizes uses when it takes the
                        // first matching label.
                        list.add(imgInfo);
                    }

                    // The list is attached only after every entry has parsed, so an exception
                    // inside the loop leaves the container without any list.
                    container.setImageinfoList(list);
                }

        }
        catch (Exception e) {
            // On failure the container is returned as filled so far.
        } finally {
            // Runs on success and on failure alike; a failing close is only logged and never
            // changes the returned container.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    Log.e("GetImageSizeTask", "Error closing stream", e);
                }
            }
        }

        return container;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ImageInfoContainer container) {
        super.onPostExecute(container);
        // Runs on the main thread after doInBackground, so the callback may touch UI directly.
        onReceiveImageSizes.onImageSizeReceive(container, position);
    }
}
