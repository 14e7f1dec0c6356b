package de.hr.appcommonslibrary.sophora.view.documentweb;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import de.hr.appcommonslibrary.networking.view.InjectableView;
import de.hr.appcommonslibrary.networking.view.ProgressBarInjector;
import de.hr.appcommonslibrary.view.util.BrowserUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * A custom webview to render sophora document html pages.
 * It comes with the following features:
 * - auto abort links which should be opened externaly in a browser instance
 * - auto inject a loading indicator while html is loading
 * - automatically opens internal links in app
 */
public class DocumentWebView extends FrameLayout implements InjectableView {

    private final TrackingSettings trackingSettings;
    private WebView webView;
    private final String JS_INTERFACE_QUALIFIER = "_android_de_hr_hrradio_DocumentWebActivity";

    /**
     * The domains to identify internal links in html.
     * Only have to contain the string between the subdomain and the top level domain
     */
    private final List<String> internalDomains;
    private FullscreenWebChromeClient fullscreenWebChromeClient;
    private DocumentWebViewLinkHandler internalLinkHandler;
    private DocumentWebViewLinkHandler linkHandler;
    private ProgressBarInjector progressBarInjector;
    private boolean pageFinishedLoading = false;
    private String webviewUrl;
    private DocumentWebViewListener documentWebViewListener;
    private int scrollPositionBeforeFullscreen = 0;

    public DocumentWebView(Context context, String webviewUrl, List<String> internalDomains, TrackingSettings trackingSettings) {
        this(context, webviewUrl, internalDomains, false, trackingSettings);
    }

    public DocumentWebView(Context context, String webviewUrl, List<String> internalDomains, boolean isBigFont, TrackingSettings trackingSettings) {
        super(context);
        this.webviewUrl = webviewUrl;
        this.internalDomains = internalDomains;
        this.trackingSettings = trackingSettings;
        // init() creates the WebView and starts loading before setBigFont() runs, so the text zoom
        // is applied after loading has begun.
        init();
        setBigFont(isBigFont);
    }

    /**
     * Order matters: initLayout() creates the WebView, the progress injector must exist before
     * loadHtml() shows it, and settings and clients are set before loading.
     */
    private void init() {
        initLayout();
        initProgressBarInjector();
        initWebview();
        loadHtml(webviewUrl);
    }

