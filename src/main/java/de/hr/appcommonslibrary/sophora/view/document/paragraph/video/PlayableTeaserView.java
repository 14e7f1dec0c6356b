/*
 * Builds a teaser view that pairs a VideoView player with the teaser's title, label, byline and an
 * optional share button. The constructor assigns its fields, looks up the child views, configures
 * sharing and binds teaser data only when a teaser is given. The switch methods hide or restore
 * the header and footer around fullscreen playback and record the mode in landscapeMode. Image
 * loading and the release and pause calls are forwarded to the VideoView.
 */
package de.hr.appcommonslibrary.sophora.view.document.paragraph.video;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.mediaplayer.VideoView;
import de.hr.appcommonslibrary.sophora.model.teaser.AudioTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.LivestreamTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.PlayableTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.view.label.LabelMapper;
import de.hr.appcommonslibrary.sophora.view.label.LabelView;
import de.hr.appcommonslibrary.view.ImageContainer;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.RessourceAllocator;
import de.hr.appcommonslibrary.view.ShareProgressDisplayable;

/**
 * View component for Playable Teaser (Playable received from a Sophora Teaser Object)
 * Supports playback of Videos and Audios.
 * Provides a view clusterd with a playable player (video) enriched with the teaser's title, source & air date.
 */
public class PlayableTeaserView extends LayoutRessourceView implements ImageContainer, RessourceAllocator {

    /**
     * Set only by switchToLandscapeMode and switchToPortraitMode, so it records the last mode
     * applied here rather than the device orientation.
     */
    private boolean landscapeMode = false;
    private VideoView videoView;
    private TextView titleTextView;
    private TextView bylineTextView;
    private LabelView label;
    private PlayableTeaser playableTeaser;
    private int videoHeightInPxForPortrait;
    private final ShareProgressDisplayable shareProgressDisplayable;

    /**
     * Fields are assigned before init() because initLayout reads the portrait height and
     * initShareIcon reads the teaser. With a null teaser nothing is bound and the share icon is
     * hidden, yet switchToPortraitMode and sendShareIntent still read the teaser.
     */
    public PlayableTeaserView(Context context, PlayableTeaser playableTeaser, int videoHeightInPxForPortrait, ShareProgressDisplayable shareProgressDisplayable) {
        super(context);
        this.playableTeaser = playableTeaser;
        this.videoHeightInPxForPortrait = videoHeightInPxForPortrait;
        this.shareProgressDisplayable = shareProgressDisplayable;
        init();
        if (playableTeaser != null) {
            bindData();
        }
    }

    private void init() {
        initLayout();
        initShareIcon();
    }

    private void initLayout() {
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setHeightInPxForPortrait(videoHeightInPxForPortrait);
        titleTextView = (TextView) findViewById(R.id.title);
        label = (LabelView) findViewById(R.id.label);
        bylineTextView = (TextView) findViewById(R.id.bylineTextView);
    }

