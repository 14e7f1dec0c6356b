package de.hr.hrradio.radio

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import de.hr.appcommonslibrary.paging.DisableableViewPager
import de.hr.appcommonslibrary.paging.ExtendedPagerAdapter
import de.hr.appcommonslibrary.toolbar.ToolbarManager
import de.hr.appcommonslibrary.view.util.DpPixelUtil
import de.hr.appcommonslibrary.view.util.WindowUtil
import de.hr.hrradio.R
import de.hr.hrradio.base.view.PageItem
import de.hr.hrradio.base.view.Reloadable
import de.hr.hrradio.base.view.RootActivity
import de.hr.hrradio.base.view.RootFragment
import de.hr.hrradio.base.view.Scrollable
import de.hr.hrradio.commons.constants.ViewConstants
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.RadioStationManager.RadioStationManagerListener
import de.hr.hrradio.commons.radiostations.Station
import de.hr.hrradio.radio.epg.view.EpgView
import de.hr.hrradio.radio.timeline.view.TimelineView
import de.hr.hrradio.radio.today.view.TodayView
import java.text.SimpleDateFormat
import java.util.Date

/**
 * <p>View containing several radio related views.</p>
 */
class RadioFragment : Fragment(), RootFragment, Scrollable, Reloadable {

    // UI elements
    private var viewPager: DisableableViewPager? = null
    /**
     * Assigned in onViewCreated, so reading these earlier throws.
     */
    lateinit var windowUtil: WindowUtil
    lateinit var dpPixelUtil: DpPixelUtil

    // Listeners
    private var radioStationManagerListener: RadioStationManagerListener? = null

    // Adapters
    private var viewPagerAdapter: RadioFragmentViewPagerAdapter? = null

    private var toolbarManager: ToolbarManager? = null

    // Page items (used by this fragment and the page adapter)
    private val pageItems = mutableListOf<PageItem>()

    /**
     * Called on creating view hierarchy. Inflates the radio fragment layout.
     * @param inflater Layout inflater
     * @param container The view container
     * @param savedInstanceState The saved instance state
     * @return The inflated radio fragment layout
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Set new activity title
        activity?.title = SimpleDateFormat("EEEE, dd. MMMM").format(Date())

        // Inflate layout
        return inflater.inflate(R.layout.fragment_radio, container, false)
    }

    /**
     * Called after view creation. Initializes the fragment.
     * @param view The root view
     * @param savedInstanceState The saved instance state
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Null when the fragment's context is not an Activity.
        windowUtil = WindowUtil(context as? Activity)
        dpPixelUtil = DpPixelUtil(context)
        init()
    }

    /**
     * Called on resuming this fragment.
     */
    override fun onResume() {
        super.onResume()
        pageItems.forEach {
            // Pages without a dataLoadingManager are skipped, since a null result is not true.
            if (it.dataLoadingManager?.isDataStale(ViewConstants.DATA_STALE_LIMIT_IN_MIN) == true) {
                it.reload()
            }
        }
        trackPIFromCurrentPage()
    }

    /**
     * Called on destroying this fragment. Releases resources and unregisters the station listener.
     */
    override fun onDestroy() {
        pageItems.forEach {
            it.releaseRessources()
        }
        // Without removal, the singleton manager would keep calling a listener that holds this
        // destroyed fragment's pages and pager.
        radioStationManagerListener?.let {
            RadioStationManager.getInstance().removeListener(it)
        }
        super.onDestroy()
    }

    /**
     * Initializes the view.
     */
    private fun init() {
        // Order matters: the pager must be found before EpgView receives it, and pageItems must be
        // filled before the adapter reports its count.
        initLayout()
        initPages()
        initToolbar()
        initViewPager()
        initRadioManagerListener()
    }

    /**
     * Initalizes the UI controls / layout elements.
     */
    private fun initLayout() {
        viewPager = view?.findViewById(R.id.viewPager)
    }

    /**
     * Initialize toolbar manager.
     */
    private fun initToolbar() {
        val toolbarContainer = (context as? RootActivity)?.getToolbarContainer()
        toolbarManager = ToolbarManager(context, toolbarContainer)
    }

