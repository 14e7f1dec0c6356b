/*
 * PagerAdapter that records each page view it creates in a position-to-view map, filled in
 * instantiateItem and cleared in destroyItem, so callers can reach pages that are currently alive.
 * It notifies a listener once, after the first finishUpdate. getCount returns 0 here, so no pages
 * appear unless a subclass overrides it.
 */
package de.hr.appcommonslibrary.paging;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class ExtendedPagerAdapter<T extends View> extends PagerAdapter
{
	private PagerAdapterListener pagerAdapterListener;
	private Map<Integer, T> instantiatedViews = new HashMap<Integer, T>();
	private boolean instantiated = false;

	@NonNull
	public Object instantiateItem(@NonNull ViewGroup viewGroup, int position)
	{
		T view = createView(position, viewGroup);
		viewGroup.addView(view);
		// A later put for the same position replaces the earlier view in the map.
		instantiatedViews.put(position, view);
		return view;
	}

	// Creates the view for the given position
	abstract protected T createView(int position, ViewGroup viewGroup);

	public void destroyItem(@NonNull ViewGroup viewGroup, int position, @NonNull Object object)
	{
		viewGroup.removeView((View)object);
		instantiatedViews.remove(position);
	}

	@Override
	public int getCount()
	{
		return 0;
	}

	public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
	{
		return view == object;
	}

	@Override
	public int getItemPosition(@NonNull Object object)
	{
		// POSITION_NONE makes notifyDataSetChanged, called by reinit, destroy and re-create every
		// page instead of keeping the existing ones.
		return POSITION_NONE;
	}

	@Override
	public void finishUpdate(ViewGroup container)
	{
		super.finishUpdate(container);

		// The flag is never reset, so the listener fires at most once per adapter, even after
		// reinit.
		if (!instantiated)
		{
			instantiated = true;

			if (pagerAdapterListener != null)
			{
				pagerAdapterListener.onAdapterInitialized();
			}
		}
	}

	public T getView(int position)
	{
		return instantiatedViews.get(position);
	}

	public Collection<T> getInstantiatedViews()
	{
		// HashMap.values() is a live view, so the returned collection changes as pages are created
		// and destroyed.
		return instantiatedViews.values();
	}

	public void setPagerAdapterListener(PagerAdapterListener pagerAdapterListener)
	{
		this.pagerAdapterListener = pagerAdapterListener;
	}

	public void reinit()
	{
		notifyDataSetChanged();
	}

	public interface PagerAdapterListener
	{
		void onAdapterInitialized();
	}
}
