/*
 * Reports the vertical scroll changes of a plain ScrollView: each onScrollChanged compares the
 * current position with the last recorded one and sends the difference to a DeltaScrollListener,
 * while scrollY scrolls smoothly by a relative amount.
 */
package de.hr.appcommonslibrary.view.scrolling;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Implementation für scrollViews.
 */
public class ScrollDetectableScrollView extends ScrollView implements ScrollDetectableView {

    private int lastScrollY = 0;
    private DeltaScrollListener deltaScrollListener;


    public ScrollDetectableScrollView(Context context) {
        super(context);
    }

    public ScrollDetectableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDetectableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int scrollY = getScrollY();
        if (scrollY < 0) {
            // Returning before the update keeps lastScrollY at the last non-negative position, so
            // the delta after an overscroll is measured from there.
            return; // negative scroll positions are ignored
        }
        if (deltaScrollListener != null && scrollY >= 0) {
            // Example: last position 40, now 25 gives onScroll(-15).
            int deltaY = scrollY - lastScrollY;
            deltaScrollListener.onScroll(deltaY);
        }
        lastScrollY = scrollY;
    }


    @Override
    public void setDeltaScrollListener(DeltaScrollListener deltaScrollListener) {
        this.deltaScrollListener = deltaScrollListener;
    }

    @Override
    public void scrollY(int deltaY) {
        // Absolute target built from the current position plus the delta.
        smoothScrollTo(0, getScrollY() + deltaY);
    }

    @Override
    public void scrollToTop() {
        // do nothing
    }
}
