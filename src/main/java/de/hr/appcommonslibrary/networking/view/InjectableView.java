package de.hr.appcommonslibrary.networking.view;

import android.widget.FrameLayout;

/**
 * A view into which the progress and error views are injected while its data loads.
 */
public interface InjectableView {

    /** The content's top padding in px, or null; half of it becomes the injected views' top margin. */
    Integer getContentTopPaddingPx();

    /** The frame the progress and error views are added to. */
    FrameLayout getContentView();
}
