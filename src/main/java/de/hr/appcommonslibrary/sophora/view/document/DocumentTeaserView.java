/*
 * Builds the header block of a document page from a single teaser. The constructor looks up the
 * child views of the view_document_teaser layout, styles the label, sets the gradient, and then
 * binds label, topline, title, short text, byline, author and finally one multimedia header. The
 * header is chosen by teaser kind: a player for playable teasers or a story's playable lead, a
 * tappable image that opens the gallery, or a radio program author's image. A null teaser skips
 * all binding. The created player and two containers are exposed through getters so callers can
 * control playback or add views.
 */
package de.hr.appcommonslibrary.sophora.view.document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.image.ImageLoader;
import de.hr.appcommonslibrary.mediaplayer.VideoListener;
import de.hr.appcommonslibrary.mediaplayer.VideoView;
import de.hr.appcommonslibrary.paging.DisableableViewPager;
import de.hr.appcommonslibrary.paging.Pageable;
import de.hr.appcommonslibrary.sophora.model.teaser.AuthorTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.LivestreamTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.PlayableTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.StoryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.gallery.ImageGalleryActivity;
import de.hr.appcommonslibrary.sophora.view.label.LabelMapper;
import de.hr.appcommonslibrary.sophora.view.label.LabelView;
import de.hr.appcommonslibrary.view.ConfigurableFontSizeTextView;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.util.WindowUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Collections;

/**
 * View holding all components of a teaser (label, teaser multimedia).
 */
public class DocumentTeaserView extends LayoutRessourceView {

	/**
	 * Formats dates as day.month.year, then the literal text "um", then hours:minutes, then the
	 * literal text "Uhr". It uses the default locale and time zone.
	 */
	private SimpleDateFormat publicationDateFormat;

	private LinearLayout metaContainer;
	private LinearLayout multimediaHeader;

	private TeaserBase teaserBase;
	private VideoView videoView;
	private VideoListener videoListener;
	private ImageView teaserImageView;
    private View topMultimediaGradient;
	/**
	 * Decides whether createTeaserVideo starts playback right away, and whether it loads images
	 * itself.
	 */
	private final boolean autoPlay;

	private LabelView label;

	private ConfigurableFontSizeTextView toplineTextView;
	private ConfigurableFontSizeTextView titleTextView;
	private ConfigurableFontSizeTextView teaserTextView;
	private ConfigurableFontSizeTextView authorTextView;
	private ConfigurableFontSizeTextView bylineTextView;

	private final WindowUtil windowUtil;

	/**
	 * Assignment order matters: init and bindData read teaserBase, videoListener and autoPlay, so
	 * these are set first. The context must be an Activity, or the cast for WindowUtil throws
	 * ClassCastException.
	 */
	public DocumentTeaserView(Context context, TeaserBase teaser, VideoListener videoListener, boolean autoPlay) {
		super(context);
		publicationDateFormat = new SimpleDateFormat("dd.MM.yyyy' um 'HH:mm' Uhr'");
		windowUtil = new WindowUtil((Activity) getContext());
		this.teaserBase = teaser;
		this.videoListener = videoListener;
		this.autoPlay = autoPlay;
		init();
		bindData();
	}

	private void init() {
		initLayout();
		initLabel();
		// Depends on teaserBase already being assigned. A null teaser hides the gradient here even
		// though bindData returns early.
		showTopMultimediaGradientWhenNecessary();
	}

    /**
     * Initialization of layout variables.
     */
    private void initLayout() {
        topMultimediaGradient = findViewById(R.id.topMultimediaGradient);
        multimediaHeader = (LinearLayout) findViewById(R.id.teaserMultimediaHeader);
        metaContainer = (LinearLayout) findViewById(R.id.teaserMetaContainer);
        label = (LabelView) findViewById(R.id.label);
        toplineTextView = (ConfigurableFontSizeTextView) findViewById(R.id.toplineTextView);
        titleTextView = (ConfigurableFontSizeTextView) findViewById(R.id.titleTextView);
        bylineTextView = (ConfigurableFontSizeTextView) findViewById(R.id.bylineTextView);
        teaserTextView = (ConfigurableFontSizeTextView) findViewById(R.id.teaserTextView);
        authorTextView = (ConfigurableFontSizeTextView) findViewById(R.id.authorTextView);
    }

