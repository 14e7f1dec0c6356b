/*
 * Embeds a gallery as a fixed-height strip of cropped medium-size images with the gallery title,
 * the current caption, a page indicator, a label and a share button. The constructor stores the
 * parent pager, share callback, teaser and height, then init looks up views, wires pager and
 * listeners, binds the first image's texts and applies the height. Texts are bound from the start,
 * while the adapter reports no pages until loadImages clears lazyLoading. Swiping rebinds caption
 * and indicator, and sharing goes through a text chooser.
 */
package de.hr.appcommonslibrary.sophora.view.document.paragraph.gallery;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.image.ImageLoadCallback;
import de.hr.appcommonslibrary.image.ImageLoader;
import de.hr.appcommonslibrary.paging.DisableableViewPager;
import de.hr.appcommonslibrary.paging.ExtendedPagerAdapter;
import de.hr.appcommonslibrary.paging.NestedViewPager;
import de.hr.appcommonslibrary.sophora.model.teaser.GalleryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser;
import de.hr.appcommonslibrary.sophora.view.label.LabelView;
import de.hr.appcommonslibrary.view.ImageContainer;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.ShareProgressDisplayable;
import de.hr.appcommonslibrary.view.html.HtmlUtil;
import de.hr.appcommonslibrary.view.html.TextViewLinkHandler;
import de.hr.appcommonslibrary.view.util.BrowserUtil;

import java.io.Serializable;

/**
 * This view displays an image pager showing the images of a gallery together with the title of
 * the gallery, the caption of the current image and a page indicator.
 * The inner pager is a nested view pager; the parent view pager is passed to the constructor.
 * Tapping an image opens the {@link ImageGalleryActivity} at that image.
 */
public class ImagePagerView extends LayoutRessourceView implements ImageContainer {
    /**
     * Optional; when null, sharing starts without a progress display.
     */
    private final ShareProgressDisplayable shareProgressDisplayable;
    private GalleryTeaser galleryTeaser;
    private ImagePagerAdapter pagerAdapter;
    /**
     * Becomes the pager container's height in adjustHeight.
     */
    private int imageHeightInPix;
    private TextView currentPageIndicator;
    private NestedViewPager viewPager;
    private LabelView label;
    private RelativeLayout imagePagerContainer;
    private DisableableViewPager parentViewPager;
    private TextView title;
    private TextView imageDescription;
    private View shareIconContainer;
    /**
     * While true the adapter reports zero pages; loadImages clears it.
     */
    private boolean lazyLoading = true;

    public ImagePagerView(
            Context context,
            DisableableViewPager parentViewPager,
            ShareProgressDisplayable shareProgressDisplayable,
            GalleryTeaser galleryTeaser,
            int imageHeightInPix) {
        super(context);
        this.parentViewPager = parentViewPager;
        this.shareProgressDisplayable = shareProgressDisplayable;
        this.galleryTeaser = galleryTeaser;
        this.imageHeightInPix = imageHeightInPix;
        init();
    }

    private void init() {
        initLayout();
        initViewPager();
        initLabel();
        initImageDescription();
        initShareButton();
        // Binds position 0 before any page exists, so the gallery needs at least one image for the
        // caption lookup.
        bindData(0);
        adjustHeight(imageHeightInPix);
    }

    private void initLayout() {
        viewPager = findViewById(R.id.viewPager);
        label = findViewById(R.id.label);
        imagePagerContainer = findViewById(R.id.imagePagerContainer);
        title = findViewById(R.id.title);
        imageDescription = findViewById(R.id.imageDescription);
        currentPageIndicator = findViewById(R.id.currentPositionIndicator);
        shareIconContainer = findViewById(R.id.shareIconContainer);
    }

