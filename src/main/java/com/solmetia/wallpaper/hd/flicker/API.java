/*
 * Builds Flickr REST request URLs by joining fixed query fragments to a base URL: one for a photo
 * text search with a page size and page number, one for a photo's available sizes.
 */
package com.solmetia.wallpaper.hd.flicker;

public class API {
    private static final String API_KEY = "&api_key=YOUR_FLICKR_API_KEY";
    // Flickr's, unless the setting flickr.api.url names another server (such as stubs/flickr).
    private static final String BASE_URL = System.getProperty("flickr.api.url", "https://api.flickr.com/services/rest/?");
    private static final String METHOD_PHOTOS = "&method=flickr.photos.search";
    private static final String METHOD_SIZES = "&method=flickr.photos.getSizes";

    private static final String SEARCH_TEXT = "&text=";

    private static final String PHOTO_ID = "&photo_id=";

    private static final String FORMAT = "&format=json";
    private static final String PER_PAGE = "&per_page=";
    private static final String PAGE_NO = "&page=";
    private static final String CALL_BACK = "&nojsoncallback=1";


    public static String getFlickerAPI(String keyword,int page,int imagesToLoad){
        // For example, keyword "dragon", page 2 and 40 images end in
        // "&text=dragon&format=json&per_page=40&page=2". Without the nojsoncallback flag, Flickr
        // wraps this reply in jsonFlickrApi(...), which GetFlickerImagesTask strips.
        return (BASE_URL + METHOD_PHOTOS + API_KEY + SEARCH_TEXT+keyword+FORMAT+PER_PAGE+imagesToLoad+PAGE_NO+page);
    }

    public static String getSizeAPI(String photo_id){
        return (BASE_URL + METHOD_SIZES + API_KEY+ PHOTO_ID+photo_id+FORMAT+CALL_BACK);
    }



}