    private void initLayout() {
        webView = new WebView(getContext());
        addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    private void initProgressBarInjector() {
        progressBarInjector = new ProgressBarInjector(getContext(), this);
    }

    private void initWebview() {
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.setVisibility(View.VISIBLE);
        webView.requestFocus(View.FOCUS_DOWN);

        this.fullscreenWebChromeClient = new FullscreenWebChromeClient(getContext());
        fullscreenWebChromeClient.setListener(new FullscreenWebChromeClient.FullscreenWebChromeClientListener() {
            @Override
            public void willGoToFullscreen() {
                scrollPositionBeforeFullscreen = webView.getScrollY();
            }

            @Override
            public void onExitFullscreen() {
                // restore scroll position after exiting fullscreen, timeout is necessary that scrolling will work at all
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.scrollTo(0, scrollPositionBeforeFullscreen);
                    }
                }, 300);

            }
        });
        webView.setWebChromeClient(fullscreenWebChromeClient);

        // provide method to be called by JS
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void notifyVideoStart() {
                handleMediaPlayback();
            }
        }, JS_INTERFACE_QUALIFIER);
    }

    /**
     * The page is loaded only from the cookie callback, so the tracking cookie is in place for the
     * first request. With tracking on, the cookie value is
     * tracking={"agf":true,"ati":true,"ivw":true}.
     */
    private void loadHtml(final String documentHtmlUrl) {
        webView.setWebViewClient(createWebViewClient());

        progressBarInjector.showProgressBar();

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        final boolean tracking = trackingSettings.tracking;
        cookieManager.setCookie(
                documentHtmlUrl,
                "tracking={\"agf\":" + tracking + ",\"ati\":" + tracking + ",\"ivw\":" + tracking + "}",
                new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean ignored) {
                        if (tracking) {
                            webView.loadUrl(decodeTrackingParamsIntoUrl(documentHtmlUrl));
                        } else {
                            webView.loadUrl(documentHtmlUrl);
                        }
                    }
                }
        );
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest url) {
                // Links are intercepted only after the first page finished loading; redirects
                // during the initial load stay in the WebView. The flag is never reset.
                if (pageFinishedLoading) {
                    return handleLinkClick(url.getUrl().toString());
                } else {
                    return false;
                }
            }

            // This deprecated overload serves older API levels and applies the same rule.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (pageFinishedLoading) {
                    return handleLinkClick(url);
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageFinishedLoading = true;
                webView.evaluateJavascript("window.addEventListener('hr:global:stopOtherAVs', (e) => {" + JS_INTERFACE_QUALIFIER + ".notifyVideoStart();})", null);
                progressBarInjector.dismissProgressBar();
            }
        };
    }

    /**
     * The tracking parameters have to be injected into the urlpath following this scheme:
     * %s_atiSiteId-%d_atiSecondLevel-%d_atiTrackingHost-%s.html
     *
     * @param url the url to decode tracking params into
     * @return the url containing tracking params
     */
    private String decodeTrackingParamsIntoUrl(String url) {
        return url.replace(".html", "") + "_atiSiteId-" + trackingSettings.atiSiteId + "_atiSecondLevel-" + trackingSettings.atiSecondLevel + "_atiTrackingHost-" + trackingSettings.atiTrackingHost + ".html";
    }

    /**
     * Delegates the handling of internal / external links.
     *
     * @param link the link url which should be handled
     * @return true=handled outside of the webview, false=loaded by the webview itself
     */
    private boolean handleLinkClick(final String link) {
        // Precedence: an anchor into the current document stays in the WebView. A general
        // linkHandler then takes every other link before internal or external handling is tried.
        if (isAnchorLink(link)) {
            return false;
        } else if (linkHandler != null) {
            delegateLinkClickToHandler(link);
            return true;
        } else if (isInternalLink(link)) {
            handleInternalLink(link);
            return true;
        } else {
            BrowserUtil.openInBrowser(getContext(), link);
            return true;
        }
    }

    /**
     * Delegates external and internal link handler to the assigned classes
     *
     * @param link the url of the link which was clicked
     */
    private void delegateLinkClickToHandler(final String link) {
        if (isInternalLink(link)) {
            // The webviewUrl is read from the page asynchronously, so the handler is called later
            // from the callback and may receive null.
            extractWebviewUrl(link, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String webviewUrl) {
                    linkHandler.handleLink(link, webviewUrl);
                }
            });
        } else {
            linkHandler.handleLink(link, null);
        }
    }

    /**
     * Handles clicks on internal links
     *
     * @param link the url of the internal link which was click by the user
     */
    private void handleInternalLink(final String link) {

        // extract webviewUrl from tag and propagate webviewUrl with internal link to handler
        extractWebviewUrl(link, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String webviewUrl) {
                // The browser is the fallback when the link carries no webviewUrl or no internal
                // handler is set.
                if (webviewUrl == null || webviewUrl.isEmpty() || internalLinkHandler == null) {
                    BrowserUtil.openInBrowser(getContext(), link);
                } else {
                    internalLinkHandler.handleLink(link, webviewUrl);
                }
            }
        });
    }

    /**
     * Checks of the given link is an internal link
     *
     * @param link url of the html link
     * @return boolean
     */
    private boolean isInternalLink(String link) {
        for (String domain : internalDomains) {
            if (link.matches("(http(s*):\\/\\/).*" + domain + ".+")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the given url is an anchor link and if it targets the currently open document.
     *
     * @return true if anchor link is within in the current documentation and 'not-should-be-opened'
     */
    private boolean isAnchorLink(String link) {
        boolean isAnchorLink = link.matches("(http(s*):\\/\\/).+#.+");
        boolean isLinkTargetingCurrentDocument = link.replaceAll("#.+", "").equals(webviewUrl);
        return isAnchorLink && isLinkTargetingCurrentDocument;
    }

    /**
     * Extract the original webviewUrl from the sophora html document.
     *
     * @param link                the link from which the webviewUrl should be returned
     * @param valueCallback       the callback to be executed after extracting the webviewUrl
     */
    private void extractWebviewUrl(String link, final ValueCallback<String> valueCallback) {
        // the link is passed as a quoted JS string literal so it cannot break out of the script
        String extractWebviewUrlScript = "document.querySelectorAll('[href=' + JSON.stringify(" + JSONObject.quote(link) + ") + ']')[0].getAttribute('data-webviewurl')";

        // evaluateJavascript delivers a JSON-encoded result, so an absent attribute arrives as the
        // string "null". All double quotes are stripped afterwards, including any inside the
        // value.
        webView.evaluateJavascript(extractWebviewUrlScript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String extractedWebviewUrl) {
                // check if webviewUrl is defined (at least we have to find a null)
                if(extractedWebviewUrl == null || extractedWebviewUrl.isEmpty() || extractedWebviewUrl.equals("null")) {
                    valueCallback.onReceiveValue(null);
                    return;
                }

                // remove "
                extractedWebviewUrl = extractedWebviewUrl.replaceAll("[\"]+", "");
                valueCallback.onReceiveValue(extractedWebviewUrl);
            }
        });
    }

    private void handleMediaPlayback() {
        if (documentWebViewListener != null) {
            documentWebViewListener.onMediaPlayback();
        }
    }

    public void stopMediaPlayback() {
        // Pauses every video and audio element in the page. The script result is ignored.
        webView.evaluateJavascript("[...document.getElementsByTagName('video')].forEach(video => video.pause());" +
                        "[...document.getElementsByTagName('audio')].forEach(audio => audio.pause());",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // nothing
                    }
                });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The rotation is forwarded so the fullscreen video's bottom margin follows the new
        // orientation.
        fullscreenWebChromeClient.onConfigurationChanged(newConfig);
    }

    public void setDocumentWebViewListener(DocumentWebViewListener documentWebViewListener) {
        this.documentWebViewListener = documentWebViewListener;
    }

    public void setLinkHandler(DocumentWebViewLinkHandler linkHandler) {
        this.linkHandler = linkHandler;
    }

    /**
     * Defines the interface which should be used to handle clicks on internal links
     *
     * @param internalLinkHandler the handler to react on the click
     */
    public void setInternalLinkHandler(DocumentWebViewLinkHandler internalLinkHandler) {
        this.internalLinkHandler = internalLinkHandler;
    }

    public void setBigFont(boolean bigFont) {
        if (bigFont) {
            // Text zoom is a percentage; 100 is normal size.
            webView.getSettings().setTextZoom(120);
        } else {
            webView.getSettings().setTextZoom(100);
        }
    }

    @Override
    public Integer getContentTopPaddingPx() {
        return 0;
    }

    @Override
    public FrameLayout getContentView() {
        return this;
    }

    public static class TrackingSettings {
        public boolean tracking;
        public int atiSecondLevel;
        public int atiSiteId;
        public String atiTrackingHost;
    }
}
