/*
 * A bottom sheet in which the user picks favourite traffic routes, with one tab per transport
 * source. Construction inflates the layout, wires the pager and tabs, and starts reload. show runs
 * reload again, tints the controls with the selected station colour and records a page impression.
 * Each load fetches the available routes in a BaseAsyncTask, adds stored favourites the server no
 * longer lists, groups everything by source and builds one TransportRoutesChooserView per source.
 * The pager adapter and the page listener both read that map in sortTransportSources order. Saving
 * gathers the selections of all pages, persists them, notifies the listener and dismisses.
 */
package de.hr.hrradio.traffic.view.favorites;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import de.hr.appcommonslibrary.networking.view.BaseAsyncTask;
import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.appcommonslibrary.networking.view.ErrorView;
import de.hr.appcommonslibrary.networking.view.InjectableView;
import de.hr.appcommonslibrary.paging.ExtendedPagerAdapter;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.appcommonslibrary.view.util.WindowUtil;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.Reloadable;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.tracking.WandaLevel2;
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportSource;
import de.hr.hrradio.traffic.model.api.TransportApi;
import de.hr.hrradio.traffic.model.api.TransportUserPreferenceManager;
import de.hr.hrradio.traffic.util.TransportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FavoriteTransportRoutesDialog extends BottomSheetDialog implements Reloadable, InjectableView {
    private final Activity context;
    /**
     * Field initialisers run after the super constructor, so getContext already returns the
     * dialog's context here.
     */
    private final TransportUserPreferenceManager userDefaultManager = new TransportUserPreferenceManager(getContext());
    private DataLoadingManager dataLoadingManager;
    private ViewPager viewPager;
    private FavoriteTransportRoutesPagerAdapter viewPagerAdapter;
    private FrameLayout contentContainer;

    /**
     * Replaced as a whole on each successful load, never updated in place.
     */
    private Map<TransportSource, List<TransportRoute>> groupedTransportRoutes = new HashMap<>();
    private WindowUtil windowUtil;
    private DpPixelUtil dpPixelUtil;
    private Button saveButton;
    private TabLayout tabLayout;
    private FavoriteTrafficChooserListener favoriteTrafficChooserListener;

    /**
     * Source-to-page map read by the pager adapter. updateView assigns a newly built map and then
     * notifies the adapter.
     */
    private Map<TransportSource, TransportRoutesChooserView> transportRoutesChooserViews = new HashMap<>();

    public FavoriteTransportRoutesDialog(Activity context) {
        super(context, R.style.BottomSheetTheme);

        this.context = context;

        init();
    }

    // ------------------------------------------------------------------------
    // initialization:
    private void init() {
        // Both helpers must exist before initLayout, which needs dpPixelUtil for the peek height.
        windowUtil = new WindowUtil(context);
        dpPixelUtil = new DpPixelUtil(context);

        // Order matters: the data loading manager, pager and tabs use views found in initLayout,
        // and reload needs the data loading manager.
        initLayout();
        initDataLoadingManager();
        initViewPager();
        initTabLayout();
        initSaveButton();

        reload();
    }

    private void initLayout() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_favorite_transport_routes_chooser, null);
        setContentView(contentView);

        // The parent of the inflated view is the sheet container supplied by BottomSheetDialog.
        // Its behaviour gets an 800dp peek height, so the sheet first opens up to that tall.
        View bottomSheet = (View) contentView.getParent();
        BottomSheetBehavior.from(bottomSheet).setPeekHeight(dpPixelUtil.dpToPx(800));

        contentContainer = (FrameLayout) findViewById(R.id.contentContainer);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        saveButton = (Button) findViewById(R.id.saveButton);

        TabletSupportUtil.setMaxWidthForDialg(this, context, contentView);
    }

    private void initDataLoadingManager() {
        // The error view is tinted with the selected station's link colour, and its retry runs the
        // same reload as a first load.
        int linkColorResId = RadioStationManager.getInstance().getSelectedStationLinkColorResId();

        dataLoadingManager = new DataLoadingManager(getContext(), this, linkColorResId, new ErrorView.OnErrorRetryListener() {
            @Override
            public void onRetry() {
                reload();
            }
        });
    }

    private void initViewPager() {
        // The adapter starts out with an empty map, so the pager shows no pages until the first
        // load succeeds.
        viewPagerAdapter = new FavoriteTransportRoutesPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions count in the same sorted source order the adapter uses, so position n
                // is the page of the n-th source.
                List<TransportSource> sortedTransportSources = TransportUtil.sortTransportSources(transportRoutesChooserViews.keySet());
                for (TransportSource transportSource : sortedTransportSources) {
                    TransportRoutesChooserView transportRoutesChooserView = transportRoutesChooserViews.get(transportSource);
                    // only the visible page may take part in nested scrolling of the bottom sheet
                    transportRoutesChooserView.getRecyclerView().setNestedScrollingEnabled(sortedTransportSources.indexOf(transportSource) == position);
                }

                // Asks for a new layout pass of the container once scrolling has moved to the new
                // page.
                contentContainer.requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTabLayout() {
        // Tabs take their labels from the adapter's getPageTitle, so they follow the pager's data.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initSaveButton() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
    }

    /**
     * Records a page impression for the transport user-selection screen in edit mode; it runs on
     * every show.
     */
    private void trackPI() {
        ((MyApplication) context.getApplication()).getTracking()
                .trackPageImpression(WandaLevel2.TRANSPORT.getLevel2Value(), "UserSelection", null, "edit");
    }

    // ------------------------------------------------------------------------
    // interaction:
    private void saveSettings() {
        // Persisting comes before the notification, so a listener that reads the favourites sees
        // the saved ones. The listener is optional.
        persistUserFavoriteSettings();
        if(favoriteTrafficChooserListener != null) {
            this.favoriteTrafficChooserListener.settingsChanged();
        }

        // Dismisses even if persisting failed, since that failure is only logged.
        dismiss();
    }

    private void persistUserFavoriteSettings() {
        List<TransportRoute> selectedTransportRoutes = new ArrayList<>();

        try {
            // Collects the selections of every page, including pages the user never opened.
            // Favourites of a source that has no page, such as UNKNOWN, are not part of this list.
            for (TransportRoutesChooserView transportRoutesChooserView : transportRoutesChooserViews.values()) {
                selectedTransportRoutes.addAll(transportRoutesChooserView.getSelectedTransportRoutes());
            }

            // A JSONException from this call is caught below and only logged; nothing is shown to
            // the user.
            userDefaultManager.persistFavoriteTransportRoutes(selectedTransportRoutes);
        } catch (JSONException e) {
            Log.e(getClass().getName(), "UserFavoriteSettings konnten nicht persistiert werden", e);
        }
    }

    @Override
    public void show() {
        super.show();

        // Tinting happens on each show, so the colour matches whichever station is selected at
        // that moment.
        updateTintColor();
        reload();

        trackPI();
    }

    // ------------------------------------------------------------------------
    // data handling:
    private void updateView(List<TransportRoute> transportRoutes) {
        // Favourites are loaded before the merge, so stored routes the server no longer offers
        // still appear and stay selectable.
        List<TransportRoute> favoriteTransportRoutes = userDefaultManager.loadFavoriteTransportRoutes(context);
        transportRoutes = TransportUtil.addOrphanedFavRoutes(transportRoutes, favoriteTransportRoutes);
        // Example: routes A and B of one source and C of another give a map with two entries.
        groupedTransportRoutes = TransportUtil.groupRoutesBySource(transportRoutes);
        transportRoutesChooserViews = createRoutesChooserViews(groupedTransportRoutes, favoriteTransportRoutes);

        // The adapter reads the new map on demand, so notifying it is enough to rebuild the pages
        // and tabs.
        viewPagerAdapter.notifyDataSetChanged();
    }

    private Map<TransportSource, TransportRoutesChooserView> createRoutesChooserViews(Map<TransportSource, List<TransportRoute>> groupedTransportRoutes, List<TransportRoute> favoriteTransportRoutes) {
        // Three tiles per row; this count also drives the tile size computed below.
        int adapterNumColumns = 3;
        int clusterItemSize = calculateClusterItemSize(adapterNumColumns);

        Map<TransportSource, TransportRoutesChooserView> transportRoutesChooserViews = new HashMap<>();

        for (TransportSource transportSource : groupedTransportRoutes.keySet()) {
            // When no favourites could be loaded, this skips every source, so the pager ends up
            // with no pages.
            if(transportSource == TransportSource.UNKNOWN || favoriteTransportRoutes == null) {
                // do not display traffic info list for "unknown" traffic
                continue;
            }
            List<TransportRoute> transportRoutes = groupedTransportRoutes.get(transportSource);
            // Each page gets only the favourites of its own source as its initial selection.
            List<TransportRoute> trafficFavRoutes = TransportUtil.filterTransportRoutes(favoriteTransportRoutes, transportSource);
            TransportRoutesChooserView chooserView = new TransportRoutesChooserView(context, transportRoutes, trafficFavRoutes, adapterNumColumns, clusterItemSize);
            transportRoutesChooserViews.put(transportSource, chooserView);
        }

        return transportRoutesChooserViews;
    }

    /**
     * Tile size is the available width minus the container padding, minus 20dp per column, divided
     * by the column count and truncated. Example: a 1080px window at 3x density (550dp = 1650px,
     * so width 1080), 48px padding and 60px per column give (1080 − 48 − 180) / 3 = 284px.
     */
    private int calculateClusterItemSize(int adapterNumColumns) {
        int itemPadding = dpPixelUtil.dpToPx(20);
        return (int) (((getViewWidth() - (contentContainer.getPaddingLeft() + contentContainer.getPaddingRight())) - itemPadding * adapterNumColumns) / adapterNumColumns);
    }

    private float getViewWidth() {
        // The width is capped at 550dp, so wider windows do not make the tiles larger.
        float dialogWidth = Math.min(windowUtil.getWindowWidthInPx(), dpPixelUtil.dpToPx(550));

        return dialogWidth;
    }

    // ------------------------------------------------------------------------
    // styling:
    private void updateTintColor() {
        Station appStation = RadioStationManager.getInstance().getSelectedStation();
        // getLinkColor yields a colour resource id, which is resolved here to a colour value.
        int selectedTintColor = context.getResources().getColor(appStation.getLinkColor());

        updateSaveButtonTint(selectedTintColor);
        updateTabLayoutTint(selectedTintColor);
    }

    private void updateSaveButtonTint(int tintColor) {
        // Background tint lists need API 21; older devices keep the default button colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            saveButton.setBackgroundTintList(ColorStateList.valueOf(tintColor));
        }
    }

    private void updateTabLayoutTint(int selectedTintColor) {
        // Unselected tabs get gray text; the selected tab's text and the indicator get the station
        // colour.
        tabLayout.setTabTextColors(context.getResources().getColor(R.color.gray), selectedTintColor);
        tabLayout.setSelectedTabIndicatorColor(selectedTintColor);
    }

    // ------------------------------------------------------------------------
    // public API:
    public void setFavoriteTrafficChooserListener(FavoriteTrafficChooserListener favoriteTrafficChooserListener) {
        this.favoriteTrafficChooserListener = favoriteTrafficChooserListener;
    }

    // ------------------------------------------------------------------------
    // Reloadable:
    @Override
    public void reload() {
        // Calls TransportApi in doInBackgroundImpl and passes the result to updateView on success.
        // The task gets dataLoadingManager through getDataReloadableManager, the same manager
        // whose error view retries via reload.
        BaseAsyncTask<Void, Void, List<TransportRoute>> loader = new BaseAsyncTask<Void, Void, List<TransportRoute>>() {
            @Override
            protected List<TransportRoute> doInBackgroundImpl(Void nothing) throws Exception {
                List<TransportRoute> transportRoutes = TransportApi.getAvailableTransportRoutes(getContext());

                return transportRoutes;
            }

            @Override
            protected void onSuccess(List<TransportRoute> transportRoutes) {
                updateView(transportRoutes);
            }

            @Override
            protected DataLoadingManager getDataReloadableManager() {
                return dataLoadingManager;
            }
        };

        loader.execute();
    }

    // ------------------------------------------------------------------------
    // InjectableView:

    @Override
    public FrameLayout getContentView() {
        // Container handed to DataLoadingManager, which was given this dialog as its
        // InjectableView; no extra top padding is asked for.
        return contentContainer;
    }

    @Override
    public Integer getContentTopPaddingPx() {
        return 0;
    }

    // ------------------------------------------------------------------------
    // view pager adapter:
    class FavoriteTransportRoutesPagerAdapter extends ExtendedPagerAdapter<View> {
        @Override
        protected View createView(int position, ViewGroup parent) {
            // The key set is sorted again on each call; this sorted order maps pager positions to
            // sources and must match onPageSelected.
            List<TransportSource> sortedTransportSources = TransportUtil.sortTransportSources(transportRoutesChooserViews.keySet());
            TransportSource transportSource = sortedTransportSources.get(position);
            TransportRoutesChooserView transportRoutesChooserView = transportRoutesChooserViews.get(transportSource);

            // Returns the chooser view built in updateView rather than inflating a new one, so
            // each page's state lives in the map.
            return transportRoutesChooserView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            List<TransportSource> sortedTransportSources = TransportUtil.sortTransportSources(transportRoutesChooserViews.keySet());
            TransportSource transportSource = sortedTransportSources.get(position);

            return transportSource.getTitle();
        }

        @Override
        public int getCount() {
            // One page per chooser view, so the count is zero until a load succeeds.
            return transportRoutesChooserViews.size();
        }
    }

    // ------------------------------------------------------------------------
    // public interface:
    public interface FavoriteTrafficChooserListener {
        /**
         * Called after the favourites were persisted, just before the dialog closes.
         */
        void settingsChanged();
    }
}