    private void initShareIcon() {
        LinearLayout shareIconLayout = findViewById(R.id.shareIconContainer);

        // The share icon appears only for a non-null, non-empty sharing URL, and this is decided
        // once, during construction.
        if (this.playableTeaser != null && this.playableTeaser.getSharingUrl() != null && !this.playableTeaser.getSharingUrl().isEmpty()) {
            shareIconLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendShareIntent();
                }
            });
            shareIconLayout.setVisibility(VISIBLE);
        } else {
            shareIconLayout.setVisibility(GONE);
        }
    }

    private void bindData() {
        bindVideo();
        bindTitle();
        bindLabel();
        bindByline();
    }

    private void bindVideo() {
        videoView.setLivestreamMode(playableTeaser instanceof LivestreamTeaser);
        videoView.setPlayable(playableTeaser);

        // Audio teasers also switch the player into audio mode, while the size-toggle icon is
        // hidden in both branches.
        if (playableTeaser instanceof AudioTeaser) {
            videoView.setAudioMode(true);
            videoView.setToggleVideoPlayerSizeIconVisibility(GONE);
        } else {
            videoView.setToggleVideoPlayerSizeIconVisibility(GONE);
        }
    }

    private void bindTitle() {
        titleTextView.setText(playableTeaser.getTitle());
    }

    private void bindLabel() {
        // Assumes every playable teaser passed in is also a TeaserBase, since LabelMapper needs
        // that type; any other implementation fails this cast.
        TeaserBase teaser = (TeaserBase) playableTeaser;
        label.setText(LabelMapper.getLabelDisplayString(teaser));
        label.setBackgroundColor(LabelMapper.getColor(getContext(), teaser));
    }

    private void bindByline() {
        String byline = buildByline();

        // An empty byline hides the TextView instead of leaving a blank row.
        if (!byline.toString().isEmpty()) {
            bylineTextView.setText(byline.toString());
            bylineTextView.setVisibility(VISIBLE);
        } else {
            bylineTextView.setVisibility(GONE);
        }
    }

    /**
     * Joins the non-empty duration, source and air date in that order, adding the "  |  "
     * separator only once the builder already holds text. For example, duration "3:20" with source
     * "hr" gives "3:20  |  hr", while source "hr" alone gives just "hr".
     */
    private String buildByline() {
        StringBuilder builder = new StringBuilder();

        if (playableTeaser.getFormattedDuration() != null && !playableTeaser.getFormattedDuration().isEmpty()) {
            builder.append(playableTeaser.getFormattedDuration());
        }

        if (playableTeaser.getSource() != null && !playableTeaser.getSource().isEmpty()) {
            if (!builder.toString().isEmpty()) {
                builder.append("  |  ");
            }
            builder.append(playableTeaser.getSource());
        }

        if (playableTeaser.getFormattedAirDate() != null && !playableTeaser.getFormattedAirDate().isEmpty()) {
            if (!builder.toString().isEmpty()) {
                builder.append("  |  ");
            }
            builder.append(playableTeaser.getFormattedAirDate());
        }

        return builder.toString();
    }

    private void sendShareIntent() {
        // The progress indicator is shown before the chooser opens. The shared text is the title,
        // then "Mehr unter:" on its own line, then the sharing URL on the next line.
        if (shareProgressDisplayable != null) {
            shareProgressDisplayable.showShareProgress();
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, playableTeaser.getTitle() + "\nMehr unter:\n" + playableTeaser.getSharingUrl());
        sendIntent.setType("text/plain");
        getContext().startActivity(Intent.createChooser(sendIntent, "Teilen über"));
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_playable_teaser;
    }

    /**
     * The header and footer are hidden before the player goes fullscreen.
     */
    public void switchToLandscapeMode() {
        hideHeader();
        hideFooter();

        videoView.switchToFullscreen();
        this.landscapeMode = true;
    }

    public void switchToPortraitMode() {
        // The header returns only when a title exists, and the footer only when buildByline yields
        // text, which matches the visibility rule in bindByline.
        if (playableTeaser.getTitle() != null) {
            showHeader();
        }

        if (!buildByline().toString().isEmpty()) {
            showFooter();
        }

        videoView.switchToDefault();
        this.landscapeMode = false;
    }

    public void showHeader() {
        View header = findViewById(R.id.header);
        header.setVisibility(VISIBLE);
    }

    public void hideHeader() {
        View header = findViewById(R.id.header);
        header.setVisibility(GONE);
    }

    public void showFooter() {
        View footer = findViewById(R.id.footer);
        footer.setVisibility(VISIBLE);
    }

    public void hideFooter() {
        View footer = findViewById(R.id.footer);
        footer.setVisibility(GONE);
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public boolean isLandscapeMode() {
        return landscapeMode;
    }

    @Override
    public void loadImages() {
        videoView.loadImages();
    }

    @Override
    public void releaseRessources() {
        // The null check covers calls made before initLayout has found the player.
        if (getVideoView() != null) {
            getVideoView().releaseRessources();
        }
    }

    @Override
    public void pauseRessources() {
        // Pausing is forwarded only while the player reports its resources as bound.
        if (getVideoView() != null && getVideoView().areRessourcesBinded()) {
            getVideoView().pauseRessources();
        }
    }
}
