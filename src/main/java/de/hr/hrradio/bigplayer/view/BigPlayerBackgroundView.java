/*
 * A FrameLayout that paints a GradientDrawable in the station's logo colour and lays a faint,
 * centre-cropped ImageView for the artist image over the whole area. updateTintColor sets the
 * fill, setRoundEdges sets the corner radii and bindArtistImage sets the picture. Each of the
 * three changes only its own part, so they can be called in any order and again at any time.
 */
package de.hr.hrradio.bigplayer.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import de.hr.appcommonslibrary.image.ImageLoader;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.util.DpPixelUtil;

/**
 * The big player's background: the station colour with the track's artist image faintly over it,
 * with rounded top corners where the player is a bottom sheet.
 */
public class BigPlayerBackgroundView extends FrameLayout {

    private static final int CORNER_RADIUS_DP = 16;
    private static final float ARTIST_IMAGE_ALPHA = 0.3f;

    private final GradientDrawable background = new GradientDrawable();
    private final ImageView artistImage;

    public BigPlayerBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(background);
        // Asks the view to clip its drawing to the outline its background provides, so the artist
        // image follows the background's shape instead of covering it as a plain rectangle.
        setClipToOutline(true);
        artistImage = new ImageView(context);
        artistImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // At 0.3 alpha the image lets 70 percent of the station colour below it show through.
        artistImage.setAlpha(ARTIST_IMAGE_ALPHA);
        addView(artistImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRoundEdges(boolean roundEdges) {
        float radius = roundEdges ? DpPixelUtil.dpToPx(CORNER_RADIUS_DP) : 0;
        // The array holds x and y radii for top-left, top-right, bottom-right and bottom-left in
        // that order, so only the two top corners get the radius. With false every value is 0 and
        // all corners are square.
        background.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
    }

    /** Shows the track's large artist image, or none. */
    public void bindArtistImage(Track track) {
        // Any missing link in the chain clears the image instead, so a previous track's artist
        // does not stay visible behind a track without one.
        if (track != null && track.getArtistImage() != null && track.getArtistImage().getVariants() != null
                && track.getArtistImage().getVariants().getL() != null) {
            ImageLoader.load(getContext(), track.getArtistImage().getVariants().getL(), artistImage);
        } else {
            artistImage.setImageDrawable(null);
        }
    }

    public void updateTintColor(Station station) {
        // The station gives a colour resource id, which is resolved here before the fill is set.
        background.setColor(ContextCompat.getColor(getContext(), station.getPrimaryLogoColor()));
    }
}
