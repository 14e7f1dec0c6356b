/*
 * Shows public transport disruption messages for either all routes or a given list of favorite
 * routes, loaded in the background and shown as a sectioned list. Setup runs in the constructor,
 * but building the overview section and the first load wait for the first layout pass, because the
 * overview needs the list's measured width. Each load sorts the messages, groups them by source
 * and builds a fresh adapter with an overview section, one section per source in sorted order, and
 * a footer. An empty result replaces the list with an info text, and in favorites mode with no
 * favorites chosen an editing hint image is shown as well. Tapping a route in the overview scrolls
 * the list to that route's first message, using the same section order.
 */
package de.hr.hrradio.traffic.view.message;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import de.hr.appcommonslibrary.networking.view.BaseAsyncTask;
import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.appcommonslibrary.networking.view.ErrorView;
import de.hr.appcommonslibrary.networking.view.InjectableView;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.scrolling.ScrollDetectableRecyclerView;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.appcommonslibrary.view.util.WindowUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.base.view.Scrollable;
import de.hr.hrradio.commons.constants.ViewConstants;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.uicommons.ToolbarScrollHandler;
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil;
import de.hr.hrradio.traffic.model.TransportMessage;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportSource;
import de.hr.hrradio.traffic.model.api.TransportApi;
import de.hr.hrradio.traffic.util.TransportUtil;
import de.hr.hrradio.traffic.view.message.footer.TransportFooterSection;
import de.hr.hrradio.traffic.view.message.overview.TransportOverviewSection;
import de.hr.hrradio.traffic.view.message.overview.routes.TransportRouteViewHolder;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransportMessagesView extends LayoutRessourceView implements InjectableView, Scrollable {

    private final DpPixelUtil dpPixelUtil;
    private final WindowUtil windowUtil;

    private FrameLayout infoMessageLayer;
    private TextView infoMessageTextView;
    private ScrollDetectableRecyclerView recyclerView;
    private FrameLayout contentContainer;
    private ImageView ottoEditFavoritesHint;

    private TransportFooterSection footerSection;
    private TransportOverviewSection overviewSection;
    private DataLoadingManager dataLoadingManager;
    private SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter;
    private ToolbarScrollHandler toolbarScrollHandler;

    /**
     * Held in the order returned by TransportUtil.sortTransportMessages, which
     * jumpToTransportRoute relies on when turning a list index into an adapter position.
     */
    private List<TransportMessage> messages;

    /**
     * Replaced as a whole on each load; getGroupIndex sorts its key set again to find a source's
     * position.
     */
    private Map<TransportSource, List<TransportMessage>> groupedMessages = new HashMap<>();
    /**
     * Sorted keys of groupedMessages; their order is the order in which the message sections are
     * added to the adapter.
     */
    private List<TransportSource> sources;

    /**
     * List with route favorites. If null, all messages are loaded instead of favorites only.
     */
    private List<TransportRoute> favoriteTransportRoutes;

    /**
     * Without a favorites list the view loads all messages.
     */
    public TransportMessagesView(final Context context) {
        this(context, null);
    }

    /**
     * The context is cast to Activity here and to RootActivity in initToolbarScrollHandler, so it
     * must be a RootActivity.
     */
    public TransportMessagesView(final Context context, final List<TransportRoute> favoriteTransportRoutes) {
        super(context);

        dpPixelUtil = new DpPixelUtil(context);
        windowUtil = new WindowUtil((Activity) context);

        this.favoriteTransportRoutes = favoriteTransportRoutes;

        init();
    }

    private void init() {
        int progressBarColor = RadioStationManager.getInstance().getSelectedStationLinkColorResId();

        // Retry from the error view runs a full reload through the same task.
        dataLoadingManager = new DataLoadingManager(getContext(), this, progressBarColor, new ErrorView.OnErrorRetryListener() {
            @Override
            public void onRetry() {
                reload();
            }
        });

        // The view lookups must run first because every later init step uses the views they fetch.
        initLayout();
        initRecyclerView();
        initToolbarScrollHandler();
        initOtto();
        initFooterSection();

        // recyclerView.getWidth() is zero until the view has been laid out, so the overview
        // section and the first load wait for the first global layout, and the listener removes
        // itself so this runs once. The overview must exist before reload because
        // updateRecyclerView adds overviewSection to every new adapter.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                TabletSupportUtil.addSpaceForLargeScreen(getContext(), recyclerView);
                initOverviewSection();
                reload();
            }
        });
    }

    private void initLayout() {
        contentContainer = (FrameLayout) findViewById(R.id.contentContainer);
        recyclerView = (ScrollDetectableRecyclerView) findViewById(R.id.recyclerView);
        infoMessageLayer = (FrameLayout) findViewById(R.id.infoMessageLayer);
        infoMessageTextView = (TextView) findViewById(R.id.infoMessageTextView);
        ottoEditFavoritesHint = (ImageView) findViewById(R.id.ottoEditFavoritesHint);
    }

    private void initRecyclerView() {
        // Top padding is twice the navigation toolbar height, and the bottom padding leaves room
        // for the controls.
        recyclerView.setPadding(0, windowUtil.getNavigationToolbarHeightInPx() * 2, 0, dpPixelUtil.dpToPx(ViewConstants.BOTTOM_PADDING_FOR_CONTROLS_DP));
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initOverviewSection() {
        int recyclerViewWidth = recyclerView.getWidth();
        overviewSection = new TransportOverviewSection(new TransportRouteViewHolder.OnClickListener() {
            @Override
            public void onClick(final TransportRoute transportRoute) {
                jumpToTransportRoute(transportRoute);
            }
        }, Math.min(dpPixelUtil.dpToPx(800), recyclerViewWidth));
    }

    private void initFooterSection() {
        String footerText = "Die ÖPNV-Störungsmeldungen werden von Verkehrsverbünden in Hessen zur Verfügung gestellt." +
                " Alle Angaben ohne Gewähr.";

        footerSection = new TransportFooterSection(footerText);
    }

    private void initToolbarScrollHandler() {
        toolbarScrollHandler = new ToolbarScrollHandler(getContext(), ((RootActivity) getContext()).getToolbarContainer(), recyclerView);
    }

    /**
     * Sets the hint image height to 28% of the window height; for example, a 2000 px window gives
     * 560 px.
     */
    private void initOtto() {
        // Resize hint image for editing favorites
        ottoEditFavoritesHint.getLayoutParams().height = (int) (windowUtil.getWindowHeightInPx() * 0.28);
    }

    private void updateView() {
        // Only an empty result shows the info text; a single message is enough to show the list.
        boolean hasContent = !messages.isEmpty();

        if (hasContent) {
            updateRecyclerView();

        } else {
            updateInfoMessage();
        }
    }

    private void updateRecyclerView() {
        hideInfoMessage();

        // A new adapter on every load drops the sections of the previous load.
        sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter();

        recyclerView.setAdapter(sectionedRecyclerViewAdapter);

        // Update overview section
        sectionedRecyclerViewAdapter.addSection(overviewSection);
        overviewSection.setData(messages);

        // Update sections, a new adapter gets all sections added every time
        for (TransportSource source : sources) {
            List<TransportMessage> sourceMessage = groupedMessages.get(source);

            // Each source gets its own section holding only that source's messages, titled by the
            // source.
            TransportMessageSection transportMessageSection = new TransportMessageSection(getContext(),sourceMessage, source.getTitle());
            sectionedRecyclerViewAdapter.addSection(transportMessageSection);
        }

        // add footer
        sectionedRecyclerViewAdapter.addSection(footerSection);
        sectionedRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void updateInfoMessage() {
        // A non-null but empty favorites list means favorites mode with nothing chosen, which
        // takes priority over the plain empty-result text.
        if (favoriteTransportRoutes != null && favoriteTransportRoutes.isEmpty()) {
            showNoFavoritesInfoMessage();

        } else if (messages.isEmpty()) {
            // Only reached from updateView with an empty list, so this branch shows whenever
            // favorites are null or non-empty.
            showNoTransportMessagesAvailable();
        }
    }

    private void jumpToTransportRoute(TransportRoute transportRoute) {
        // Go through sorted list and check if the message route is equal to the clicked one
        for (TransportMessage message : messages) {
            // Only the first message whose route equals the clicked route is used, because of the
            // break below.
            if (message.getRoute() != null && message.getRoute().equals(transportRoute)) {
                Integer groupIndex = getGroupIndex(message.getRoute().getSource());

                // The position adds the message's index in the sorted list, the source's index
                // among sorted sources and a fixed offset of 2; for example, a message at index 3
                // whose source is second (index 1) lands at 3 + 1 + 2 = 6.
                int headerIndex = 2;

                // Calculate position with group index and message index for header
                int indexPosition = messages.indexOf(message) + groupIndex + headerIndex;
                recyclerView.scrollToPosition(indexPosition);

                break;
            }
        }
    }

    private Integer getGroupIndex(TransportSource transportSource) {
        // get the index of the source with a sorted list of sources
        List<TransportSource> sourceList = TransportUtil.sortTransportSources(groupedMessages.keySet());

        for (TransportSource listSource : sourceList) {
            // Sources are compared by identity, so a match needs the route's source to be the same
            // object as a map key; with no match the method returns null.
            if (transportSource == listSource) {
                return sourceList.indexOf(transportSource);
            }
        }

        return null;
    }

    private void showNoFavoritesInfoMessage() {
        showInfoMessage("Es sind noch keine Favoriten ausgewählt." +
                " Zum Konfigurieren der Favoriten oben rechts auf „Bearbeiten“ tippen.");

        ottoEditFavoritesHint.setVisibility(View.VISIBLE);
    }

    private void showNoTransportMessagesAvailable() {
        // In favorites mode the text says that no messages exist for the favorites.
        if(favoriteTransportRoutes != null) {
            showInfoMessage("Zu den Favoriten liegen keine Verkehrsmeldungen vor.");
        } else {
            showInfoMessage("Es liegen keine Verkehrsmeldungen vor.");
        }

        // The editing hint only belongs to the no-favorites case, so it is hidden here.
        ottoEditFavoritesHint.setVisibility(View.GONE);
    }

    private void showInfoMessage(final String message) {
        infoMessageLayer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        infoMessageTextView.setText(message);
    }

    private void hideInfoMessage() {
        infoMessageLayer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void reload() {
        // The load runs asynchronously, so the scroll to top and the toolbar reveal happen at
        // once, before new data arrives.
        new LoadTransportMessagesTask().execute();
        recyclerView.scrollToTop();
        toolbarScrollHandler.showToolbar();
    }

    public DataLoadingManager getDataLoadingManager() {
        return dataLoadingManager;
    }

    private void setTransportMessages(List<TransportMessage> transportMessages) {
        messages = transportMessages;

        // Sorting comes before grouping, and the source order comes from the grouped keys, so the
        // overview and the sections see the same sorted messages.
        messages = TransportUtil.sortTransportMessages(messages);
        groupedMessages = TransportUtil.groupMessagesBySource(messages);
        sources = TransportUtil.sortTransportSources(groupedMessages.keySet());

        updateView();
    }

    class LoadTransportMessagesTask extends BaseAsyncTask<Void, Void, List<TransportMessage>> {

        @Override
        protected List<TransportMessage> doInBackgroundImpl(final Void aVoid) throws Exception {
            // Without a favorites list, load all messages
            if (favoriteTransportRoutes != null) {
                // Favorites mode, even with an empty list, asks the API only for those routes.
                return TransportApi.getTransportMessagesForListOfRoutes(getContext(), favoriteTransportRoutes);

            } else {
                return TransportApi.getAllTransportMessages(getContext());
            }
        }

        @Override
        protected void onSuccess(final List<TransportMessage> transportMessages) {
            // Hands the result to setTransportMessages, which sorts, groups and redraws.
            setTransportMessages(transportMessages);
        }

        @Override
        protected DataLoadingManager getDataReloadableManager() {
            // The task reports through the manager created in init, whose retry listener calls
            // reload.
            return dataLoadingManager;
        }
    }

    public void setFavoriteTransportRoutes(List<TransportRoute> favoriteTransportRoutes) {
        // Passing null switches to loading all messages; any value triggers a reload.
        this.favoriteTransportRoutes = favoriteTransportRoutes;
        reload();
    }

    @Override
    public FrameLayout getContentView() {
        return contentContainer;
    }

    @Override
    public Integer getContentTopPaddingPx() {
        // No extra top padding is reported; the list sets its own top padding in initRecyclerView.
        return dpPixelUtil.dpToPx(0);
    }

    @Override
    public void jumpToTop() {
        recyclerView.scrollToTop();
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.view_traffic;
    }

}
