/*
 * Hosts the radio app's main screen: it builds the toolbar, bottom navigation, program dial, big
 * player and pull-to-refresh around one content container and swaps top-level fragments into it.
 * onCreate runs init to find views and wire listeners, then starts a service URL load. Only when
 * that load completes is the first fragment shown, the audio controller connected and onboarding
 * offered, after which viewInitialized lets onStart reconnect on later starts. Bottom tabs, the
 * back key and state restore all go through pushFragment, which updates currentFragment and sets
 * tab visibility, the station logo and the refresh gesture for it. Station changes reported by
 * RadioStationManager recolor the logo, tabs and navigation icons.
 */
package de.hr.hrradio.base.view

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout

import de.hr.appcommonslibrary.networking.view.DataLoadingManager
import de.hr.appcommonslibrary.networking.view.ErrorView
import de.hr.appcommonslibrary.networking.view.ExtendedSwipeRefreshLayout
import de.hr.appcommonslibrary.toolbar.ToolbarManager
import de.hr.appcommonslibrary.view.util.WindowUtil
import de.hr.hrradio.MyApplication
import de.hr.hrradio.R
import de.hr.hrradio.base.service.ServiceUrlLoader
import de.hr.hrradio.base.view.onboarding.OnboardingDialog
import de.hr.hrradio.bigplayer.view.BigPlayerDialog
import de.hr.hrradio.bigplayer.view.BigPlayerFragment
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.Station
import de.hr.hrradio.commons.uicommons.util.DpPixelUtil
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil
import de.hr.hrradio.more.view.MoreFragment
import de.hr.hrradio.news.view.NewsFragment
import de.hr.hrradio.programdial.view.ProgramDial
import de.hr.hrradio.programdial.view.ProgramDialListener
import de.hr.hrradio.radio.RadioFragment
import de.hr.hrradio.traffic.view.TrafficFragment
import de.hr.hrradio.weather.view.WeatherFragment

class RootActivity: AppCompatActivity() {
    /**
     * Assigned first in init, because initSwipeRefreshLayout reads the window height from it.
     */
    private lateinit var windowUtil: WindowUtil
    /**
     * Wraps toolbarContainer; pushFragment and scrollCurrentFragmentToTop ask it to show the
     * toolbar again.
     */
    private var toolbarManager: ToolbarManager? = null

    /**
     * Passed only to the first service URL load; its error view's retry restarts loadServiceUrls.
     */
    private var dataLoadingManager: DataLoadingManager? = null

    private var swipeRefreshLayout: ExtendedSwipeRefreshLayout? = null

    /**
     * Held so onDestroy can remove this exact listener from the RadioStationManager singleton.
     */
    private var radioStationManagerListener: RadioStationManager.RadioStationManagerListener? = null

    /**
     * Created before the program dial and big player, which both receive it; if it were null,
     * initBigPlayer would create no dialog.
     */
    private var audioPlaybackController: AudioPlaybackController? = null

    private var toolbarContainer: View? = null
    private var toolbar: Toolbar? = null
    private var tabLayout: TabLayout? = null
    private var customToolbarStationTitleView: CustomToolbarStationTitleView? = null

    private var programDial: ProgramDial? = null
    private var programDialContainer: FrameLayout? = null

    private var bottomNavigationView: BottomNavigationView? = null

    private var bigPlayerDialog: BigPlayerDialog? = null
    private var bigPlayerFragmentContainer: FragmentContainerView? = null

    /**
     * Held so onDestroy can unregister the same listener object it added.
     */
    private var audioPlaybackListener: AudioPlaybackController.AudioPlaybackListener? = null

    /**
     * Stays false until the first service URL load completes; onStart skips reconnecting before
     * then, because the completion callback connects itself.
     */
    private var viewInitialized = false
    /**
     * Kept beyond onCreate because the fragment restore runs later, in the asynchronous service
     * URL callback.
     */
    private var savedInstanceState: Bundle? = null

    /**
     * Set by injectFragmentToContentContainer to the shown or reused fragment; back handling,
     * refresh, dial state changes and state saving all read it.
     */
    var currentFragment: Fragment? = null
        private set

    /// Lifecycle methods ///

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this@RootActivity.savedInstanceState = savedInstanceState

        setContentView(R.layout.activity_root)

        // init must finish before loadServiceUrls, since the completion callback uses the
        // controller, the views and dataLoadingManager that init sets up.
        init()

