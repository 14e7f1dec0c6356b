package de.hr.hrradio.radio.epg.view;

import android.app.Activity;
import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import de.hr.appcommonslibrary.networking.view.BaseAsyncTask;
import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.appcommonslibrary.networking.view.ErrorView;
import de.hr.appcommonslibrary.paging.DisableableViewPager;
import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.appcommonslibrary.toolbar.ToolbarManager;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.scrolling.DeltaScrollListener;
import de.hr.appcommonslibrary.view.scrolling.ScrollDetectableRecyclerView;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.appcommonslibrary.view.util.WindowUtil;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.PageItem;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.constants.ViewConstants;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.tracking.WandaLevel2;
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil;
import de.hr.hrradio.radio.epg.model.api.EpgApi;
import de.hr.hrradio.radio.epg.view.daychooser.EpgDayAdapter;
import de.hr.hrradio.radio.epg.view.daychooser.EpgDayChooserView;

import java.util.Date;
import java.util.List;

/**
 * Program-guide page for one station: a scrollable teaser list under a day chooser, with the app
 * toolbar and the day chooser reacting to list scrolling. Changing the station with setStation, or
 * picking a day in the chooser, leads to reload. reload starts LoadEpgTask, which fetches that
 * day's teasers through EpgApi and on success hands them to EpgAdapter. init must look up the
 * views before the recycler, day-chooser and toolbar setup, because those steps use them. Spacing
 * that depends on measured toolbar and tab heights waits for the first global layout.
 */
public class EpgView extends LayoutRessourceView implements PageItem {

	private final DpPixelUtil dpPixelUtil;
	private final WindowUtil windowUtil;
	private final DisableableViewPager parentViewPager;

	private LinearLayoutManager layoutManager;
	private ToolbarManager toolbarViewHandler;
	private ToolbarManager epgDayChooserViewHandler;
	private FrameLayout contentContainer;
	private EpgAdapter epgAdapter;
	private DataLoadingManager dataLoadingManager;
	private ScrollDetectableRecyclerView recyclerView;
	private EpgDayChooserView epgDayChooserView;
	private Station station;

	public EpgView(Context context, DisableableViewPager parentViewPager) {
		super(context);
		dpPixelUtil = new DpPixelUtil(context);
		windowUtil = new WindowUtil((Activity) context);
		this.parentViewPager = parentViewPager;
		init();
	}

