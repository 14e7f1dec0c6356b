/*
 * Shows news teasers in a TeaserListView and keeps that list in step with the selected radio
 * station. onViewCreated sets up the helpers, the DataLoadingManager, the view lookups, list
 * styling and a station listener, then calls reload. Reload runs LoadNewsTeaserListTask, which
 * fetches teaser groups from the news URL and passes them to the list on success. onResume reloads
 * only when the data is stale, and onDestroyView removes the station listener that each new view
 * registers.
 */
package de.hr.hrradio.news.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import de.hr.appcommonslibrary.networking.view.BaseAsyncTask
import de.hr.appcommonslibrary.networking.view.DataLoadingManager
import de.hr.appcommonslibrary.networking.view.ErrorView
import de.hr.appcommonslibrary.networking.view.InjectableView
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserGroup
import de.hr.appcommonslibrary.sophora.service.TeaserService
import de.hr.appcommonslibrary.view.util.DpPixelUtil
import de.hr.appcommonslibrary.view.util.WindowUtil
import de.hr.hrradio.MyApplication
import de.hr.hrradio.R
import de.hr.hrradio.base.service.ServiceUrlLoader
import de.hr.hrradio.base.view.Reloadable
import de.hr.hrradio.base.view.RootActivity
import de.hr.hrradio.base.view.RootFragment
import de.hr.hrradio.base.view.Scrollable
import de.hr.hrradio.commons.constants.ViewConstants
import de.hr.hrradio.commons.document.DocumentUtil
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.Station
import de.hr.hrradio.commons.teaser.TeaserListView
import de.hr.hrradio.commons.tracking.WandaLevel2
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil

/**
 * Fragment showing a [TeaserListView].
 */
class NewsFragment : Fragment(), RootFragment, InjectableView, Scrollable, Reloadable {

    /**
     * Both helpers are assigned in onViewCreated before initNewsTeaserList reads them; any earlier
     * access throws UninitializedPropertyAccessException.
     */
    private lateinit var dpPixelUtil: DpPixelUtil
    private lateinit var windowUtil: WindowUtil

    private var newsTeaserList: TeaserListView? = null
    private var contentContainer: FrameLayout? = null

    private var dataLoadingManager: DataLoadingManager? = null
    private var radioStationListener: RadioStationManager.RadioStationManagerListener? = null


    /**
     * Load news from service and show it in the [.newsTeaserList].
     */
    inner class LoadNewsTeaserListTask : BaseAsyncTask<Void, Void, List<TeaserGroup>>() {
        override fun getDataReloadableManager(): DataLoadingManager {
            // The non-null assertion requires initDataLoadingManager to have run before any task
            // is executed, otherwise this throws a NullPointerException.
            return dataLoadingManager!!
        }

        override fun onSuccess(teaserGroups: List<TeaserGroup>) {
            // If the list view was not found in the layout, the loaded groups are dropped
            // silently.
            newsTeaserList?.updateView(teaserGroups, false)
        }

        override fun doInBackgroundImpl(aVoid: Void?): List<TeaserGroup> {
            val urlConfig = ServiceUrlLoader.URL_CONFIG
            val url = urlConfig.news
            // context is the fragment's current context, read when this runs, so it is null if the
            // fragment has been detached by then.
            return TeaserService.getTeaser(context, url)
        }
    }


    /*****************************************************************************/
    /*****   LIFECYCLE                                                 ****/
    /*****************************************************************************/

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws ClassCastException if the host context is not an Activity; a null
        // context passes through as null.
        windowUtil = WindowUtil(context as Activity?)
        dpPixelUtil = DpPixelUtil(context)

        activity?.title = "News"

        // The order matters: the manager must exist before reload runs at the end, initLayout must
        // find newsTeaserList before initNewsTeaserList configures it, and the helpers set above
        // are needed for the list padding.
        initDataLoadingManager()
        initLayout()
        initNewsTeaserList()
        initRadioStationManager()

