package de.hr.appcommonslibrary.paging;

import android.view.MotionEvent;

/**
 * Turns the parent pager's paging off while a finger is down on a nested scrolling view, and on again
 * when it is lifted (as VideoView does for its seek bar).
 */
class NestedPaging {

    static void onTouch(DisableableViewPager parentViewPager, MotionEvent event) {
        if (parentViewPager == null) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                parentViewPager.setPagingEnabled(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                parentViewPager.setPagingEnabled(true);
                break;
            default:
                break;
        }
    }
}
