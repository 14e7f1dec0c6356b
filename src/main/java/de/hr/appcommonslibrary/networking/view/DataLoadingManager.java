package de.hr.appcommonslibrary.networking.view;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * A class for managing common loading operations on arbitrary data sets
 * of a specific view. Loading management includes the state of the current data (loaded or not)
 * plus the operations of showing and hiding sequentially and orthogonally working progress bars
 * and error views (which the class does automatically via a {@link ProgressBarInjector} and {@link ErrorViewInjector}, respectively
 * In addition, it offers checking a dataset whether it is reloadable or not.
 */
public class DataLoadingManager
{
	/**
	 * BaseAsyncTask also uses this to search the Activity's content for a swipe refresh layout.
	 */
	private Context context;
	private ProgressBarInjector progressBarInjector;
	private ErrorViewInjector errorViewInjector;
	/**
	 * Applied to every error view created by showErrorView.
	 */
	private int retryButtonColorResId;
	/**
	 * Null until the first successful load. BaseAsyncTask sets it after each success.
	 */
	private Long initializingTimestamp;
	private boolean initializingInProgress = false;
	/**
	 * When set, this replaces the injected progress bar for both show and dismiss.
	 */
	private ActivityIndicator activityIndicator;
	
	/**
	 * Instantiates a manager instance with the desired settings
	 * 
	 * @param context
	 * @param retryButtonColorResId Id of the color resource that shall be applied to a retry button in an error view
	 * @param onErrorRetryListener A listener callback invoked when a retry is triggered
	 */
	public DataLoadingManager(Context context, int retryButtonColorResId, ErrorView.OnErrorRetryListener onErrorRetryListener)
	{
		// Without an InjectableView, both injectors cast the context to Activity and use
		// android.R.id.content, so the context must be an Activity.
		this.context = context;
		this.progressBarInjector = new ProgressBarInjector(context);
		this.errorViewInjector = new ErrorViewInjector(context, onErrorRetryListener);
		this.retryButtonColorResId = retryButtonColorResId;
	}
	
	/**
	 * Instantiates a manager instance with the desired settings
	 * 
	 * @param context
	 * @param injectableView View where progress bars and error views shall be injected
	 * @param retryButtonColorResId Id of the color resource that shall be applied to a retry button in an error view
	 * @param onErrorRetryListener A listener callback invoked when a retry is triggered
	 */
	public DataLoadingManager(Context context, InjectableView injectableView, int retryButtonColorResId, ErrorView.OnErrorRetryListener onErrorRetryListener)
	{
		this.context = context;
		this.progressBarInjector = new ProgressBarInjector(context, injectableView);
		this.errorViewInjector = new ErrorViewInjector(context, injectableView, onErrorRetryListener);
		this.retryButtonColorResId = retryButtonColorResId;
	}
	
	/**
	 * Instantiates a manager instance with the desired settings
	 * 
	 * @param context
	 * @param injectableView View where progress bars and error views shall be injected
	 * @param activityIndicator Explizit ActivityIndicator wird benutzt
	 * @param retryButtonColorResId Id of the color resource that shall be applied to a retry button in an error view
	 * @param onErrorRetryListener A listener callback invoked when a retry is triggered
	 */
	public DataLoadingManager(Context context, InjectableView injectableView, ActivityIndicator activityIndicator, int retryButtonColorResId, ErrorView.OnErrorRetryListener onErrorRetryListener)
	{
		this.context = context;
		this.progressBarInjector = new ProgressBarInjector(context, injectableView);
		this.errorViewInjector = new ErrorViewInjector(context, injectableView, onErrorRetryListener);
		this.activityIndicator = activityIndicator;
		this.retryButtonColorResId = retryButtonColorResId;
	}
	
	/**
	 * Shows an activity indicator
	 * <p>
	 * Shows either the given activity indicator or an injected progress bar
	 */
	public void showActivityIndicator()
	{
		// The injected progress bar is used only when no explicit indicator was given.
		if(activityIndicator != null)
		{
			activityIndicator.showActivityIndicator();
		}
		else
		{
			progressBarInjector.showProgressBar();
		}
	}
	
	public void dismissActivityIndicator()
	{
		if(activityIndicator != null)
		{
			activityIndicator.dismissActivityIndicator();
		}
		else
		{
			progressBarInjector.dismissProgressBar();
		}
	}
	
	/**
	 * Shows an error view with the desired text
	 * <p>
	 * Automatically removes a possibly existent error view
	 * 
	 * @param errorText
	 */
	public void showErrorView(String errorText)
	{
		errorViewInjector.showErrorView(errorText, retryButtonColorResId);
	}
	
	/**
	 * Removes possibly showing error views
	 */
	public void dismissErrorView()
	{
		errorViewInjector.dismissErrorView();
	}
	
	/**
	 * Checks if the currently shown data is stale, i.e. older than the given time period
	 * <p>
	 * The time period is counted to the current time.
	 * 
	 * @param limitInMinutes Time period that limits the maxium allowed age of the data
	 * @return True if the data is older than the given time period, false otherwise and also if the data stems from the future
	 */
	public boolean isDataStale(int limitInMinutes)
	{
		if(getInitializingTimestamp() != null)
		{
			// Example: a limit of 10 at 12:00 gives 11:50. Data loaded at 11:49 is stale; data
			// loaded at exactly 11:50 or later is not.
			Calendar minDateCal = Calendar.getInstance();
			minDateCal.add(Calendar.MINUTE, -limitInMinutes);
			return minDateCal.getTime().after(new Date(getInitializingTimestamp()));
		}
		else
		{
			// Data that was never loaded is reported as not stale. Use isInitialized for that
			// case.
			return false;
		}
	}
	
	/**
	 * Checks if the data of the managed data set has ever been loaded
	 * <p>
	 * Loading includes successfully loading but not failures. For reloading failed data,
	 * use {@link #isDataStale(int)}
	 * @return True if data has been loaded, false otherwise
	 */
	public boolean isInitialized()
	{
		// Failed loads never set the timestamp, so this stays false until a load succeeds.
		return initializingTimestamp != null;
	}
	
	/**
	 * Checks if an initialization of the managed data set is currently in progress
	 * @return True if in progress, false otherwise
	 */
	public boolean isInitializingInProgress()
	{
		return this.initializingInProgress;
	}
	
	/**
	 * Sets whether an initialization of the managed data set is currently in progress
	 * @param initializingInProgress true if in progress, false otherwise
	 */
	public void setInitializingInProgress(boolean initializingInProgress)
	{
		// BaseAsyncTask sets this to true in onPreExecute and back to false in onPostExecute.
		this.initializingInProgress = initializingInProgress;
	}

	/**
	 * Returns the timestamp reflecting the date when the data in this manager
	 * has last successfully been loaded
	 * <p>
	 * Loading includes successfully loading but not failures.
	 * @return The timestamp associated with the loading of new data
	 */
	public Long getInitializingTimestamp()
	{
		return initializingTimestamp;
	}

	/**
	 * Sets the timestamp reflecting the date when the data in this manager
	 * has last successfully been loaded
	 * <p>
	 * This method should be called when the data has been successfully loaded, i.e. in
	 * the response callback/handler of the server request.
	 * @param initializingTimestamp The timestamp associated with the loading of new data
	 */
	public void setInitializingTimestamp(Long initializingTimestamp)
	{
		this.initializingTimestamp = initializingTimestamp;
	}
	
	public ProgressBarInjector getProgressBarInjector()
	{
		return this.progressBarInjector;
	}
	
	public ErrorViewInjector getErrorViewInjector()
	{
		return this.errorViewInjector;
	}

	public Context getContext()
	{
		return context;
	}

	public int getRetryButtonColorResId()
	{
		return retryButtonColorResId;
	}

	public void setRetryButtonColorResId(int retryButtonColorResId)
	{
		this.retryButtonColorResId = retryButtonColorResId;
	}
}