        // Add extra padding for large screen (e.g. tablets).
        TabletSupportUtil.addSpaceForLargeScreenAfterLayouting(context, newsTeaserList?.getRecyclerView())

        // News is always taking the full screen.
        (context as? RootActivity)?.setProgramDialWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        (context as? RootActivity)?.setToolbarWidth(ViewGroup.LayoutParams.MATCH_PARENT)

        // Every newly created view fetches fresh data, regardless of staleness.
        reload()
    }

    override fun onResume() {
        super.onResume()
        // Comparing with true treats a missing manager as not stale, so no reload happens.
        if (dataLoadingManager?.isDataStale(ViewConstants.DATA_STALE_LIMIT_IN_MIN) == true) {
            reload()
        }

        (activity?.application as? MyApplication)?.tracking?.trackPageImpression(
                WandaLevel2.NEWS.level2Value, "News", null, "index")
    }

    /**
     * Reload the data in the fragment.
     */
    override fun reload() {
        // A new task instance is created on every call, which matches the error retry in
        // initDataLoadingManager.
        LoadNewsTeaserListTask().execute()
    }

    override fun onDestroyView() {
        // This pairs with addListener in initRadioStationManager, which each new view runs, so the
        // singleton stops calling back into this fragment.
        RadioStationManager.getInstance().removeListener(radioStationListener)
        super.onDestroyView()
    }


    /*****************************************************************************/
    /*****   INIT                                                            *****/
    /*****************************************************************************/

    private fun initDataLoadingManager() {
        val selectedStationLinkColorResId = RadioStationManager.getInstance().selectedStationLinkColorResId
        // The link color is taken from the station selected at creation time; later station
        // changes do not update it.
        dataLoadingManager = DataLoadingManager(context, this,
                selectedStationLinkColorResId, ErrorView.OnErrorRetryListener { LoadNewsTeaserListTask().execute() })
    }

    private fun initLayout() {
        // Both lookups return null if the ids are missing from the layout, which turns later list
        // calls into no-ops.
        contentContainer = view?.findViewById(R.id.contentContainer)
        newsTeaserList = view?.findViewById(R.id.newsTeaserList)
    }

    private fun initNewsTeaserList() {
        // The top padding is the toolbar height plus 16 dp, so a 112 px toolbar at density 2 gives
        // 112 + 32 = 144 px.
        newsTeaserList?.setListTopPadding(
                windowUtil.navigationToolbarHeightInPx + dpPixelUtil.dpToPx(16))
        newsTeaserList?.setOnClickListener(object : TeaserListView.OnClickListener {
            override fun onClick(base: TeaserBase) {
                // A click after detachment has no context and opens nothing.
                context?.let {
                    DocumentUtil.openSophoraDocument(it, base, false, WandaLevel2.NEWS)
                }
            }
        })
    }

    private fun initRadioStationManager() {
        radioStationListener = object : RadioStationManager.RadioStationManagerListener {
            override fun onStationChange(station: Station) {
                newsTeaserList?.setStation(station)
            }
        }
        // This registration runs once per created view, and the removal in onDestroyView balances
        // it.
        RadioStationManager.getInstance().addListener(radioStationListener)
    }


    /*****************************************************************************/
    /*****   OVERRIDDEN METHODS                                                  *****/
    /*****************************************************************************/

    override fun getContentView(): FrameLayout {
        // Throws if initLayout did not find contentContainer or if it is called before
        // onViewCreated.
        return contentContainer!!
    }

    override fun jumpToTop() {
        newsTeaserList?.jumpToTop()
    }

    override fun getContentTopPaddingPx(): Int? {
        // This always returns 0, because the list already carries its own top padding from
        // initNewsTeaserList.
        return getDefaultContentTopPaddingPx()
    }

    override fun needsRootTabLayout(): Boolean {
        // News never asks the root activity for its tab layout.
        return false
    }

    fun getDefaultContentTopPaddingPx(): Int {
        return 0
    }

    companion object {
        fun newInstance() = NewsFragment()
    }
}
