/*
 * Turns the vertical scroll changes of a NestedScrollView into signed deltas for a
 * DeltaScrollListener by comparing each new position with the one kept from the previous callback,
 * and scrolls smoothly by a relative amount.
 */
package de.hr.appcommonslibrary.view.scrolling;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * Implementation für NestedScrollView.
 */
public class ScrollDetectableNestedScrollView extends NestedScrollView implements ScrollDetectableView {

    private int lastScrollY = 0;
    
    private DeltaScrollListener deltaScrollListener;


    public ScrollDetectableNestedScrollView(Context context) {
        super(context);
    }

    public ScrollDetectableNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDetectableNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int scrollY = getScrollY();
        if (deltaScrollListener != null && scrollY >= 0) {
            // Example: last position 100, now 130 gives onScroll(30); scrolling back up gives
            // negative values.
            int deltaY = scrollY - lastScrollY;
            deltaScrollListener.onScroll(deltaY);
        }
        // Kept even when no listener is set or the position is negative, so the next delta starts
        // from here.
        lastScrollY = scrollY;
    }


    @Override
    public void setDeltaScrollListener(DeltaScrollListener deltaScrollListener) {
        this.deltaScrollListener = deltaScrollListener;
    }

    @Override
    public void scrollY(int deltaY) {
        // Smooth scroll to current position plus delta; its progress comes back through
        // onScrollChanged as several deltas.
        smoothScrollTo(0, getScrollY() + deltaY);
    }

    @Override
    public void scrollToTop() {
        // do nothing
    }
}
