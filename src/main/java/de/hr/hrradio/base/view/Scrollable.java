package de.hr.hrradio.base.view;

/**
 * A screen that scrolls back to its top when its bottom-navigation tab is tapped again.
 */
public interface Scrollable {

    void jumpToTop();
}
