/*
 * Shows one document in a swipe-to-refresh screen: a teaser at the top, then the copytext
 * paragraphs, an appendix and, when the teaser allows it, a comment teaser. onCreate reads the
 * arguments, onViewCreated builds and binds what is already known, and becomeVisible starts
 * LoadStoryTask, whose onSuccess swaps in the loaded teaser and binds the copytext. The
 * paragraphViews map is the shared state: image loading, resource pausing and releasing, anchor
 * scrolling, scrollable web section ranges and landscape hiding all work from it. Video callbacks,
 * orientation changes, toolbar transparency while scrolling, link routing and sharing are also
 * handled here.
 */
package de.hr.appcommonslibrary.sophora.view.document;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.mediaplayer.VideoListener;
import de.hr.appcommonslibrary.mediaplayer.VideoView;
import de.hr.appcommonslibrary.networking.view.ActivityIndicator;
import de.hr.appcommonslibrary.networking.view.BaseAsyncTask;
import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.appcommonslibrary.networking.view.ErrorView;
import de.hr.appcommonslibrary.networking.view.InjectableView;
import de.hr.appcommonslibrary.networking.view.SwipeRefreshFragment;
import de.hr.appcommonslibrary.paging.DisableableViewPager;
import de.hr.appcommonslibrary.sophora.model.document.DocumentBase;
import de.hr.appcommonslibrary.sophora.model.document.Paragraph;
import de.hr.appcommonslibrary.sophora.model.document.ParagraphBox;
import de.hr.appcommonslibrary.sophora.model.document.PrimaryType;
import de.hr.appcommonslibrary.sophora.model.teaser.ExternalServiceTeaser;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.service.DocumentService;
import de.hr.appcommonslibrary.sophora.service.ExternalServiceCache;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.AppendixView;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.CommentTeaserView;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.ParagraphViewFactory;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.TwitterView;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService.DSGVOInfoView;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService.ExternalServiceView;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService.WebContentView;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService.WebContentViewListener;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService.YoutubeView;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.video.PlayableTeaserView;
import de.hr.appcommonslibrary.sophora.view.document.util.ParagraphViewFinder;
import de.hr.appcommonslibrary.toolbar.ToolbarManager;
import de.hr.appcommonslibrary.toolbar.ToolbarOwner;
import de.hr.appcommonslibrary.view.ImageContainer;
import de.hr.appcommonslibrary.view.RessourceAllocator;
import de.hr.appcommonslibrary.view.ShareProgressDisplayable;
import de.hr.appcommonslibrary.view.scrolling.DeltaScrollListener;
import de.hr.appcommonslibrary.view.util.BrowserUtil;
import de.hr.appcommonslibrary.view.util.WindowUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentFragment extends SwipeRefreshFragment implements InjectableView,
                                                                      ActivityIndicator,
                                                                      ShareProgressDisplayable,
                                                                      VideoListener,
                                                                      TwitterView.TwitterViewListener,
                                                                      WebContentViewListener,
                                                                      DSGVOInfoView.DSGVOConfirmListener {

    /**
     * Used as the log tag when the scrollable web section calculation fails.
     */
    public static final String TAG = DocumentFragment.class.getCanonicalName();

    /**
     * Scroll offset in pixels up to which the toolbar stays transparent, when transparency is
     * supported; a scrollY of 250 keeps it transparent, 251 makes it opaque.
     */
    public final int TRANSPARENT_TOOLBAR_Y_THRESHOLD = 250;
    /**
     * Lets onCreateOptionsMenu find the share item on later calls, so the item is added only once.
     */
    private final int SHARE_MENU_ITEM_ID = 1;

    /**
     * Set from the arguments, then replaced by the loaded document's teaser in onSuccess; when it
     * is non-null the layout's own progressBar serves as the activity indicator.
     */
    private TeaserBase teaser;
    private String documentUrl;
    /**
     * Stays null until a load succeeds; until then no copytext is bound and the share item stays
     * hidden.
     */
    private DocumentBase documentBase;
    /**
     * Kept as a plain field instead of in the arguments bundle; it is passed to
     * ParagraphViewFactory in onCreate.
     */
    private DisableableViewPager parentViewPager;
    /**
     * When true, init calls becomeVisible at once instead of waiting for setUserVisibleHint, and a
     * playable teaser is created with the autoplay flag set.
     */
    private boolean initialFragment;
    private String parentFragmentClassName;
    private Integer shareIconResId;
    private boolean transparentToolbar;

    private WindowUtil windowUtil;
    /**
     * Tracked only while in portrait; the flag below is false during landscape, so the value from
     * before rotating is the one restored afterwards.
     */
    private float lastPortraitScrollPosition;
    private boolean updateLastPortraitScrollPosition = true;
    /**
     * Makes the lazy image load run once per copytext binding; bindCopytext resets it to false.
     */
    private boolean paragraphViewImagesInitialized = false;
    /**
     * Mirrors the last value passed to the activity's setRequestedOrientation, for
     * getCurrentRequestedOrientation.
     */
    private int currentRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private FrameLayout contentContainer;
    private DocumentScrollView scrollView;
    private ProgressBar progressBar;
    private DocumentTeaserView documentTeaserView;
    private ViewGroup teaserContainer;
    private ViewGroup paragraphContainer;

    private ParagraphViewFactory paragraphViewFactory;
    /**
     * Keys are the client ids of paragraphs and paragraph boxes, plus "appendixView" and
     * "commentTeaserView"; a repeated key replaces the map entry while the older view stays in the
     * container.
     */
    private Map<String, View> paragraphViews = new HashMap<>();

    /**
     * Non-null while the share chooser is being prepared; onResume dismisses it and sets it back
     * to null.
     */
    private Snackbar shareProgressSnackbar;

    /**
     * Optional outer listener; the VideoListener callbacks below forward to it after their own
     * handling.
     */
    private VideoListener videoListener;

    /**
     * Tracks whether the document is loaded or loading, and shows the error view whose retry calls
     * actualize.
     */
    protected DataLoadingManager dataLoadingManager;

    /**
     * Factory Methode
     */
    public static DocumentFragment newInstance(ExternalServiceCache externalServiceCache, TeaserBase teaser,
                                               boolean initialFragment,
                                               String parentFragmentClassName,
                                               boolean transparentToolbar,
                                               int shareIconResId, DisableableViewPager parentViewPager) {
        DocumentFragment fragment = new DocumentFragment();
        fragment.parentViewPager = parentViewPager;
        Bundle args = getArgsBundle(externalServiceCache, initialFragment, parentFragmentClassName, transparentToolbar, shareIconResId);
        // Only one of "teaser" and "documentUrl" is set by each factory method; onCreate reads
        // both keys and leaves the missing one null.
        args.putSerializable("teaser", teaser);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory Methode
     */
    public static DocumentFragment newInstance(ExternalServiceCache externalServiceCache, String documentUrl,
                                               boolean initialFragment,
                                               String parentFragmentClassName,
                                               boolean transparentToolbar,
                                               int shareIconResId, DisableableViewPager parentViewPager) {
        DocumentFragment fragment = new DocumentFragment();
        fragment.parentViewPager = parentViewPager;
        Bundle args = getArgsBundle(externalServiceCache, initialFragment, parentFragmentClassName, transparentToolbar, shareIconResId);
        // With only a URL there is no teaser until the load succeeds, so init binds no teaser view
        // and the inherited indicator is used meanwhile.
        args.putSerializable("documentUrl", documentUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Packs the arguments shared by both factory methods; onCreate reads them back under the same
     * keys.
     */
    private static Bundle getArgsBundle(ExternalServiceCache externalServiceCache, boolean initialFragment,
                                       String parentFragmentClassName, boolean transparentToolbar,
                                       int shareIconResId) {
        Bundle args = new Bundle();
        args.putSerializable("externalServiceCache", externalServiceCache);
        args.putBoolean("initialFragment", initialFragment);
        args.putString("parentFragmentClassName", parentFragmentClassName);
        args.putBoolean("transparentToolbar", transparentToolbar);
        args.putInt("shareIconResId", shareIconResId);
        return args;
    }

    @Override
    protected Integer getLayoutRessource() {
        return R.layout.fragment_document;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        windowUtil = new WindowUtil(getActivity());
        setHasOptionsMenu(true);

        // Each serializable argument is read only when present, so a missing key leaves the field
        // null instead of failing the cast.
        ExternalServiceCache externalServiceCache = (getArguments().getSerializable("externalServiceCache") != null) ?
                (ExternalServiceCache)getArguments().getSerializable("externalServiceCache") : null;
        teaser = (getArguments().getSerializable("teaser") != null) ?
                (TeaserBase)getArguments().getSerializable("teaser") : null;
        documentUrl = (getArguments().get("documentUrl") != null) ?
                getArguments().getString("documentUrl") : null;
        // A missing flag makes the fragment initial by default.
        initialFragment = getArguments().getBoolean("initialFragment", true);
        transparentToolbar = getArguments().getBoolean("transparentToolbar", false);
        parentFragmentClassName = getArguments().getString("parentFragmentClassName");
        // Read with getInt, which yields 0 when the key is absent, so after autoboxing the field
        // is non-null once onCreate has run.
        shareIconResId = getArguments().getInt("shareIconResId");

        // Built here, before any view exists, because bindCopytext uses it from init onward.
        paragraphViewFactory = new ParagraphViewFactory(DocumentFragment.this, externalServiceCache, parentViewPager);
        // This fragment acts both as the InjectableView that hosts the error view and as the
        // ActivityIndicator; a retry from the error view reloads through actualize.
        dataLoadingManager = new DataLoadingManager(getActivity(), this, this, R.color.black, new ErrorView.OnErrorRetryListener() {
            @Override
            public void onRetry() {
                actualize();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init looks views up by id, so it can only run once the view hierarchy exists.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the share chooser resumes the fragment, which is when the "preparing
        // share" snackbar is removed.
        if (shareProgressSnackbar != null) {
            shareProgressSnackbar.dismiss();
            shareProgressSnackbar = null;
        }
        // External service views get their onResume call here and again on every becomeVisible
        // after loading.
        reinitExternalServiceViews();
    }

    @Override
    public void onPause() {
        // Video and paragraph resources are paused before the superclass pause.
        pauseRessources();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releasing also clears paragraphViews, so views of this document are not used after
        // destruction.
        releaseRessources();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputed first because the top padding depends on orientation. Landscape is handled
        // only when some video is prepared, while a switch to portrait is always handled. For
        // example, rotating to landscape with no prepared video changes nothing but the padding.
        initTeaserContainerPadding();
        if (isVideoActive() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.handleLandscapeOrientationChange();
            // The active video is told about the change after the surrounding layout has been
            // switched.
            if (isVideoActive()) {
                getActiveVideoView().orientationChanged();
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.handlePortraitOrientationChange();
            if (isVideoActive()) {
                getActiveVideoView().orientationChanged();
            }
        }
    }

    /**
     * Makes the toolbar visible and sets its transparency for the current scroll position. A
     * loaded document only re-initializes its external service views; an unloaded one starts a
     * load unless one is already running, so repeated visibility changes during a load start no
     * second request.
     */
    private void becomeVisible() {
        showToolbar();
        adjustActivityToolbarTransparency();
        if (dataLoadingManager.isInitialized()) {
            reinitExternalServiceViews();
        }
        if (! dataLoadingManager.isInitialized() && ! dataLoadingManager.isInitializingInProgress()) {
            actualize();
        }
    }

    private void becomeInvisible() {
        pauseRessources();
    }

    /**
     * The teaser video is paused only when its resources are bound; every paragraph view that is a
     * RessourceAllocator is paused.
     */
    private void pauseRessources() {
        if (documentTeaserView != null && documentTeaserView.getVideoView() != null) {
            if (documentTeaserView.getVideoView().areRessourcesBinded()) {
                documentTeaserView.getVideoView().pauseRessources();
            }
        }

        for (RessourceAllocator ressourceAllocator : ParagraphViewFinder.find(paragraphViews.values(), RessourceAllocator.class)) {
            ressourceAllocator.pauseRessources();
        }
    }

    /**
     * Same scope as pauseRessources, but releasing; the map is cleared afterwards, so anything
     * that looks views up by id finds nothing until bindCopytext runs again.
     */
    private void releaseRessources() {
        if (documentTeaserView != null && documentTeaserView.getVideoView() != null) {
            if (documentTeaserView.getVideoView().areRessourcesBinded()) {
                documentTeaserView.getVideoView().releaseRessources();
            }
        }

        for (RessourceAllocator ressourceAllocator : ParagraphViewFinder.find(paragraphViews.values(), RessourceAllocator.class)) {
            ressourceAllocator.releaseRessources();
        }
        paragraphViews.clear();
    }

    @Override
    protected void actualize() {
        // A new task is created on each call, as an AsyncTask instance can only be executed once.
        LoadStoryTask request = new LoadStoryTask();
        request.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This callback can run many times (bindData calls invalidateOptionsMenu), so the item is
        // looked up by id and only created and given a click listener when absent.
        MenuItem menuItem = menu.findItem(SHARE_MENU_ITEM_ID);
        if (menuItem == null) {
            menuItem = menu.add(Menu.NONE, SHARE_MENU_ITEM_ID, Menu.NONE, "Teilen");
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    sendShareIntent();
                    return true;
                }
            });
            if (shareIconResId != null) {
                menuItem.setIcon(shareIconResId);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        // The item is shown only after a document has loaded and that document has a sharing URL.
        menuItem.setVisible(documentBase != null && documentBase.getSharingUrl() != null);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pager visibility drives loading and pausing; a fragment with neither a teaser nor a
        // document URL ignores it.
        if (teaser != null || documentUrl != null) {
            if (isVisibleToUser) {
                becomeVisible();
            } else {
                becomeInvisible();
            }
        }
    }

    /**
     * Order matters: views are looked up first, padding needs teaserContainer and the scroll
     * listener needs scrollView. bindData then binds whatever is already known, on a fresh
     * instance usually just the teaser. An initial fragment then starts its own load through
     * becomeVisible.
     */
    private void init() {
        initLayout();
        initTeaserContainerPadding();
        initScrollListener();

        bindData();

        if (initialFragment) {
            becomeVisible();
        }
    }

    private void initLayout() {
        contentContainer = (FrameLayout)getView().findViewById(R.id.contentContainer);
        scrollView = (DocumentScrollView)getView().findViewById(R.id.scrollView);
        progressBar = (ProgressBar)getView().findViewById(R.id.progressBar);
        teaserContainer = (ViewGroup)getView().findViewById(R.id.teaserContainer);
        paragraphContainer = (ViewGroup)getView().findViewById(R.id.paragraphContainer);
    }

    private void initTeaserContainerPadding() {
        int paddingTop;
        // Only an opaque toolbar in portrait pushes the teaser down. With a stable fullscreen
        // layout the content sits behind the status bar too, so both heights are added; otherwise
        // only the toolbar height. A transparent toolbar or landscape gives 0, and the teaser runs
        // under the toolbar.
        if ( !isToolbarTransparencySupported() && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ) {
            if ((getActivity().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_STABLE) != 0 &&
                    (getActivity().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0) {
                paddingTop = windowUtil.getNavigationToolbarAndStatusBarHeight();
            } else {
                paddingTop = windowUtil.getNavigationToolbarHeightInPx();
            }
        } else {
            paddingTop = 0;
        }
        teaserContainer.setPadding(0, paddingTop, 0, 0);
    }

    private void initScrollListener() {
        scrollView.setDeltaScrollListener(new DeltaScrollListener() {
            @Override
            public void onScroll(int deltaY) {
                // Scroll events can arrive while the fragment is not attached, and getResources
                // would then throw, so they are ignored.
                if (isAdded()) {
                    // In landscape, or while the flag is false, the stored portrait position is
                    // left untouched so it can be restored later.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && updateLastPortraitScrollPosition) {
                        lastPortraitScrollPosition = scrollView.getScrollY();
                    }

                    // Bilder im Textalgorithmus erst starten, wenn das Dokument bereits angefangen hat zu scrollen
                    if (!paragraphViewImagesInitialized && scrollView.getScrollY() > 0) {
                        // The first scroll away from the top loads images for all paragraph views;
                        // loadParagraphViewImages sets the flag so this happens once.
                        loadParagraphViewImages();
                    }
                    // The toolbar reacts to the scroll delta first, then its transparency is
                    // re-evaluated against the threshold.
                    handleScrollActivityByToolbar(deltaY);
                }
            }
        });
    }

    /**
     * The teaser view is built only once, so a reload keeps the existing teaser view even though
     * the teaser object is replaced. Copytext, footer and web sections are rebuilt on every call
     * with a document, and the options menu is refreshed so share visibility follows the new
     * document.
     */
    public void bindData() {
        if (teaser != null && documentTeaserView == null) {
            bindTeaser();
        }
        if (documentBase != null) {
            bindCopytext();
            bindFooter();
            updateScrollableWebContentSections();
            getActivity().invalidateOptionsMenu();
        }
    }

    private void bindTeaser() {
        // The old teaser video's resources are released before its view is replaced. Autoplay is
        // requested only for an initial fragment with a playable teaser.
        if (documentTeaserView != null && documentTeaserView.getVideoView() != null) documentTeaserView.getVideoView().releaseRessources();
        documentTeaserView = new DocumentTeaserView(getContext(), teaser, this, initialFragment && teaser.isPlayable());
        teaserContainer.removeAllViews();
        teaserContainer.addView(documentTeaserView);
    }

    private void bindCopytext() {
        // Clearing the container, the map and the image flag together keeps the three in step for
        // the new paragraphs.
        paragraphContainer.removeAllViews();
        paragraphViews.clear();
        paragraphViewImagesInitialized = false;
        for (Paragraph paragraph : documentBase.getCopytext().getParagraphs()) {
            // Paragraphen mit einer ParagraphBox
            if (paragraph.getParagraphBox() != null && paragraph.getParagraphBox().getType() != PrimaryType.UNKNOWN) {
                // Die ersten beiden Bilder im Copytext werden sofort geladen die anderen erst beim Scrollen
                View paragraphBoxView = paragraphViewFactory.createParagraphBoxView(paragraph.getParagraphBox());
                // The index is the paragraph's position in the copytext, so eager loading applies
                // to boxes in paragraphs 0 and 1, not to the first two images found; a box in
                // paragraph 2 waits for the first scroll.
                int paragraphIndex = documentBase.getCopytext().getParagraphs().indexOf(paragraph);
                if ((paragraphIndex == 0 || paragraphIndex == 1) && paragraphBoxView instanceof ImageContainer) {
                    ((ImageContainer) paragraphBoxView).loadImages();
                }
                // A paragraph can add two views, the box first and then its text, each under its
                // own client id.
                addParagraphView(paragraphBoxView, paragraphContainer, paragraph.getParagraphBox().getClientId());
            }
            // Paragraphen mit Text
            if (paragraph.getText() != null && ! paragraph.getText().isEmpty()) {
                // Paragraphs with null or empty text add no text view.
                addParagraphView(paragraphViewFactory.createParagraphView(paragraph), paragraphContainer, paragraph.getClientId());
            }
        }
    }

    /**
     * A null view from the factory is skipped, so it appears neither in the container nor in the
     * map.
     */
    private void addParagraphView(View paragraphView, ViewGroup parentViewContainer, String paragraphId) {
        if (paragraphView != null) {
            parentViewContainer.addView(paragraphView);
            paragraphViews.put(paragraphId, paragraphView);
        }
    }

    private void bindFooter() {
        bindAppendix();
        bindCommentTeaser();
    }

    private void bindAppendix() {
        // The appendix is always added after the copytext, under a fixed key.
        addParagraphView(new AppendixView(getContext(), documentBase), paragraphContainer, "appendixView");
    }

    private void bindCommentTeaser() {
        // A comment count of -1 means no comment teaser is added.
        if (teaser != null && teaser.getMediaInfo() != null && teaser.getMediaInfo().getCommentCount() != -1) {
            addParagraphView(new CommentTeaserView(getContext(), teaser), paragraphContainer, "commentTeaserView");
        }
    }

    /**
     * Does nothing before the document is loaded, so the flag stays false and a later scroll tries
     * again.
     */
    private void loadParagraphViewImages() {
        if (dataLoadingManager.isInitialized()) {
            paragraphViewImagesInitialized = true;
            for (View paragraphView : paragraphViews.values()) {
                if (paragraphView instanceof ImageContainer) {
                    ((ImageContainer) paragraphView).loadImages();
                }
            }
        }
    }

    /**
     * Routing is by prefix in this order: the site's own web address, "mailto:", "#" anchors, then
     * everything else in the browser.
     */
    public void handleLinkClick(String url) {
        if (url.startsWith("https://www.newsportal.example")) {
            handleInternalLink(url);
        } else if (url.startsWith("mailto:")) {
            handleMailtoLink(url);
        } else if (url.startsWith("#")) {
            handleAnchorLinks(url);
        } else {
            handleExternalLink(url);
        }
    }

    public void handleExternalLink(String url) {
        BrowserUtil.openInBrowser(getActivity(), url);
    }

    private void handleMailtoLink(String url) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        // The recipient is the link with every "mailto:" removed; without any email app, a toast
        // replaces the chooser.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{url.replace("mailto:", "")});
        try {
            startActivity(Intent.createChooser(emailIntent, "E-Mail senden"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(), "Keine E-Mail App gefunden", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts below the teaser and adds the height of each paragraph before the one whose text
     * holds the named anchor. For example, a 400 px teaser and a 300 px first paragraph give 700
     * when the anchor is in the second paragraph. If no paragraph holds the anchor, every
     * paragraph is added.
     */
    private void handleAnchorLinks(String url) {
        int y = teaserContainer.getHeight();
        for (Paragraph paragraph : documentBase.getCopytext().getParagraphs()) {
            // "#section" becomes the anchor markup with name section; replaceFirst removes only
            // the leading hash.
            String anchor = "<a name=\"" + url.replaceFirst("#", "") + "\">";
            if (paragraph.getText() != null && paragraph.getText().contains(anchor)) {
                break;
            }
            y += getNeededSpaceForParagraph(paragraph);
        }

        // ab Android 21 wird die Statusbarhoehe abgezogen
        y = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                (y - windowUtil.getStatusBarHeight()) : y;

        // The status bar height is subtracted on API 21 and above before scrolling.
        scrollView.smoothScrollTo(0, y);
    }

    private void handleInternalLink(String url) {
        // A supported section link is rewritten to the app host with ".json" in place of ".html",
        // and opened in DocumentPagerActivity as documentUrl. Any failure is logged and shown as a
        // toast; unsupported links go to the browser.
        if (canOpenInternal(url)) {
            try {
                url = url.replace("https://www.newsportal.example", "https://app.newsportal.example");
                url = url.replace(".html", ".json");

                Intent intent = new Intent(getContext(), DocumentPagerActivity.class);
                intent.putExtra("documentUrl", url);
                startActivity(intent);
            } catch (Exception e) {
                Log.e("DocumentFragment", "Interner Link konnte nicht geöffnet werden", e);
                Toast.makeText(getContext(), "Link kann leider nicht geöffnet werden", Toast.LENGTH_LONG).show();
            }
        } else {
            handleExternalLink(url);
        }
    }

    private boolean canOpenInternal(String url) {
        // Section index pages are never opened in the app, even inside a listed section.
        if (url.endsWith("index.html")) {
            return false;
        }
        List<String> canOpenMap = Arrays.asList(
                "/politik",
                "/gesellschaft",
                "/wirtschaft",
                "/kultur",
                "/sport",
                "/panorama",
                "/freizeit");

        // True only for the site's own web address followed by one of the listed section paths;
        // for example, a politics article matches, an unlisted section does not.
        for (String s : canOpenMap) {
            if (url.startsWith("https://www.newsportal.example" + s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing happens without a teaser. The text is the teaser title followed by its sharing URL,
     * and the progress snackbar stays until onResume.
     */
    private void sendShareIntent() {
        if (teaser == null) {
            return;
        }
        showShareProgress();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, teaser.getTitle() + "\nMehr unter:\n" + teaser.getSharingUrl());
        sendIntent.setType("text/plain");
        getActivity().startActivity(Intent.createChooser(sendIntent, "Teilen über"));
    }

    /**
     * Rebuilds every view so the new font size applies; videos inside paragraphs get new views
     * too, so resources are released first. Copytext, footer and images are rebuilt only once a
     * document is loaded.
     */
    public void adjustFontSize() {
        // Interne Videos erhalten neue Paragraph Views
        releaseRessources();

        if (teaser != null) {
            bindTeaser();
        }
        if (dataLoadingManager.isInitialized()) {
            bindCopytext();
            bindFooter();
            loadParagraphViewImages();
        }
    }

    private void showToolbar() {
        // Each call wraps the activity's toolbar in a new ToolbarManager; nothing happens when the
        // activity owns no toolbar.
        ToolbarManager toolbarManager = getActivityToolbarManager();
        if (toolbarManager != null) {
            toolbarManager.showToolbar();
        }
    }

    private void adjustActivityToolbarTransparency() {
        ToolbarManager toolbarManager = getActivityToolbarManager();
        if (toolbarManager == null) return;

        boolean toolbarTransparencySupported = isToolbarTransparencySupported();
        if (toolbarTransparencySupported) {
            // Transparent only while scrollY is at or below the threshold; without support the
            // toolbar is always opaque.
            toolbarManager.setTransparency(scrollView.getScrollY() <= TRANSPARENT_TOOLBAR_Y_THRESHOLD, true, true);
        } else {
            toolbarManager.setTransparency(false, true, true);
        }
    }

    private void handleScrollActivityByToolbar(int deltaY) {
        ToolbarManager toolbarManager = getActivityToolbarManager();
        if (toolbarManager != null) {
            toolbarManager.handleScrollActivity(deltaY);
            adjustActivityToolbarTransparency();
        }
    }

    /**
     * Only paragraph views that are ExternalServiceViews get the onResume call.
     */
    private void reinitExternalServiceViews() {
        for (View view : paragraphViews.values()) {
            if (view instanceof ExternalServiceView) {
                ((ExternalServiceView)view).onResume();
            }
        }
    }

    private void updateScrollableWebContentSections() {
        // Berechnung erst nach dem naechsten Layout-Durchlauf
        paragraphContainer.post(new Runnable() {
            @Override
            public void run() {
                try {
                    detectScrollableWebContentSections();
                } catch (Exception e) {
                    Log.e(TAG, "Berechnung der ScrollableWebContentSections fehlgeschlagen", e);
                }
            }
        });
    }

    /**
     * Walks the paragraphs from the bottom of the teaser, adding up heights like
     * handleAnchorLinks. Each web content box becomes a range from its top to its top plus its
     * height without margins, keyed by the box's client id and active when its content scrolls.
     * For example, a 400 px teaser, a 200 px first paragraph and a 300 px web box give 600 to 900.
     */
    private void detectScrollableWebContentSections() {
        List<Range<Float>> scrollableWebviewSections = new ArrayList<Range<Float>>();
        float currentViewHeight = teaserContainer.getHeight();
        for (Paragraph paragraph : documentBase.getCopytext().getParagraphs()) {
            WebContentView webContentView = findWebContentView(paragraph.getParagraphBox());
            if (webContentView != null) {
                float spaceNeededForBox = getNeededSpaceForParagraphBox(paragraph.getParagraphBox(), false);

                Range<Float> section = new Range<Float>(currentViewHeight, currentViewHeight + spaceNeededForBox, paragraph.getParagraphBox().getClientId());
                section.setActive(webContentView.isWebContentScrollable());

                scrollableWebviewSections.add(section);
            }
            // The running total includes margins, even though the range above was measured without
            // them.
            currentViewHeight += getNeededSpaceForParagraph(paragraph);
        }
        scrollView.setScrollableWebviewSections(scrollableWebviewSections);
    }

    private WebContentView findWebContentView(ParagraphBox paragraphBox) {
        // Only boxes with an item whose mapped view is a WebContentView count.
        if (paragraphBox != null && paragraphBox.getParagraphBoxItem() != null) {
            View paragraphView = paragraphViews.get(paragraphBox.getClientId());
            if (paragraphView != null && paragraphView instanceof WebContentView) {
                return (WebContentView)paragraphView;
            }
        }
        return null;
    }

    private void activateOrientationChange() {
        setRequestOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    private void deactivateOrientationChange() {
        setRequestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Stored before the request so getCurrentRequestedOrientation reports the value just asked
     * for.
     */
    private void setRequestOrientation(int requestedOrientated) {
        currentRequestedOrientation = requestedOrientated;
        getActivity().setRequestedOrientation(requestedOrientated);
    }

    private void handleLandscapeOrientationChange() {
        // Stops portrait position tracking so the landscape scrolls do not overwrite the position
        // to restore.
        updateLastPortraitScrollPosition = false;

        hideAllParagraphViewsAndSwitchActiveVideoViewToLandscape();

        // A prepared teaser video goes fullscreen with its meta and gradient hidden; otherwise the
        // whole teaser container is hidden.
        if ((documentTeaserView != null && documentTeaserView.getVideoView() != null && documentTeaserView.getVideoView().isVideoPrepared())) {
            documentTeaserView.getVideoView().switchToFullscreen();
            documentTeaserView.getMetaContainer().setVisibility(View.GONE);
            documentTeaserView.hideTopMultimediaGradient();
        } else if (documentTeaserView != null) {
           teaserContainer.setVisibility(View.GONE);
        }

        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();

        // Vollbild
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Fullscreen is set and the forced non-fullscreen flag cleared; showStatusBar reverses
        // both.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    private void handlePortraitOrientationChange() {
        // The action bar comes back unless the teaser video is playing, in which case its controls
        // fade in instead. The scroll position is restored last, after the views are visible
        // again.
        showAllParagraphViewsAndSwitchPlayableTeasersToPortrait();

        teaserContainer.setVisibility(View.VISIBLE);

        // Switching back applies when the video is prepared or still in landscape mode.
        if (documentTeaserView != null && documentTeaserView.getVideoView() != null &&
                (documentTeaserView.getVideoView().isVideoPrepared() || documentTeaserView.getVideoView().isLandscapeMode())) {
            documentTeaserView.getVideoView().switchToDefault();
        }
        if (documentTeaserView != null) {
            documentTeaserView.showTopMultimediaGradientWhenNecessary();
        }
        if (documentTeaserView != null && documentTeaserView.getMetaContainer()!= null) {
            documentTeaserView.getMetaContainer().setVisibility(View.VISIBLE);
        }
        if (documentTeaserView != null && documentTeaserView.getVideoView() != null &&
                documentTeaserView.getVideoView().getVideoState() == VideoView.VideoState.PLAYING) {
            documentTeaserView.getVideoView().fadeInControls(true);
        } else {
            ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        }
        showStatusBar();
        restoreLastPortraitScrollPosition();
    }

    /**
     * Prepared paragraph videos switch to landscape, while unprepared ones and every other
     * paragraph view are hidden.
     */
    private void hideAllParagraphViewsAndSwitchActiveVideoViewToLandscape() {
        // im Landscapemode soll nur ein TeaserMedia angezeigt werden
        for (View paragraphView : paragraphViews.values()) {
            if (paragraphView instanceof PlayableTeaserView) {
                PlayableTeaserView playableTeaserView = (PlayableTeaserView)paragraphView;
                if (playableTeaserView.getVideoView().isVideoPrepared()) {
                    playableTeaserView.switchToLandscapeMode();
                } else {
                    playableTeaserView.setVisibility(View.GONE);
                }
            } else {
                paragraphView.setVisibility(View.GONE);
            }
        }
    }

    private void showAllParagraphViewsAndSwitchPlayableTeasersToPortrait() {
        for (View paragraphView : paragraphViews.values()) {
            if (paragraphView instanceof PlayableTeaserView) {
                PlayableTeaserView playableTeaserView = (PlayableTeaserView)paragraphView;
                // Views that are neither prepared nor in landscape were only hidden and just
                // become visible; the rest switch back to portrait.
                if (!playableTeaserView.getVideoView().isVideoPrepared() && ! playableTeaserView.isLandscapeMode()) {
                    playableTeaserView.setVisibility(View.VISIBLE);
                } else {
                    playableTeaserView.switchToPortraitMode();
                }
            } else {
                paragraphView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posting waits for the portrait relayout before scrolling, and only then is position tracking
     * enabled again.
     */
    private void restoreLastPortraitScrollPosition() {
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (scrollView != null) {
                    scrollView.smoothScrollTo(0, (int) lastPortraitScrollPosition);
                }
                updateLastPortraitScrollPosition = true;
            }
        });
    }

    private void showStatusBar() {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The box counts with its vertical margins, the text view with its height only; a paragraph
     * without views counts as 0.
     */
    private float getNeededSpaceForParagraph(Paragraph paragraph) {
        float neededSpace = 0;
        neededSpace += getNeededSpaceForParagraphBox(paragraph.getParagraphBox(), true);

        View paragraphView = paragraphViews.get(paragraph.getClientId());
        if (paragraphView != null) {
            neededSpace += paragraphView.getHeight();
        }

        return neededSpace;
    }

    /**
     * Margins are included for scroll offsets but left out for the web section range height.
     */
    private float getNeededSpaceForParagraphBox(ParagraphBox paragraphBox, boolean includeVerticalMargins) {
        float neededSpace = 0;
        if (paragraphBox != null) {
            neededSpace += getNeededSpace(paragraphViews.get(paragraphBox.getClientId()), includeVerticalMargins);
        }
        return neededSpace;
    }

    private float getNeededSpace(View view, boolean includeVerticalMargins) {
        if (view == null) return 0;

        int neededSpace = 0;
        // Margins are added only when the layout params carry them and the caller asks for them.
        if ((view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) && includeVerticalMargins) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
            neededSpace += marginLayoutParams.topMargin;
            neededSpace += marginLayoutParams.bottomMargin;
        }

        if (view != null) neededSpace += view.getHeight();

        return neededSpace;
    }

    private ToolbarManager getActivityToolbarManager() {
        FragmentActivity activity = getActivity();
        // Null when detached or when the activity does not implement ToolbarOwner.
        if (activity != null && activity instanceof ToolbarOwner) {
            return new ToolbarManager(getContext(), ((ToolbarOwner)activity).getToolbar());
        }
        return null;
    }

    private boolean isToolbarTransparencySupported() {
        // All three must hold: the teaser supports it, no error view is showing and the fragment
        // was created with transparentToolbar.
        return ToolbarTransparencySupport.isToolbarTransparencySupported(teaser) &&
                ! dataLoadingManager.getErrorViewInjector().isErrorViewVisible() &&
                transparentToolbar;
    }

    /**
     * The teaser video comes first, followed by one video per PlayableTeaserView among the
     * paragraph views.
     */
    private List<VideoView> getVideoViews() {
        List<VideoView> videoViews = new ArrayList<>();

        if (documentTeaserView != null && documentTeaserView.getVideoView() != null) {
            videoViews.add(documentTeaserView.getVideoView());
        }
        for (PlayableTeaserView playableTeaserView : ParagraphViewFinder.find(paragraphViews.values(), PlayableTeaserView.class)) {
            videoViews.add(playableTeaserView.getVideoView());
        }

        return videoViews;
    }

    /**
     * The teaser video wins when prepared; otherwise the first prepared paragraph video found is
     * used, in the HashMap's iteration order. Null means no video is active.
     */
    private VideoView getActiveVideoView() {
        if (documentTeaserView != null && documentTeaserView.getVideoView() != null && documentTeaserView.getVideoView().isVideoPrepared()) {
            return documentTeaserView.getVideoView();
        }
        for (PlayableTeaserView playableTeaserView : ParagraphViewFinder.find(paragraphViews.values(), PlayableTeaserView.class)) {
            if (playableTeaserView.getVideoView().isVideoPrepared()) {
                return playableTeaserView.getVideoView();
            }
        }
        return null;
    }

    private boolean isVideoActive() {
        return getActiveVideoView() != null;
    }

    /////////////////////////////////////////////////////////
    //// Interface Implementations
    /////////////////////////////////////////////////////////

    @Override
    public FrameLayout getContentView() {
        return contentContainer;
    }

    @Override
    public Integer getContentTopPaddingPx() {
        // Only with a transparent toolbar is injected content shifted down by the toolbar and
        // status bar height; otherwise null is returned.
        if (isToolbarTransparencySupported()) {
            return windowUtil.getNavigationToolbarAndStatusBarHeight();
        }
        return null;
    }

    @Override
    public void showActivityIndicator() {
        // With a teaser and a progressBar, the layout's own bar is used; otherwise the inherited
        // progressBarView. The dismiss and visibility methods below make the same choice.
        if (teaser != null && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBarView.showActivityIndicator();
        }
    }

    @Override
    public void dismissActivityIndicator() {
        if (teaser != null && progressBar != null) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBarView.dismissActivityIndicator();
        }
    }

    @Override
    public boolean isActivityIndicatorVisible() {
        if (teaser != null && progressBar != null) {
            return progressBar.getVisibility() == View.VISIBLE;
        }
        return progressBarView.isActivityIndicatorVisible();
    }


    @Override
    public void prepareStarted(VideoView preparingVideoView) {
        // Andere VideoViews pausieren
        for (VideoView videoView : getVideoViews()) {
            if (videoView != preparingVideoView) {
                if (videoView.isVideoPrepared()) {
                    videoView.pauseRessources();
                }
            }
        }
        if (videoListener != null) {
            videoListener.prepareStarted(preparingVideoView);
        }
    }

    @Override
    public void videoStarted(VideoView videoView) {
        if (videoListener != null) {
            videoListener.videoStarted(videoView);
        }
    }

    @Override
    public void videoStoped(VideoView videoView) {
        // A stopped video locks the activity back to portrait.
        deactivateOrientationChange();
        if (videoListener != null) {
            videoListener.videoStoped(videoView);
        }
    }

    @Override
    public void externalTweetImageLoaded() {
        // A loaded tweet image changes paragraph heights, so the ranges are recomputed.
        updateScrollableWebContentSections();
    }

    @Override
    public void showShareProgress() {
        // Repeated calls while a snackbar exists show no second one.
        if (shareProgressSnackbar == null) {
            shareProgressSnackbar = Snackbar.make(getView(), "Teilen wird vorbereitet\nBitte warten ...", Snackbar.LENGTH_INDEFINITE);
            shareProgressSnackbar.show();
        }
    }

    @Override
    public void scrollableContentStateChanged(WebContentView webContentView) {
        // The view's map key is its client id, which is the key its range got in
        // detectScrollableWebContentSections.
        for (Map.Entry<String, View> entry : paragraphViews.entrySet()) {
            if (entry.getValue() == webContentView) {
                scrollView.findScrollableWebviewSection(entry.getKey()).setActive(webContentView.isWebContentScrollable());
            }
        }
    }

    @Override
    public void userConfirmedExternalService(ExternalServiceTeaser externalServiceTeaser, boolean onlyOnce) {
        // A one-time confirmation changes no other views.
        if (onlyOnce) return;

        // Both YouTube variants reveal every YoutubeView still in info mode; other services reveal
        // only views whose content type string equals the confirmed one, and a null type string
        // never matches.
        if (externalServiceTeaser.getContentType() == ExternalServiceTeaser.ContentType.YOUTUBE ||
                externalServiceTeaser.getContentType() == ExternalServiceTeaser.ContentType.YOUTUBE360) {
            for (YoutubeView view : ParagraphViewFinder.find(paragraphViews.values(), YoutubeView.class)) {
                if (view.isDSGVOInfoMode()) {
                    view.showYoutubePlayer();
                }
            }
        } else {
            for (ExternalServiceView view : ParagraphViewFinder.find(paragraphViews.values(), ExternalServiceView.class)) {
                if (view.isDSGVOInfoMode() && view.getExternalServiceTeaser().getContentTypeString() != null &&
                        view.getExternalServiceTeaser().getContentTypeString().equals(externalServiceTeaser.getContentTypeString())) {
                    view.showExternalService();
                }
            }
        }

        // Revealed services change heights, so the web section ranges are recomputed.
        updateScrollableWebContentSections();
    }

    /////////////////////////////////////////////////////////
    //// Getter / Setter
    /////////////////////////////////////////////////////////

    public DocumentScrollView getScrollView() {
        return scrollView;
    }

    public int getCurrentRequestedOrientation() {
        return currentRequestedOrientation;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    @Override
    protected boolean canScrollUp() {
        return true;
    }

    /**
     * Loads from the teaser's JSON URL when there is one, otherwise from documentUrl; with neither
     * it returns null and onSuccess ignores the result.
     */
    public class LoadStoryTask extends BaseAsyncTask<Void, Void, DocumentBase> {

        @Override
        protected DocumentBase doInBackgroundImpl(Void data) throws Exception {
            if (teaser != null && teaser.getJsonUrl() != null) {
                return DocumentService.getDocument(getContext(), teaser.getJsonUrl());
            }
            if (documentUrl != null) {
                return DocumentService.getDocument(getContext(), documentUrl);
            }
            return null;
        }

        @Override
        protected void onSuccess(DocumentBase documentBase) {
            if (documentBase != null) {
                // Media info, structure node and page lead flag are carried over from the teaser
                // the fragment was opened with onto the document's teaser.
                TeaserBase oldTeaserBase = teaser;

                DocumentFragment.this.documentBase = documentBase;
                teaser = documentBase.getTeaser();
                if (oldTeaserBase != null) {
                    teaser.setMediaInfo(oldTeaserBase.getMediaInfo());
                    teaser.setStructureNode(oldTeaserBase.getStructureNode());
                    teaser.setDisplayPageLead(oldTeaserBase.isDisplayPageLead());
                }

                // Padding and toolbar are activity-level, so only a visible fragment adjusts them.
                if (getUserVisibleHint()) {
                    initTeaserContainerPadding();
                    adjustActivityToolbarTransparency();
                }

                bindData();
                trackDocument();
            }
        }

        private void trackDocument() {
            if (parentFragmentClassName != null && teaser != null) {
                teaser.getCombinedTitle().replaceAll(" ", "_");
            }
        }

        @Override
        protected DataLoadingManager getDataReloadableManager() {
            return dataLoadingManager;
        }

        @Override
        public void handleError(boolean networkError, Integer errorStatusCode) {
            // After an error the error view is visible, which makes isToolbarTransparencySupported
            // false, so the toolbar is recomputed as opaque.
            super.handleError(networkError, errorStatusCode);
            adjustActivityToolbarTransparency();
        }

    }

}
