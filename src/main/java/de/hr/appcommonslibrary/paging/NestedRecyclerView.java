/*
 * Passes every touch event to NestedPaging before normal RecyclerView dispatch, so a registered
 * parent pager stops paging from finger down until up or cancel. Until setParentViewPager is
 * called the field is null, and NestedPaging then ignores the events.
 */
package de.hr.appcommonslibrary.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView inside a DisableableViewPager: while it is dragged, the parent pager does not page.
 */
public class NestedRecyclerView extends RecyclerView {

    private DisableableViewPager parentViewPager;

    public NestedRecyclerView(Context context) {
        super(context);
    }

    public NestedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * May be called or replaced at any time; passing null turns the coupling off again.
     */
    public void setParentViewPager(DisableableViewPager parentViewPager) {
        this.parentViewPager = parentViewPager;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs for every event, whether or not the list later handles it, and does not change what
        // dispatch returns.
        NestedPaging.onTouch(parentViewPager, event);
        return super.dispatchTouchEvent(event);
    }
}
