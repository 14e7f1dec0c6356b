/*
 * Shows a scrollable list of teaser groups for one radio station by wrapping a RecyclerView with
 * TeaserListAdapter and a toolbar scroll handler. Callers set the station first, which picks the
 * fallback teaser image and resets scroll and toolbar. They then pass groups to updateView, which
 * hands them to the adapter with that station and jumps to the top. Click listeners pass straight
 * through to the adapter. The list's top padding is exposed so a host can make room above the
 * content.
 */
package de.hr.hrradio.commons.teaser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase;
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserGroup;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.scrolling.ScrollDetectableRecyclerView;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.base.view.Scrollable;
import de.hr.hrradio.commons.constants.ViewConstants;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.ToolbarScrollHandler;

import java.util.List;

public class TeaserListView extends LayoutRessourceView implements Scrollable {

    private Station station;

    // UI objects
    private FrameLayout contentContainer;
    private ScrollDetectableRecyclerView recyclerView;

    // internal objects
    private DpPixelUtil dpPixelUtil;
    private TeaserListAdapter teaserListAdapter;
    private ToolbarScrollHandler toolbarScrollHandler;

    public TeaserListView(Context context) {
        super(context);

        init();
    }

    public TeaserListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TeaserListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Order matters: initLayout finds recyclerView, which the recycler setup and the toolbar
     * handler then use.
     */
    private void init() {
        this.dpPixelUtil = new DpPixelUtil(getContext());

        initLayout();
        initRecyclerView();
        initToolbarScrollHandler();
    }

    private void initLayout() {
        contentContainer = (FrameLayout) findViewById(R.id.contentContainer);
        recyclerView = (ScrollDetectableRecyclerView) findViewById(R.id.recyclerView);
    }

    /**
     * The bottom padding converts a fixed dp amount to pixels so the last rows stay clear of the
     * playback controls; the top side is left to setListTopPadding.
     */
    private void initRecyclerView() {
        // padding
        recyclerView.setPadding(0, 0, 0, dpPixelUtil.dpToPx(ViewConstants.BOTTOM_PADDING_FOR_CONTROLS_DP));

        // set fixed size to increase performance
        recyclerView.setHasFixedSize(true);

        // layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // adapter
        teaserListAdapter = new TeaserListAdapter(getContext());
        recyclerView.setAdapter(teaserListAdapter);
    }

    private void initToolbarScrollHandler() {
        // The context must be a RootActivity, since the handler shows and hides that activity's
        // toolbar container as the list scrolls.
        toolbarScrollHandler = new ToolbarScrollHandler(getContext(), ((RootActivity) getContext()).getToolbarContainer(), recyclerView);
    }


    /**
     * Uses the station from the last setStation call, and big rows read its link colour, so
     * setStation should come first when big teasers are enabled.
     */
    public void updateView(List<TeaserGroup> teaserGroups, boolean enableBigTeasers) {
        // set data
        teaserListAdapter.setData(teaserGroups, station, enableBigTeasers);

        // scroll list to top
        recyclerView.scrollToTop();
    }


    public void setStation(Station station) {
        // The method acts only when the station id changes, so setting the same station again does
        // not reset scroll or toolbar, and the stored station object is kept. The new fallback
        // image reaches rows as they are next bound.
        if (this.station == null || !station.getId().equals(this.station.getId())) {
            this.station = station;

            // set station-specific fallback image
            teaserListAdapter.setFallbackTeaserImgResId(station.getProgramFallbackImageResId());

            // scroll list to top
            recyclerView.scrollToTop();

            // show toolbar
            toolbarScrollHandler.showToolbar();
        }
    }


    public int getListTopPadding() {
        return recyclerView.getPaddingTop();
    }

    /**
     * Only the top side is replaced; left, right and the bottom control padding are kept.
     */
    public void setListTopPadding(int listTopPadding) {
        recyclerView.setPadding(
                recyclerView.getPaddingLeft(),
                listTopPadding,
                recyclerView.getPaddingRight(),
                recyclerView.getPaddingBottom()
        );
    }


    // SETTER / GETTER

    public void setOnClickListener(OnClickListener onClickListener) {
        teaserListAdapter.setOnClickListener(onClickListener);
    }

    public ScrollDetectableRecyclerView getRecyclerView() {
        return recyclerView;
    }


    // OVERRIDDEN METHODS

    @Override
    public FrameLayout getContentView() {
        return contentContainer;
    }

    @Override
    public Integer getContentTopPaddingPx() {
        // Converts 0 dp, so no content top padding is requested here; any top offset goes through
        // setListTopPadding instead.
        return dpPixelUtil.dpToPx(0);
    }

    @Override
    public void jumpToTop() {
        recyclerView.scrollToTop();
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_teaser_list;
    }


    // inner type definitions

    public interface OnClickListener {
        void onClick(TeaserBase teaser);
    }
}
