/*
 * Adds and removes a single ErrorView on top of a FrameLayout root, chosen from a view id, an
 * InjectableView or the Activity's content view. showErrorView always removes the previous view
 * first. injectedErrorView remembers the current one, so dismissErrorView and isErrorViewVisible
 * work from it.
 */
package de.hr.appcommonslibrary.networking.view;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class ErrorViewInjector
{
	private Context context;
	private InjectableView injectableView;
	private Integer rootViewId;
	private ErrorView.OnErrorRetryListener onErrorRetryListener;
	private ErrorView injectedErrorView;
	
	public ErrorViewInjector(Context context,
			ErrorView.OnErrorRetryListener onErrorRetryListener)
	{
		super();
		this.context = context;
		this.onErrorRetryListener = onErrorRetryListener;
	}
	
	public ErrorViewInjector(Context context, Integer rootViewId,
			ErrorView.OnErrorRetryListener onErrorRetryListener)
	{
		this(context, onErrorRetryListener);
		this.rootViewId = rootViewId;
	}
	
	public ErrorViewInjector(Context context, InjectableView injectableView,
			ErrorView.OnErrorRetryListener onErrorRetryListener)
	{
		this(context, onErrorRetryListener);
		this.injectableView = injectableView;
	}

	public void showErrorView(String yearErrorText, Integer retryButtonColorResId)
	{
		// dismiss error view if already visible
		this.dismissErrorView();

		Integer topMargin = null;
		
		if(injectableView != null && injectableView.getContentTopPaddingPx() != null)
		{
			// The error view is offset by half the content's top padding; integer division makes
			// 121 px give 60.
			topMargin = injectableView.getContentTopPaddingPx() / 2;
		}
		
		ErrorView emptyResultView = new ErrorView(context, yearErrorText, topMargin, onErrorRetryListener);
		
		// With null, the retry button keeps the color from the layout.
		if(retryButtonColorResId != null)
		{
			emptyResultView.setRetryButtonColor(retryButtonColorResId);
		}

		FrameLayout rootView = getRootView();
		// Added as the last child, so it draws over the existing content.
		rootView.addView(emptyResultView, rootView.getChildCount());
		injectedErrorView = emptyResultView;
	}
	
	public void dismissErrorView()
	{
		if(injectedErrorView != null)
		{
			FrameLayout rootView = getRootView();
			rootView.removeView(injectedErrorView);
			injectedErrorView = null;
		}
	}
	
	/**
	 * Resolved anew on each call, in the order view id, injectable view, content view. The id path
	 * and the fallback path cast the context to Activity.
	 */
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
	
	public boolean isErrorViewVisible()
	{
		return this.injectedErrorView != null;
	}
}
