/*
 * Builds the app's "more" settings screen from a preference XML resource and wires its rows to
 * actions: opening web documents, store pages, feedback by form, mail or clipboard, and a tracking
 * opt-out. The flow runs onCreatePreferences (inflate), then onCreateView (padding and a one-shot
 * tablet layout hook), then onViewCreated, which calls init. init attaches the click and change
 * listeners, tints the row icons in the selected station's link color, and registers with
 * RadioStationManager. That registration is undone in onDestroyView, so station changes retint the
 * icons only while a view exists.
 */
package de.hr.hrradio.more.view

import android.app.Activity
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.drawable.DrawableCompat
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat

import de.hr.appcommonslibrary.view.util.DpPixelUtil
import de.hr.appcommonslibrary.view.util.WindowUtil
import de.hr.hrradio.MyApplication
import de.hr.hrradio.R
import de.hr.hrradio.base.service.ServiceUrlLoader
import de.hr.hrradio.base.view.RootActivity
import de.hr.hrradio.base.view.RootFragment
import de.hr.hrradio.commons.document.DocumentWebActivity
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.Station
import de.hr.hrradio.commons.tracking.WandaLevel2
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil

/**
 * Acts as a preference screen, a RootFragment that declines the root tab layout, and a station
 * listener whose only reaction is retinting icons.
 */
