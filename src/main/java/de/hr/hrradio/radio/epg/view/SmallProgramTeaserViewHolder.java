package de.hr.hrradio.radio.epg.view;

import android.view.View;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil;

/**
 * Compact teaser variant. Image order: the teaser's own image, then the author's image, else null
 * so the station fallback is used.
 */
public class SmallProgramTeaserViewHolder extends ProgramTeaserViewHolder {

    public SmallProgramTeaserViewHolder(View itemView) {
        // No top margin: the layout's own margin is kept.
        super(itemView, null);
    }

    public SmallProgramTeaserViewHolder(View itemView, Integer topMargin) {
        super(itemView, topMargin);
    }

    @Override
    protected void adjustLiveLabelAppearance(RadioProgramTeaser radioProgramTeaser, Station station) {
        if (radioProgramTeaser.isLive()) {
            liveLabel.setVisibility(View.VISIBLE);
            liveLabel.setTextColor(context.getResources().getColor(station.getLinkColor()));

        } else {
            // INVISIBLE rather than GONE keeps the label's space, so rows are laid out the same
            // whether live or not.
            liveLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * In reduced mode (TabletSupportUtil) the 16:9 variant is used for both teaser and author
     * images; otherwise the small 1:1 URL.
     */
    @Override
    protected String getImageUrl() {
        // Bild ermitteln
        // (Fall 1 und 2 haben ein Bild)
        if (teaserHasImage(radioProgramTeaser)) {
            // Fall 1: Es ist ein Bild vorhanden
            if (TabletSupportUtil.reducedModeIsActive(context)) {
                // Im reduzierten Modus immer 16:9 Bild
                return radioProgramTeaser.getImage().getImageVariants().getVariant16to9();

            } else {
                // Normales 1:1 Bild
                return radioProgramTeaser.getImage().get1To1SmallImageUrl();

            }

        } else if (teaserHasAuthorWithImage(radioProgramTeaser)) {
            // Fall 2: Es ist kein Bild vorhanden, aber der Autor hat eines
            if (TabletSupportUtil.reducedModeIsActive(context)) {
                // Im reduzierten Modus immer 16:9 Bild
                return radioProgramTeaser.getAuthor().getImage().getImageVariants().getVariant16to9();

            } else {
                // Normales 1:1 Bild
                return radioProgramTeaser.getAuthor().getImage().get1To1SmallImageUrl();

            }

        }

        // Teaser besitzt weder ein Bild noch ein Autorbild
        return null;

    }
}
