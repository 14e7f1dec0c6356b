/*
 * Shows a station's daily teaser groups in a list. Each constructor runs init, which finds the
 * list in the inflated layout, sets its top padding and click handling, and builds the loading
 * manager. Setting a new station triggers reload. Reload runs a background task that fetches
 * teaser groups for the current station id and hands them to the list. The retry button in the
 * error view reruns the same reload. Tapped teasers open as documents.
 */
package de.hr.hrradio.radio.today.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import de.hr.appcommonslibrary.networking.view.BaseAsyncTask;
import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.appcommonslibrary.networking.view.ErrorView;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserGroup;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.appcommonslibrary.view.util.WindowUtil;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.PageItem;
import de.hr.hrradio.commons.document.DocumentUtil;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.teaser.TeaserListView;
import de.hr.hrradio.commons.tracking.WandaLevel2;
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil;
import de.hr.hrradio.radio.today.model.api.TodayApi;

import java.util.List;

public class TodayView extends LayoutRessourceView implements PageItem {

    private WindowUtil windowUtil;

    private DpPixelUtil dpPixelUtil;

    private Station station;

    private TeaserListView todayTeaserList;

    private DataLoadingManager dataLoadingManager;


    public TodayView(Context context) {
        super(context);
        init();
    }

    public TodayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TodayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        // The cast requires the view to be created with an Activity context; any other Context
        // throws ClassCastException here.
        windowUtil = new WindowUtil((Activity) getContext());
        dpPixelUtil = new DpPixelUtil(getContext());

        // Must run first: the next two steps and the tablet spacing call all use todayTeaserList,
        // which is only set here.
        initLayout();
        initTodayTeaserList();
        initDataLoadingManager();

        TabletSupportUtil.addSpaceForLargeScreenAfterLayouting(getContext(), todayTeaserList.getRecyclerView());
    }


    private void initLayout() {
        this.todayTeaserList = (TeaserListView) findViewById(R.id.todayTeaserList);
    }

    private void initTodayTeaserList() {
        // Leaves room for two toolbar heights plus 16 dp, e.g. a 56 px toolbar and dpToPx(16)
        // returning 48 gives 2 * 56 + 48 = 160 px.
        int paddingFromTopInPx = 2 * windowUtil.getNavigationToolbarHeightInPx() + dpPixelUtil.dpToPx(16);
        this.todayTeaserList.setListTopPadding(paddingFromTopInPx);

        todayTeaserList.setOnClickListener(new TeaserListView.OnClickListener() {
            @Override
            public void onClick(TeaserBase teaser) {
                DocumentUtil.openSophoraDocument(getContext(), teaser, true, WandaLevel2.RADIO);
            }
        });
    }

    private void initDataLoadingManager() {
        // The colour is read once, from the station selected at construction time, so later
        // setStation calls do not recolour the loading and error views.
        int primaryColorResId = RadioStationManager.getInstance().getSelectedStationLinkColorResId();
        dataLoadingManager = new DataLoadingManager(getContext(), this, primaryColorResId, new ErrorView.OnErrorRetryListener() {
            @Override
            public void onRetry() {
                reload();
            }
        });
    }


    @Override
    public Station getStation() {
        return station;
    }

    @Override
    public void setStation(Station station) {
        // Only the first station, or one with a different id, stores it and reloads; setting a
        // station with the same id again does nothing and avoids a second request.
        if (this.station == null || !station.getId().equals(this.station.getId())) {
            this.station = station;

            this.todayTeaserList.setStation(station);
            reload();
        }
    }


    @Override
    public void reload() {
        // Each call starts a fresh task; the task reads the station field in the background, so
        // setStation must have run before reload.
        new LoadTodayTeaserListTask().execute();
    }

    class LoadTodayTeaserListTask extends BaseAsyncTask<Void, Void, List<TeaserGroup>> {

        @Override
        protected List<TeaserGroup> doInBackgroundImpl(Void aVoid) throws Exception {
            // Runs off the UI thread and uses whichever station is stored when the work executes.
            return TodayApi.getTodayTeasers(getContext(), station.getId());
        }

        @Override
        protected void onSuccess(final List<TeaserGroup> teaserGroups) {
            // Replaces the list contents with the fetched groups.
            todayTeaserList.updateView(teaserGroups, true);
        }

        @Override
        protected DataLoadingManager getDataReloadableManager() {
            return dataLoadingManager;
        }
    }

    @Override
    public DataLoadingManager getDataLoadingManager() {
        return dataLoadingManager;
    }

    @Override
    public String getPageTitle() {
        // Before any station is set, a fixed title is used.
        if (this.station != null) {
            return this.station.getTodayTabTitle();
        }
        return "Highlights";
    }

    @Override
    public void trackPI() {
        ((MyApplication) ((Activity) getContext()).getApplication()).getTracking().trackPageImpression(WandaLevel2.RADIO.getLevel2Value(), "Today", null, "index");

    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_today;
    }

    @Override
    public void releaseRessources() {

    }
}
