/*
 * Wraps a single timeline row, which holds either a radio program teaser or a playlist track, and
 * gives it the equality rules that list lookups and the adapter's sync depend on. Teaser rows
 * match on Sophora id and start time. Track rows defer to Track's own equality. The two-argument
 * equals lets callers choose whether a changed live flag or track state makes two rows differ.
 */
package de.hr.hrradio.radio.timeline.model;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.commons.playlist.entity.Track;

import java.util.Objects;

public class RadioTimelineWrapper {

    private RadioProgramTeaser radioProgramTeaser;
    private Track radioTrack;


    public RadioTimelineWrapper(Track radioTrack) {
        this.radioTrack = radioTrack;
    }

    public RadioTimelineWrapper(RadioProgramTeaser radioProgramTeaser) {
        this.radioProgramTeaser = radioProgramTeaser;
    }

    public RadioProgramTeaser getRadioProgramTeaser() {
        return radioProgramTeaser;
    }

    public void setRadioProgramTeaser(RadioProgramTeaser radioProgramTeaser) {
        this.radioProgramTeaser = radioProgramTeaser;
    }

    public Track getRadioTrack() {
        return radioTrack;
    }

    public void setRadioTrack(Track radioTrack) {
        this.radioTrack = radioTrack;
    }

    @Override
    public boolean equals(Object obj) {
        // Plain equals ignores state, so List.indexOf, contains and removeAll in TimelineAdapter
        // and TimelineWrapperUtil still find a row after its live flag or track state has changed.
        return equals(obj, true);
    }

    public boolean equals(Object obj, boolean ignoreState) {
        if (obj instanceof RadioTimelineWrapper) {
            RadioTimelineWrapper compare = (RadioTimelineWrapper)obj;

            // Teasers match on Sophora id plus start time, so the same show in another slot is a
            // different entry. With state, the live flag must match too.
            if (radioProgramTeaser != null && compare.getRadioProgramTeaser() != null) {
                return Objects.equals(radioProgramTeaser.getSophoraId(), compare.getRadioProgramTeaser().getSophoraId())
                        && Objects.equals(radioProgramTeaser.getStartingMs(), compare.getRadioProgramTeaser().getStartingMs())
                        && (ignoreState || radioProgramTeaser.isLive() == compare.getRadioProgramTeaser().isLive());
            }
            // With ignoreState true the comparison goes through Track's two-argument equals;
            // otherwise it uses Track's plain equals, which is what the adapter relies on to spot
            // state changes.
            if (this.radioTrack != null && compare.getRadioTrack() != null) {
                if (ignoreState) {
                    return radioTrack.equals(compare.getRadioTrack(), true);
                } else {
                    return radioTrack.equals(compare.getRadioTrack());
                }
            }
        }
        // This is reached when obj is not a wrapper, or when the two rows do not both hold a
        // teaser or both hold a track, for example a teaser row compared with a track row.
        // Object.equals then compares identity.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // The teaser takes precedence if both are set; a row holding neither yields an empty
        // string.
        if (radioProgramTeaser != null) {
            return radioProgramTeaser.toString();
        }
        if (radioTrack != null) {
            return radioTrack.toString();
        }

        return "";
    }
}
