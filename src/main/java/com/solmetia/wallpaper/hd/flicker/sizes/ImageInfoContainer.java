/*
 * Holds the outcome of one sizes request, the parsed renditions and a status flag, both null until
 * the parser sets them.
 */
package com.solmetia.wallpaper.hd.flicker.sizes;

import java.util.ArrayList;

public class ImageInfoContainer {

    private ArrayList<ImageInfo> imageinfoList;
    private Boolean stats;

    public ArrayList<ImageInfo> getImageinfoList() {
        return imageinfoList;
    }

    public void setImageinfoList(ArrayList<ImageInfo> imageinfoList) {
        this.imageinfoList = imageinfoList;
    }

    public Boolean getStats() {
        return stats;
    }

    public void setStats(Boolean stats) {
        this.stats = stats;
    }

}
