/*
 * Shows the images of a gallery, or one single image, full screen in a swipeable pager with the
 * gallery title, a "current/total" indicator and a styled description of the current image.
 * onCreate reads the teaser, single image and start index from the intent extras, and init then
 * wires the views, pager, window flags and link handling and binds the start page. Each page
 * change rebinds title, indicator and description through bindData. Tapping an image toggles
 * toolbar, title and description; in landscape they start hidden over a transparent toolbar. The
 * adapter and the binding methods both resolve a position through getImageTeaser, so a page and
 * its texts refer to the same image.
 */
package de.hr.appcommonslibrary.sophora.view.document.paragraph.gallery;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.image.ImageLoadCallback;
import de.hr.appcommonslibrary.image.ImageLoader;
import de.hr.appcommonslibrary.paging.ExtendedPagerAdapter;
import de.hr.appcommonslibrary.sophora.model.teaser.GalleryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser;
import de.hr.appcommonslibrary.view.BaseDetailActivity;
import de.hr.appcommonslibrary.view.html.HtmlUtil;
import de.hr.appcommonslibrary.view.html.TextViewLinkHandler;
import de.hr.appcommonslibrary.view.util.BrowserUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;

public class ImageGalleryActivity extends BaseDetailActivity {
    /**
     * Keys of the intent extras read by extractIntentParams; ImagePagerView sets GALLERY_TEASER
     * and START_INDEX when it opens this activity.
     */
    public class IntentParams {
        public static final String GALLERY_TEASER = "galleryTeaser";
        public static final String START_INDEX = "startIndex";
        public static final String SINGLE_IMAGE = "singleImage";
    }

