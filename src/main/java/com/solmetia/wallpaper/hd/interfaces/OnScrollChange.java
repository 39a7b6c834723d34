/*
 * Base class for scroll listeners; both methods do nothing unless a subclass overrides them.
 */
package com.solmetia.wallpaper.hd.interfaces;

public abstract class OnScrollChange {
    public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount, int mLastFirstVisibleItem){}
    public void onScrollStopped(){}
}
