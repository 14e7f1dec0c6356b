/*
 * A scroll view that declines to take over touches falling inside registered vertical sections
 * that are currently active, so the web views in those sections receive the gesture themselves.
 * Touches elsewhere go through the normal ScrollView interception.
 */
package de.hr.appcommonslibrary.sophora.view.document;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import de.hr.appcommonslibrary.view.scrolling.ScrollDetectableScrollView;

import java.util.ArrayList;
import java.util.List;

public class DocumentScrollView extends ScrollDetectableScrollView {
    private List<Range<Float>> scrollableWebviewSections = new ArrayList<>();

    public DocumentScrollView(Context context) {
        super(context);
    }

    public DocumentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (! scrollableWebviewSections.isEmpty()) {
            // Converts the touch from screen to content coordinates: with scrollY 500 and a touch
            // at y 120, fullY is 620, which falls inside an active section from 600 to 900.
            float fullY = this.getScrollY() + event.getY();
            for (Range<Float> range : scrollableWebviewSections) {
                if (isTouchInRange(fullY, range) && range.isActive())
                    return false;
            }
        }

        return super.onInterceptTouchEvent(event);
    }

    private boolean isTouchInRange(float fullY, Range<Float> range) {
        // Both bounds count as inside.
        return (fullY <= range.getHigh() && fullY >= range.getLow());
    }

    public void setScrollableWebviewSections(List<Range<Float>> scrollableWebviewSections) {
        // Replaces the whole list rather than adding to it.
        this.scrollableWebviewSections = scrollableWebviewSections;
    }

    /**
     * Returns the first section whose client id matches, or null if there is none.
     */
    public Range findScrollableWebviewSection(String clientId) {
        for (Range<Float> range : scrollableWebviewSections) {
            if( range.getClientId() != null &&  range.getClientId().equals(clientId))
                return range;
        }

        return null;
    }
}
