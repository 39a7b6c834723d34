package com.solmetia.wallpaper.hd.flicker;

import com.solmetia.wallpaper.hd.flicker.sizes.ImageInfoContainer;

/**
 * One photo of a search result, and its sizes once they have been asked for.
 */
public class FlickerData {

    private String owner;
    private String id;
    private String server;
    private String secret;
    private String farm;
    private ImageInfoContainer imageInfoContainer;

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setFarm(String farm) {
        this.farm = farm;
    }

    public ImageInfoContainer getImageInfoContainer() {
        return imageInfoContainer;
    }

    public void setImageInfoContainer(ImageInfoContainer imageInfoContainer) {
        this.imageInfoContainer = imageInfoContainer;
    }

    /**
     * The photo's image URL as Flickr builds it, on the host that the setting flickr.photo.host
     * names (Flickr's farm host by default).
     */
    public String getPhotoURL() {
        String host = System.getProperty("flickr.photo.host", "https://farm" + farm + ".staticflickr.com");
        return host + "/" + server + "/" + id + "_" + secret + ".jpg";
    }
}
