/*
 * Passes every touch event to NestedPaging before normal ViewPager dispatch, so a registered
 * parent pager stops paging while this inner pager is touched. With no parent set, NestedPaging
 * returns at once.
 */
package de.hr.appcommonslibrary.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager inside a DisableableViewPager: while it is dragged, the parent pager does not page.
 */
public class NestedViewPager extends ViewPager {

    private DisableableViewPager parentViewPager;

    public NestedViewPager(Context context) {
        super(context);
    }

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null is allowed and means the parent pager is left alone.
     */
    public void setParentViewPager(DisableableViewPager parentViewPager) {
        this.parentViewPager = parentViewPager;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Called before super so that the parent's paging flag changes on each event, whatever the
        // inner pager does with it.
        NestedPaging.onTouch(parentViewPager, event);
        return super.dispatchTouchEvent(event);
    }
}
