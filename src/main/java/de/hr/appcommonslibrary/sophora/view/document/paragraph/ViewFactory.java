/*
 * Builds styled views in code: a full-size linear layout, a headline text view, a colored label
 * and a small italic appendix text. Each builder sets dp sizes converted to pixels through
 * DpPixelUtil, a text size, colors from resources and a bundled font via CalligraphyUtils. It then
 * returns the view without adding it to a parent. Every builder uses the constructor's context
 * except createLinearLayoutMatchToParent, which takes its own context argument.
 */
package de.hr.appcommonslibrary.sophora.view.document.paragraph;

import android.content.Context;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.sophora.view.label.LabelView;
import de.hr.appcommonslibrary.view.ConfigurableFontSizeTextView;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class ViewFactory {

    private Context context;
    private final DpPixelUtil dpPixelUtil;

    public ViewFactory(Context context) {
        this.dpPixelUtil = new DpPixelUtil(context);
        this.context = context;
    }

    /**
     * Uses the context argument, not the field, so a caller can build the layout for a different
     * context than the factory's.
     */
    public LinearLayout createLinearLayoutMatchToParent(Context context, int orientation) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(orientation);
        return linearLayout;
    }

    public ConfigurableFontSizeTextView createParaTextViewHeadline(Spanned headline) {
        ConfigurableFontSizeTextView textView = new ConfigurableFontSizeTextView(this.context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The size is set to 18 sp first, and adjustConfigurableFontSize is called only at the
        // end, after text, color, font and padding are in place.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setText(headline);
        textView.setTextColor(this.context.getResources().getColor(R.color.black));
        CalligraphyUtils.applyFontToTextView(this.context, textView, "fonts/RobotoCondensed-Bold.ttf");
        // 15 dp of padding on each side and 20 dp below, with none on top.
        textView.setPadding(this.dpPixelUtil.dpToPx(15), 0, this.dpPixelUtil.dpToPx(15), this.dpPixelUtil.dpToPx(20));
        textView.adjustConfigurableFontSize();
        return textView;
    }

    public LabelView createTeaserLabel(String labelText, int color, boolean isSmall) {
        LabelView labelView = new LabelView(this.context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Small labels get 1 dp vertical padding and a 5 dp bottom margin; regular labels get 2 dp
        // padding and no margin. Horizontal padding is 7 dp in both cases.
        if (isSmall)
        {
            labelView.setPadding(this.dpPixelUtil.dpToPx(7), this.dpPixelUtil.dpToPx(1), this.dpPixelUtil.dpToPx(7), this.dpPixelUtil.dpToPx(1));
        }
        else
        {
            labelView.setPadding(this.dpPixelUtil.dpToPx(7), this.dpPixelUtil.dpToPx(2), this.dpPixelUtil.dpToPx(7), this.dpPixelUtil.dpToPx(2));
        }

        if (isSmall)
        {
            layoutParams.bottomMargin = this.dpPixelUtil.dpToPx(5);
        }
        else
        {
            layoutParams.bottomMargin = 0;
        }

        labelView.setLayoutParams(layoutParams);
        labelView.setText(labelText);
        // Text size in dip comes from the isTablet resource and isSmall: 20 or 22 on tablets, 12
        // or 14 otherwise.
        if (this.context.getResources().getBoolean(R.bool.isTablet)) {
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isSmall ? 20 : 22);
        } else {
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isSmall ? 12 : 14);
        }
        labelView.setTextColor(this.context.getResources().getColor(R.color.white));
        // color must already be a color value, not a resource id, because it goes straight to
        // setBackgroundColor.
        labelView.setBackgroundColor(color);
        CalligraphyUtils.applyFontToTextView(this.context, labelView, "fonts/Roboto-Regular.ttf");
        return labelView;
    }

    public TextView createLabelAppendix(String label, boolean isSmall)
    {
        TextView labelAppendix = new TextView(this.context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // A negative 2 dp top margin pulls the appendix 2 dp up toward the view above it in a
        // vertical LinearLayout.
        layoutParams.topMargin = -this.dpPixelUtil.dpToPx(2);

        labelAppendix.setPadding(this.dpPixelUtil.dpToPx(7), 0, this.dpPixelUtil.dpToPx(7), 0);
        labelAppendix.setLayoutParams(layoutParams);
        labelAppendix.setText(label);
        // Uses 11 or 12 dip whatever the isTablet resource says, unlike createTeaserLabel.
        labelAppendix.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isSmall ? 11 : 12);
        labelAppendix.setTextColor(this.context.getResources().getColor(R.color.gray1));
        CalligraphyUtils.applyFontToTextView(this.context, labelAppendix, "fonts/Merriweather-Italic.ttf");

        return labelAppendix;
    }

}