class MoreFragment : PreferenceFragmentCompat(), RootFragment, RadioStationManager.RadioStationManagerListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The navigation toolbar and fragment container of mainactivity cover the
        // entire screen
        // The listview should be displayed below toolbar
        val dpPixelUtil = DpPixelUtil(context)
        // Falls back to 0 when the host is not a RootActivity or has no bottom navigation view, so
        // the padding then covers only the extra 70 dp.
        val tabBarHeight = (activity as? RootActivity)?.getBottomNavigationView()?.height ?: 0
        // Example: a 150 px tab bar plus dpToPx(70) returning 140 gives 290 px of bottom padding,
        // so the last rows can scroll clear of the tab bar.
        val bottomPadding = tabBarHeight + dpPixelUtil.dpToPx(70)

        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Uses plain white when the fragment has no context, so the background is set in either
        // case.
        view?.setBackgroundColor(context?.resources?.getColor(R.color.white) ?: Color.WHITE)

        val sidePadding = dpPixelUtil.dpToPx(10)
        val navigationToolbarHeight = WindowUtil(activity).navigationToolbarHeightInPx
        view?.setPadding(sidePadding, navigationToolbarHeight, sidePadding, bottomPadding)

        // Must run after super.onCreateView, because it reads listView, which the superclass
        // creates there.
        addTabletSupport(view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init runs only once the view exists, so findPreference and the activity-dependent setup
        // see a complete screen.
        init()
    }

    override fun onResume() {
        super.onResume()
        (activity?.application as? MyApplication)?.tracking?.trackPageImpression(WandaLevel2.MORE.level2Value, "Settings", null, "index")
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Every key that init looks up must exist in this XML. findPreference returns null for a
        // missing key, and the ?. calls then skip that row without an error.
        addPreferencesFromResource(R.xml.preference_more)
    }

    override fun onDestroyView() {
        // Pairs with addListener in init. Without this, the manager would keep calling tintIcons
        // on a fragment whose view is gone.
        RadioStationManager.getInstance().removeListener(this)
        super.onDestroyView()
    }

    private fun init() {
        activity?.title = "Mehr"
        initTrackingPreference()
        initDocuments()
        initTechnicalContact()
        initGooglePlayLink()
        initHsPromo()
        initStationSwitchHelp()
        initVersion()
        initBackgroundRestrictionInfo()
        tintIcons()
        // Registered after the first tintIcons, so station changes from here on are handled by
        // onStationChange.
        RadioStationManager.getInstance().addListener(this)
        (context as? RootActivity)?.setProgramDialWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        (context as? RootActivity)?.setToolbarWidth(ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun addTabletSupport(rootView: View?) {
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Reads the fragment's view at layout time, after onCreateView has returned, and
                // not the rootView argument.
                val view = view
                // Removes the listener on the first layout pass, so the large-screen spacing is
                // added only once per view.
                view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                TabletSupportUtil.addSpaceForLargeScreen(context, view)
            }
        })
        listView.isVerticalScrollBarEnabled = false
    }

    private fun tintIcons() {
        // linkColor is a color resource id. It is resolved to a color value only inside tintIcon.
        val colorResId = RadioStationManager.getInstance().selectedStation.linkColor
        tintIcons(preferenceScreen.findPreference("category_settings"), colorResId)
        tintIcons(preferenceScreen.findPreference("category_help"), colorResId)
        tintIcons(preferenceScreen.findPreference("category_feedback"), colorResId)
        tintIcons(preferenceScreen.findPreference("category_other"), colorResId)
    }

    /**
     * A null category gives a count of 0, so the loop does nothing.
     */
    private fun tintIcons(category: PreferenceCategory?, colorResId: Int) {
        val count = category?.preferenceCount ?: 0
        for (i in 0 until count) {
            category?.getPreference(i)?.let {
                tintIcon(it, colorResId)
            }

        }
    }

    /**
     * Preferences without an icon are skipped.
     */
    private fun tintIcon(preference: Preference, colorResId: Int) {
        preference.icon?.let {
            // The icon is wrapped before tinting, and the wrapper is assigned back so the row
            // shows the tinted drawable. Without a context the tint falls back to white.
            val drawable = DrawableCompat.wrap(it)
            val color = context?.resources?.getColor(colorResId) ?: Color.WHITE
            DrawableCompat.setTint(drawable, color)
            preference.icon = drawable
        }
    }

    private fun initTrackingPreference() {
        findPreference<Preference>("tracking.userAccepted")?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                val tracking = (context as? Activity)?.application?.let { application ->
                    (application as? MyApplication)?.tracking
                }

                // Only switching the value to false ends the tracking sessions. Switching it on
                // needs no call here.
                if (newValue is Boolean && !newValue) {
                    tracking?.terminateSessions()
                }

                // Returning true lets the preference store the new value.
                return true
            }
        }
    }

    private fun initStationSwitchHelp() {
        findPreference<Preference>("more.help.stationSwitch")?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                context?.startActivity(Intent(context, StationSwitchHelpActivity::class.java))
                return true
            }
        }
    }

    private fun initTechnicalContact() {
        findPreference<Preference>("more.technicalContact")?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                showTechnicalContactOptions()
                return true
            }
        }
    }

    private fun initGooglePlayLink() {
        val googlePlayPreference = findPreference<Preference>("more.googlePlayLink")
        val station = RadioStationManager.getInstance().stationForBuildFlavor
        // The title uses the build flavor's station, while the icon tint follows the station
        // currently selected.
        googlePlayPreference?.title = station.title + " App in Google Play bewerten"

        googlePlayPreference?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {

                val googlePlayUri = Uri.parse("https://play.google.com/store/apps/details?id=de.konsole_labs.hr.android.hrinfo")

                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = googlePlayUri
                // Restricts the intent to the Play Store app instead of letting any browser handle
                // the link.
                intent.setPackage("com.android.vending")
                startActivity(intent)

                return true
            }
        }
    }

    private fun initHsPromo() {
        findPreference<Preference>("more.hsAppPromo")?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {

                val googlePlayUri = Uri.parse("https://play.google.com/store/apps/details?id=de.hr.hessenschau")

                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = googlePlayUri
                intent.setPackage("com.android.vending")
                startActivity(intent)

                return true
            }
        }
    }

    private fun initDocuments() {
        // Each URL is read from URL_CONFIG once, when init runs, and captured by that row's
        // listener.
        addOpenDocumentAction("more.help.faq", ServiceUrlLoader.URL_CONFIG.infoDocuments.faq)
        addOpenDocumentAction("more.impressum", ServiceUrlLoader.URL_CONFIG.infoDocuments.imprint)
        addOpenDocumentAction("more.opensource", ServiceUrlLoader.URL_CONFIG.infoDocuments.openSource)

        addOpenDocumentAction("more.contact.hr1", ServiceUrlLoader.URL_CONFIG.contact.hr1)
        addOpenDocumentAction("more.contact.hr2", ServiceUrlLoader.URL_CONFIG.contact.hr2)
        addOpenDocumentAction("more.contact.hr3", ServiceUrlLoader.URL_CONFIG.contact.hr3)
        addOpenDocumentAction("more.contact.hr4", ServiceUrlLoader.URL_CONFIG.contact.hr4)
        addOpenDocumentAction("more.contact.hrinfo", ServiceUrlLoader.URL_CONFIG.contact.hrinfo)
        addOpenDocumentAction("more.contact.youfm", ServiceUrlLoader.URL_CONFIG.contact.youfm)
    }

    /**
     * A key missing from the XML leaves its URL unused and registers no listener.
     */
    private fun addOpenDocumentAction(preferenceKey: String, htmlDocumentUrl: String) {
        findPreference<Preference>(preferenceKey)?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                openDocument(htmlDocumentUrl)
                return true
            }
        }
    }

    private fun initVersion() {
        findPreference<Preference>("more.version")?.let { preference ->
            preference.title = "Version " + getVersionName()
        }
    }

    private fun initBackgroundRestrictionInfo() {
        var warnUserAboutBackgroundDataRestriction = false
        // isBackgroundRestricted exists only from API 28 on. On older devices the flag stays false
        // and the row stays hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val connectivityManager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            if (connectivityManager != null) {
                if (connectivityManager.isBackgroundRestricted) {
                    warnUserAboutBackgroundDataRestriction = true
                }
            }
        }

        // Visibility is set in both branches, so each call to init shows the row only while the
        // restriction is active.
        if (warnUserAboutBackgroundDataRestriction) {
            findPreference<Preference>("background.restrictionCheck")?.isVisible = true
        } else {
            findPreference<Preference>("background.restrictionCheck")?.isVisible = false
        }
    }

    private fun openDocument(webviewUrl: String) {
        // Returns without doing anything when the fragment is detached.
        val context = context ?: return

        val wandaLevel = WandaLevel2.MORE.getLevel2Value()
        val station = RadioStationManager.getInstance().selectedStation

        // Passes the More tracking level and the selected station's site id to the document
        // activity.
        context.startActivity(DocumentWebActivity.createOpenIntent(context, webviewUrl, null, true, wandaLevel, station.atInternetSiteId))
    }

    private fun showTechnicalContactOptions() {
        val context = context ?: return

        val urlConfig = ServiceUrlLoader.URL_CONFIG
        AlertDialog.Builder(context).setTitle("Feedback zur App")
                .setItems(arrayOf("Kontaktformular", "E-Mail an " + urlConfig.contactEmail, "E-Mail in Zwischenablage kopieren")) { dialog, i ->
                    if (i == 0) {
                        openTechnicalContactForm()
                    } else if (i == 1) {
                        sendTechnicalContactMail()
                    } else {
                        copyTechnicalContactEmailToClipboad()
                    }
                }
                .show()
    }

    private fun sendTechnicalContactMail() {
        try {
            val currentStation = RadioStationManager.getInstance().selectedStation

            val intent = Intent(Intent.ACTION_SEND)
            // EXTRA_EMAIL expects an array of recipient addresses, even for a single address.
            val to = arrayOf<String?>(ServiceUrlLoader.URL_CONFIG.contactEmail)
            intent.putExtra(Intent.EXTRA_EMAIL, to)
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback zur Radio App - " + currentStation.title)
            intent.putExtra(Intent.EXTRA_TEXT, "")
            // The message/rfc822 type limits the chooser to mail apps.
            intent.type = "message/rfc822"
            // If starting the mail activity throws, the catch block opens the contact form
            // instead.
            startActivity(intent)
        } catch (e: Exception) {
            // Fallback wenn kein Mailclient auf dem Smartphone installiert ist
            openTechnicalContactForm()
        }
    }

    private fun openTechnicalContactForm() {
        openDocument(ServiceUrlLoader.URL_CONFIG.infoDocuments.feedbackForm)
    }

    private fun copyTechnicalContactEmailToClipboad() {
        val email = ServiceUrlLoader.URL_CONFIG.contactEmail
        (context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.setPrimaryClip(ClipData.newPlainText(email, email))
        Toast.makeText(context, "$email in Zwischenablage kopiert", Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns an empty string when there is no activity, no package info or no versionName, so the
     * version row can read just "Version ".
     */
    private fun getVersionName(): String {
        var versionName = ""
        try {
            activity?.let { activity ->
                activity.packageName?.let { packageName ->
                    activity.packageManager?.getPackageInfo(packageName, 0)?.let { packageInfo ->
                        versionName = packageInfo.versionName ?: ""
                    }
                }
            }
        } catch (e: Exception) {
            // A failed lookup is logged, and the empty version string is returned.
            Log.e(MoreFragment::class.java.name, "Version konnte nicht ermittelt werden", e)
        }

        return versionName
    }

    /**
     * Retints the icons in the new station's link color, because the color is taken from the
     * selected station each time tintIcons runs.
     */
    override fun onStationChange(station: Station) {
        tintIcons()
    }

    override fun needsRootTabLayout() = false
}
