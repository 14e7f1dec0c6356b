/*
 * Frame layout that keeps callers' children in an inner vertical contentView and can lay an
 * indeterminate spinner over them. The useParentAddMethods flag routes every addView overload:
 * while it is false, children go into contentView. It is switched on only briefly, in init and
 * showProgressBar, so that contentView and the spinner container become direct children of this
 * frame. Showing the spinner hides contentView, and that visibility is what isProgressBarVisible
 * reports.
 */
package de.hr.appcommonslibrary.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import de.hr.appcommonslibrary.networking.view.ActivityIndicator;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;

/**
 * View mit spezieller ProgressBar, die über einen gegebenen ContentView gelegt werden kann
 */
public class ProgressBarView extends FrameLayout implements ActivityIndicator {


    private LinearLayout progressBarContainer;
    /**
     * Field initializers run after the FrameLayout constructor, so getContext() is already
     * available here.
     */
    protected LinearLayout contentView = new LinearLayout(getContext());
    /**
     * Starts true so that init can add contentView itself to this frame.
     */
    private boolean useParentAddMethods = true;
    private DpPixelUtil dpPixelUtil;
    /**
     * When true, the spinner container wraps its content height, which puts the spinner near the
     * top instead of centering it over the full height.
     */
    private boolean progressBarAlignTop;


    public ProgressBarView(Context context) {
        super(context);
        dpPixelUtil = new DpPixelUtil(context);
        init();
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dpPixelUtil = new DpPixelUtil(context);
        init();
    }

    public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dpPixelUtil = new DpPixelUtil(context);
        init();
    }

    /**
     * Only this constructor sets top alignment. The value is read later by showProgressBar, not by
     * init.
     */
    public ProgressBarView(Context context, boolean progressBarAlignTop) {
        super(context);
        dpPixelUtil = new DpPixelUtil(context);
        this.progressBarAlignTop = progressBarAlignTop;
        init();
    }


    /**
     * Fügt eine View in den {@link #contentView} ein, außer während des Aufbaus bzw. beim Anzeigen
     * der ProgressBar
     */
    @Override
    public void addView(View child) {
        // XML inflation also reaches this method after construction, so children declared in a
        // layout end up inside contentView.
        if (useParentAddMethods) {
            super.addView(child);
        } else {
            contentView.addView(child);
        }
    }


    @Override
    public void addView(View child, int index) {
        if (useParentAddMethods) {
            super.addView(child, index);
        } else {
            contentView.addView(child, index);
        }
    }


    @Override
    public void addView(View child, int width, int height) {
        if (useParentAddMethods) {
            super.addView(child, width, height);
        } else {
            contentView.addView(child, width, height);
        }
    }


    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (useParentAddMethods) {
            super.addView(child, params);
        } else {
            contentView.addView(child, params);
        }
    }


    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (useParentAddMethods) {
            super.addView(child, index, params);
        } else {
            contentView.addView(child, index, params);
        }
    }

    private void init() {

        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.setOrientation(LinearLayout.VERTICAL);
        addView(contentView);

        // From here on, every addView call goes into contentView.
        useParentAddMethods = false;
    }

    public void showProgressBar() {

        // addView is routed to the frame itself for a moment, so the container becomes a sibling
        // drawn over contentView. Any earlier container is removed first, so repeated calls do not
        // stack spinners.
        useParentAddMethods = true;

        // Zuerst immer einen ggf. vorhandenen Progress-Bar-Container entfernen
        hideProgressBar();

        // Damit die Progressbar sichtbar wird, den Inhalt unsichtbar machen
        contentView.setVisibility(View.INVISIBLE);

        progressBarContainer = new LinearLayout(getContext());
        // A MATCH_PARENT height with CENTER gravity centers the spinner. WRAP_CONTENT keeps it at
        // the top, pushed down by the 55 dp top padding.
        progressBarContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, progressBarAlignTop ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
        progressBarContainer.setGravity(Gravity.CENTER);

        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        progressBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        progressBar.setPadding(0, dpPixelUtil.dpToPx(55), 0, 0);
        progressBarContainer.addView(progressBar);

        addView(progressBarContainer);

        // Restored so that later children go into contentView again.
        useParentAddMethods = false;
    }

    public void hideProgressBar() {

        // Does nothing to the view tree when no spinner was ever shown, but always makes
        // contentView visible again.
        if (progressBarContainer != null) {

            removeView(progressBarContainer);
        }

        contentView.setVisibility(View.VISIBLE);
    }

    public boolean isProgressBarVisible() {

        // Die Content View ist nur sichtbar, wenn die ProgressBar nicht angezeigt wird
        return contentView.getVisibility() == View.INVISIBLE;
    }

    /**
     * Adds directly into contentView, whatever the routing flag says.
     */
    public void addToContentView(View view) {
        contentView.addView(view);
    }

    @Override
    public void showActivityIndicator() {
        showProgressBar();
    }

    @Override
    public void dismissActivityIndicator() {
        hideProgressBar();
    }

    @Override
    public boolean isActivityIndicatorVisible() {
        return isProgressBarVisible();
    }
}