	/**
	 * Initialization of label.
	 */
	private void initLabel(){
		//label size is set in dp and does not change with the configurable font size
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
	}


	/**
	 * Binds provided teaser data to layout.
	 */
	private void bindData() {
        // With no teaser, every child view keeps its inflated state and no multimedia header is
        // added.
        if(teaserBase == null){
            return;
        }

		bindLabel();
		bindTopline();
		bindTitle();
		bindTeaserText();
		bindByline();
		bindAuthor();
        bindTeaserMultimediaHeader();
	}

	/**
	 * Bind label if there is one otherwise hide it.
	 */
	private void bindLabel(){
		if(teaserBase.hasLabel()){
			label.setVisibility(View.VISIBLE);
			label.setText(LabelMapper.getLabelDisplayString(teaserBase));
			label.setBackgroundColor(LabelMapper.getColor(getContext(), teaserBase));
		} else {
			label.setVisibility(View.GONE);
		}
	}

	/**
	 * Bind topline if there is no label and hide it if there is one.
	 */
	private void bindTopline(){
		// The topline and the label are mutually exclusive, because both are keyed on hasLabel.
		if(teaserBase.hasLabel()){
			toplineTextView.setVisibility(View.GONE);
		} else {
			toplineTextView.setVisibility(View.VISIBLE);
			toplineTextView.setText(teaserBase.getTopline());
			toplineTextView.adjustConfigurableFontSize();
		}
	}

	/**
	 * Bind title
	 */
	private void bindTitle(){
		titleTextView.setText(teaserBase.getTitle());
		titleTextView.adjustConfigurableFontSize();
	}

	/**
	 * Manage teaser text
	 */
	private void bindTeaserText(){
		// A null or empty short text hides the view instead of showing a blank line.
		if(teaserBase.getShorttext() == null || teaserBase.getShorttext().isEmpty()){
			teaserTextView.setVisibility(View.GONE);
		} else {
			teaserTextView.setVisibility(View.VISIBLE);
			teaserTextView.setText(teaserBase.getShorttext());
			teaserTextView.adjustConfigurableFontSize();
		}
	}

	/**
	 * Manage byline for story and playable teaser
	 */
	private void bindByline(){
        // Cleared first, so no text from an earlier bind survives when the branch below writes
        // nothing.
        bylineTextView.setText("");
		// Callers rely on isPlayable meaning the teaser is a PlayableTeaser, because the playable
		// branch casts without checking.
		if(teaserBase.isPlayable()){
			bindByLineForPlayableTeaser();
		} else {
			bindByLineForStoryTeaser();
		}
	}


