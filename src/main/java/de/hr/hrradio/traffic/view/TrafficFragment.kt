/*
 * Shows traffic messages in a two-page pager: page 0 lists messages for the user's favourite
 * routes and page 1 lists all messages. When the view is created, init migrates stored route IDs,
 * builds both message views, and wires up the toolbar, the pager with its tab layout, and the
 * favourites dialog. It then restores the last tab from default shared preferences. Each page
 * change saves the tab index and sends a page impression, and resume reloads only pages whose data
 * has gone stale. Reload and jump-to-top go to whichever page is current, and saving in the
 * favourites dialog pushes the new routes into the favourites view.
 */
package de.hr.hrradio.traffic.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import de.hr.appcommonslibrary.paging.ExtendedPagerAdapter
import de.hr.appcommonslibrary.toolbar.ToolbarManager
import de.hr.hrradio.MyApplication
import de.hr.hrradio.R
import de.hr.hrradio.base.view.Reloadable
import de.hr.hrradio.base.view.RootActivity
import de.hr.hrradio.base.view.RootFragment
import de.hr.hrradio.base.view.Scrollable
import de.hr.hrradio.commons.constants.ViewConstants
import de.hr.hrradio.commons.tracking.WandaLevel2
import de.hr.hrradio.traffic.model.api.TransportRouteUserPreferenceMigrator
import de.hr.hrradio.traffic.model.api.TransportUserPreferenceManager
import de.hr.hrradio.traffic.view.favorites.FavoriteTransportRoutesDialog
import de.hr.hrradio.traffic.view.message.TransportMessagesView

class TrafficFragment : Fragment(), Reloadable, Scrollable, RootFragment {
    /**
     * Stays null until initLayout finds it in the inflated view, so every use goes through safe
     * calls.
     */
    private var viewPager: ViewPager? = null
    private var viewPagerAdapter: TrafficFragmentViewPagerAdapter? = null

    /**
     * The adapter hands out these same two instances as its pages, so reloading them here also
     * updates what the pager shows.
     */
    private var allMessagesView: TransportMessagesView? = null
    private var favoriteMessagesView: TransportMessagesView? = null

    private var favoriteTransportRoutesDialog: FavoriteTransportRoutesDialog? = null

    private var toolbarManager: ToolbarManager? = null

    private var transportUserPreferenceManager: TransportUserPreferenceManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.setTitle("Verkehr")

