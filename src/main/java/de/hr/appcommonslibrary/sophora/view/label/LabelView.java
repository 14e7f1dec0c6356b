/*
 * A text view whose setBackgroundColor draws the color as a rounded rectangle with a 5 dp corner
 * radius instead of a flat fill. Every constructor creates the dp converter that this override
 * needs.
 */
package de.hr.appcommonslibrary.sophora.view.label;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import de.hr.appcommonslibrary.view.util.DpPixelUtil;

/**
 * Simulates the appearance of the hr web labels.
 * Sets the background to a rounded rect drawable with the given color.
 */
public class LabelView extends AppCompatTextView {

    private DpPixelUtil dpPixelUtil;


    public LabelView(Context context) {
        super(context);
        dpPixelUtil = new DpPixelUtil(context);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dpPixelUtil = new DpPixelUtil(context);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dpPixelUtil = new DpPixelUtil(context);
    }

    @Override
    public void setBackgroundColor(final int targetColor) {

        // An existing GradientDrawable background is reused, so repeated calls only recolor the
        // same drawable; any other background is replaced.
        if (!(getBackground() instanceof GradientDrawable)) {
            setBackground(new GradientDrawable());
        }

        GradientDrawable background = (GradientDrawable) getBackground();

        // The radius is set on each call because a freshly created drawable has square corners.
        background.setCornerRadius(dpPixelUtil.dpToPx(5));

        background.setColor(targetColor);
        setBackground(background);
    }
}
