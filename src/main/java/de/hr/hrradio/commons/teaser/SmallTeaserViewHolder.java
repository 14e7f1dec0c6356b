/*
 * Binds one compact teaser row: it fills the title, the preview image with any playable preview,
 * and an external-link marker, and reports card clicks as the bound teaser to a listener. It
 * follows the big teaser row but takes no station, so the row background stays as the layout
 * defines it. The click handler is set up once and reads the teaser stored by the latest bind.
 */
package de.hr.hrradio.commons.teaser;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hr.appcommonslibrary.sophora.model.teaser.LinkTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.PlayableTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.uicommons.TouchActionAnimator;

public class SmallTeaserViewHolder extends RecyclerView.ViewHolder {

    // inject referenced objects
    private OnClickListener onClickListener;

    // internal objects
    private final Context context;
    private TouchActionAnimator touchActionAnimator;
    /**
     * Written by bind and read by the click handler, so it holds the row currently shown; it is
     * null before the first bind.
     */
    private TeaserBase teaser;

    // UI
    private View cardView;
    private TeaserPreviewView teaserPreviewView;
    private TextView title;
    private ImageView externalLinkIndicator;


    public SmallTeaserViewHolder(Context context, View itemView) {
        super(itemView);

        this.context = context;

        initLayout(itemView);
        initCardView();
    }


    private void initLayout(View view) {
        cardView = view.findViewById(R.id.cardView);
        teaserPreviewView = view.findViewById(R.id.teaserPreviewView);
        title = view.findViewById(R.id.title);
        externalLinkIndicator = view.findViewById(R.id.externalLinkIndicator);
    }

    private void initCardView() {
        touchActionAnimator = new TouchActionAnimator(cardView, TouchActionAnimator.SCALE_SIZE_CARD);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, the click is ignored.
                if (onClickListener != null) {
                    onClickListener.onClick(teaser);
                }
            }
        });
    }

    public void bind(TeaserBase teaser, Integer fallbackTeaserImgResId) {
        this.teaser = teaser;

        bindTitle(teaser);
        bindTeaserImage(teaser, fallbackTeaserImgResId);
        bindExternalLinkIndicator(teaser);
    }

    private void bindTitle(TeaserBase teaser) {
        title.setText(teaser.getCombinedTitle());
    }

    private void bindTeaserImage(TeaserBase teaser, Integer fallbackTeaserImgResId) {
        final PlayableTeaser playableTeaser = TeaserPreviewPlayUtil.findPlayableTeaserPreview(teaser);
        // The big image URL is used here as well; a teaser without an image shows the fallback
        // resource id instead, and that id may be null.
        if (teaser.getImage() != null) {
            teaserPreviewView.bindData(teaser.getImage().getBigImageUrl(), playableTeaser);
        } else {
            teaserPreviewView.bindData(fallbackTeaserImgResId, playableTeaser);
        }
    }

    private void bindExternalLinkIndicator(TeaserBase teaser) {
        // Both VISIBLE and GONE are set explicitly because a recycled holder keeps the visibility
        // from its previous row.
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
