/*
 * Turns the stream of scroll callbacks into one "scroll stopped" event. Each scroll change cancels
 * the pending notice and posts it again, so the listener hears once, only after changes have
 * paused for STOP_DELAY_MS.
 */
package com.solmetia.wallpaper.hd.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.solmetia.wallpaper.hd.interfaces.OnScrollChange;

/**
 * A ScrollView that tells its OnScrollChange when a scroll comes to rest: no scroll change for
 * STOP_DELAY_MS after the last one.
 */
public class MyScrollView extends ScrollView {

    private static final long STOP_DELAY_MS = 100;
    /**
     * May stay null; the runnable then does nothing when it fires.
     */
    private OnScrollChange scrollChangeListener;

    private final Runnable scrollStopped = new Runnable() {
        @Override
        public void run() {
            if (scrollChangeListener != null) {
                scrollChangeListener.onScrollStopped();
            }
        }
    };

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollChangeListener(OnScrollChange scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Removing before posting keeps at most one notice queued. For example, changes at 0, 40
        // and 80 ms leave a single notice, due at 180 ms.
        removeCallbacks(scrollStopped);
        postDelayed(scrollStopped, STOP_DELAY_MS);
    }
}
