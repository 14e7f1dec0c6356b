/*
 * Frame layout that inflates a layout supplied by the subclass into itself during construction.
 * For InjectableView it offers itself as the content view, with no top padding.
 */
package de.hr.appcommonslibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import de.hr.appcommonslibrary.networking.view.InjectableView;

public abstract class LayoutRessourceView extends FrameLayout implements InjectableView {

    public LayoutRessourceView(Context context) {
        super(context);
        init();
    }

    public LayoutRessourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LayoutRessourceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * This runs from the constructor, so getLayoutRessource is called before subclass fields are
     * initialized and must not depend on them.
     */
    private void init() {

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // View laden
        View view = LayoutInflater.from(getContext()).inflate(getLayoutRessource(), this, false);
        // The view is inflated without attaching, so it keeps the layout parameters from its
        // resource root, and is then added once.
        addView(view);
    }

    protected abstract int getLayoutRessource();

    @Override
    public Integer getContentTopPaddingPx() {
        return 0;
    }


    @Override
    public FrameLayout getContentView() {
        return this;
    }
}
