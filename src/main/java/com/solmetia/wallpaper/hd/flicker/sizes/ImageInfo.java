package com.solmetia.wallpaper.hd.flicker.sizes;

/**
 * One size of a photo as flickr.photos.getSizes lists it; any field may be null when the reply
 * lacked it.
 */
public class ImageInfo {

    private String label;
    private String width;
    private String height;
    private String source;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
