package de.hr.appcommonslibrary.sophora.view.document.util;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Utility class for finding the paragraph views of a document that are of a given type
 */
public class ParagraphViewFinder {

    /**
     * Returns, in iteration order, the views whose runtime class is type or a subclass of it, and
     * an empty list for empty input. The cast to T is unchecked, so T must match type, or callers
     * fail when they use the elements.
     */
    public static <T> List<T> find(Collection<View> paragraphViews, Class<T> type) {
        List<T> foundViews = new ArrayList<>();
        for (View pv : paragraphViews) {
            if (type.isAssignableFrom(pv.getClass())) {
                foundViews.add((T) pv);
            }
        }
        return foundViews;
    }
}