        return inflater.inflate(R.layout.fragment_traffic, container, false)
    }

    /**
     * init reads the fragment's view through initLayout, so it must run here and not in
     * onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_traffic_fragment, menu)
    }

    /**
     * The super result is always returned, so the edit item is not marked as consumed here. The
     * dialog only opens if init found an Activity context.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_edit_traffic_favorites) {
            favoriteTransportRoutesDialog?.show()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each page is checked on its own, so a fresh page is not reloaded along with a stale one. A
     * view or manager that is null is skipped.
     */
    override fun onResume() {
        super.onResume()

        allMessagesView?.dataLoadingManager?.let { manager ->
            if (manager.isDataStale(ViewConstants.DATA_STALE_LIMIT_IN_MIN)) {
                allMessagesView?.reload()
            }
        }

        favoriteMessagesView?.dataLoadingManager?.let { manager ->
            if (manager.isDataStale(ViewConstants.DATA_STALE_LIMIT_IN_MIN)) {
                favoriteMessagesView?.reload()
            }
        }

        trackPI()
    }

    /**
     * The migration runs before favourites are loaded so that the favourites view receives routes
     * in the migrated format. The pager must exist before its tab is restored.
     */
    private fun init() {
        transportUserPreferenceManager = TransportUserPreferenceManager(context)
        TransportRouteUserPreferenceMigrator.migrateDeprecatedTransportRouteIDsToJSONFormat(requireContext())
        allMessagesView = TransportMessagesView(context)
        favoriteMessagesView = TransportMessagesView(context, transportUserPreferenceManager?.loadFavoriteTransportRoutes(context))

        setHasOptionsMenu(true)
        initLayout()
        initToolbarManager()
        initViewPager()
        initFavoriteTrafficTypeChooserView()
        restoreLastTabPosition()
        (context as? RootActivity)?.setProgramDialWidth(-1)
        (context as? RootActivity)?.setToolbarWidth(-1)
    }

    private fun initLayout() {
        viewPager = view?.findViewById(R.id.viewPager)
    }

    private fun initToolbarManager() {
        toolbarManager = ToolbarManager(
                context,
                (context as? RootActivity)?.getToolbarContainer()
        )
    }

    private fun initViewPager() {
        viewPagerAdapter = TrafficFragmentViewPagerAdapter()
        viewPager?.adapter = viewPagerAdapter

        // Swipe-to-refresh is enabled only while the pager is idle, so it is turned off during any
        // drag or settle.
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                (context as? RootActivity)?.getSwipeRefreshLayout()?.isEnabled = state == ViewPager.SCROLL_STATE_IDLE
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Do not delete empty overrides
            }

            // Selecting page 2 saves 2, and trackPI then reads the already-updated currentItem.
            override fun onPageSelected(position: Int) {
                toolbarManager?.showToolbarWithAnimation()
                persistLastTabSelection(position)
                trackPI()
            }
        })

        (activity as? RootActivity)?.getTabLayout()?.setupWithViewPager(viewPager)
    }

    private fun initFavoriteTrafficTypeChooserView() {
        (context as? Activity)?.let { activity ->
            favoriteTransportRoutesDialog = FavoriteTransportRoutesDialog(activity)
            // The favourite routes are reloaded from storage on each settings change rather than
            // taken from the dialog.
            favoriteTransportRoutesDialog?.setFavoriteTrafficChooserListener(object : FavoriteTransportRoutesDialog.FavoriteTrafficChooserListener {
                override fun settingsChanged() {
                    val favoriteTransportRoutes = transportUserPreferenceManager?.loadFavoriteTransportRoutes(context)
                    favoriteMessagesView?.setFavoriteTransportRoutes(favoriteTransportRoutes)
                }
            })
        }
    }

    /**
     * The write is asynchronous, and the key must match the one read in loadLastTabPosition.
     */
    private fun persistLastTabSelection(tabPosition: Int) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = sharedPreferences.edit()
        editor.putInt("trafficLastTabPosition", tabPosition)
        editor.apply()
    }

    /**
     * If nothing has been saved yet, 0 is returned, so the favourites page opens first.
     */
    private fun loadLastTabPosition(): Int {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        return sharedPreferences.getInt("trafficLastTabPosition", 0)
    }

    private fun restoreLastTabPosition() {
        viewPager?.currentItem = loadLastTabPosition()
    }

    /**
     * Only positions 0 and 1 send an impression, and the impression is skipped when the
     * application is not MyApplication or has no tracking.
     */
    private fun trackPI() {
        (activity?.application as? MyApplication)?.tracking?.let { tracking ->
            if (viewPager?.currentItem == 0) {
                tracking.trackPageImpression(WandaLevel2.TRANSPORT.level2Value, "Favorites", null, "index")
            } else if (viewPager?.currentItem == 1) {
                tracking.trackPageImpression(WandaLevel2.TRANSPORT.level2Value, "Overview", null, "index")
            }
        }
    }

    /**
     * Any position other than 0, including a missing pager, reloads the all-messages view.
     */
    override fun reload() {
        if (viewPager?.currentItem == 0) {
            favoriteMessagesView?.reload()
        } else {
            allMessagesView?.reload()
        }
    }

    override fun jumpToTop() {
        if (viewPager?.currentItem == 0) {
            favoriteMessagesView?.jumpToTop()
        } else {
            allMessagesView?.jumpToTop()
        }
    }

    override fun needsRootTabLayout(): Boolean {
        return true
    }

    /**
     * Pages come from the fragment's fields instead of being inflated, so createView returns null
     * for a page whose view has not been built by init yet.
     */
    inner class TrafficFragmentViewPagerAdapter : ExtendedPagerAdapter<View>() {
        override fun createView(i: Int, viewGroup: ViewGroup): View? {
            // Index 0 gives the favourites view and every other index gives the all-messages view,
            // which matches getPageTitle and reload.
            return if (i == 0) {
                favoriteMessagesView
            } else {
                allMessagesView
            }
        }

        /**
         * This count is fixed at two pages, and trackPI, reload and jumpToTop all assume exactly
         * this pair.
         */
        override fun getCount(): Int {
            return 2
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 0) {
                " Favoriten "
            } else {
                " Alle Meldungen "
            }
        }
    }
}
