/*
 * Shows one tweet from a teaser. The constructor looks up the child views, sizes the external
 * image slot, wires the logo tap and binds texts and dates; images are fetched only later, when
 * loadImages is called. The external image slot starts at a fixed height derived from the window
 * width and switches to wrap-content once its image loads, at which point the listener, if any, is
 * notified. The listener is shared state: the constructor or setTwitterViewListener set it, and
 * releaseRessources clears it, so later image callbacks notify no one.
 */
package de.hr.appcommonslibrary.sophora.view.document.paragraph;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.image.ImageLoadCallback;
import de.hr.appcommonslibrary.image.ImageLoader;
import de.hr.appcommonslibrary.sophora.model.teaser.TwitterTeaser;
import de.hr.appcommonslibrary.sophora.util.HSDateFormatter;
import de.hr.appcommonslibrary.view.ImageContainer;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.RessourceAllocator;
import de.hr.appcommonslibrary.view.util.WindowUtil;

import java.util.Date;

/**
 * ViewElement that displays a tweet
 */
public class TwitterView extends LayoutRessourceView implements ImageContainer, RessourceAllocator {

    /**
     * Host listener for the twitter view
     */
    public interface TwitterViewListener {
        /**
         * Called after the external image has loaded and its slot has been switched to
         * wrap-content height.
         */
        void externalTweetImageLoaded();
    }

    private ImageView externalImageView;
    private ImageView profileImageView;
    private TextView profileNameTextView;
    private TextView authorNameTextView;
    private TextView tweetTextView;
    private TextView createdAtTextView;
    private TextView publishedTextView;
    private ImageView twitterLogo;
    private TwitterTeaser twitterTeaser;
    private TwitterViewListener twitterViewListener;
    private final WindowUtil windowUtil;

    /**
     * Constructor
     * @param context Context
     * @param twitterTeaser TwitterTeaser for display
     * @param twitterViewListener Host listener
     */
    public TwitterView(final Context context, final TwitterTeaser twitterTeaser, final TwitterViewListener twitterViewListener) {
        super(context);
        // The constructor's context is cast to Activity here, so a context that is not an Activity
        // throws ClassCastException before anything is bound.
        this.windowUtil = new WindowUtil((Activity)context);
        this.twitterTeaser = twitterTeaser;
        this.twitterViewListener = twitterViewListener;
        // init must run before bindData, because bindData writes into the views that initLayout
        // looks up.
        this.init();
        this.bindData();
    }

    private void init() {
        this.initLayout();
        this.initExternalImage();
        this.initTwitterLogo();
    }

    private void initLayout()  {
        this.externalImageView = (ImageView) findViewById(R.id.externalImageView);
        this.profileImageView = (ImageView) findViewById(R.id.profileImageView);
        this.profileNameTextView = (TextView) findViewById(R.id.profileNameTextView);
        this.authorNameTextView = (TextView) findViewById(R.id.authorNameTextView);
        this.tweetTextView = (TextView) findViewById(R.id.tweetTextView);
        this.createdAtTextView = (TextView) findViewById(R.id.createdAtTextView);
        this.publishedTextView = (TextView) findViewById(R.id.publishedTextView);
        this.twitterLogo = (ImageView)findViewById(R.id.twitterLogoImageView);
    }

    private void initExternalImage() {
        // Sets the slot height to 0.5625 (9/16) of the window width before any image arrives. For
        // example, a width of 1080 px gives (int) 607.5 = 607 px. onSuccess in loadImages later
        // replaces this with WRAP_CONTENT.
        this.externalImageView.getLayoutParams().height = (int) (this.windowUtil.getWindowWidthInPx() * 0.5625);
    }

    private void initTwitterLogo() {
        this.twitterLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                TwitterView.this.openTweetInBrowser();
            }
        });
    }

    private void bindData() {
        // With no teaser or no tweet, nothing is bound and the external image keeps the layout's
        // visibility. Each null check below leaves its view unchanged when the value is missing.
        if (this.twitterTeaser != null && this.twitterTeaser.getTweet() != null) {
            this.profileNameTextView.setText("@" + this.twitterTeaser.getTweet().getProfileName());
            this.authorNameTextView.setText(this.twitterTeaser.getTweet().getAuthorName());
            this.tweetTextView.setText(this.twitterTeaser.getTweet().getText());
            if (this.twitterTeaser.getTweet().getCreatedAt() != null) {
                // getCreatedAt goes into new Date(long), so it is taken as epoch milliseconds; the
                // true flag is passed to HSDateFormatter as is.
                String createdAt = HSDateFormatter.getFormattedDate(new Date(this.twitterTeaser.getTweet().getCreatedAt()), true);
                this.createdAtTextView.setText(createdAt);
            }
            if (this.twitterTeaser.getPublicationDateAsDate() != null) {
                String publicationDate = HSDateFormatter.getFormattedDate(this.twitterTeaser.getPublicationDateAsDate(), true);
                this.publishedTextView.setText("Stand: " + publicationDate);
            }
            // Visibility depends only on whether a URL exists; the image itself is loaded in
            // loadImages, which checks the same URL.
            if (this.twitterTeaser.getTweet().getExternalImageUrl() != null) {
                this.externalImageView.setVisibility(VISIBLE);
            }
            else {
                this.externalImageView.setVisibility(GONE);
            }
        }
    }

    private void openTweetInBrowser() {
        // A tap on the logo does nothing when there is no teaser or tweet URL. The custom tab is launched
        // with the context cast to Activity.
        if (this.twitterTeaser != null && this.twitterTeaser.getTweetUrl() != null) {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.launchUrl((Activity)this.getContext(), Uri.parse(this.twitterTeaser.getTweetUrl()));
        }
    }

    @Override
    public void loadImages() {
        // Uses the same guards as bindData. Each image loads only when its URL is non-null, and
        // the two loads are started independently of each other.
        if (this.twitterTeaser != null && this.twitterTeaser.getTweet() != null) {
            if (this.twitterTeaser.getTweet().getExternalImageUrl() != null) {
                ImageLoader.load(this.getContext(), this.twitterTeaser.getTweet().getExternalImageUrl(), this.externalImageView, new ImageLoadCallback() {
                    @Override
                    public void onSuccess() {
                        // Drops the 9/16 placeholder height so the view sizes itself to the loaded
                        // image. The null check is needed because releaseRessources may have
                        // cleared the listener before the load finished.
                        TwitterView.this.externalImageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        if (TwitterView.this.twitterViewListener != null) {
                            TwitterView.this.twitterViewListener.externalTweetImageLoaded();
                        }
                    }

                    // On failure the slot keeps its placeholder height and the listener is not
                    // called.
                    @Override
                    public void onError() {
                    }
                });
            }
            if (this.twitterTeaser.getTweet().getProfileImageUrl() != null) {
                // The profile image uses the overload without a callback, so nothing reacts to its
                // success or failure.
                ImageLoader.load(this.getContext(), this.twitterTeaser.getTweet().getProfileImageUrl(), this.profileImageView);
            }
        }
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_twitter;
    }

    /**
     * Nothing is paused here; image loads that have already started are not touched.
     */
    @Override
    public void pauseRessources() {

    }

    @Override
    public void releaseRessources() {
        // Only the listener is released; the views and the teaser stay referenced.
        this.twitterViewListener = null;
    }

    /**
     * Sets a listener
     * @param twitterViewListener TwitterViewListener
     */
    public void setTwitterViewListener(final TwitterViewListener twitterViewListener) {
        this.twitterViewListener = twitterViewListener;
    }
}
