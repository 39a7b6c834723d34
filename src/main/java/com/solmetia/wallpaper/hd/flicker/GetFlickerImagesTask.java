/*
 * Fetches one page of Flickr search results for the fixed keyword "dragon" on a worker thread and
 * hands a FlickerImages object to an OnTaskComplete listener on the UI thread. doInBackground
 * builds the URL through API, reads the whole reply as UTF-8 text, unwraps and parses the JSON,
 * and copies the status, paging values and each photo's owner, id, server, secret and farm into
 * FlickerData entries. getImageSize follows the same read-and-parse steps for the getSizes request
 * and fills an ImageInfoContainer with each size's label, width, height and source. The page
 * number and page size come from the constructor.
 */
package com.solmetia.wallpaper.hd.flicker;

import android.content.Context;
import android.os.AsyncTask;

import com.solmetia.wallpaper.hd.flicker.sizes.ImageInfo;
import com.solmetia.wallpaper.hd.flicker.sizes.ImageInfoContainer;
import com.solmetia.wallpaper.hd.interfaces.OnTaskComplete;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFlickerImagesTask extends AsyncTask<Void, Void, FlickerImages> {

    private Context context;
    private OnTaskComplete onTaskComplete;
    /**
     * Both defaults are replaced by the values passed to the constructor, which is the only one.
     */
    private int pageNo = 1;
    private int imagesToLoad = 40;//default value 40


    public GetFlickerImagesTask(Context ctx, OnTaskComplete onTaskComplete,int noOfImages,int page){
        this.pageNo = page;
        this.imagesToLoad = noOfImages;
        this.context = ctx;
        this.onTaskComplete = onTaskComplete;
    }

    @Override
    protected FlickerImages doInBackground(Void... params) {

        String urlStr = API.getFlickerAPI("dragon",pageNo,imagesToLoad);
        FlickerImages flckr=new FlickerImages();
        try{
            URL url = new URL(urlStr);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            BufferedInputStream buf_inp_stream= new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(buf_inp_stream,"UTF-8"));

            //read data from bufferedReader
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine drops line breaks, which the JSON parsing does not need.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
            urlConnection.disconnect();
            String jSonResult=sb.toString();
            // The search request has no nojsoncallback flag, so the reply arrives as
            // jsonFlickrApi({...}); removing the prefix and the final character, the closing
            // parenthesis, leaves {...}.
            jSonResult=jSonResult.replace("jsonFlickrApi(","");
            int index=jSonResult.length()-1;
            jSonResult=jSonResult.substring(0, index);

            JSONObject jSon1 = new JSONObject(jSonResult);

            // stats is set only when the reply has a stat field, and any value other than ok, in
            // any case, sets it false.
            if(jSon1.has("stat")){
                if(jSon1.getString("stat").equalsIgnoreCase("ok")){
                    flckr.setStats(true);
                }else{
                    flckr.setStats(false);
                }
            }

            ArrayList<FlickerData> imageList = new ArrayList<FlickerData>();

            if(jSon1.has("photos")){
                JSONObject obj = jSon1.getJSONObject("photos");


                if(obj.has("page"))
                    flckr.setPageNo(obj.getInt("page"));
                if(obj.has("pages"))
                    flckr.setTotalPages(obj.getInt("pages"));

                // getJSONArray throws when "photos" has no "photo" array, which ends parsing
                // through the catch below.
                JSONArray jsonArray_images = obj.getJSONArray("photo");
                for(int i=0;i<jsonArray_images.length();i++){
                    FlickerData fData = new FlickerData();
                    JSONObject jObj = jsonArray_images.getJSONObject(i);

                    // Each field is copied only when present and not JSON null, so a photo missing
                    // one keeps FlickerData's value for it and is still added to the list.
                    if(jObj.has("owner") && !jObj.isNull("owner"))
                        fData.setOwner(jObj.getString("owner"));

                    if(jObj.has("id") && !jObj.isNull("id"))
                        fData.setId(jObj.getString("id"));

                    if(jObj.has("server") && !jObj.isNull("server"))
                        fData.setServer(jObj.getString("server"));

                    if(jObj.has("secret") && !jObj.isNull("secret"))
                        fData.setSecret(jObj.getString("secret"));

                    if(jObj.has("farm") && !jObj.isNull("farm"))
                        fData.setFarm(jObj.getString("farm"));

                    imageList.add(fData);
                }
                flckr.setImagesList(imageList);
            }
            return flckr;
        }catch(Exception e){}
        // This line is reached only after an exception, which is dropped; flckr holds whatever was
        // set before it, for example stats with no image list.
        return flckr;
    }

    /**
     * photoId is a Flickr photo id, passed to the getSizes method.
     */
    private ImageInfoContainer getImageSize(String photoId) {

        String url_TotalPhoto_Info = API.getSizeAPI(photoId);
        ImageInfoContainer ipi=new ImageInfoContainer();

        try {
            URL url = new URL(url_TotalPhoto_Info);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            BufferedInputStream buf_inp_stream= new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader bufferedReader 	= new BufferedReader(new InputStreamReader(buf_inp_stream,"UTF-8"));

            StringBuilder sb 			= new StringBuilder();
            String line 				= null;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
            urlConnection.disconnect();
            // This request carries nojsoncallback=1, so the reply is plain JSON and needs no
            // unwrapping.
            String jSonResult1=sb.toString();

            // create JSONObject from the json response
            JSONObject jSon1 = new JSONObject(jSonResult1);

            //Total number of photo size values for the image will be returned from the response

            ArrayList<ImageInfo> listImageInfo = new ArrayList<ImageInfo>();
            // This follows the same status rule as the search: stats is set only when "stat"
            // exists, and it is true only for ok in any case.
            if(jSon1.has("stat")){
                if(jSon1.getString("stat").equalsIgnoreCase("ok")){
                    ipi.setStats(true);
                }else{
                    ipi.setStats(false);
                }
            }
            if(jSon1.has("sizes")){
                JSONObject obj = jSon1.getJSONObject("sizes");
                JSONArray jsonArray_images = obj.getJSONArray("size");
                for(int i=0;i<jsonArray_images.length();i++){
                    ImageInfo imginfo = new ImageInfo();
                    JSONObject jObj = jsonArray_images.getJSONObject(i);

                    // Size values are kept as strings whatever JSON type Flickr sends, since
                    // getString converts numbers to text.
                    if(jObj.has("height") && !jObj.isNull("height"))
                        imginfo.setHeight(jObj.getString("height"));

                    if(jObj.has("label") && !jObj.isNull("label"))
                        imginfo.setLabel(jObj.getString("label"));

                    if(jObj.has("source") && !jObj.isNull("source"))
                        imginfo.setSource(jObj.getString("source"));

                    if(jObj.has("width") && !jObj.isNull("width"))
                        imginfo.setWidth(jObj.getString("width"));

                    listImageInfo.add(imginfo);
                }
                ipi.setImageinfoList(listImageInfo);
            }
            return ipi;
        } catch (Exception e) {}
        // As in doInBackground, a failure is dropped and the partly filled container is returned.
        return ipi;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(FlickerImages result){
        super.onPostExecute(result);
        // Pass the result or the error data to the listener
        onTaskComplete.onComplete(result);
    }
}
