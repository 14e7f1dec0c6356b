package de.hr.appcommonslibrary.view.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.hr.appcommonslibrary.R;

public class ImagePlaceholderFactory {

    /**
     * A plain area in the placeholder colour, filling its parent, shown where there is no image.
     */
    public static View createImagePlaceholder(Context context) {
        View placeholder = new View(context);
        placeholder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        placeholder.setBackgroundColor(context.getResources().getColor(R.color.imagePlaceholder));
        return placeholder;
    }
}
