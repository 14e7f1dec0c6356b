/*
 * Plays a YouTube video in a WebView built from an HTML template in the assets. It always asks for
 * consent first, unless the user has already confirmed this teaser. The page reports back through
 * a JavaScript interface named "Android": onPlayerReady marks the player ready and hides the
 * overlay on the main thread, while onPlay and onEnded toggle playing and notify the listener for
 * 360° content. pauseRessources only acts after the player is ready, calling the page's stopVideo
 * function on the WebView's thread. Scrollability holds only for 360° videos while playing.
 */
package de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.sophora.model.teaser.ExternalServiceTeaser;
import de.hr.appcommonslibrary.sophora.persistence.DSGVOUserSettings;
import de.hr.appcommonslibrary.view.RessourceAllocator;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class YoutubeView extends FrameLayout implements RessourceAllocator, WebContentView {

	private WebView webView;
	private LinearLayout progressBar;
	private final DpPixelUtil dpPixelUtil;
	private ExternalServiceTeaser externalServiceTeaser;
	/**
	 * Changed from the JavaScript bridge and from pauseRessources, and read by
	 * isWebContentScrollable.
	 */
	private boolean playing = false;
	/**
	 * Set only by onPlayerReady and never reset, even when showYoutubePlayer builds a new WebView.
	 */
	private boolean initialized = false;
	private DSGVOInfoView dsgvoInfoView;
	private DSGVOInfoView.DSGVOConfirmListener dsgvoConfirmListener;
	/**
	 * A Handler built without a Looper binds to the constructing thread's Looper, so bridge
	 * callbacks can hand UI work back to that thread.
	 */
	private Handler handler;
	private WebContentViewListener webContentViewListener;

	public YoutubeView(Context context, ExternalServiceTeaser externalServiceTeaser) {
		super(context);
		this.externalServiceTeaser = externalServiceTeaser;
		this.dpPixelUtil = new DpPixelUtil(context);
		init();
	}

	private void init() {
		// Initialize main handler so we can handle messages from the JavaScript interface back on the main thread
		handler = new Handler();

		initLayout();

		DSGVOUserSettings dsgvoUserSettings = new DSGVOUserSettings(getContext());
		// Unlike the cache-based check elsewhere, every YouTube teaser needs consent until
		// confirmed.
		if(dsgvoUserSettings.isFromUserConfirmed(externalServiceTeaser) == false) {
			showDSGVOInfoView();
		} else {
			showYoutubePlayer();
		}
	}

	private void initLayout() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = dpPixelUtil.dpToPx(10);
		layoutParams.bottomMargin = dpPixelUtil.dpToPx(30);
		setLayoutParams(layoutParams);
	}

	private DSGVOInfoView createDSGVOInfoView() {
		DSGVOInfoView dsgvoInfoView = new DSGVOInfoView(getContext(), externalServiceTeaser, "https://www.broadcaster.example/app/privacy.html");
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.leftMargin = dpPixelUtil.dpToPx(15);
		layoutParams.rightMargin = dpPixelUtil.dpToPx(15);
		dsgvoInfoView.setLayoutParams(layoutParams);
		return dsgvoInfoView;
	}

	private WebView createWebView() {
		// Assigns the field as well as returning it, so the field already holds the new view
		// before showYoutubePlayer reassigns it.
		webView = new WebView(getContext(), null, android.R.attr.webViewStyle);
		final FrameLayout.LayoutParams layoutParamsWebView = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpPixelUtil.dpToPx(calculateHeightInDp()));
		webView.setLayoutParams(layoutParamsWebView);

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);

		webView.setVisibility(WebView.VISIBLE);

		webView.requestFocus(FOCUS_DOWN);

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					try {
						getContext().startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
					} catch (ActivityNotFoundException e) {
						// no app handles this link
					}
				}
				return true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no app handles this link
				}
				return true;
			}
		});
		// Exposes JavascriptInterface to page scripts as the global object Android;
		// releaseRessources removes it under the same name.
		webView.addJavascriptInterface(new JavascriptInterface(), "Android");
		return webView;
	}

	private LinearLayout createProgressBar() {
		LinearLayout layoutParentProgressBar = new LinearLayout(getContext());
		layoutParentProgressBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layoutParentProgressBar.setGravity(Gravity.CENTER);
		layoutParentProgressBar.setPadding(0, dpPixelUtil.dpToPx(50), 0, dpPixelUtil.dpToPx(50));
		layoutParentProgressBar.setBackgroundColor(getResources().getColor(R.color.gray5));

		ProgressBar progressBar = new ProgressBar(getContext(),null,android.R.attr.progressBarStyle);
		progressBar.setIndeterminate(true);
		progressBar.getIndeterminateDrawable().setColorFilter(
				getResources().getColor(R.color.primary1),
				android.graphics.PorterDuff.Mode.SRC_IN);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(params);

		layoutParentProgressBar.addView(progressBar);
		return layoutParentProgressBar;
	}

	private void loadYoutubeHtml() {
		// Without a video id the overlay is hidden and the WebView stays empty.
		if(externalServiceTeaser == null || externalServiceTeaser.getServiceParameter() == null || externalServiceTeaser.getServiceParameter().getId() == null) {
			progressBar.setVisibility(GONE);
			return;
		}

		try {
			int widthDp = calculateWidthInDp();
			int heightDp = calculateHeightInDp();

			// The placeholders contain no regex metacharacters, so replaceAll acts literally here.
			// The id is percent-encoded, then HTML-escaped. If reading the asset throws
			// IOException, the trace is printed and the overlay stays visible.
			String youtubeHtmlContent = getYoutubeHtmlTemplate()
					.replaceAll("--width--", String.valueOf(widthDp))
					.replaceAll("--height--", String.valueOf(heightDp))
					.replace("--videoId--", TextUtils.htmlEncode(Uri.encode(externalServiceTeaser.getServiceParameter().getId())));

			webView.loadDataWithBaseURL(null, youtubeHtmlContent, "text/html", "UTF-8", null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    private String getYoutubeHtmlTemplate() throws IOException {
        StringBuilder sb = new StringBuilder();

        InputStream inputStream = getContext().getAssets().open("youtube/youtube.html");
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String readLine;
        // readLine strips line terminators and none are re-added, so the template arrives as a
        // single line.
        while ((readLine = reader.readLine()) != null) {
            sb.append(readLine);
        }
        reader.close();
        return sb.toString();
    }

	private int calculateWidthInDp() {
		// convert the screen width from pixels to dp
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// No padding is taken off here; 1080px at density 3.0 gives 360dp, the full width of the
		// WebView.
		int width = (int) (metrics.widthPixels / metrics.density);
		return width;
	}

	private int calculateHeightInDp() {
		int width = calculateWidthInDp();
		int height = width;

		// Same precedence: fixed height, then aspect-ratio factor, then the 1:1 factor. Without a
		// fixed height, getAspectRatio must be non-null.
		if(externalServiceTeaser != null && externalServiceTeaser.getFixedHeightInt() != null) {
			height = externalServiceTeaser.getFixedHeightInt();

		} else if(externalServiceTeaser != null && externalServiceTeaser.getAspectRatio().getHeightFactor() != null) {
			height = (int) (width * externalServiceTeaser.getAspectRatio().getHeightFactor());

		} else {
			height = (int) (width * ExternalServiceTeaser.AspectRatio.R1x1.getHeightFactor());
		}

		return height;
	}

	private void showDSGVOInfoView() {
		dsgvoInfoView = createDSGVOInfoView();
		addView(dsgvoInfoView);

		// Swaps in the player first, then forwards the confirmation to the outer listener if one
		// is set.
		dsgvoInfoView.setDsgvoConfirmListener(new DSGVOInfoView.DSGVOConfirmListener() {
			@Override
			public void userConfirmedExternalService(ExternalServiceTeaser externalServiceTeaser, boolean asLicense) {
				showYoutubePlayer();

				// Delegate confirm
				if(dsgvoConfirmListener != null) {
					dsgvoConfirmListener.userConfirmedExternalService(externalServiceTeaser, asLicense);
				}
			}
		});
	}

	public void showYoutubePlayer() {
		removeAllViews();
		dsgvoInfoView = null;

		webView = createWebView();
		progressBar = createProgressBar();
		// Stays visible until the page calls onPlayerReady, or until loadYoutubeHtml finds no
		// video id.
		progressBar.setVisibility(VISIBLE);

		addView(webView);
		addView(progressBar);

		loadYoutubeHtml();
	}

	@Override
	public void pauseRessources() {

		// Only stop the video once the player is ready
		if(initialized == false)
			return;

		// The field is copied so the null check and the post use the same view. The runnable,
		// however, reads the field again later, and any exception there, including one after
		// release, is swallowed.
		final WebView webView = this.webView;
		if(webView != null) {
			webView.post(new Runnable() {
				@Override
				public void run() {
					try {
						// playing is reset and listeners are notified before the stop call, so the
						// scroll state no longer depends on the page reporting the end.
						onVideoStoped();
                        // evaluateJavascript exists from KitKat; older versions run the same call
                        // through a javascript: URL.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            YoutubeView.this.webView.evaluateJavascript("stopVideo();", null);
                        } else {
                            YoutubeView.this.webView.loadUrl("javascript:stopVideo();");
                        }
					} catch (final Exception e) {
					}
				}
			});
		}
	}

	@Override
	public void releaseRessources() {
		removeAllViews();
		if (webView != null) {
			// The bridge is removed before destroy so the page can no longer reach this object.
			webView.removeJavascriptInterface("Android");
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
		webContentViewListener = null;
		dsgvoConfirmListener = null;
	}

	// This must be attached to the JavaScript interface
	class JavascriptInterface {

		@android.webkit.JavascriptInterface
        public void onPlayerReady() {
			initialized = true;
        	// Runs on the bridge thread; the overlay change is posted to the handler's thread.
        	handler.post(new Runnable() {

				@Override
				public void run() {
					progressBar.setVisibility(GONE);
				}
			});
		}

		@android.webkit.JavascriptInterface
		public void onPause() {
			// pausing keeps the playing state
		}

		@android.webkit.JavascriptInterface
		public void onPlay() {
			// Here the listener is notified on the bridge thread, not on the UI thread.
			onVideoStarted();
		}

		@android.webkit.JavascriptInterface
		public void onEnded() {
			onVideoStoped();
		}
	}

	private void onVideoStarted() {
		playing = true; // set flag
		fireScrollableContentStateChanged();
	}

	private void onVideoStoped() {
		playing = false; // reset flag
		fireScrollableContentStateChanged();
	}

	public void setDsgvoConfirmListener(DSGVOInfoView.DSGVOConfirmListener dsgvoConfirmListener) {
		this.dsgvoConfirmListener = dsgvoConfirmListener;
	}

	public boolean isDSGVOInfoMode() {
		return dsgvoInfoView != null;
	}

	@Override public boolean isWebContentScrollable() {
		// Needs a non-null teaser; only 360° videos become scrollable, and only while playing.
		return externalServiceTeaser.getContentType() == ExternalServiceTeaser.ContentType.YOUTUBE360
				&& playing;
	}

	@Override public void setWebContentViewListener(WebContentViewListener webContentViewListener) {
		this.webContentViewListener = webContentViewListener;
	}

	private void fireScrollableContentStateChanged(){
		// Ordinary videos never notify, because their scrollability is always false.
		if(externalServiceTeaser.getContentType() == ExternalServiceTeaser.ContentType.YOUTUBE360){
			if(webContentViewListener != null) {
				webContentViewListener.scrollableContentStateChanged(this);
			}
		}
	}
}
