package de.hr.appcommonslibrary.view.scrolling;

/**
 * A scrolling view that reports its vertical scroll deltas.
 */
public interface ScrollDetectableView {

    void setDeltaScrollListener(DeltaScrollListener deltaScrollListener);

    void scrollY(int deltaY);

    void scrollToTop();
}