    /**
     * Bind by line for story teaser
     */
    private void bindByLineForStoryTeaser(){
        String publicationDate = teaserBase.getPublicationDate();
        String modificationDate = teaserBase.getModificationDate();

        bylineTextView.setVisibility(View.VISIBLE);
        // The view is made visible before the date checks, because the final else may hide it
        // again.
        bylineTextView.adjustConfigurableFontSize();
		/**
		 * If publication and modification are the same OR publication is set and not modification show publication date.
		 */
        if((publicationDate != null && modificationDate !=null && publicationDate.equals(modificationDate))
				|| (publicationDate != null && modificationDate == null) ){
            bylineTextView.setText("Veröffentlicht am " + publicationDateFormat.format(teaserBase.getPublicationDateAsDate()));
        } else if(modificationDate != null){
            bylineTextView.setText("Aktualisiert am " + publicationDateFormat.format(teaserBase.getModificationDateAsDate()));
        } else {
            bylineTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds by line for playable teaser.
     */
    private void bindByLineForPlayableTeaser(){
        // Joins duration, source and air date with " | ", skipping nulls. For example, duration
        // "3:20", null source and air date "X" give "3:20 | X". An empty earlier part adds no
        // separator. If all three are null, the text stays empty.
        StringBuilder byLineBuilder = new StringBuilder();
        PlayableTeaser playableTeaser = (PlayableTeaser) teaserBase;
        if(playableTeaser.getFormattedDuration() != null){
            byLineBuilder.append(playableTeaser.getFormattedDuration());
        }
        if(playableTeaser.getSource() != null){
            if(!byLineBuilder.toString().isEmpty()){
                byLineBuilder.append(" | ");
            }
            byLineBuilder.append(playableTeaser.getSource());
        }
        if(playableTeaser.getFormattedAirDate() != null){
            if(!byLineBuilder.toString().isEmpty()){
                byLineBuilder.append(" | ");
            }
            byLineBuilder.append(playableTeaser.getFormattedAirDate());
        }
        bylineTextView.setText(byLineBuilder.toString());
    }

	/**
	 * Manage teaser author
	 */
	private void bindAuthor(){
        String author = teaserBase.getAuthorDisplayString();
		// Only null hides the author view; an empty string still shows an empty view.
		if(author != null){
			authorTextView.setText(author);
			authorTextView.setVisibility(View.VISIBLE);
		} else {
			authorTextView.setVisibility(View.GONE);
		}

	}

    /**
     * Main decision method for to providing correct teaser multimedia content by configured preferences and fallback handling.
     */
    private void bindTeaserMultimediaHeader(){
        // Priority order: the teaser's own playable, then a story's playable lead on a page lead,
        // then the teaser's image on a page lead, then a radio program author's image. If nothing
        // matches, the header stays empty. Playables are shown whether or not the teaser is a page
        // lead.
        if(teaserBase.isPlayable()){
            injectVideoView((PlayableTeaser) teaserBase);
        } else if(teaserBase.isDisplayPageLead() && teaserBase instanceof StoryTeaser && ((StoryTeaser)teaserBase).getPlayableTeaserLead() != null){
            injectVideoView((((StoryTeaser) teaserBase).getPlayableTeaserLead()));
        } else if(teaserBase.hasImage() && teaserBase.isDisplayPageLead()){
            injectTeaserImageView(teaserBase.getImage());
        } else if(teaserBase instanceof RadioProgramTeaser){
            RadioProgramTeaser radioProgramTeaser = (RadioProgramTeaser)teaserBase;
            AuthorTeaser authorTeaser = radioProgramTeaser.getAuthor();
            // All three checks are needed before the author image is used; otherwise no header is
            // added.
            if(authorTeaser != null && authorTeaser.getImage() != null && authorTeaser.getImage().hasImage()){ // Authorimage fallback for programs.
                injectTeaserImageView(radioProgramTeaser.getAuthor().getImage());
            }
        }
    }

    /**
     * Injection of video view.
     * @param playableTeaser playable teaser
     */
	private void injectVideoView(PlayableTeaser playableTeaser) {
		// Kept in a field so getVideoView can return it. The header click listener is cleared so
		// taps reach the player instead of opening a gallery.
		videoView = createTeaserVideo(playableTeaser);
		multimediaHeader.addView(videoView);
		multimediaHeader.setOnClickListener(null);
	}

	/**
	 * Injection of teaser image.
	 * @param image image teaser
	 */
	private void injectTeaserImageView(final ImageTeaser image) {
		teaserImageView = createTeaserImage(image);
		multimediaHeader.addView(teaserImageView);
		// A tap anywhere on the header opens the gallery with just this one image.
		multimediaHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startGalleryActivity(image);
			}
		});
	}

	/**
	 * Creates the actual teaser image.
	 * @param teaserImage image teaser
	 * @return new ImageView
	 */
	private ImageView createTeaserImage(ImageTeaser teaserImage) {
		ImageView imageView = new ImageView(getContext());
		// Uses the same windowUtil height as the player's portrait height, so image and video
		// headers get the same size.
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, windowUtil.calculate16to9HeightInPxByWidthMatch()));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The placeholder colour stays visible until ImageLoader fills the view.
		imageView.setBackgroundColor(getResources().getColor(R.color.imagePlaceholder));
		ImageLoader.load(getContext(), teaserImage.getBigImageUrl(), imageView);
		return imageView;
	}



	/**
	 * Creates the actual teaser video.
	 * @param playableTeaser playable teaser
	 * @return new VideoView
	 */
	private VideoView createTeaserVideo(PlayableTeaser playableTeaser) {
		VideoView view = new VideoView(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Both branches hide the size toggle icon; only audio teasers switch the player into audio
		// mode.
		if(playableTeaser.isAudio()){
			view.setAudioMode(true);
            view.setToggleVideoPlayerSizeIconVisibility(View.GONE);
        } else {
            view.setToggleVideoPlayerSizeIconVisibility(View.GONE);
        }

        view.setHeightInPxForPortrait(windowUtil.calculate16to9HeightInPxByWidthMatch());

        // The player is linked to the pager only when the context is Pageable and its pager is a
        // DisableableViewPager. Other pagers are ignored.
        if(getContext() instanceof Pageable){
            ViewPager viewPager = ((Pageable)getContext()).getViewPager();
            if(viewPager != null && viewPager instanceof DisableableViewPager) {
                view.setParentViewPager((DisableableViewPager) viewPager);
            }
        }

        // Livestream mode is set before setPlayable hands over the teaser.
        view.setLivestreamMode(playableTeaser instanceof LivestreamTeaser);

        view.setPlayable(playableTeaser);
        view.setVideoListener(videoListener);

        // The activity toolbar is used as player controls only on API 21 and newer.
        if(Build.VERSION.SDK_INT >= 21){
            view.setHandleActivityToolbarAsVideoControls(true);
        }
        // The gradient is handed over as a control view, so the player manages it together with
        // its controls.
        view.setHandleAsControlViews(Collections.singletonList(topMultimediaGradient));
        // Cases: without autoPlay, images load here and nothing plays. With autoPlay on audio,
        // images load and then playback starts. With autoPlay on video, it only plays.
        if(!autoPlay || view.isAudioMode()){ //with auto play images are only loaded here in audio mode
            view.loadImages();
        }

        if(autoPlay){
            view.playVideo();
        }
        return view;
	}

	/**
	 * Starts gallery activity of a image teaser.
	 * @param image image teaser
	 */
	private void startGalleryActivity(ImageTeaser image) {
		Intent intent = new Intent(getContext(), ImageGalleryActivity.class);
		// The image is passed under the key "singleImage". The cast throws ClassCastException if
		// the ImageTeaser object is not Serializable.
		intent.putExtra("singleImage", (Serializable) image);
		getContext().startActivity(intent);
	}

    /**
     * Shows top multimedia gradient if needed (this is done by teaser type and if the teaser view shall be displayed on top of an page)
     */
    public void showTopMultimediaGradientWhenNecessary(){
        // Shown only for a non-null teaser that has an image and is a page lead. A story whose
        // playable lead is shown, but which has no image of its own, keeps it hidden.
        topMultimediaGradient.setVisibility(teaserBase != null && teaserBase.hasImage() && teaserBase.isDisplayPageLead() ? View.VISIBLE  : View.GONE);
    }

    /**
     * Hide top multimedia gradient.
     */
    public void hideTopMultimediaGradient() {
        topMultimediaGradient.setVisibility(View.GONE);
    }

	@Override
	protected int getLayoutRessource() {
		return R.layout.view_document_teaser;
	}

	/**
	 * Null unless a playable header was injected during binding.
	 */
	public VideoView getVideoView() {
		return videoView;
	}

	public LinearLayout getMetaContainer() {
		return metaContainer;
	}

	public LinearLayout getMultimediaHeader() {
		return multimediaHeader;
	}
}
