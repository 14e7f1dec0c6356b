/*
 * Large EPG row holder that shows the live label only for live teasers. It picks a 16:9 image URL,
 * preferring the teaser's own image over its author's image.
 */
package de.hr.hrradio.radio.epg.view;

import android.view.View;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.commons.radiostations.Station;

public class BigProgramTeaserViewHolder extends ProgramTeaserViewHolder {

	public BigProgramTeaserViewHolder(View itemView) {
		super(itemView, null);
	}

	public BigProgramTeaserViewHolder(View itemView, Integer topMarginPx) {
		super(itemView, topMarginPx);
	}

	@Override
	protected void adjustLiveLabelAppearance(RadioProgramTeaser radioProgramTeaser, Station station) {
		if (radioProgramTeaser.isLive()) {
			liveLabel.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the label's space, so live and non-live rows lay
			// out alike.
			liveLabel.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected String getImageUrl() {
		if (teaserHasImage(radioProgramTeaser)) {
			return radioProgramTeaser.getImage().getImageVariants().getVariant16to9();
		} else if (teaserHasAuthorWithImage(radioProgramTeaser)) {
			return radioProgramTeaser.getAuthor().getImage().getImageVariants().getVariant16to9();
		} else {
			// No URL when neither the teaser nor its author has an image.
			return null;
		}
	}

}
