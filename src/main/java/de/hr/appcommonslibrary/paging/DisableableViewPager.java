/*
 * ViewPager that ignores all touch input while paging is disabled and that lets WebContentView
 * children decide whether they keep a horizontal drag. Exceptions from the framework touch
 * handling are logged rather than allowed to propagate.
 */
package de.hr.appcommonslibrary.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import de.hr.appcommonslibrary.sophora.view.document.paragraph.externalService.WebContentView;

public class DisableableViewPager extends ViewPager
{
	private static String TAG = "de.hr.appcommonslibrary.paging.DisableableViewPager";
	private boolean pagingEnabled = true;

	public DisableableViewPager(Context context)
	{
		super(context);
	}

	public DisableableViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		try
		{
			// The short-circuit skips super entirely when paging is disabled, so the pager neither
			// consumes the event nor tracks the gesture.
			return pagingEnabled && super.onTouchEvent(event);
		}
		catch (IllegalArgumentException e) {
			Log.e(TAG, "IllegalArgumentException DisableableViewPager#onTouchEvent", e);
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		try
		{
			return pagingEnabled && super.onInterceptTouchEvent(event);
		}
		catch (IllegalArgumentException e) {
			Log.e(TAG, "IllegalArgumentException DisableableViewPager#onInterceptTouchEvent", e);
			return false;
		}
	}

	public boolean isPagingEnabled()
	{
		return pagingEnabled;
	}

	public void setPagingEnabled(boolean pagingEnabled)
	{
		this.pagingEnabled = pagingEnabled;
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y)
	{
		// A true result lets the child keep the drag instead of the pager turning the page; for a
		// WebContentView, isWebContentScrollable() decides, and dx, x and y are ignored.
		if (v instanceof WebContentView)
		{
			WebContentView webContentView = (WebContentView)v;
			return webContentView.isWebContentScrollable();
		}
		else
		{
			return super.canScroll(v, checkV, dx, x, y);
		}
	}
}
