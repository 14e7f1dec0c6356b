/*
 * Runs a subclass's work on an AsyncTask worker thread while driving the loading UI of a
 * DataLoadingManager. onPreExecute shows an activity indicator and clears old errors.
 * doInBackground calls doInBackgroundImpl and turns exceptions into flags instead of throwing.
 * onPostExecute hides the indicator, then calls handleError or onSuccess. The flags written on the
 * worker thread are read only in onPostExecute, after AsyncTask has handed the result back to the
 * UI thread.
 */
package de.hr.appcommonslibrary.networking.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import de.hr.appcommonslibrary.networking.service.HttpException;

import java.io.IOException;
import java.util.Date;

/**
 * Base AsyncTask implementation for consistently handling UI updates of activity indicators, successes and failure cases
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
	/**
	 * Set for an IOException; it is checked before generalError, so it decides the error text when
	 * both could apply.
	 */
	private boolean networkError = false;
	private boolean generalError = false;
	private String serverErrorMessage;
	/**
	 * Status code of a caught HttpException, passed on to handleError; null for other failures.
	 */
	private Integer httpStatusCodeError;
	/**
	 * When false, this task neither shows nor dismisses the manager's indicator or a found
	 * swipe-refresh layout.
	 */
	private boolean handleActivityIndicator = true;
	
	public BaseAsyncTask()
	{
		
	}
	
	public BaseAsyncTask(boolean handleActivityIndicator)
	{
		this.handleActivityIndicator = handleActivityIndicator; 
	}
	
	/**
	 * Shows the activity indicator (unless a swipe refresh is already showing)
	 * and removes a possibly visible error view.
	 */
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		// If the user already pulled to refresh, the swipe spinner is visible, and no second
		// indicator is added on top of it.
		boolean swipeRefreshing = getSwipeRefreshLayout() != null && getSwipeRefreshLayout().isActivityIndicatorVisible();
		
		if(getDataReloadableManager() != null &&
			handleActivityIndicator &&
			!swipeRefreshing)
		{
			getDataReloadableManager().showActivityIndicator();
		}
		
		// TODO: controling should be applied to content view!
        if(getDataReloadableManager() != null)
        {
			getDataReloadableManager().setInitializingInProgress(true);
			getDataReloadableManager().dismissErrorView();
        }
	}
	
	/**
	 * Executes doInBackgroundImpl() within the context of an AsyncTask thread.
	 * Errors are recorded and handled later in onPostExecute().
	 * 
	 * @see #onPostExecute(Object)
	 */
	@Override
	protected Result doInBackground(Params... params)
	{
		try
		{
			// Only the first argument is forwarded; a null or empty argument list passes null.
			Params arg1 = (params != null && params.length > 0) ? params[0] : null;
			return doInBackgroundImpl(arg1);
		}
		catch(IOException e)
		{
			networkError = true;
			Log.e(getClass().toString(), "doInBackground", e);
		}
		catch(HttpException e)
		{
			generalError = true;
			httpStatusCodeError = e.getHttpStatusCode();
			Log.e(getClass().toString(), "doInBackground", e);
		}
		catch(Exception e)
		{
			generalError = true;
			// A null or empty message falls back to a generic German user message.
			if(e.getMessage() != null && !e.getMessage().isEmpty())
			{
				serverErrorMessage = e.getMessage();
			}
			else
			{
				serverErrorMessage = "Es ist ein unerwarteter Fehler aufgetreten. Versuchen Sie es zu einem sp\u00e4teren Zeitpunkt erneut.";
			}
			Log.e(getClass().toString(), "doInBackground", e);
		}
		
		return null;
	}
	
	/**
	 * Executes onSuccess() or onFailure() within the context of the UI thread.
	 * In case of an error, the error will be added to the data reloadable manager
	 * if present.
	 * 
	 * @see #onSuccess(Object)
	 * @see #onFailure()
	 * @param result
	 */
	@Override
	protected void onPostExecute(Result result)
	{
		super.onPostExecute(result);
	
		try
		{
	        if(getDataReloadableManager() != null)
			{
	        	if (handleActivityIndicator)
	        	{
	        		// Indicators are hidden before the outcome branch, so they disappear on both
	        		// success and error.
	        		getDataReloadableManager().dismissActivityIndicator();
	        	}
			}
	        
	        ExtendedSwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
	        if(swipeRefreshLayout != null
	        		&& swipeRefreshLayout.isActivityIndicatorVisible() && handleActivityIndicator)
	        {
	        	swipeRefreshLayout.dismissActivityIndicator();
	        }
	        
	        if(getDataReloadableManager() != null)
	        {
				getDataReloadableManager().setInitializingInProgress(false);
	        }
			
			// Network errors take precedence and show the connection message with no status code.
			if (networkError)
			{
				handleError(true, null);
			}
			else if(generalError)
			{
				handleError(false, httpStatusCodeError);
			}
			else
			{
				if(getDataReloadableManager() != null)
				{
					// Recorded only on success, which makes isInitialized true and restarts the
					// age that isDataStale measures.
					getDataReloadableManager().setInitializingTimestamp((new Date()).getTime());
				}
				
				onSuccess(result);
			}
		}
		catch(Exception e)
		{
			// Any exception thrown by the UI updates, handleError or onSuccess is logged here and
			// not rethrown.
			Log.e("BaseAsyncTask", "onSuccess kann nicht ausgef\u00fchrt werden", e);
		}
	}
	
	/**
	 * Shows one of two fixed texts, chosen by networkError, when a manager exists. It always calls
	 * onFailure afterwards, even without a manager.
	 */
	public void handleError(boolean networkError, Integer httpStatusCode)
	{
		if(getDataReloadableManager() != null)
		{
			if(networkError)
			{
				getDataReloadableManager().showErrorView("Keine Verbindung zum Server m\u00f6glich. Bitte versuchen Sie es zu einem sp\u00e4teren Zeitpunkt erneut.");
			}
			else
			{
				getDataReloadableManager().showErrorView("Es tut uns leid!\nLeider ist der von Ihnen gew\u00fcnschte Inhalt momentan nicht verf\u00fcgbar.");
			}
		}
		
		onFailure();
	}
	
	protected void onFailure()
	{
		// to be overridden if desired
	}

	protected abstract void onSuccess(Result result);
	
	protected abstract Result doInBackgroundImpl(Params param) throws Exception;
	
	protected abstract DataLoadingManager getDataReloadableManager();
	
	/**
	 * Returns null unless the manager's context is an Activity; each call walks the whole content
	 * view tree again.
	 */
	private ExtendedSwipeRefreshLayout getSwipeRefreshLayout()
	{
		if(getDataReloadableManager() != null
				&& getDataReloadableManager().getContext() != null)
		{
			Context context = getDataReloadableManager().getContext();
			if(context instanceof Activity)
			{
				ViewGroup contentView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
				return findSwipeRefreshLayout(contentView);
			}
		}
		
		return null;
	}
	
	/**
	 * Depth-first search in child order that returns the first match and does not look inside a
	 * matched layout.
	 */
	private ExtendedSwipeRefreshLayout findSwipeRefreshLayout(ViewGroup parent)
	{
		int childCount = parent.getChildCount();
		for(int i = 0; i < childCount; i++)
		{
			View child = parent.getChildAt(i);
			
			if(child instanceof ExtendedSwipeRefreshLayout)
			{
				return (ExtendedSwipeRefreshLayout) child;
			}
			else if(child instanceof ViewGroup)
			{
				ExtendedSwipeRefreshLayout recursiveDetection = findSwipeRefreshLayout((ViewGroup) child);
				
				if(recursiveDetection != null)
				{
					return recursiveDetection;
				}
			}
		}
		
		return null;
	}
}
