/*
 * Base screen for detail pages. It inflates a layout chosen by the subclass and adopts a toolbar
 * from the views as the support action bar when the theme has none. Up and Back both run the
 * beforeFinish hook and then finish. Activity-indicator calls go to a ProgressBarInjector built at
 * the end of onCreate, so they only work after onCreate. The share-progress Snackbar is created
 * lazily and dismissed on every resume.
 */
package de.hr.appcommonslibrary.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import de.hr.appcommonslibrary.networking.view.ActivityIndicator;
import de.hr.appcommonslibrary.networking.view.ProgressBarInjector;
import de.hr.appcommonslibrary.toolbar.ToolbarOwner;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseDetailActivity extends AppCompatActivity implements ShareProgressDisplayable, ActivityIndicator, ToolbarOwner {


    private ProgressBarInjector progressBarInjector;
    /**
     * Set only when the theme supplied no action bar; it stays null otherwise, and getToolbar then
     * returns null.
     */
    protected Toolbar toolbar;
    private Snackbar shareProgressSnackbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutRessourceId() != null) {
            setContentView(getLayoutRessourceId());
        }
        // Must come after setContentView, because the toolbar search looks through the inflated
        // views.
        initLayout();

        progressBarInjector = new ProgressBarInjector(this);
    }


    private void initLayout() {
        if (getSupportActionBar() == null) {
            toolbar = getToolbarView(this);
            setSupportActionBar(toolbar);
        }

        // This is checked again rather than using an else branch, because the toolbar search may
        // find nothing and leave the action bar absent.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Cleared on each resume, so the next showShareProgress call builds a new Snackbar.
        if (shareProgressSnackbar != null) {
            shareProgressSnackbar.dismiss();
            shareProgressSnackbar = null;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {

            case android.R.id.home:

                // Up behaves exactly like Back: the hook runs, then the activity finishes instead
                // of navigating to a parent screen.
                beforeFinish();
                finish();

                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed() {
        beforeFinish();
        finish();
    }

    protected void beforeFinish() {

    }


    /**
     * May return null to skip setContentView. It is called twice in onCreate, so it should return
     * the same value both times.
     */
    protected abstract Integer getLayoutRessourceId();


    @Override
    public void showShareProgress() {

        ViewGroup contentView = findViewById(android.R.id.content);

        // Erstelle und zeige Snackbar mit der Anzeige "Bitte warten"
        if (shareProgressSnackbar == null) {
            // A Snackbar is only created when none is pending, so repeated calls show a single
            // indefinite one until onResume dismisses it.
            shareProgressSnackbar = Snackbar.make(contentView, "Teilen wird vorbereitet\nBitte warten ...", Snackbar.LENGTH_INDEFINITE);
            shareProgressSnackbar.show();
        }
    }


    @Override
    public void showActivityIndicator() {
        progressBarInjector.showProgressBar();
    }


    @Override
    public void dismissActivityIndicator() {
        progressBarInjector.dismissProgressBar();
    }

    @Override
    public boolean isActivityIndicatorVisible() {
        return progressBarInjector.isProgressBarVisible();
    }


    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Returns the {@link Toolbar} object contained in the given activity.
     *
     * @param context the activity to search in
     * @return the toolbar, or null if none was found
     */
    public Toolbar getToolbarView(Context context) {
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        Activity activity = (Activity) context;

        // The framework's action_bar id is tried first, and the content view is searched only if
        // that finds nothing.
        final int actionBarId = context.getResources().getIdentifier("action_bar", "id", "android");
        Toolbar toolbar = activity.findViewById(actionBarId);
        if (toolbar == null) {
            toolbar = findToolbar((ViewGroup) activity.findViewById(android.R.id.content));
        }
        return toolbar;
    }

    private Toolbar findToolbar(ViewGroup rootView) {

        Toolbar toolbar = null;

        for (int i = 0; i < rootView.getChildCount(); i++) {
            View v = rootView.getChildAt(i);
            // Matching is by exact class name, so Toolbar subclasses are only searched inside as
            // ordinary ViewGroups. A platform android.widget.Toolbar passes the name test but
            // fails instanceof, so the loop moves on without searching inside it.
            if (v.getClass().getName().equals("androidx.appcompat.widget.Toolbar")
                    ||
                    v.getClass().getName().equals("android.widget.Toolbar")) {

                // Toolbar gefunden
                if (v instanceof Toolbar) {
                    toolbar = (Toolbar) v;
                    break;
                }
            } else if (v instanceof ViewGroup) {

                // Bei diesem ViewGroup-Container müssen wir ggf. rekursiv suchen
                toolbar = findToolbar((ViewGroup) v);
                // The search stops at the first toolbar found in a nested container; otherwise it
                // keeps scanning the siblings.
                if (toolbar != null) {

                    break;
                }
            }
        }

        return toolbar;
    }
}
