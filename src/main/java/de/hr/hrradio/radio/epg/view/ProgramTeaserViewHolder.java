/*
 * Binds one radio program teaser into a card in a list. The constructor looks up the child views,
 * applies an optional top margin and wires the card click. bindData then fills the image, title,
 * subline, time range, background tint and live label. Subclasses supply the image URL and the
 * live-label styling, and the protected predicates decide which image and subline case applies. A
 * card click passes the teaser most recently stored by bindData to the listener given to
 * setOnClickListener.
 */
package de.hr.hrradio.radio.epg.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import de.hr.appcommonslibrary.image.ImageLoader;
import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.appcommonslibrary.util.DateUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.TouchActionAnimator;
import de.hr.hrradio.commons.uicommons.util.ColorUtil;

import java.util.Date;

/**
 * Abstract base whose subclasses implement getImageUrl and adjustLiveLabelAppearance; bindData
 * calls both only after the teaser field has been updated.
 */
public abstract class ProgramTeaserViewHolder extends RecyclerView.ViewHolder {

    public interface OnClickListener {
        void onClick(RadioProgramTeaser radioProgramTeaser);
    }

    protected final Context context;
    protected MaterialCardView cardView;
    protected ConstraintLayout teaserConstraintLayout;
    protected ImageView imageView;
    protected ViewGroup textBox;
    protected TextView titleTextView;
    protected TextView sublineTextView;
    protected TextView timeInfoTextView;
    protected TextView liveLabel;

    /**
     * Set first in bindData, so getImageUrl and the click handler always see the teaser now bound,
     * even after the holder is recycled for another row.
     */
    protected RadioProgramTeaser radioProgramTeaser;

    private OnClickListener onClickListener;

    private TouchActionAnimator touchActionAnimator;

    /**
     * A null topMargin keeps the margin from the layout; any other value overrides the card's top
     * margin.
     */
    public ProgramTeaserViewHolder(View itemView, Integer topMargin) {
        super(itemView);
        context = itemView.getContext();

        initLayout(itemView);
        initCardView(topMargin);
    }

    private void initLayout(View view) {
        cardView = view.findViewById(R.id.cardView);
        teaserConstraintLayout = view.findViewById(R.id.teaserConstraintLayout);
        imageView = view.findViewById(R.id.imageView);
        titleTextView = view.findViewById(R.id.title);
        sublineTextView = view.findViewById(R.id.subline);
        timeInfoTextView = view.findViewById(R.id.timeInfo);
        liveLabel = view.findViewById(R.id.liveLabel);
    }

