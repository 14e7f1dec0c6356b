/*
 * Places a full-size white overlay with a centered, black-tinted indeterminate spinner into a
 * FrameLayout root, and removes it again. The root comes from a view id, an InjectableView or the
 * Activity's content view, in that order, and is looked up anew on every show and dismiss.
 * injectedProgressBarView remembers the one overlay, so repeated shows replace it rather than
 * stack.
 */
package de.hr.appcommonslibrary.networking.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ProgressBarInjector
{
	private Context context;
	private InjectableView injectableView;
	private Integer rootViewId;
	/**
	 * Non-null from showProgressBar until dismissProgressBar, and isProgressBarVisible reports
	 * exactly this.
	 */
	private View injectedProgressBarView;

	public ProgressBarInjector(Context context)
	{
		super();
		this.context = context;
	}
	
	public ProgressBarInjector(Context context, Integer rootViewId)
	{
		this(context);
		this.rootViewId = rootViewId;
	}
	
	public ProgressBarInjector(Context context, InjectableView injectableView)
	{
		this(context);
		this.injectableView = injectableView;
	}
	
	public void showProgressBar()
	{
		// dismiss progress bar view if already visible
		this.dismissProgressBar();

		FrameLayout progressBarLayout = createProgressBarView();
		FrameLayout rootView = getRootView();
		
		// If no root is found, nothing is attached, but the overlay is still remembered, so
		// isProgressBarVisible returns true.
		if(rootView != null)
		{
			rootView.addView(progressBarLayout, rootView.getChildCount());
		}
		
		injectedProgressBarView = progressBarLayout;
	}
	
	public void dismissProgressBar()
	{
		if(injectedProgressBarView != null)
		{
			FrameLayout rootView = getRootView();
			
			if(rootView != null)
			{
				rootView.removeView(injectedProgressBarView);
			}
			
			injectedProgressBarView = null;
		}
	}
	
	private FrameLayout getRootView()
	{
		FrameLayout rootView;
		
		if(rootViewId != null)
		{
			rootView = (FrameLayout) ((Activity) context).findViewById(rootViewId);
		}
		else if(injectableView != null)
		{
			rootView = injectableView.getContentView();
		}
		else
		{
			rootView = (FrameLayout) ((Activity) context).findViewById(android.R.id.content);
		}
		
		return rootView;
	}
	
	private FrameLayout createProgressBarView()
	{
		FrameLayout progressBarLayout = new FrameLayout(context);
		progressBarLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// The opaque background hides the content underneath while loading.
		progressBarLayout.setBackgroundColor(Color.WHITE);
		
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
		progressBar.setIndeterminate(true);
		progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
		FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(progressBarLayoutParams);
		// Setting gravity after setLayoutParams still takes effect, because the same params object
		// is changed before the view is laid out.
		progressBarLayoutParams.gravity = Gravity.CENTER;
		
		Integer topMargin = null;
		
		if(injectableView != null && injectableView.getContentTopPaddingPx() != null)
		{
			// Half the content's top padding pushes the spinner down; for example, 200 px of
			// padding gives a 100 px top margin.
			topMargin = injectableView.getContentTopPaddingPx() / 2;
		}
		
		if(topMargin != null)
		{
			progressBarLayoutParams.topMargin = topMargin;
		}
		progressBarLayout.addView(progressBar);

		return progressBarLayout;
	}
	
	public boolean isProgressBarVisible()
	{
		return this.injectedProgressBarView != null;
	}
}