	private void init() {
		int linkColorResId = RadioStationManager.getInstance().getSelectedStationLinkColorResId();
		// Load errors are shown through this manager, and its retry reloads today's listing rather
		// than the last chosen day.
		dataLoadingManager = new DataLoadingManager(getContext(), this, linkColorResId, new
				ErrorView.OnErrorRetryListener() {
					@Override
					public void onRetry() {
						reload();
					}
				});

		initLayout();
		initRecyclerView();
		initEpgDayChooserView();
		initToolbarScrollHandlers();

		//as soon as the view has been drawn, correct positions for tablet devices
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed first so the setup below runs once, after the first layout pass, when
				// heights can be measured.
				getViewTreeObserver().removeOnGlobalLayoutListener(this);

				TabletSupportUtil.addSpaceForLargeScreen(getContext(), recyclerView);
				TabletSupportUtil.addSpaceForLargeScreen(getContext(), epgDayChooserView);

				adjustEpgViewSpacing();

				epgDayChooserView.centerTodayInScrollArea();
			}
		});
	}

	private void initLayout() {
		contentContainer = (FrameLayout) findViewById(R.id.contentContainer);
		recyclerView = (ScrollDetectableRecyclerView) findViewById(R.id.recyclerView);
		epgDayChooserView = (EpgDayChooserView) findViewById(R.id.epgDayChooserView);
	}

	private void initRecyclerView() {
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);

		epgAdapter = new EpgAdapter();
		recyclerView.setAdapter(epgAdapter);

		recyclerView.setDeltaScrollListener(new DeltaScrollListener() {
			@Override
			public void onScroll(int deltaY) {
				// Each scroll delta goes to both managers so they react to the same scroll. These
				// managers are created in initToolbarScrollHandlers, which init runs after this
				// listener is set but before any scroll can occur.
				epgDayChooserViewHandler.handleScrollActivity(deltaY);
				toolbarViewHandler.handleScrollActivity(deltaY);
			}
		});


	}

	private void initEpgDayChooserView() {
		epgDayChooserView.setOnDayChangeListener(new EpgDayAdapter.OnDayChangeListener() {
			@Override
			public void onDayChange(Date day) {
				reload(day);
			}
		});
		epgDayChooserView.setParentViewPager(parentViewPager);
	}


	/**
	 * Navigation toolbar height plus, when hosted by a RootActivity, its tab layout height. Before
	 * layout the tab height reads 0, which is why callers use it from the global layout callback.
	 */
	private int getToolbarAndTabHeight() {
		int toolbarAndTabbarHeight = windowUtil.getNavigationToolbarHeightInPx();
		if (getContext() instanceof RootActivity) {
			toolbarAndTabbarHeight += ((RootActivity) getContext()).getTabLayout().getHeight();
		}
		return toolbarAndTabbarHeight;
	}

	private void initToolbarScrollHandlers() {
		// Casts the context to RootActivity without a check, unlike getToolbarAndTabHeight, so
		// this view has to be hosted in a RootActivity.
		toolbarViewHandler = new ToolbarManager(getContext(), ((RootActivity) getContext()).getToolbarContainer(),
				false);
		epgDayChooserViewHandler = new ToolbarManager(getContext(), epgDayChooserView, true);
	}

	private void adjustEpgViewSpacing() {
		// List content starts below the toolbar and tabs plus a further 78 dp, which is below the
		// day chooser that is placed at the toolbar-and-tab offset.
		int topPaddingPx = getToolbarAndTabHeight() + dpPixelUtil.dpToPx(78);
		int bottomPaddingPx = dpPixelUtil.dpToPx(ViewConstants.BOTTOM_PADDING_FOR_CONTROLS_DP);

		recyclerView.setPadding(recyclerView.getPaddingLeft(),
				topPaddingPx,
				recyclerView.getPaddingLeft(),
				bottomPaddingPx);

		// Pushes the day chooser down by the toolbar-and-tab height; the changed layout params
		// apply on the next layout pass.
		int epgDayChooserPaddingPx = getToolbarAndTabHeight();
		((FrameLayout.LayoutParams) epgDayChooserView.getLayoutParams()).topMargin = epgDayChooserPaddingPx;
	}

	@Override
	protected int getLayoutRessource() {
		return R.layout.view_epg;
	}

	private void updateViewData(List<RadioProgramTeaser> radioProgramTeasers) {
		epgAdapter.setEpg(radioProgramTeasers, station);
	}

	@Override
	public Station getStation() {
		return station;
	}

	@Override
	public void setStation(Station station) {
		// Reloads only when the station id actually changes, and the first call, made while no
		// station is set yet, always loads.
		if (this.station == null || !station.getId().equals(this.station.getId())) {
			this.station = station;
			epgDayChooserView.setStation(station);
			reload();
		}

	}

	@Override
	public void reload() {
		// Without a chosen day the current date is loaded.
		Date date = new Date();
		reload(date);
	}

	private void reload(Date day) {
		// Each call starts a new task, then scrolls the list to the top and shows both bars before
		// any data arrives.
		LoadEpgTask loadEpgTask = new LoadEpgTask();
		loadEpgTask.execute(day);
		recyclerView.scrollToTop();

		toolbarViewHandler.showToolbar();
		epgDayChooserViewHandler.showToolbar();
	}

	@Override
	public DataLoadingManager getDataLoadingManager() {
		return dataLoadingManager;
	}

	@Override
	public FrameLayout getContentView() {
		return contentContainer;
	}

	@Override
	public void releaseRessources() {

	}

	class LoadEpgTask extends BaseAsyncTask<Date, Void, List<RadioProgramTeaser>> {
		@Override
		protected List<RadioProgramTeaser> doInBackgroundImpl(Date day) throws Exception {
			// Reads the station field when the task runs in the background, so it uses whichever
			// station is set at that moment.
			List<RadioProgramTeaser> teasers = EpgApi.getEpgForDay(day, EpgView.this.getContext(), station.getId());
			return teasers;
		}

		@Override
		protected void onSuccess(final List<RadioProgramTeaser> radioProgramTeasers) {
			updateViewData(radioProgramTeasers);
		}

		@Override
		protected DataLoadingManager getDataReloadableManager() {
			return dataLoadingManager;
		}
	}

	@Override
	public Integer getContentTopPaddingPx() {
		// Reports no extra top padding, since the list's own padding already makes room for the
		// toolbar and the day chooser.
		return dpPixelUtil.dpToPx(0);
	}

	/**
	 * Sends a page impression under the RADIO level with the page name "EPG".
	 */
	@Override
	public void trackPI() {
		((MyApplication) ((Activity) getContext()).getApplication()).getTracking()
				.trackPageImpression(WandaLevel2.RADIO.getLevel2Value(), "EPG", null, "index");
	}

	@Override
	public String getPageTitle() {
		return "Programm";
	}
}
