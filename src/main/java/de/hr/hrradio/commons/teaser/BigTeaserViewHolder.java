/*
 * Binds one large teaser row: it fills the title, the preview image with any playable preview, and
 * an external-link marker, and tints the row with the station's colour. Card clicks are reported
 * as the bound teaser to the listener set from outside. The click handler is attached once at
 * construction and reads the teaser stored by the latest bind, so one holder can be reused for
 * many rows. bind needs a station because the background colour comes from it.
 */
package de.hr.hrradio.commons.teaser;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.sophora.model.teaser.LinkTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.PlayableTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.TouchActionAnimator;
import de.hr.hrradio.commons.uicommons.util.ColorUtil;

public class BigTeaserViewHolder extends RecyclerView.ViewHolder {

    // inject referenced objects
    private OnClickListener onClickListener;

    // internal objects
    private final Context context;
    private TouchActionAnimator touchActionAnimator;
    /**
     * Set by bind and read at click time, so a recycled holder reports the row it currently shows;
     * it is null until the first bind.
     */
    private TeaserBase teaser;

    // UI
    private CardView cardView;
    private ConstraintLayout teaserConstraintLayout;
    private TeaserPreviewView teaserPreviewView;
    private TextView title;
    private ImageView externalLinkIndicator;


    /**
     * Views are looked up before initCardView because the animator and click handler attach to
     * cardView; the context is kept to resolve the station colour later.
     */
    public BigTeaserViewHolder(Context context, View itemView) {
        super(itemView);

        this.context = context;

        initLayout(itemView);
        initCardView();
    }

    private void initLayout(View view) {
        cardView = view.findViewById(R.id.cardView);
        teaserConstraintLayout = view.findViewById(R.id.teaserConstraintLayout);
        teaserPreviewView = view.findViewById(R.id.teaserPreviewView);
        title = view.findViewById(R.id.title);
        externalLinkIndicator = view.findViewById(R.id.externalLinkIndicator);
    }

    private void initCardView() {
        touchActionAnimator = new TouchActionAnimator(cardView, TouchActionAnimator.SCALE_SIZE_CARD);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before setOnClickListener is called are dropped.
                if (onClickListener != null) {
                    onClickListener.onClick(teaser);
                }
            }
        });
    }

    public void bind(TeaserBase teaser, Station station, Integer fallbackTeaserImgResId) {
        this.teaser = teaser;

        adjustAppearance(station);
        bindTitle(teaser);
        bindTeaserImage(teaser, fallbackTeaserImgResId);
        bindExternalLinkIndicator(teaser);
    }

    private void adjustAppearance(Station station) {
        // background
        int programLinkColor = context.getResources().getColor(station.getLinkColor());
        // Only the inner layout is tinted, with the station's link colour passed through
        // ColorUtil.adjustAlpha at 0.16; a null station cannot be handled here.
        teaserConstraintLayout.setBackgroundColor(ColorUtil.adjustAlpha(programLinkColor, 0.16f));
    }

    private void bindTitle(TeaserBase teaser) {
        title.setText(teaser.getCombinedTitle());
    }

    private void bindTeaserImage(TeaserBase teaser, Integer fallbackTeaserImgResId) {
        final PlayableTeaser playableTeaser = TeaserPreviewPlayUtil.findPlayableTeaserPreview(teaser);
        // Without an image the fallback resource id is passed instead, and it may be null when the
        // adapter has none; the playable preview, possibly null, is handed over either way.
        if (teaser.getImage() != null) {
            teaserPreviewView.bindData(teaser.getImage().getBigImageUrl(), playableTeaser);
        } else {
            teaserPreviewView.bindData(fallbackTeaserImgResId, playableTeaser);
        }
    }

    private void bindExternalLinkIndicator(TeaserBase teaser) {
        // Only LinkTeaser instances show the indicator, and GONE is set explicitly in the other
        // branch because a reused holder would otherwise keep the previous row's visibility.
        if (teaser instanceof LinkTeaser) {
            externalLinkIndicator.setVisibility(View.VISIBLE);
        } else {
            externalLinkIndicator.setVisibility(View.GONE);
        }
    }


    // setter methods for the injected references

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    // inner type definitions

    public interface OnClickListener {
        void onClick(TeaserBase teaser);
    }
}
