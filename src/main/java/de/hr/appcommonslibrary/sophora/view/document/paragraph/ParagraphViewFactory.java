/*
 * Turns document content into Android views. createParagraphView handles text paragraphs, chosen
 * by their style string. createParagraphBoxView handles embedded boxes, chosen by their
 * PrimaryType. Created views are wired back to the DocumentFragment, which receives link clicks,
 * external-link taps, video events, and consent and web-content callbacks. Both entry points
 * return null for a style or type they don't handle, so callers must check the result.
 */
package de.hr.appcommonslibrary.sophora.view.document.paragraph;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.paging.DisableableViewPager;
import de.hr.appcommonslibrary.paging.Pageable;
import de.hr.appcommonslibrary.sophora.model.document.Paragraph;
import de.hr.appcommonslibrary.sophora.model.document.ParagraphBox;
import de.hr.appcommonslibrary.sophora.model.document.PrimaryType;
import de.hr.appcommonslibrary.sophora.model.teaser.DossierTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.ExternalServiceTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.GalleryTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.ImageTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.PlayableTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TwitterTeaser;
import de.hr.appcommonslibrary.sophora.service.ExternalServiceCache;
import de.hr.appcommonslibrary.sophora.view.document.DocumentFragment;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService.ExternalServiceTeaserView;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService.ExternalServiceView;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService.YoutubeView;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.gallery.ImagePagerView;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.video.PlayableTeaserView;
import de.hr.appcommonslibrary.view.ConfigurableFontSizeTextView;
import de.hr.appcommonslibrary.view.html.HtmlUtil;
import de.hr.appcommonslibrary.view.html.TextViewLinkHandler;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.appcommonslibrary.view.util.WindowUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class ParagraphViewFactory {

    private DocumentFragment documentFragment;
    private final ViewFactory viewFactory;
    private ExternalServiceCache externalServiceCache;
    /**
     * Only gallery views receive this pager. Video views look up their pager from the hosting
     * activity instead.
     */
    private DisableableViewPager parentViewPager;
    private final DpPixelUtil dpPixelUtil;
    private final WindowUtil windowUtil;

    public ParagraphViewFactory(DocumentFragment documentFragment, ExternalServiceCache externalServiceCache, DisableableViewPager parentViewPager) {
        this.documentFragment = documentFragment;
        this.externalServiceCache = externalServiceCache;
        this.parentViewPager = parentViewPager;
        // The fragment's context and activity are read here, so the fragment should be attached
        // when the factory is built. These helpers are then reused for every view created.
        viewFactory = new ViewFactory(documentFragment.getContext());
        dpPixelUtil = new DpPixelUtil(documentFragment.getContext());
        windowUtil = new WindowUtil(documentFragment.getActivity());
    }

    /**
     * Styles are compared with equals on the style string, so a null style throws
     * NullPointerException. An unknown style matches no branch and returns null. STYLE_PARAGRAPH
     * and STYLE_PARAGRAPH_TEXT both produce the same text view.
     */
    public View createParagraphView(Paragraph paragraph) {
        View resultView = null;

        if (paragraph.getStyle().equals(Paragraph.STYLE_PARAGRAPH) || paragraph.getStyle().equals(Paragraph.STYLE_PARAGRAPH_TEXT)) {
            resultView = createParagraphTextView(paragraph);
        }
        else if (paragraph.getStyle().equals(Paragraph.STYLE_HEADLINE)) {
            // Headlines come from ViewFactory using the HTML-parsed text and get no link handler,
            // unlike body and info-box paragraphs.
            resultView = viewFactory.createParaTextViewHeadline(HtmlUtil.fromHtml(paragraph.getText()));
        } else if (paragraph.getStyle().equals(Paragraph.STYLE_QUOTE)) {
            resultView = new QuoteBoxView(documentFragment.getContext(), paragraph);
        } else if (paragraph.getStyle().equals(Paragraph.STYLE_INFO)) {
            resultView = createInfoBoxView(paragraph);
        }
        return resultView;
    }

    private View createParagraphTextView(Paragraph paragraph) {
        // Built in code rather than inflated: 16sp Roboto Light in black, 7dp of extra line
        // spacing at multiplier 1, and padding of 15dp on the sides, 0 on top and 30dp at the
        // bottom.
        ConfigurableFontSizeTextView paragraphTextView = new ConfigurableFontSizeTextView(documentFragment.getActivity());
        paragraphTextView.setLayoutParams( new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ) );
        paragraphTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        CalligraphyUtils.applyFontToTextView(documentFragment.getContext(), paragraphTextView, "fonts/Roboto-Light.ttf");
        paragraphTextView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, documentFragment.getContext().getResources().getDisplayMetrics()), 1);
        paragraphTextView.setLinkTextColor(documentFragment.getContext().getResources().getColor(R.color.htmlLinkColor));
        paragraphTextView.setTextColor(documentFragment.getContext().getResources().getColor(R.color.black));

        paragraphTextView.setPadding(dpPixelUtil.dpToPx(15), dpPixelUtil.dpToPx(0), dpPixelUtil.dpToPx(15), dpPixelUtil.dpToPx(30));
        paragraphTextView.adjustConfigurableFontSize();
        paragraphTextView.setText(HtmlUtil.fromHtml(paragraph.getText()));

        // Setting a movement method is what makes the link spans from the HTML react to taps. Each
        // URL is forwarded to the fragment, so all paragraph links share its handling.
        paragraphTextView.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(String url) {
                documentFragment.handleLinkClick(url);
            }
        });
        return paragraphTextView;
    }

    private View createInfoBoxView(Paragraph paragraph) {
        InfoBoxView infoBoxView = new InfoBoxView(documentFragment.getContext(), paragraph);
        // The link handler is attached from outside through getInfoTextView, because InfoBoxView
        // only sets the HTML text.
        infoBoxView.getInfoTextView().setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(String url) {
                documentFragment.handleLinkClick(url);
            }
        });
        return infoBoxView;
    }


    public View createParagraphBoxView(ParagraphBox paragraphBox) {
        PrimaryType primaryType = paragraphBox.getType();

        // A box without a type yields no view.
        if (primaryType == null) {
            return null;
        }

        switch (primaryType) {
            case GALLERY:
                // Each case casts getParagraphBoxItem to the class matching its type. An item of
                // another class throws ClassCastException.
                return createImageGalleryView((GalleryTeaser)paragraphBox.getParagraphBoxItem());
            case IMAGE:
                return new ParagraphImageView(documentFragment.getContext(), (ImageTeaser)paragraphBox.getParagraphBoxItem());
            case VIDEO:
            // All four playable types share one player view.
            case AUDIO:
            case LIVESTREAM:
            case PODCAST_EPISODE:
                return createVideoView(paragraphBox);
            case EXTERNAL_SERVICE:
                ExternalServiceTeaser externalServiceTeaser = (ExternalServiceTeaser) paragraphBox.getParagraphBoxItem();
                // Both YouTube content types get the dedicated YouTube view. Any other content
                // type, including null, goes to createExternalServiceView.
                if (externalServiceTeaser.getContentType() == ExternalServiceTeaser.ContentType.YOUTUBE || externalServiceTeaser.getContentType() == ExternalServiceTeaser.ContentType.YOUTUBE360) {
                    return createYoutubeView(externalServiceTeaser);
                }
                else {
                    return createExternalServiceView(externalServiceTeaser);
                }
            case TWEET:
                return createTwitterView((TwitterTeaser)paragraphBox.getParagraphBoxItem());
            case INDEX:
                return new DossierParagraphView(documentFragment.getContext(), (DossierTeaser)paragraphBox.getParagraphBoxItem());

            // Types not listed here yield no view, just like a null type.
            default:
                return null;
        }
    }

    private View createVideoView(ParagraphBox paragraphBox) {
        PlayableTeaser playableTeaser = (PlayableTeaser) paragraphBox.getParagraphBoxItem();

        // The player height comes from the same width-based calculation used for galleries and
        // paragraph images.
        int playerHeight = windowUtil.calculate16to9HeightInPxByWidthMatch();

        PlayableTeaserView playableTeaserView = new PlayableTeaserView(documentFragment.getContext(), playableTeaser, playerHeight, documentFragment);

        // A pager is set on the video view only when the activity is Pageable and its pager is a
        // DisableableViewPager. The fragment is registered as video listener in every case.
        if (documentFragment.getActivity() instanceof Pageable) {
            ViewPager viewPager = ((Pageable)documentFragment.getActivity()).getViewPager();
            if (viewPager != null && viewPager instanceof DisableableViewPager) {
                playableTeaserView.getVideoView().setParentViewPager( (DisableableViewPager)viewPager );
            }
        }
        playableTeaserView.getVideoView().setVideoListener(documentFragment);
        return playableTeaserView;
    }


    private View createImageGalleryView(GalleryTeaser imageGallery) {
        int playerHeight = windowUtil.calculate16to9HeightInPxByWidthMatch();
        return new ImagePagerView(documentFragment.getContext(), parentViewPager, documentFragment, imageGallery, playerHeight);
    }

    private View createYoutubeView(final ExternalServiceTeaser externalServiceTeaser) {
        YoutubeView youtubeView = new YoutubeView(documentFragment.getContext(), externalServiceTeaser);
        youtubeView.setWebContentViewListener(documentFragment);
        youtubeView.setDsgvoConfirmListener(documentFragment);
        return youtubeView;
    }

    private View createExternalServiceView(final ExternalServiceTeaser externalServiceTeaser) {
        // Full-screen services show only a teaser, whose tap passes the service URL to the
        // fragment. Other services are embedded as an ExternalServiceView that uses the cache
        // given to this factory.
        if (externalServiceTeaser.getShowAsFullScreen()) {
            ExternalServiceTeaserView externalServiceTeaserView = new ExternalServiceTeaserView(documentFragment.getContext(), externalServiceTeaser);
            externalServiceTeaserView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    documentFragment.handleExternalLink(externalServiceTeaser.getServiceUrl());
                }
            });
            return externalServiceTeaserView;
        }
        else {
            boolean enableHorizScroll = externalServiceTeaser.getContentType() != ExternalServiceTeaser.ContentType.YOUTUBE;
            ExternalServiceView externalServiceView = new ExternalServiceView(documentFragment.getContext(), externalServiceCache, externalServiceTeaser, enableHorizScroll);
            externalServiceView.setDsgvoConfirmListener(documentFragment);
            externalServiceView.setWebContentViewListener(documentFragment);

            return externalServiceView;
        }
    }

    private View createTwitterView(TwitterTeaser twitterTeaser) {
        return new TwitterView(documentFragment.getContext(), twitterTeaser, documentFragment);
    }
}