    /**
     * Initialize page items.
     */
    private fun initPages() {
        pageItems.forEach {
            it.releaseRessources()
        }
        pageItems.clear()
        // Insertion order is tab order, and the list index is the pager position used by
        // createView, getPageTitle, reload and trackPIFromCurrentPage.
        pageItems.add(
            TimelineView(
                context
            )
        )   // Timeline
        pageItems.add(EpgView(context, viewPager))                      // EPG (tabs)
        pageItems.add(
            TodayView(context)
        )         // Today
    }

    /**
     * Initializes the view pager.
     */
    private fun initViewPager() {
        // Initialize view pager adapter used in this fragment
        viewPagerAdapter =
            RadioFragmentViewPagerAdapter()
        viewPager?.adapter = viewPagerAdapter

        // Register a page change listener to reveal the toolbar on page change
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Scroll offsets are ignored. In onPageScrollStateChanged, the activity's swipe
            // refresh is enabled only while the pager is idle.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            /**
             * Does reveal the toolbar on page change.
             * @param position The page position
             */
            override fun onPageSelected(position: Int) {
                toolbarManager?.showToolbarWithAnimation()
                trackPIFromCurrentPage()
            }

            /**
             * Enables/disables the activity's swipe refresh layout depending on the page state.
             * @param state The new page scroll state
             */
            override fun onPageScrollStateChanged(state: Int) {
                (context as? RootActivity)?.let{ rootActivity ->
                    rootActivity.getSwipeRefreshLayout()?.isEnabled = state == ViewPager.SCROLL_STATE_IDLE
                }
            }
        })

        // Attach view pager with activity tablayout
        (activity as? RootActivity)?.getTabLayout()?.setupWithViewPager(viewPager)
    }

    /**
     * Registers a radio station change listener.
     */
    private fun initRadioManagerListener() {
        radioStationManagerListener?.let {
            RadioStationManager.getInstance().removeListener(it)
        }
        // Kept in a field so onDestroy can remove this same instance from the singleton manager.
        radioStationManagerListener = object : RadioStationManagerListener {
            override fun onStationChange(newStation: Station) {

                // Show the toolbar on station change
                toolbarManager?.showToolbar()

                // Set new station for every sub view
                pageItems.forEach {
                    // Every page gets the new station, then the pager is refreshed and reset to
                    // the first tab.
                    it.station = newStation
                }

                // Refresh view pager
                viewPagerAdapter?.notifyDataSetChanged()

                // Go to first tab
                viewPager?.currentItem = 0
            }
        }

        // Non-null here because it is assigned just above.
        RadioStationManager.getInstance().addListener(radioStationManagerListener!!)
    }

    /**
     * Track pi from selected page
     */
    private fun trackPIFromCurrentPage() {
        viewPager?.let {
            // getOrNull makes an out-of-range current item a no-op.
            pageItems.getOrNull(it.currentItem)?.trackPI()
        }
    }

    /**
     * Refreshes the current page.
     */
    override fun reload() {
        viewPager?.let {
            pageItems[it.currentItem].reload()
        }
    }

    /**
     * Refreshes all pages.
     */
    override fun jumpToTop() {
        // This reloads every page rather than scrolling any of them.
        pageItems.forEach {
            it.reload()
        }
    }

    override fun needsRootTabLayout(): Boolean {
        return true
    }

    /**
     * <p>PagerAdapter class providing views and names for the radio view pager.</p>
     */
    inner class RadioFragmentViewPagerAdapter : ExtendedPagerAdapter<View?>() {

        /**
         * Returns the number of tabs.
         * @return The number of tabs
         */
        override fun getCount(): Int {
            return pageItems.size
        }

        /**
         * Creates the view for a page.
         * @param position Position index
         * @param container Container component
         */
        override fun createView(position: Int, container: ViewGroup): View? {
            // Each page item is itself the page view, so a PageItem that is not a View fails this
            // cast.
            return pageItems[position] as View
        }

        /**
         * Returns the page title by tab index.
         * @param position Tab index
         * @return The page title
         */
        override fun getPageTitle(position: Int): CharSequence {
            // The title is padded with one space on each side, e.g. "Title" becomes " Title ".
            return " " + pageItems[position].pageTitle + " "
        }
    }
}