        // Goes through the overridden setTitle, so the empty text reaches the station title view
        // rather than the action bar.
        title = ""

        loadServiceUrls()
    }

    private fun loadServiceUrls() {
        // Order in the callback: the fragment is pushed first, then playback connects, onboarding
        // may show, and only then is the activity marked initialized.
        ServiceUrlLoader.getInstance().loadServiceUrls(this, object: ServiceUrlLoader.ServiceUrlLoaderListener {
            override fun onServiceUrlLoadingComplete() {
                restoreFragmentState(savedInstanceState)

                audioPlaybackController?.connect()

                handleOnboarding()

                viewInitialized = true
            }  // end fun onServiceUrlLoadingComplete
        }, dataLoadingManager)
    }  // end fun loadServiceUrls()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Save current fragment's class to restore it after application destruction
        currentFragment?.let { outState.putSerializable("lastFragmentClass", it::class.java) }
    }  // end fun onSaveInstanceState(Bundle)

    private fun restoreFragmentState(savedInstanceState: Bundle?) {
        // Without a bundle or a saved class, as on a fresh launch, RadioFragment is shown.
        pushFragment(
            if (savedInstanceState?.getSerializable("lastFragmentClass") != null)
                savedInstanceState.getSerializable("lastFragmentClass") as Class<*>
            else RadioFragment::class.java)
    }  // end fun restoreFragmentState(Bundle)

    override fun onStart() {
        super.onStart()
        // Skipped on the very first start, where the onCreate load already connects the controller
        // once it completes.
        if (viewInitialized) {
            audioPlaybackController?.connect()
            // Reloads URLs without a listener or loading manager, so no fragment is pushed and no
            // loading UI or error view appears.
            ServiceUrlLoader.getInstance().loadServiceUrls(this, null, null)
        }
    }  // end fun onStart()

    override fun onStop() {
        super.onStop()

        /*
         * We wan't to keep the PlaybackService alive when the user has pushed the app to background
         * while the radio stream is running.
         */
        if (audioPlaybackController?.audioServiceUiConnector?.isRunning == false) audioPlaybackController?.disconnect()
    }

    override fun onDestroy() {
        // Everything registered in init is released before super.onDestroy: dial resources, the
        // station listener and the playback listener.
        programDial?.releaseRessources()

        RadioStationManager.getInstance().removeListener(radioStationManagerListener)

        audioPlaybackController?.disconnect()
        audioPlaybackController?.removeListener(audioPlaybackListener)

        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back key order: an open big player closes first; any fragment other than RadioFragment
        // returns to it; only on RadioFragment does the default back action run.
        if (bigPlayerDialog?.isShowing == true) {
            bigPlayerDialog?.dismiss()
        } else if (currentFragment?.javaClass != RadioFragment::class.java) {
            pushFragment(RadioFragment::class.java)
            // Keeps the highlighted bottom tab in step with the fragment just pushed.
            bottomNavigationView?.selectedItemId = R.id.navigation_home
        } else {
            super.onBackPressed()
        }
    }

    fun getBottomNavigationView(): BottomNavigationView? {
        return bottomNavigationView
    }

    /**
     * The platform title always stays empty; the text goes to customToolbarStationTitleView
     * instead, so before initLayout finds that view, titles are dropped.
     */
    override fun setTitle(title: CharSequence) {
        super.setTitle("")
        customToolbarStationTitleView?.setTitle(title.toString())
    }  // end fun setTitle(CharSequence)


    /// Initialization ///

    private fun init() {
        windowUtil = WindowUtil(this)

        // The controller must exist before initProgramDial and initBigPlayer, which take it as an
        // argument.
        initAudioPlaybackController()

        initLayout()

        initSwipeRefreshLayout()
        initDataLoadingManager()

        initToolbar()
        initToolbarManager()

        initBottomNavigationView()

        initProgramDial()

        initBigPlayer()

        // Registered after the views are found, because onStationChange writes into the logo view,
        // tabs and bottom navigation.
        initRadioStationManagerListener()

        adjustForTablet()

        // Create the notification channel for the media player notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) // Build.VERSION_CODES.O = API 26
            // Channel id "radio" with low importance, created once per start of the activity on
            // API 26 and above.
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel("radio", "Radio", NotificationManager.IMPORTANCE_LOW))

        // Link volume buttons to media stream (without this, when pushing the app to background after
        // pressing a volume button, the volume cannot be changed anymore)
        volumeControlStream = AudioManager.STREAM_MUSIC
    }  // end fun init()

    private fun initLayout() {
        setContentView(R.layout.activity_root)

        swipeRefreshLayout = findViewById<ExtendedSwipeRefreshLayout>(R.id.swipeRefreshLayout)

        toolbarContainer = findViewById(R.id.toolbarContainer)
        toolbar = findViewById(R.id.toolbar)
        tabLayout = findViewById(R.id.tabLayout)
        customToolbarStationTitleView = findViewById(R.id.customToolbarStationTitleView)

        programDialContainer = findViewById(R.id.programDialContainer)

        bottomNavigationView = findViewById(R.id.navigation)

        // Can be null when the layout has no such container; adjustForTablet relies on that null
        // check.
        bigPlayerFragmentContainer = findViewById(R.id.bigPlayerFragmentContainer)

        // Make status bar background transparent to let the background image appear behind it
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
    }  // end fun initLayout()

    private fun initSwipeRefreshLayout() {
        swipeRefreshLayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                this@RootActivity.reloadCurrentFragment()
            }
        })
        // Pull distance is 30 percent of the window height, e.g. a 2000 px window needs a 600 px
        // pull before refresh fires.
        swipeRefreshLayout?.setDistanceToTriggerSync((windowUtil.getWindowHeightInPx() * 0.3).toInt()) // percent of screen height
    }  // end fun initSwipeRefreshLayout

    private fun initDataLoadingManager() {
        val stationManager = RadioStationManager.getInstance()
        // The spinner takes the link color of whichever station is selected at creation; later
        // station changes do not recolor it.
        val loadingSpinnerColorResId: Int = stationManager.getSelectedStationLinkColorResId()

        dataLoadingManager = DataLoadingManager(this, loadingSpinnerColorResId, object : ErrorView.OnErrorRetryListener {
            override fun onRetry() {
                // A retry repeats the whole load, so a success still runs the full completion
                // sequence.
                loadServiceUrls()
            }
        })
    }  // end fun initDataLoadingManager()

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        // No up or home arrow, since every fragment here is a top-level destination.
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setHomeButtonEnabled(false)
    }  // end fun initToolbar()

    private fun initToolbarManager() {
        toolbarManager = ToolbarManager(this, toolbarContainer)
    }

    private fun initBottomNavigationView() {
        bottomNavigationView?.setOnNavigationItemSelectedListener(object :
            BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // Each tab id maps to one fragment class and returns true so the item is shown as
                // selected; an unknown id returns false and leaves the selection as it was.
                when (item.itemId) {
                    R.id.navigation_news -> {
                        pushFragment(NewsFragment::class.java)
                        return true
                    }
                    R.id.navigation_weather -> {
                        pushFragment(WeatherFragment::class.java)
                        return true
                    }
                    R.id.navigation_traffic -> {
                        pushFragment(TrafficFragment::class.java)
                        return true
                    }
                    R.id.navigation_more -> {
                        pushFragment(MoreFragment::class.java)
                        return true
                    }
                    R.id.navigation_home -> {
                        pushFragment(RadioFragment::class.java)
                        return true
                    }
                }
                return false
            }
        })
    }  // end fun initBottomNavigationView()

    private fun initProgramDial() {
        // The dial is built in code and added to the container rather than taken from the layout.
        programDial = ProgramDial(this, audioPlaybackController)

        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.BOTTOM
        // Lifts the dial 56 dp above the container's bottom edge, converted to pixels for the
        // device density.
        layoutParams.bottomMargin = DpPixelUtil.dpToPx(56)
        programDial?.layoutParams = layoutParams
        programDialContainer?.addView(programDial)

        programDial?.setProgramDialListener(object : ProgramDialListener {
            override fun miniPlayerClicked() {
                // Does nothing when no dialog was created, for example without a playback
                // controller.
                bigPlayerDialog?.show()
            }

            override fun dialStateChanged(state: ProgramDial.State) {
                // The pull-to-refresh gesture is usable only while the dial is CLOSED. Closing the
                // dial enables it again only if the current fragment is Reloadable.
                swipeRefreshLayout?.isEnabled = state == ProgramDial.State.CLOSED && currentFragment is Reloadable
            }
        })
    }  // end fun initProgramDial()

    private fun initBigPlayer() {
        // The dialog is only created when a controller exists; other code reaches it through safe
        // calls.
        audioPlaybackController?.let {
            val isTablet = TabletSupportUtil.isTablet(this)
            val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            // The last flag is true only on a non-tablet device in landscape orientation.
            bigPlayerDialog = BigPlayerDialog(this, it, !isTablet && isLandscape)
        }
    }  // end fun initBigPlayer()

    private fun initAudioPlaybackController() {
        audioPlaybackController = AudioPlaybackController(this)

        audioPlaybackListener = object : AudioPlaybackController.AudioPlaybackListener {
            override fun onPlayerStateChanged(playerState: PlayerDevice.State, timeOffsetToLive: Long, isLive: Boolean) {
                // When playback is ending and the activity is not resumed, e.g. in the background,
                // the controller disconnects; while resumed it stays connected.
                if (playerState == PlayerDevice.State.ENDING && !this@RootActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
                    audioPlaybackController?.disconnect()
            }

            override fun onTracksChanged(stationGroupedTracks: StationGroupedTracks) {
                // Not needed
            }

            override fun backToLive() {
                // Not needed
            }
        }
        audioPlaybackController?.addListener(audioPlaybackListener)

        // Make the instance available "globally"
        (application as? MyApplication)?.setAudioPlaybackController(audioPlaybackController)
    }  // end fun initAudioPlaybackController()

    private fun initRadioStationManagerListener() {
        radioStationManagerListener = object : RadioStationManager.RadioStationManagerListener {
            override fun onStationChange(station: Station) {
                this@RootActivity.onStationChange(station)
            }
        }
        RadioStationManager.getInstance().addListener(radioStationManagerListener)
    }  // end fun initRadioStationManagerListener()

    private fun adjustForTablet() {
        if (bigPlayerFragmentContainer == null) return // no fragment container when device is no tablet

        // Puts a new BigPlayerFragment into the tablet container, replacing whatever it held
        // before.
        supportFragmentManager.beginTransaction()
            .replace(R.id.bigPlayerFragmentContainer, BigPlayerFragment.newInstance())
            .commit()
    }  // end fun adjustForTablet()


    ///  Onboarding ///

    private fun handleOnboarding() {
        // The preference defaults to true, so the dialog appears on every launch until it has been
        // dismissed once.
        if (showOnboarding()) {
            val dialog = OnboardingDialog(this)
            // Only dismissal stores the flag and enables tracking, so tracking stays off until the
            // user closes the dialog.
            dialog.setOnDismissListener {
                // Save that the user already seen the onboarding dialog
                saveOnboardingSetting(false)

                // Now we can start tracking
                (application as? MyApplication)?.getTracking()?.allowTracking()
            }
            dialog.show()
        }
    }

    private fun showOnboarding(): Boolean {
        // Same key as saveOnboardingSetting writes; the two must stay in sync.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showOnboarding", true)
    }

    private fun saveOnboardingSetting(show: Boolean) {
        val editor: SharedPreferences.Editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
        editor.putBoolean("showOnboarding", show)
        // apply stores the value asynchronously, without blocking the UI thread.
        editor.apply()
    }


    /// Station change ///

    private fun onStationChange(station: Station) {
        // Runs for each station change reported by RadioStationManager, updating logo, tabs and
        // navigation colors together.
        updateStationLogo(station)
        updateTabPageIndicatorColor(station)
        updateBottomNavigationTintColor(station)
    }  // end fun onStationChange(Station)

    private fun updateStationLogo(station: Station) {
        customToolbarStationTitleView?.setStationLogoFor(station)
    }  // end fun updateStationLogo(Station)

    private fun updateTabPageIndicatorColor(station: Station) {
        // Unselected tabs are gray; the selected tab's text and its indicator take the station's
        // link color.
        tabLayout?.setTabTextColors(resources.getColor(R.color.gray), resources.getColor(station.linkColor))
        tabLayout?.setSelectedTabIndicatorColor(resources.getColor(station.linkColor))
    }  // end fun updateTabPageIndicatorColor(Station)

    private fun updateBottomNavigationTintColor(station: Station) {
        val stationColor = resources.getColor(station.linkColor)
        val inactiveColor = resources.getColor(R.color.gray2)
        // The state list uses the first matching row: a negated attribute matches items that are
        // not checked, giving gray2, while checked items get the station color.
        val bottomNavigationIconColors = ColorStateList(arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        ), intArrayOf(inactiveColor, stationColor))
        bottomNavigationView?.itemIconTintList = bottomNavigationIconColors
        bottomNavigationView?.itemTextColor = bottomNavigationIconColors
    }  // end fun updateBottomNavigationTintColor(Station)


    /// Fragments ///

    private fun pushFragment(fragmentClass: Class<*>?) {
        // A null class or one that is not a Fragment subtype is ignored, so nothing is shown and
        // the toolbar is not touched.
        if (fragmentClass == null || !Fragment::class.java.isAssignableFrom(fragmentClass)) return

        // A new instance is built when the class differs or the current fragment is not
        // Scrollable; re-selecting a shown Scrollable fragment only scrolls it to the top.
        if (currentFragment?.javaClass != fragmentClass || currentFragment !is Scrollable) {

            // newInstance needs a public no-argument constructor; if a fragment with that tag
            // already exists, this instance is never added, but its class still drives the adjust
            // calls below.
            fragmentClass.newInstance().let {
                if (it !is Fragment) return
                injectFragmentToContentContainer(it)
                adjustTabLayoutVisiblity(it)
                adjustCustomToolbarStationViewVisiblity(it)
                adjustSwipeToRefresh(it)
            }
        } else {
            // Is already displayed -> just scroll to the top
            scrollCurrentFragmentToTop()
        }
        // Runs after every push, including the scroll-to-top case, so a hidden toolbar reappears.
        toolbarManager?.showToolbar()
    }  // end fun pushFragment(Class<>)

    private fun injectFragmentToContentContainer(fragment: Fragment) {
        // The tag is the class name, so each fragment class has at most one tagged instance to
        // find.
        val sameFragment = supportFragmentManager.findFragmentByTag(fragment.javaClass.name)

        if (sameFragment == null) {
            // Fragment is not available -> create new
            supportFragmentManager.beginTransaction()
                .setPrimaryNavigationFragment(fragment)
                .replace(R.id.contentContainer, fragment, fragment.javaClass.name)
                .commitAllowingStateLoss()

            currentFragment = fragment
        } else {
            // Fragment already exists -> reuse it
            currentFragment = sameFragment
        }
    }  // end fun injectFragmentToContentContainer(Fragment)

    private fun adjustTabLayoutVisiblity(fragment: Fragment) {
        // Tabs show only for a RootFragment that asks for them; every other fragment hides them
        // with GONE.
        if (fragment is RootFragment && fragment.needsRootTabLayout()) {
            tabLayout?.visibility = View.VISIBLE
        } else {
            tabLayout?.visibility = View.GONE
        }
    }  // end fun adjustTabLayoutVisiblity(Fragment)

    private fun adjustCustomToolbarStationViewVisiblity(fragment: Fragment) {
        // The station logo shows only on RadioFragment.
        if (fragment is RadioFragment) {
            customToolbarStationTitleView?.setStationLogoVisibility(View.VISIBLE)
        } else {
            customToolbarStationTitleView?.setStationLogoVisibility(View.GONE)
        }
    }  // end fun adjustCustomToolbarStationViewVisiblity(Fragment)

    private fun adjustSwipeToRefresh(fragment: Fragment) {
        // Uses only the fragment type; the dial listener additionally disables refresh while the
        // dial is not CLOSED.
        swipeRefreshLayout?.isEnabled = fragment is Reloadable
    }  // end fun adjustSwipeToRefresh(Fragment)

    private fun reloadCurrentFragment() {
        (currentFragment as? Reloadable)?.reload()
    }  // end fun reloadCurrentFragment()

    private fun scrollCurrentFragmentToTop() {
        (currentFragment as? Scrollable)?.jumpToTop()
        toolbarManager?.showToolbar()
    }  // end fun scrollCurrentFragmentToTop()

    fun getTabLayout() = tabLayout

    fun getSwipeRefreshLayout() = swipeRefreshLayout

    /**
     * Later enable or disable calls from the dial listener and adjustSwipeToRefresh act on the
     * layout passed here.
     */
    fun setSwipeRefreshLayout(swipeRefreshLayout: ExtendedSwipeRefreshLayout?) {
        this.swipeRefreshLayout = swipeRefreshLayout
    }

    fun setProgramDialWidth(width: Int) {
        // Width is in pixels or a LayoutParams constant such as MATCH_PARENT; nothing changes
        // while the container is absent.
        programDialContainer?.layoutParams?.width = width
    }

    fun setToolbarWidth(width: Int) {
        toolbarContainer?.layoutParams?.width = width
    }

    fun getToolbarContainer() = toolbarContainer
}  // end class RootActivity
