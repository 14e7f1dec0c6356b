package de.hr.appcommonslibrary.view.scrolling;

/**
 * Receives the vertical scroll delta in px.
 */
public interface DeltaScrollListener {

    void onScroll(int deltaY);
}
