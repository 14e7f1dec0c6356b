/*
 * A CardView that turns off corner-overlap prevention on every API level and, below API 21,
 * removes elevation and corner radius and pulls its margins in by the padding the card adds beyond
 * its content padding. Each constructor runs init, and setLayoutParams applies the margin change
 * whenever layout params are set.
 */
package de.hr.hrradio.commons.uicommons;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

public class CompatCardView extends CardView {

    public CompatCardView(final Context context) {
        super(context);
        init();
    }

    public CompatCardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompatCardView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setPreventCornerOverlap(false);

        if (Build.VERSION.SDK_INT < 21) {
            setCardElevation(0);
        }
    }

    @Override
    public void setLayoutParams(final ViewGroup.LayoutParams params) {
        if (Build.VERSION.SDK_INT < 21) {
            if (params instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                // Each margin shrinks by view padding minus content padding. For example, bottom
                // padding 12 with content padding 4 lowers bottomMargin by 8, so the card's extra
                // padding takes up what was margin space.
                marginParams.bottomMargin -= getPaddingBottom() - getContentPaddingBottom();
                marginParams.leftMargin -= getPaddingLeft() - getContentPaddingLeft();
                marginParams.rightMargin -= getPaddingRight() - getContentPaddingRight();
                marginParams.topMargin -= getPaddingTop() - getContentPaddingTop();
            }
            setRadius(0);
        }
        super.setLayoutParams(params);
    }

}
