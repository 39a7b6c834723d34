/*
 * Callback that receives a FlickerImages result once a task completes.
 */
package com.solmetia.wallpaper.hd.interfaces;

import com.solmetia.wallpaper.hd.flicker.FlickerImages;

public interface OnTaskComplete {
    void onComplete(FlickerImages imagesContainer);
}
