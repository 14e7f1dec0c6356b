/*
 * Links a scroll-detecting view to a ToolbarManager built for the given toolbar. The constructor
 * creates the manager and at once registers a delta listener, so each vertical scroll delta the
 * view reports goes straight to the manager, which decides what the toolbar does. showToolbar lets
 * callers bring the toolbar back without a scroll.
 */
package de.hr.hrradio.commons.uicommons;

import android.content.Context;
import android.view.View;

import de.hr.appcommonslibrary.toolbar.ToolbarManager;
import de.hr.appcommonslibrary.view.scrolling.DeltaScrollListener;
import de.hr.appcommonslibrary.view.scrolling.ScrollDetectableView;

public class ToolbarScrollHandler {

    private final ScrollDetectableView scrollDetectableView;
    private final ToolbarManager toolbarManager;

    public ToolbarScrollHandler(final Context context, final View toolbar, final ScrollDetectableView scrollDetectableView) {
        this.scrollDetectableView = scrollDetectableView;
        toolbarManager = new ToolbarManager(context, toolbar);
        init();
    }

    private void init() {
        scrollDetectableView.setDeltaScrollListener(new DeltaScrollListener() {
            @Override
            public void onScroll(final int deltaY) {
                handleScrollActivity(deltaY);
            }
        });
    }

    private void handleScrollActivity(final int deltaY) {
        toolbarManager.handleScrollActivity(deltaY);
    }

    public void showToolbar() {
        toolbarManager.showToolbar();
    }

}
