/*
 * Swipe-refresh layout that also serves as an ActivityIndicator, so BaseAsyncTask and
 * DataLoadingManager can show or hide its spinner.
 */
package de.hr.appcommonslibrary.networking.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ExtendedSwipeRefreshLayout extends SwipeRefreshLayout implements ActivityIndicator
{
	/**
	 * True between a show request and the next dismiss; the posted runnable checks it before
	 * starting the spinner.
	 */
	private boolean mShowPending;

	public ExtendedSwipeRefreshLayout(Context context)
	{
		super(context);
	}

	public ExtendedSwipeRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void showActivityIndicator()
	{
		// Posted to the view's queue, so isActivityIndicatorVisible stays false until it runs. A
		// dismiss made before then cancels it.
		mShowPending = true;
		post(new Runnable()
		{
			
            @Override
            public void run()
            {
                if (mShowPending)
                {
                    setRefreshing(true);
                }
            }
        });
	}

	@Override
	public void dismissActivityIndicator()
	{
		mShowPending = false;
		setRefreshing(false);
	}

	@Override
	public boolean isActivityIndicatorVisible()
	{
		// Reports the spinner's refreshing state, whether a swipe or a posted show started it.
		return isRefreshing();
	}
	

}
