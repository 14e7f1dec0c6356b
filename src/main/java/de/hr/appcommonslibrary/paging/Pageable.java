package de.hr.appcommonslibrary.paging;

import androidx.viewpager.widget.ViewPager;

/**
 * An activity that pages its content; nested scrolling views ask it for the pager.
 */
public interface Pageable {

    ViewPager getViewPager();
}
