/*
 * Shows a station's live timeline by merging EPG program teasers, loaded in a background task,
 * with the current track data from the shared audio playback controller into one list that
 * TimelineAdapter renders. Calling setStation with a new station triggers reload, which clears the
 * adapter, shows the loading indicator and starts LoadEpgTask. Its onSuccess stores the teasers
 * and passes them to handleData. The playback listener feeds three events back into the view:
 * track changes rebuild the timeline from the stored teasers, player state changes schedule a
 * delayed refresh of the active track row, and back-to-live scrolls to the top. releaseRessources
 * undoes the listener registration and any pending timer, so it has to be called once the view is
 * discarded.
 */
package de.hr.hrradio.radio.timeline.view;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import de.hr.appcommonslibrary.networking.view.BaseAsyncTask;
import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.appcommonslibrary.networking.view.ErrorView;
import de.hr.appcommonslibrary.networking.view.InjectableView;
import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.scrolling.ScrollDetectableRecyclerView;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.appcommonslibrary.view.util.WindowUtil;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.PageItem;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.constants.ViewConstants;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.tracking.WandaLevel2;
import de.hr.hrradio.commons.uicommons.ToolbarScrollHandler;
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil;
import de.hr.hrradio.radio.epg.model.api.EpgApi;
import de.hr.hrradio.radio.timeline.model.RadioTimelineWrapper;
import de.hr.hrradio.radio.timeline.util.TimelineWrapperUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TimelineView extends LayoutRessourceView implements InjectableView, PageItem {


    /**
     * Drives the loading indicator and the error view, whose retry action calls reload.
     */
    private DataLoadingManager dataLoadingManager;
    private Station station;

    private FrameLayout contentContainer;
    private ScrollDetectableRecyclerView recyclerView;
    private LinearLayoutManager recyclerViewLayoutManager;
    private AudioPlaybackController audioPlaybackController;
    private AudioPlaybackController.AudioPlaybackListener audioPlaybackListener;
    private TimelineAdapter timelineAdapter;
    /**
     * Holds the single pending delayed refresh of the active row; it is cancelled before a new one
     * is scheduled and whenever the timeline is replaced.
     */
    private Timer notifyActiveTrackChangeTimer;
    /**
     * The player state from the previous callback, so that repeated reports of the same state do
     * not re-render the active row.
     */
    private PlayerDevice.State lastPlayerState;
    private ToolbarScrollHandler toolbarScrollHandler;
    private TimelineBuilder timelineBuilder;
    private final DpPixelUtil dpPixelUtil;
    private final WindowUtil windowUtil;
    /**
     * The teasers from the last successful EPG load; track-change callbacks reuse them, and until
     * a load finishes they are null.
     */
    private List<RadioProgramTeaser> radioProgramTeasers;


    /**
     * The context is cast to Activity here and in init, to MyApplication via its application, and
     * to RootActivity for the toolbar, so the view only works inside a RootActivity.
     */
    public TimelineView(Context context) {
        super(context);
        this.dpPixelUtil = new DpPixelUtil(context);
        this.windowUtil = new WindowUtil((Activity) context);
        init();
    }

    @Override
    public void releaseRessources() {
        if (audioPlaybackListener != null) {
            audioPlaybackController.removeListener(audioPlaybackListener);
        }
        cancelNotifyActiveTrackChangeTimer();
    }

    /**
     * The loading manager and builder are created before the layout steps that use them, and the
     * playback listener is registered last, once the adapter that its callbacks touch exists.
     */
    private void init() {
        MyApplication application = (MyApplication) ((Activity) getContext()).getApplication();
        audioPlaybackController = application.getAudioPlaybackController();

        int selectedStationLinkColorResId = RadioStationManager.getInstance().getSelectedStationLinkColorResId();
        dataLoadingManager = new DataLoadingManager(getContext(), this, selectedStationLinkColorResId, new ErrorView.OnErrorRetryListener() {
            @Override
            public void onRetry() {
                TimelineView.this.reload();
            }
        });
        timelineBuilder = new TimelineBuilder();

        initLayout();
        initRecyclerView();
        initToolbarScrollHandler();
        initAudioPlaybackControllerListener();

        TabletSupportUtil.addSpaceForLargeScreenAfterLayouting(getContext(), recyclerView);
    }

    private void initLayout() {
        contentContainer = findViewById(R.id.contentContainer);
        recyclerView = findViewById(R.id.recyclerView);
    }

    private void initRecyclerView() {
        // The top padding is twice the navigation toolbar height and the bottom padding is a fixed
        // dp value converted to pixels, so the first and last rows are not hidden under the
        // toolbar or the player controls.
        int extraPaddingCausedByToolbar = windowUtil.getNavigationToolbarHeightInPx() * 2;
        int bottomPaddingInPx = dpPixelUtil.dpToPx(ViewConstants.BOTTOM_PADDING_FOR_CONTROLS_DP);
        recyclerView.setPadding(0, extraPaddingCausedByToolbar, 0, bottomPaddingInPx);
        recyclerView.setHasFixedSize(true);
        recyclerViewLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        timelineAdapter = new TimelineAdapter(getContext(), audioPlaybackController);
        recyclerView.setAdapter(timelineAdapter);
    }

    private void initToolbarScrollHandler() {
        RootActivity rootActivity = (RootActivity) getContext();
        toolbarScrollHandler = new ToolbarScrollHandler(getContext(), rootActivity.getToolbarContainer(), recyclerView);
    }

    private void initAudioPlaybackControllerListener() {
        this.audioPlaybackListener = new AudioPlaybackController.AudioPlaybackListener() {
            @Override
            public void onPlayerStateChanged(PlayerDevice.State playerState, long timeOffsetToLive, boolean isTimeshiftData) {
                TimelineView.this.onPlayerStateChanged(playerState);
            }

            @Override
            public void onTracksChanged(StationGroupedTracks stationGroupedTracks) {
                TimelineView.this.onTracksChanged();
            }

            @Override
            public void backToLive() {
                TimelineView.this.onBackToLive();
            }
        };
        audioPlaybackController.addListener(audioPlaybackListener);
    }

    /**
     * The active index is captured when the callback arrives, and the row is refreshed 250 ms
     * later. Because java.util.Timer runs on its own thread, the adapter call is posted back to
     * the UI thread. A later state change cancels the earlier timer, so only the newest one fires.
     * lastPlayerState is updated even when no refresh is scheduled.
     */
    private void onPlayerStateChanged(PlayerDevice.State playerState) {
        final Integer activeTrackIndex = timelineAdapter.getActiveTrackIndex();
        if (isActiveTrackRerenderNecessary(activeTrackIndex, playerState)) {
            cancelNotifyActiveTrackChangeTimer();
            notifyActiveTrackChangeTimer = new Timer();
            notifyActiveTrackChangeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timelineAdapter.notifyItemChanged(activeTrackIndex);
                        }
                    });
                }
            }, 250L);
        }
        lastPlayerState = playerState;
    }

    /**
     * True only when the adapter has an active track, the state differs from the previous one, and
     * the new state is PLAYING, PAUSING or ENDING. For example, PAUSING to PLAYING gives true,
     * PLAYING to PLAYING gives false, and a change to any other state gives false.
     */
    private boolean isActiveTrackRerenderNecessary(Integer activeTrackIndex, final PlayerDevice.State playerState) {
        return activeTrackIndex != null
                && (lastPlayerState == null || lastPlayerState != playerState)
                && (playerState == PlayerDevice.State.PLAYING || playerState == PlayerDevice.State.PAUSING
                || playerState == PlayerDevice.State.ENDING);
    }

    /**
     * Reuses the last loaded teasers; if no EPG load has finished yet they are null, and
     * handleData ignores the call.
     */
    private void onTracksChanged() {
        TimeGroupedTracks groupedTracks = getGroupedTracks();
        if (groupedTracks != null) {
            handleData(radioProgramTeasers, groupedTracks, false);
        }
    }

    /**
     * Scrolls back only when the current or first past title is not already on screen, which
     * avoids jumping when the user can already see it.
     */
    private void onBackToLive() {
        if (!isCurrentOrFirstPastTitleInViewport()) {
            recyclerView.scrollToTop();
            toolbarScrollHandler.showToolbar();
        }
    }

    private void cancelNotifyActiveTrackChangeTimer() {
        if (notifyActiveTrackChangeTimer != null) {
            notifyActiveTrackChangeTimer.cancel();
            notifyActiveTrackChangeTimer = null;
        }
    }

    /**
     * The adapter is emptied first, so the updateTimeline call that follows the load finds an
     * empty list and replaces the whole timeline instead of syncing it.
     */
    @Override
    public void reload() {
        dataLoadingManager.showActivityIndicator();
        recyclerView.scrollToTop();
        toolbarScrollHandler.showToolbar();
        timelineAdapter.setRadioTimelineWrapper(Collections.<RadioTimelineWrapper>emptyList(), station);
        new LoadEpgTask().execute();
    }

    /**
     * Does nothing unless a station is set, the loading manager is not initializing, and both
     * inputs are non-null. When the call comes from a track change and every program is already
     * past, the EPG is fetched again. A call from the load task skips that check, because
     * otherwise a freshly loaded EPG with only past programs would start reload again and again.
     */
    private void handleData(List<RadioProgramTeaser> radioPrograms, TimeGroupedTracks timeGroupedTracks,
                            boolean calledFromInitializing) {
        if (station != null && !dataLoadingManager.isInitializingInProgress()
                && radioPrograms != null && timeGroupedTracks != null) {
            dataLoadingManager.dismissActivityIndicator();
            if (getContext() instanceof RootActivity) {
                ((RootActivity) getContext()).getSwipeRefreshLayout().dismissActivityIndicator();
            }
            if (!isCompleteReloadNecessary(radioPrograms) || calledFromInitializing) {
                updateTimeline(radioPrograms, timeGroupedTracks);
            } else {
                reload();
            }
        }
    }

    /**
     * The adapter is left untouched when the new timeline matches the current one element by
     * element. Otherwise the whole list is replaced on a station change, on an empty adapter or on
     * a changed order, and in all other cases the existing rows are synced in place.
     */
    private void updateTimeline(List<RadioProgramTeaser> radioPrograms, TimeGroupedTracks timeGroupedTracks) {
        List<RadioTimelineWrapper> newTimeline = timelineBuilder.buildTimeline(radioPrograms, timeGroupedTracks);
        if (!isEquals(timelineAdapter.getRadioTimelineWrappers(), newTimeline)) {
            cancelNotifyActiveTrackChangeTimer();
            if (isStationChange() || timelineAdapter.getRadioTimelineWrappers().isEmpty()
                    || TimelineWrapperUtil.hasOrderChanged(newTimeline, timelineAdapter.getRadioTimelineWrappers())) {
                timelineAdapter.setRadioTimelineWrapper(newTimeline, station);
            } else {
                timelineAdapter.syncRadioTimelineWrappers(newTimeline);
            }
        }
    }

    /**
     * Also counts as a change when the adapter has not been given a station yet.
     */
    private boolean isStationChange() {
        return timelineAdapter.getStation() == null
                || timelineAdapter.getStation().getId() != station.getId();
    }

    // A complete reload is only needed once every program lies in the past and none is live.
    private boolean isCompleteReloadNecessary(List<RadioProgramTeaser> radioProgramTeasers) {
        // The current time is read again for every teaser, and the loop stops at the first live or
        // future one. An empty list returns true.
        for (final RadioProgramTeaser radioProgramTeaser : radioProgramTeasers) {
            if (radioProgramTeaser.isLive() || radioProgramTeaser.getStartingMs() >= new Date().getTime()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Station getStation() {
        return station;
    }

    /**
     * Does nothing when the station has the same id as the current one, so repeated calls do not
     * reload. The argument is dereferenced, so it must not be null.
     */
    @Override
    public void setStation(Station station) {
        if (this.station == null ||
                !station.getId().equals(this.station.getId())) {
            this.station = station;
            reload();
        }
    }

    @Override
    public DataLoadingManager getDataLoadingManager() {
        return dataLoadingManager;
    }

    /**
     * Gets the current track data for the selected station from the playback service connector, or
     * null when no station is set.
     */
    private TimeGroupedTracks getGroupedTracks() {
        if (station != null) {
            return audioPlaybackController.getAudioServiceUiConnector().getCurrentTrackData(station.getId());
        } else {
            return null;
        }
    }

    /**
     * The range check includes both ends. For example, with rows 3 to 8 visible, index 5 or 8
     * gives true and index 9 gives false. A null index gives false.
     */
    private boolean isCurrentOrFirstPastTitleInViewport() {
        int firstVisibleItemPosition = recyclerViewLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = recyclerViewLayoutManager.findLastVisibleItemPosition();
        Integer currentOrFirstPositiveTrackNumber = timelineAdapter.getCurrentOrFirstPastTitleIndex();
        if (currentOrFirstPositiveTrackNumber != null
                && firstVisibleItemPosition <= currentOrFirstPositiveTrackNumber
                && lastVisibleItemPosition >= currentOrFirstPositiveTrackNumber) {
            return true;
        }
        return false;
    }

    /**
     * Lists of different sizes differ at once; otherwise each pair of elements at the same
     * position is compared with the wrappers' own two-argument equals. Two empty lists count as
     * equal.
     */
    private boolean isEquals(List<RadioTimelineWrapper> radioTimelineWrappers1, List<RadioTimelineWrapper> radioTimelineWrappers2) {
        if (radioTimelineWrappers1.size() != radioTimelineWrappers2.size()) {
            return false;
        }

        for (int i = 0; i < radioTimelineWrappers1.size(); i++) {
            if (!radioTimelineWrappers1.get(i).equals(radioTimelineWrappers2.get(i), false)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public FrameLayout getContentView() {
        return contentContainer;
    }

    @Override
    public Integer getContentTopPaddingPx() {
        return dpPixelUtil.dpToPx(0);
    }

    /**
     * Reports a page impression named "Timeline" under the RADIO level-two value.
     */
    @Override
    public void trackPI() {
        MyApplication application = (MyApplication) ((Activity) getContext()).getApplication();
        application.getTracking().trackPageImpression(WandaLevel2.RADIO.getLevel2Value(), "Timeline", null, "index");
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_timeline;
    }

    @Override
    public String getPageTitle() {
        return "Live";
    }

    /**
     * The task reads the station once when it is created, and onSuccess compares it with the
     * view's current station.
     */
    class LoadEpgTask extends BaseAsyncTask<Void, Void, Void> {

        private final Station loadingStation = station;
        private List<RadioProgramTeaser> loadedTeasers;

        public LoadEpgTask() {
            super(false);
        }

        @Override
        protected Void doInBackgroundImpl(Void param) throws Exception {
            // Runs off the UI thread. The shared field that onTracksChanged reads is set in onSuccess.
            // The list is reversed in place, so it must be mutable.
            List<RadioProgramTeaser> teasers = EpgApi.getEpg(getContext(), loadingStation.getId());
            Collections.reverse(teasers);
            loadedTeasers = teasers;
            return null;
        }

        @Override
        protected void onSuccess(Void result) {
            // A load that finishes after the user switched stations is dropped, so it cannot
            // overwrite the newer station's teasers.
            if (station == null || !loadingStation.getId().equals(station.getId())) {
                return;
            }
            radioProgramTeasers = loadedTeasers;
            handleData(radioProgramTeasers, getGroupedTracks(), true);
        }

        /**
         * Gives the base task the view's loading manager, which it uses for loading and error
         * display.
         */
        @Override
        protected DataLoadingManager getDataReloadableManager() {
            return dataLoadingManager;
        }
    }
}
