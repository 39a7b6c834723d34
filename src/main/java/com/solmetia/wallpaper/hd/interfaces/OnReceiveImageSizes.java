/*
 * Base class whose no-op method callers override to receive a finished size request's container
 * and position.
 */
package com.solmetia.wallpaper.hd.interfaces;

import com.solmetia.wallpaper.hd.flicker.sizes.ImageInfoContainer;

public class OnReceiveImageSizes {

    public void onImageSizeReceive(ImageInfoContainer imageInfoContainer, int position){}

}
