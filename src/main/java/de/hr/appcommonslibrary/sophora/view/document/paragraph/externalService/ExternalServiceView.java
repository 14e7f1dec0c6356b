/*
 * Embeds an external web service as an iframe inside a WebView, optionally preceded by a consent
 * view. At construction, init checks whether the teaser's content type appears in the cached
 * service list. If it does and the user has not confirmed it, a DSGVOInfoView is shown, and its
 * confirm callback later calls showExternalService. Otherwise the service is shown at once.
 * showExternalService replaces all children with a WebView and a progress overlay on top of it,
 * then loads generated HTML. The initialized and paused flags are shared by the page-progress
 * callback, onResume and pauseRessources; they decide when the overlay hides and whether a resume
 * reloads.
 */
package de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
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
import de.hr.appcommonslibrary.sophora.model.ExternalService;
import de.hr.appcommonslibrary.sophora.model.teaser.ExternalServiceTeaser;
import de.hr.appcommonslibrary.sophora.persistence.DSGVOUserSettings;
import de.hr.appcommonslibrary.sophora.service.ExternalServiceCache;
import de.hr.appcommonslibrary.view.RessourceAllocator;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;

public class ExternalServiceView extends FrameLayout implements RessourceAllocator, WebContentView {

	private WebView webView;
	private LinearLayout progressBar;
	/**
	 * True only after a load reached 100% while not paused; startLoading resets it to false, and
	 * onResume reloads while it is false.
	 */
	private boolean initialized = false;
	/**
	 * Set by pauseRessources and cleared by onResume; while it is true, loadingComplete leaves
	 * both the overlay and initialized unchanged.
	 */
	private boolean paused = false;

	private final DpPixelUtil dpPixelUtil;
	private final ExternalServiceCache externalServiceCache;
	private ExternalServiceTeaser externalServiceTeaser;
	/**
	 * Must be non-null, because it is auto-unboxed in createWebView and in the size calculations.
	 */
	private Boolean paragraphPadding;

	private DSGVOInfoView dsgvoInfoView;
	private DSGVOInfoView.DSGVOConfirmListener dsgvoConfirmListener;
	private WebContentViewListener webContentViewListener;

	public ExternalServiceView(Context context, ExternalServiceCache externalServiceCache, ExternalServiceTeaser externalServiceTeaser, Boolean paragraphPadding) {
		super(context);
		this.dpPixelUtil = new DpPixelUtil(context);
		this.externalServiceCache = externalServiceCache;
		this.externalServiceTeaser = externalServiceTeaser;
		this.paragraphPadding = paragraphPadding;
		init();
	}

	public void onResume() {
		// Cleared before reload so the reload's 100% callback is allowed to hide the overlay and
		// set initialized.
		paused = false;

		if(webView != null) {
			webView.onResume();

			// only reload after pause
			if(!initialized) {
				webView.reload();
			}
		}
	}

	private void init() {
		initLayout();

		// Consent is only asked for content types listed in the cache and not yet confirmed; every
		// other teaser goes straight to the web view.
		if(needsDSGVOInfoView(externalServiceTeaser)) {
			if(new DSGVOUserSettings(getContext()).isFromUserConfirmed(externalServiceTeaser) == false) {
				showDSGVOInfoView();
			} else {
				showExternalService();
			}
		} else {
			// Dont ask the user
			showExternalService();
		}
	}

	/**
	 * Linear scan that returns true at the first cached service whose non-null type equals the
	 * teaser's content type string; an empty list gives false.
	 */
	private boolean needsDSGVOInfoView(ExternalServiceTeaser externalServiceTeaser) {

		for(ExternalService externalService: externalServiceCache.getExternalServices()) {
			if(externalService.getType() != null && externalService.getType().equals(externalServiceTeaser.getContentTypeString())) {
				return true;
			}
		}

		return false;
	}

	private void initLayout() {
		// LinearLayout params carry the 10dp top and 30dp bottom margins for the parent that lays
		// out this paragraph.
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
		WebView webViewResult = new WebView(getContext(), null, android.R.attr.webViewStyle);
		// The iframe height in dp is converted to px for the WebView, so the view and the iframe
		// inside it share one size. When padding is on, 15dp margins on each side match the 30dp
		// taken off the width.
		final FrameLayout.LayoutParams layoutParamsWebView = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpPixelUtil.dpToPx(calculateHeightInDp(paragraphPadding)));
		if(paragraphPadding) {
			layoutParamsWebView.leftMargin = dpPixelUtil.dpToPx(15);
			layoutParamsWebView.rightMargin = dpPixelUtil.dpToPx(15);
		}
		webViewResult.setLayoutParams(layoutParamsWebView);

		webViewResult.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webViewResult.getSettings().setJavaScriptEnabled(true);
		webViewResult.getSettings().setSupportZoom(false);

		webViewResult.setVisibility(WebView.VISIBLE);

		webViewResult.requestFocus(View.FOCUS_DOWN);

		webViewResult.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// During the first load the overlay is already visible from
				// loadExternalServiceInWebview. Only after initialized, for example on in-page
				// navigation, does partial progress bring the overlay back.
				if(newProgress != 100 && initialized) {
					//Only show progressBar after first initialization
					startLoading();
				}

