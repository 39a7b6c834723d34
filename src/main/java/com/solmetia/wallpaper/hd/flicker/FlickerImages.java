/*
 * Holds the paging numbers and photos of a Flickr search. FlickrBrowserTest reads a merged
 * instance back through MyApplication to check the page number and the photo count.
 */
package com.solmetia.wallpaper.hd.flicker;

import java.util.ArrayList;

/**
 * One page of search results, or all pages loaded so far once FlickerActivity merges them.
 */
public class FlickerImages {

    private boolean stats;
    private int pageNo;
    private int totalPages;
    /**
     * Starts empty rather than null, so a fresh instance can be counted or appended to at once;
     * setImagesList replaces the list with whatever it is given.
     */
    private ArrayList<FlickerData> imagesList = new ArrayList<FlickerData>();

    public boolean getStats() {
        return stats;
    }

    public void setStats(boolean stats) {
        this.stats = stats;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public ArrayList<FlickerData> getImagesList() {
        return imagesList;
    }

    public void setImagesList(ArrayList<FlickerData> imagesList) {
        this.imagesList = imagesList;
    }
}