    private void initCardView(Integer topMargin) {
        if (topMargin != null) {
            // The cast requires the card's parent to be a FrameLayout; the margin is written into
            // the existing params object.
            FrameLayout.LayoutParams cardViewLayoutParams = (FrameLayout.LayoutParams) cardView.getLayoutParams();
            cardViewLayoutParams.topMargin = topMargin;
        }

        touchActionAnimator = new TouchActionAnimator(cardView, TouchActionAnimator.SCALE_SIZE_CARD);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field when the click happens rather than capturing a teaser, so the
                // report follows rebinding.
                onClickListener.onClick(radioProgramTeaser);
            }
        });
    }

    /**
     * The station supplies the fallback image, the background tint and the live-label colour.
     */
    public void bindData(RadioProgramTeaser radioProgramTeaser, Station station) {
        this.radioProgramTeaser = radioProgramTeaser;

        bindImage(station);
        bindTitle(radioProgramTeaser);
        bindSubline(radioProgramTeaser);
        bindTimeInfo(radioProgramTeaser);
        adjustAppearance(station);
        adjustLiveLabelAppearance(radioProgramTeaser, station);
    }

    private void bindImage(Station station) {
        // Bild zurücksetzen, damit alte Bilder nicht "stehenbleiben"
        imageView.setImageDrawable(null);

        // Subclasses read the teaser field here, which is why it is assigned before this call.
        String imageUrl = getImageUrl();
        if (imageUrl != null) {
            ImageLoader.load(context, imageUrl, imageView, false);
        } else {
            // Image fallback
            if (station.getProgramFallbackImageResId() != null) {
                // Without a URL and without a fallback resource the view stays empty, because it
                // was cleared above.
                imageView.setImageDrawable(context.getResources().getDrawable(station.getProgramFallbackImageResId()));
            }
        }
    }

    private void bindTitle(RadioProgramTeaser radioProgramTeaser) {
        titleTextView.setText(radioProgramTeaser.getTitle());
    }

    private void bindSubline(RadioProgramTeaser radioProgramTeaser) {
        // The extended title wins only when the teaser also has an image. For example, a teaser
        // with an extended title but no image, and an author titled "X", shows "X".
        if (teaserHasImageAndExtendedTitle(radioProgramTeaser)) {
            // Fall 1:
            // Subline enthält den erweiterten Titel
            sublineTextView.setText(radioProgramTeaser.getExtendedTitle());

        } else if (teaserHasAuthorWithTitle(radioProgramTeaser)) {
            // Fall 2:
            // Subline enthält Autor
            sublineTextView.setText(radioProgramTeaser.getAuthor().getTitle());

        } else {
            // Fall 3: Teaser enthält weder einen erweiterten Titel noch einen Autor

            sublineTextView.setText("");
        }
    }

    private void bindTimeInfo(RadioProgramTeaser radioProgramTeaser) {
        // Both bounds are required; if either is missing, the text is cleared so a recycled card
        // does not keep the previous program's times.
        if (radioProgramTeaser.getStartingMs() != null && radioProgramTeaser.getEndingMs() != null) {
            Date starting = new Date(radioProgramTeaser.getStartingMs());
            Date ending = new Date(radioProgramTeaser.getEndingMs());
            // Both ends use the 24-hour "HH:mm" pattern, giving text like "14:00 - 15:30".
            String timeInfo = DateUtil.formatDate(starting, "HH:mm") + " - " + DateUtil.formatDate(ending, "HH:mm");

            timeInfoTextView.setText(timeInfo);
        } else {
            timeInfoTextView.setText("");

        }
    }

    private void adjustAppearance(Station station) {
        // Only layouts that contain this view get the tint; otherwise no background colour is set.
        if (teaserConstraintLayout != null) {
            // Farbe des Senders ermitteln
            int color = context.getResources().getColor(station.getLinkColor());

            // Transparenz anpassen und als Hintergrundfarbe setzen
            teaserConstraintLayout.setBackgroundColor(ColorUtil.adjustAlpha(color, 0.16f));
        }
    }

    protected abstract String getImageUrl();

    protected abstract void adjustLiveLabelAppearance(RadioProgramTeaser radioProgramTeaser, Station station);

    /**
     * An image object that exists but reports no image counts as no image.
     */
    protected boolean teaserHasImage(RadioProgramTeaser radioProgramTeaser) {
        return radioProgramTeaser.getImage() != null &&  radioProgramTeaser.getImage().hasImage();
    }

    protected boolean teaserHasImageAndExtendedTitle(RadioProgramTeaser radioProgramTeaser) {
        return teaserHasImage(radioProgramTeaser) && radioProgramTeaser.getExtendedTitle() != null && !radioProgramTeaser.getExtendedTitle().isEmpty();
    }

    /**
     * Used by subclasses as the image source when the teaser itself has none.
     */
    protected boolean teaserHasAuthorWithImage(RadioProgramTeaser radioProgramTeaser) {
        return radioProgramTeaser.getAuthor() != null && radioProgramTeaser.getAuthor().getImage() != null && radioProgramTeaser.getAuthor().getImage().hasImage();
    }

    /**
     * An author whose title is null or empty does not count, so the subline falls through to the
     * empty case.
     */
    protected boolean teaserHasAuthorWithTitle(RadioProgramTeaser radioProgramTeaser) {
        return radioProgramTeaser.getAuthor() != null && radioProgramTeaser.getAuthor().getTitle() != null && !radioProgramTeaser.getAuthor().getTitle().isEmpty();
    }

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }
}
