/*
 * Square track thumbnail built from an inflated layout with three parts: a border view, a
 * background view and an image view. Callers tint the border, set the background colour and then
 * load either the track's remote thumbnail or a local icon chosen for the track and station. All
 * three constructors run the same init, so the child views are available whichever one the layout
 * inflater uses.
 */
package de.hr.hrradio.radio.timeline.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import de.hr.appcommonslibrary.image.ImageLoader;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.playlist.util.TrackUtil;
import de.hr.hrradio.commons.radiostations.Station;

public class TrackTeaserThumbnailView extends LayoutRessourceView {

    private View thumbnailBorder;
    private View thumbnailBackground;
    private ImageView thumbnailImageView;
    private DpPixelUtil dpPixelUtil;

    public TrackTeaserThumbnailView(Context context) {
        super(context);
        init();
    }

    public TrackTeaserThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrackTeaserThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The dp helper is created before the children are looked up, so setBorderColor can convert
     * its stroke width.
     */
    private void init() {
        dpPixelUtil = new DpPixelUtil(getContext());
        initLayout();
    }

    private void initLayout() {
        thumbnailBorder = findViewById(R.id.thumbnailBorder);
        thumbnailBackground = findViewById(R.id.thumbnailBackground);
        thumbnailImageView = findViewById(R.id.thumbnailImageView);
    }

    /**
     * mutate gives this view its own drawable state, so changing the stroke does not recolour
     * other views that share the same background resource. The stroke is 2 dp wide, and
     * backgrounds other than GradientDrawable are left unchanged.
     */
    public void setBorderColor(int tintColor) {
        Drawable background = thumbnailBorder.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) background.mutate();
            gradientDrawable.setStroke(dpPixelUtil.dpToPx(2), tintColor);
        }
    }

    /**
     * Overrides the inherited method to colour only the inner background view, not the whole view.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        thumbnailBackground.setBackgroundColor(backgroundColor);
    }

    /**
     * A non-null thumbnail URL is loaded through ImageLoader. Otherwise TrackUtil picks a drawable
     * resource for the track and station, and Glide loads it into the same image view with a
     * cross-fade.
     */
    public void loadThumbnailByMeansOf(Track track, Station station) {
        if (track.getThumbnailUrl() != null) {
            ImageLoader.load(getContext(), track.getThumbnailUrl(), thumbnailImageView);
        } else {
            final int resId = TrackUtil.getTrackIconResId(track, station);
            Glide.with(getContext())
                    .load(resId)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(thumbnailImageView);
        }
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_track_teaser_thumbnail;
    }
}