    /**
     * Set when a gallery is shown; when null, the activity falls back to singleImage as its only
     * page and hides the page indicator and the share menu.
     */
    private GalleryTeaser galleryTeaser;
    private ImageTeaser singleImage;
    /**
     * Page opened first; stays 0 unless a gallery with an index was passed.
     */
    private int startIndex;
    /**
     * Whether toolbar, title and description are shown; image taps flip it through
     * toggleMetadataVisibility.
     */
    private boolean metadataVisibility = true;
    private ImageGalleryPagerAdapter pagerAdapter;
    private Toolbar toolbar;
    private TextView title;
    private ViewPager viewPager;
    private View imageDescriptionContainer;
    private TextView imageDescription;
    private TextView currentPageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before init, because the pager count, start page and first binding
        // all depend on them.
        extractIntentParams();
        init();
    }

    /**
     * Reads the gallery teaser with its optional start index and, separately, a single image; if
     * both are present the gallery wins, because getImageTeaser and getCount check it first.
     */
    private void extractIntentParams() {
        Bundle extras = getIntent().getExtras();
        if (extras.getSerializable(IntentParams.GALLERY_TEASER) != null) {
            galleryTeaser = (GalleryTeaser) extras.getSerializable(IntentParams.GALLERY_TEASER);
            // A boxed int comes back from getSerializable, so this tests whether the key is
            // present; without it the first image is shown.
            if (extras.getSerializable(IntentParams.START_INDEX) != null) {
                startIndex = extras.getInt(IntentParams.START_INDEX);
            } else {
                startIndex = 0;
            }
        }

        if (extras.getSerializable(IntentParams.SINGLE_IMAGE) != null) {
            singleImage = (ImageTeaser) extras.getSerializable(IntentParams.SINGLE_IMAGE);
        }
    }

    @Override
    protected Integer getLayoutRessourceId() {
        return R.layout.activity_image_gallery;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Sharing is only offered for galleries, because sendShareIntent reads the gallery's title
        // and sharing URL.
        if (galleryTeaser != null) {
            getMenuInflater().inflate(R.menu.menu_image_gallery_activity, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            sendShareIntent();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {
        // Clears the window title; the gallery title is shown in its own TextView instead.
        setTitle("");
        initLayout();
        initViewPager();
        initStatusBar();
        initImageDescription();
        // The start page is bound here directly, because setCurrentItem in initViewPager runs
        // before the listener is added and so triggers no onPageSelected.
        bindData(startIndex);

        // Landscape starts with metadata hidden and a transparent toolbar so the image fills the
        // screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setMetadataVisibility(false);
            toolbar.setBackgroundResource(android.R.color.transparent);
        }
    }

    private void initLayout() {
        toolbar = findViewById(R.id.toolbar);
        title = findViewById(R.id.title);
        viewPager = findViewById(R.id.viewPager);
        imageDescriptionContainer = findViewById(R.id.imageDescriptionContainer);
        imageDescription = findViewById(R.id.imageDescription);
        currentPageIndicator = findViewById(R.id.currentPositionIndicator);
    }

    private void initViewPager() {
        pagerAdapter = new ImageGalleryPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Must follow setAdapter, otherwise the pager has no pages to move to; a start index of 3
        // opens on the fourth image.
        viewPager.setCurrentItem(startIndex);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Rebinds title, indicator and description for the page swiped to.
                bindData(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initStatusBar() {
        // Fullscreen in landscape, status bar visible in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Each branch clears the opposite flag first so the two flags are not both set.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    private void initImageDescription() {
        // Links in the description open in the browser through BrowserUtil.
        imageDescription.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(String url) {
                BrowserUtil.openInBrowser(ImageGalleryActivity.this, url);
            }
        });
    }

    /**
     * Shows the gallery title and a one-based indicator, e.g. position 0 of 12 images reads
     * "1/12"; for a single image the title is cleared and the indicator is removed from layout.
     * The description is rebound in both cases.
     */
    private void bindData(int currentPosition) {
        if (galleryTeaser != null) {
            title.setText(galleryTeaser.getCombinedTitle());
            currentPageIndicator.setText(((currentPosition + 1) + "/" + galleryTeaser.getImages().size()));
            currentPageIndicator.setVisibility(View.VISIBLE);
        } else {
            title.setText(null);
            currentPageIndicator.setVisibility(View.GONE);
        }

        bindImageDescription(currentPosition);
    }

    private void bindImageDescription(int currentPosition) {
        ImageTeaser imageTeaser = getImageTeaser(currentPosition);

        String titleHtml = "";
        if (imageTeaser.getTitle() != null && !imageTeaser.getTitle().isEmpty()) {
            titleHtml = imageTeaser.getTitle() + "<br>";
        }

        String captionHtml = "";
        if (imageTeaser.getCaptionHtml() != null) {
            captionHtml = imageTeaser.getCaptionHtml();
        }

        String sourceHtml = "";
        if (imageTeaser.getCopyright() != null) {
            sourceHtml = "&nbsp;&nbsp;&nbsp;Bild © " + imageTeaser.getCopyright();
        }

        // Each part is also parsed on its own only to measure its length, which gives the span
        // boundaries inside the combined text.
        Spanned titleHtmlSpanned = HtmlUtil.fromHtml(titleHtml);
        Spanned captionHtmlSpanned = HtmlUtil.fromHtml(captionHtml);
        Spanned sourceHtmlSpanned = HtmlUtil.fromHtml(sourceHtml);

        Spannable spannableTitle =
                new SpannableString(HtmlUtil.fromHtml(titleHtml + captionHtml + sourceHtml));
        // The title range runs from 0 to the title's parsed length and gets the title style plus
        // bold Roboto.
        spannableTitle.setSpan(
                new TextAppearanceSpan(this, R.style.ImageGallery_ImageTitle),
                0,
                titleHtmlSpanned.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableTitle.setSpan(
                new CalligraphyTypefaceSpan(
                        Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf")
                ),
                0,
                titleHtmlSpanned.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // This local startIndex shadows the field and is the running offset: with a title of 4
        // parsed characters and a caption of 10, the caption spans 4 to 14 and the source starts
        // at 14.
        int startIndex = titleHtmlSpanned.length();
        spannableTitle.setSpan(
                new TextAppearanceSpan(this, R.style.ImageGallery_ImageDescription),
                startIndex,
                startIndex + captionHtmlSpanned.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableTitle.setSpan(
                new CalligraphyTypefaceSpan(
                        Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf")
                ),
                startIndex,
                startIndex + captionHtmlSpanned.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // Moves past the caption so the italic source style begins right after it.
        startIndex += captionHtmlSpanned.length();
        spannableTitle.setSpan(
                new TextAppearanceSpan(this, R.style.ImageGallery_ImageSource),
                startIndex,
                startIndex + sourceHtmlSpanned.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableTitle.setSpan(
                new CalligraphyTypefaceSpan(
                        Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf")
                ),
                startIndex,
                startIndex + sourceHtmlSpanned.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // BufferType.SPANNABLE keeps the text spannable with its style spans.
        imageDescription.setText(spannableTitle, TextView.BufferType.SPANNABLE);
    }

    /**
     * For a single image the position is ignored, since that image is the only page.
     */
    private ImageTeaser getImageTeaser(int currentPosition) {
        return galleryTeaser != null ? galleryTeaser.getImages().get(currentPosition) : singleImage;
    }

    private void toggleMetadataVisibility() {
        setMetadataVisibility(!metadataVisibility);
    }

    /**
     * Stores the new state for the next toggle, then shows or hides the action bar, title and
     * description container together.
     */
    private void setMetadataVisibility(boolean visible) {
        metadataVisibility = visible;

        if (visible) {
            getSupportActionBar().show();

            title.setVisibility(View.VISIBLE);
            imageDescriptionContainer.setVisibility(View.VISIBLE);
        } else {
            getSupportActionBar().hide();

            title.setVisibility(View.GONE);
            imageDescriptionContainer.setVisibility(View.GONE);
        }

        // In landscape the title stays hidden even when metadata is shown, overriding the branch
        // above.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            title.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the share progress, then offers a text/plain chooser whose text is the gallery title,
     * a line break and the sharing URL.
     */
    private void sendShareIntent() {
        showShareProgress();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, galleryTeaser.getTitle() + "\nMehr unter:\n" + galleryTeaser.getSharingUrl());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Teilen über"));
    }

    private class ImageGalleryPagerAdapter extends ExtendedPagerAdapter<View> {
        @Override
        protected View createView(int position, ViewGroup container) {
            // Resolved through the same lookup as the description, so the page and its text match.
            ImageTeaser imageTeaser = getImageTeaser(position);
            View view = LayoutInflater.from(ImageGalleryActivity.this)
                    .inflate(R.layout.view_image_gallery_item, container, false);

            ImageView imageView = view.findViewById(R.id.imageView);
            ProgressBar progressBar = view.findViewById(R.id.progressBar);
            final TextView failureInfo = view.findViewById(R.id.failureInfo);

            // Before Lollipop the indeterminate spinner is tinted with a colour filter in
            // primary2.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                progressBar.getIndeterminateDrawable()
                        .setColorFilter(ContextCompat.getColor(ImageGalleryActivity.this, R.color.primary2), PorterDuff.Mode.SRC_IN);
            }

            // Tapping an image shows or hides the toolbar, title and description.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMetadataVisibility();
                }
            });

            loadImage(imageTeaser, imageView, progressBar, failureInfo);

            return view;
        }

        @Override
        public int getCount() {
            // One page per gallery image, one page for a single image, none if neither extra was
            // given.
            if (galleryTeaser != null) {
                return galleryTeaser.getImages().size();
            } else if (singleImage != null) {
                return 1;
            } else {
                return 0;
            }
        }

        private void loadImage(ImageTeaser imageTeaser, ImageView imageView, final ProgressBar progressBar,
                final TextView failureInfo) {
            // Requests the gallery-size URL; without a loadable image nothing is requested and
            // spinner and failure text keep their inflated state.
            if (imageTeaser != null && imageTeaser.hasImage()) {
                ImageLoader.load(ImageGalleryActivity.this, imageTeaser.getGalleryImageUrl(), imageView, new ImageLoadCallback() {
                    // The spinner hides on success and on error; only an error reveals the failure
                    // text.
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError() {
                        failureInfo.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
}
