package de.hr.appcommonslibrary.networking.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ExtendedSwipeRefreshLayout extends SwipeRefreshLayout implements ActivityIndicator
{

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
		// dismiss made before then is undone when it runs.
		post(new Runnable()
		{
			
            @Override
            public void run()
            {
                setRefreshing(true);
            }
        });
	}

	@Override
	public void dismissActivityIndicator()
	{
		setRefreshing(false);
	}

	@Override
	public boolean isActivityIndicatorVisible()
	{
		return isRefreshing();
	}
	

}
