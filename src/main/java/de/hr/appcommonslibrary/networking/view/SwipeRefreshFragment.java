/*
 * Builds a fragment view in which the subclass's inflated layout sits inside a ProgressBarView,
 * which in turn sits inside an ExtendedSwipeRefreshLayout, and routes the pull-to-refresh gesture
 * to the subclass's actualize(). Subclasses supply the layout id and actualize(), and may override
 * onSwipeRefreshInitialized(), which runs after the layout has been created. Both protected view
 * fields are set in onCreateView and stay null before that.
 */
package de.hr.appcommonslibrary.networking.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.hr.appcommonslibrary.view.ProgressBarView;

public abstract class SwipeRefreshFragment extends Fragment {

	protected ExtendedSwipeRefreshLayout swipeRefreshLayout;
	protected ProgressBarView progressBarView;
	
	protected abstract Integer getLayoutRessource();
	protected abstract void actualize();
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return buildView(inflater, container);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	    // Tells the host that this fragment contributes options menu items, so the fragment's menu
	    // callbacks are invoked.
	    setHasOptionsMenu(true);
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		// swipeRefreshLayout is only assigned once onCreateView has run.
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.dismissActivityIndicator();
		}
	}
	
	
	private View buildView(LayoutInflater inflater, ViewGroup container) {
		swipeRefreshLayout = createSwipeRefreshLayout();
		// Passing false keeps the inflated content detached, so it can be added to the
		// ProgressBarView; attaching it to the container here would give it a second parent.
		progressBarView = createProgressBarView(inflater.inflate(getLayoutRessource(), container, false));
		
		// The resulting nesting is refresh layout, then progress bar view, then content.
		swipeRefreshLayout.addView(progressBarView);
		return swipeRefreshLayout;
	}
	
	private ProgressBarView createProgressBarView(View content) {
		ProgressBarView progressBarView = new ProgressBarView(getActivity());
		progressBarView.addView(content);
		return progressBarView;
	}

	private ExtendedSwipeRefreshLayout createSwipeRefreshLayout() {
		ExtendedSwipeRefreshLayout swipeRefreshLayout = new ExtendedSwipeRefreshLayout(getActivity());
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				actualize();
			}
	    });
		// Deferred through post, so the hook runs later on the UI thread, after buildView has
		// returned, and not inside onCreateView.
		swipeRefreshLayout.post(new Runnable() {
			public void run() {
				onSwipeRefreshInitialized();
			}
		});
		
		return swipeRefreshLayout;
	}
	
	protected void onSwipeRefreshInitialized() {
		// Overridable
	}
	
	/**
	 * Returns false unless a subclass overrides it.
	 */
	protected boolean canScrollUp() {
		return false;
	}

}
