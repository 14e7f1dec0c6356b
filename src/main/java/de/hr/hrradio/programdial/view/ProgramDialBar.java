/*
 * Shows one line of text under the dial for the focused station: the active track's title in bold
 * with its artist on a second line, or a fixed bold fallback text when there is no track data or
 * both fields are blank. The dial calls updateBarText with the station's grouped tracks, and the
 * result is rendered as HTML.
 */
package de.hr.hrradio.programdial.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;

public class ProgramDialBar extends LayoutRessourceView {

    private TextView textView;

    public ProgramDialBar(Context context) {
        super(context);

        init();
    }

    public ProgramDialBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgramDialBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_program_dial_bar;
    }

    /**
     * Expects the layout named by getLayoutRessource to be in place already and to contain
     * R.id.textView.
     */
    private void init() {
        this.textView = (TextView)findViewById(R.id.textView);
    }

    public void setBarText(CharSequence html) {
        this.textView.setText(html);
    }

    /**
     * A null argument or an empty built string both show the fallback text instead of an empty
     * bar.
     */
    public void updateBarText(TimeGroupedTracks timeGroupedTracks) {
        String bodyText = "";

        if (timeGroupedTracks != null) {
            bodyText = buildSongArtistRepresentation(timeGroupedTracks);
            if (bodyText == null || bodyText.isEmpty()) {
                this.showFallbackTitle();
            } else {
                this.setBarText(HtmlCompat.fromHtml(bodyText, HtmlCompat.FROM_HTML_MODE_LEGACY));
            }
        } else {
            this.showFallbackTitle();
        }
    }

    public void showFallbackTitle() {
        this.setBarText(HtmlCompat.fromHtml("<b>Keine Titelinfos</b>", HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    /**
     * Title and artist each count only if not null and not blank after trimming, and the line
     * break is added only when a title came first. Example: title A and artist B give
     * "<b>A</b><br>B"; an artist alone gives "B"; a missing active track gives an empty string.
     */
    private String buildSongArtistRepresentation(TimeGroupedTracks timeGroupedTracks) {
        StringBuilder stringBuilder = new StringBuilder();

        if (timeGroupedTracks != null && timeGroupedTracks.getActiveTrack() != null) {
            Track activeTrack = timeGroupedTracks.getActiveTrack();

            // Hinweis: "<b>"- und "</b>"- Tags nicht auskommentieren, das muss expliziert sein!!!

            if (activeTrack.getTitle() != null && !activeTrack.getTitle().trim().isEmpty()) {
                stringBuilder.append("<b>" + activeTrack.getTitle() + "</b>");
            }

            if (activeTrack.getArtist() != null && !activeTrack.getArtist().trim().isEmpty()) {
                if (!stringBuilder.toString().isEmpty()) {
                    stringBuilder.append("<br>");
                }

                stringBuilder.append(activeTrack.getArtist());
            }
        }

        return stringBuilder.toString();
    }
}