    private void initViewPager() {
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setParentViewPager(parentViewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                bindData(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initLabel() {
        // Colours the label background with primary2.
        label.setBackgroundColor(getResources().getColor(R.color.primary2));
    }

    private void initImageDescription() {
        // Caption links get htmlLinkColor and open in the browser when tapped.
        imageDescription.setLinkTextColor(getContext().getResources().getColor(R.color.htmlLinkColor));
        imageDescription.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(String url) {
                BrowserUtil.openInBrowser(getContext(), url);
            }
        });
    }

    private void initShareButton() {
        shareIconContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendShareIntent();
            }
        });
    }

    private void bindData(int currentPosition) {
        bindTitle(galleryTeaser);
        bindCaption(currentPosition);
        bindCurrentPageIndicator(currentPosition);
    }

    private void bindTitle(GalleryTeaser galleryTeaser) {
        this.title.setText(galleryTeaser.getCombinedTitle());
    }

    private void bindCaption(int currentPosition) {
        // A null caption clears the text so the previous image's caption does not remain.
        String captionHtml = galleryTeaser.getImages().get(currentPosition).getCaptionHtml();
        if (captionHtml != null) {
            imageDescription.setText(HtmlUtil.fromHtml(captionHtml));
        } else {
            imageDescription.setText("");
        }
    }

    private void bindCurrentPageIndicator(int currentPosition) {
        // One-based, e.g. position 2 of 7 images shows "3/7".
        currentPageIndicator.setText(((currentPosition + 1) + "/" + galleryTeaser.getImages().size()));
    }

    private void adjustHeight(int imageHeightInPix) {
        // Changes the existing layout params in place, which needs the container's params to be
        // LinearLayout ones; since init runs in the constructor, the height is set before the view
        // is first laid out.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imagePagerContainer.getLayoutParams();
        params.height = imageHeightInPix;
    }

    /**
     * The progress display is optional; the shared text is the gallery title, a line break and its
     * sharing URL.
     */
    private void sendShareIntent() {
        if (shareProgressDisplayable != null) {
            shareProgressDisplayable.showShareProgress();
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, galleryTeaser.getTitle() + "\nMehr unter:\n" + galleryTeaser.getSharingUrl());
        sendIntent.setType("text/plain");
        getContext().startActivity(Intent.createChooser(sendIntent, "Teilen über"));
    }

    /**
     * Passes the whole teaser and the tapped position, so the full-screen gallery opens at the
     * same image.
     */
    private void startGalleryActivity(int currentPosition) {
        Intent intent = new Intent(getContext(), ImageGalleryActivity.class);
        // The cast selects the Serializable overload of putExtra, which the activity reads back
        // with getSerializable.
        intent.putExtra(ImageGalleryActivity.IntentParams.GALLERY_TEASER, (Serializable) galleryTeaser);
        intent.putExtra(ImageGalleryActivity.IntentParams.START_INDEX, currentPosition);
        getContext().startActivity(intent);
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_image_pager;
    }

    /**
     * Starts loading the images. Until this method is called the pager shows no pages,
     * so it has to be called manually for the images to appear.
     */
    @Override
    public void loadImages() {
        lazyLoading = false;
        // Makes the pager query getCount again and build its pages.
        pagerAdapter.notifyDataSetChanged();
    }

    private class ImagePagerAdapter extends ExtendedPagerAdapter<View> {
        @Override
        protected View createView(final int position, ViewGroup container) {
            // Uses the same image list as the captions, so each page matches its indicator.
            ImageTeaser imageTeaser = galleryTeaser.getImages().get(position);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_image_gallery_item, container, false);

            ImageView imageView = view.findViewById(R.id.imageView);
            // Cropped to fill the fixed strip height.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            final ProgressBar progressBar = view.findViewById(R.id.progressBar);

            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startGalleryActivity(position);
                }
            });

            // Requests the medium-size URL; the spinner hides on success and on error alike, and
            // no failure text is shown here.
            if (imageTeaser != null && imageTeaser.hasImage()) {
                ImageLoader.load(getContext(), imageTeaser.getMediumImageUrl(), imageView, new ImageLoadCallback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            return view;
        }

        @Override
        public int getCount() {
            // Zero pages until loadImages, then one per gallery image.
            int amount = 0;
            if (!lazyLoading) {
                amount = galleryTeaser.getImages().size();
            }

            return amount;
        }
    }
}