				if (newProgress == 100) {
					loadingComplete();
				}
			}
		});

		webViewResult.setWebViewClient(new WebViewClient() {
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

		return webViewResult;
	}

	private LinearLayout createProgressBar() {
		// Full-size gray container, added after the WebView so it covers it while visible, with
		// 50dp vertical padding around a centred spinner.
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

	private void showDSGVOInfoView() {
		dsgvoInfoView = createDSGVOInfoView();
		addView(dsgvoInfoView);

		// The outer dsgvoConfirmListener is read when the callback fires, so a listener set after
		// construction still receives the confirmation, after the content has been swapped.
		dsgvoInfoView.setDsgvoConfirmListener(new DSGVOInfoView.DSGVOConfirmListener() {
			@Override
			public void userConfirmedExternalService(ExternalServiceTeaser externalServiceTeaser, boolean asLicense) {
				showExternalService();

				// Delegate confirm
				if(dsgvoConfirmListener != null) {
					dsgvoConfirmListener.userConfirmedExternalService(externalServiceTeaser, asLicense);
				}
			}
		});
	}

	public void showExternalService() {
		// Dropping the info view and nulling the field makes isDSGVOInfoMode false before the
		// listener is notified, so isWebContentScrollable reports the new state.
		removeAllViews();
		dsgvoInfoView = null;

		webView = createWebView();
		progressBar = createProgressBar();
		// Hidden here, then made visible by startLoading inside loadExternalServiceInWebview.
		progressBar.setVisibility(GONE);

		addView(webView);
		addView(progressBar);

		loadExternalServiceInWebview();

		if(webContentViewListener != null) {
			webContentViewListener.scrollableContentStateChanged(this);
		}
	}

	private void loadExternalServiceInWebview() {
		startLoading();

		if(externalServiceTeaser != null) {
			// The service URL is HTML-escaped so quotes cannot end the src attribute; a null URL
			// becomes the text "null". With a null teaser nothing loads and the overlay stays
			// visible.
			final String url =
					"<html>" +
					"<body style='margin:0;padding:0;'>" +
					  "<iframe" +
						" width=\"" + calculateWidthInDp(paragraphPadding) + "\"" +
						" height=\"" + calculateHeightInDp(paragraphPadding) + "\"" +
						" src=\"" + TextUtils.htmlEncode(String.valueOf(externalServiceTeaser.getServiceUrl())) + "\"" +
						" frameborder=\"0\"" +
						" allowfullscreen>" +
					  "</iframe>" +
					"</body>" +
					"</html>";

			webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
		}
	}

	private void startLoading() {
		initialized = false;
		progressBar.setVisibility(VISIBLE);
	}

	private void loadingComplete() {
		if(paused == false) {
			progressBar.setVisibility(GONE);
			initialized = true;
		}
	}

	/**
	 * Example: 1080px at density 3.0 gives 360dp; with padding it is 330dp, matching the WebView's
	 * two 15dp margins.
	 */
	private int calculateWidthInDp(boolean paragraphPadding) {
		// convert the screen width from pixels to dp
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = (int) (metrics.widthPixels / metrics.density);

		// 30 for the padding on both sides
		if(paragraphPadding == true) {
			width -= 30;
		}
		return width;
	}

	/**
	 * Precedence is: fixed height, else the teaser's aspect-ratio factor times width, else the 1:1
	 * factor. A fixed height of 200 gives 200 whatever the width. Without a fixed height,
	 * getAspectRatio must be non-null.
	 */
	private int calculateHeightInDp(boolean paragraphPadding) {
		int width = calculateWidthInDp(paragraphPadding);
		int height = width;

		if(externalServiceTeaser != null && externalServiceTeaser.getFixedHeightInt() != null) {
			height = externalServiceTeaser.getFixedHeightInt();

		} else if(externalServiceTeaser != null && externalServiceTeaser.getAspectRatio().getHeightFactor() != null) {
			height = (int) (width * externalServiceTeaser.getAspectRatio().getHeightFactor());

		} else {
			height = (int) (width * ExternalServiceTeaser.AspectRatio.R1x1.getHeightFactor());
		}
		return height;
	}

	@Override
	public void pauseRessources() {
		// Repeated calls are ignored. stopLoading interrupts the load, and paused stops a late
		// 100% from setting initialized, so the next onResume reloads.
		if(paused == false) {
			paused = true;
			if (webView != null) {
				webView.stopLoading();
				webView.onPause();
			}
		}
	}

	@Override
	public void releaseRessources() {
		// Views are detached before destroy. After this, onResume and pauseRessources find webView
		// null and do nothing, until showExternalService builds a new one.
		removeAllViews();
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		webContentViewListener = null;
		dsgvoConfirmListener = null;
	}

	public void setDsgvoConfirmListener(DSGVOInfoView.DSGVOConfirmListener dsgvoConfirmListener) {
		this.dsgvoConfirmListener = dsgvoConfirmListener;
	}

	public ExternalServiceTeaser getExternalServiceTeaser() {
		return externalServiceTeaser;
	}

	public boolean isDSGVOInfoMode() {
		return dsgvoInfoView != null;
	}

	@Override
	public boolean isWebContentScrollable() {
		if(isDSGVOInfoMode()) {
			return false;
		}
		// Only ESRI content counts as scrollable, and only once the service has replaced the
		// consent view.
		return externalServiceTeaser != null && externalServiceTeaser.getContentType() == ExternalServiceTeaser.ContentType.ESRI;
	}

	@Override
	public void setWebContentViewListener(WebContentViewListener webContentViewListener) {
		this.webContentViewListener = webContentViewListener;
	}
}
