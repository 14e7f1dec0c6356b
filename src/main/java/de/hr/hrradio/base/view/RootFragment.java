package de.hr.hrradio.base.view;

/**
 * A top-level screen of RootActivity, shown through the bottom navigation.
 */
public interface RootFragment {

    /** Whether RootActivity shows its tab strip above this screen. */
    boolean needsRootTabLayout();
}
