package de.hr.appcommonslibrary.networking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.view.LayoutRessourceView;

/**
 * Error view that can be used in UI error scenarios
 * <p>
 * The view displays a given error text and provides a retry button.
 * This behaviour is layout-dependent, so the actual layout
 * could be adapted to customer's needs at any point in time. However, care has to be taken
 * that the layout always contains UI elements for an error view and retry button to prevent
 * clients of this view to stop working suddenly.
 *
 */
public class ErrorView extends LayoutRessourceView
{
	/**
	 * These views come from R.layout.view_network_error. The layout must contain container,
	 * retryButton and errorText, or init fails.
	 */
	private TextView retryButton;
	private TextView errorTextView;
	private LinearLayout container;
	private OnErrorRetryListener onErrorRetryListener;
	
	/**
	 * Creates a new error view with the given parameters
	 * 
	 * @param context Activity or Fragment context the view shall operate in
	 * @param errorText Error text that shall be desplayed, localization of the text is the caller's responsibility
	 * @param topMarginPx optional parameter for offsetting the content, null means no offset is applied
	 * @param onErrorRetryListener an optional listener that gets informed when ui elements indicate the user's intent to retry
	 */
	public ErrorView(Context context, String errorText, Integer topMarginPx, OnErrorRetryListener onErrorRetryListener)
	{
		super(context);
		
		this.onErrorRetryListener = onErrorRetryListener;
				
		// Order matters: init binds the child views that initTopMargin and bindErrorText use.
		init();
		initTopMargin(topMarginPx);
		bindErrorText(errorText);
	}
	
	/**
	 * The inflation constructors leave the text empty and the listener null, so retry taps do
	 * nothing.
	 */
	public ErrorView(Context context)
	{
		super(context);
		init();
	}
	
	public ErrorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	
	public ErrorView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	@Override
	protected int getLayoutRessource()
	{
		return R.layout.view_network_error;
	}
	
	private void init()
	{
		initLayout();
		initRetryButton();
	}
	
	private void initLayout()
	{
		container = (LinearLayout) findViewById(R.id.container);
		retryButton = (TextView) findViewById(R.id.retryButton);
		errorTextView = (TextView) findViewById(R.id.errorText);
		
		// TODO: center view in viewport
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Sets the top margin (if not null)
	 * 
	 * @param topMarginPx
	 */
	private void initTopMargin(Integer topMarginPx)
	{
		if(topMarginPx != null)
		{
			// The cast requires the container's parent in the layout to be a FrameLayout;
			// otherwise a ClassCastException is thrown.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container
					.getLayoutParams();
			layoutParams.topMargin = topMarginPx;
			container.setLayoutParams(layoutParams);
		}
	}
	
	private void initRetryButton()
	{
		retryButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without a listener the button does nothing.
				if(onErrorRetryListener != null)
				{
					//TODO: decide whether doing a cancel is good here OR give the choice to the user
					onErrorRetryListener.onRetry();
				}
			}
		});
	}
	
	private void bindErrorText(String errorText)
	{
		errorTextView.setText(errorText);
	}
	
	public void setRetryButtonColor(int retryButtonColorResId)
	{
		// Expects a color resource id. getColor throws if the resource does not exist.
		retryButton.setTextColor(getContext().getResources().getColor(retryButtonColorResId));
	}
	
	public interface OnErrorRetryListener
	{
		public void onRetry();
	}
}
