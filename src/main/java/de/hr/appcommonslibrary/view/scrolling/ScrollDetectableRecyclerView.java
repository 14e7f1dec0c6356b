/*
 * Extends RecyclerView so scroll movement reaches a DeltaScrollListener and is summed into running
 * offsets. Every constructor calls init, which registers one scroll listener; its onScrolled adds
 * dx and dy to the two totals and passes dy on. The totals are sums of reported deltas, not values
 * read from the layout, and scrollToTop resets only the vertical one.
 */
package de.hr.appcommonslibrary.view.scrolling;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollDetectableRecyclerView extends RecyclerView implements ScrollDetectableView {

    private int currentScrollPositionX = 0;
    /**
     * Running sum of dy values: scrolling 30 down and then 10 up gives 20.
     */
    private int currentScrollPositionY = 0;
    private DeltaScrollListener deltaScrollListener;


    public ScrollDetectableRecyclerView(Context context) {
        super(context);
        init();
    }

    public ScrollDetectableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollDetectableRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                currentScrollPositionX = currentScrollPositionX + dx;
                currentScrollPositionY = currentScrollPositionY + dy;

                // dy is forwarded on every onScrolled call, including the zero deltas RecyclerView
                // reports when the visible range changes after a layout.
                if (deltaScrollListener != null) {
                    // Wir melden immer Delta Y
                    deltaScrollListener.onScroll(dy);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // do nothing
            }
        });
    }

    @Override
    public void setDeltaScrollListener(DeltaScrollListener deltaScrollListener) {
        this.deltaScrollListener = deltaScrollListener;
    }


    @Override
    public void scrollY(int deltaY) {
        // Relative scroll; its progress arrives as dy in onScrolled.
        smoothScrollBy(0, deltaY);
    }

    @Override
    public void scrollToTop() {
        // Requires a LinearLayoutManager or subclass to be set; any other layout manager makes
        // this cast fail.
        LinearLayoutManager layoutManager = ((LinearLayoutManager) getLayoutManager());
        layoutManager.scrollToPositionWithOffset(0, 0);
        currentScrollPositionY = 0;
    }

    public int getCurrentScrollPositionX() {
        return currentScrollPositionX;
    }


    public int getCurrentScrollPositionY() {
        return currentScrollPositionY;
    }

}
