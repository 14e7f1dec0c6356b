/*
 * Shows one document in a DocumentWebView and keeps the user inside the app for links the view
 * hands to its internal link handler. onCreate reads the URLs, the share flag and the tracking ids
 * from the arguments set by newInstance. onCreateView builds the web view from them and wires two
 * callbacks. Internal links open a further DocumentWebActivity with the same share and tracking
 * values, and media starting in the page stops the app's own audio. The options menu offers to
 * share the sharing URL.
 */
package de.hr.hrradio.commons.document

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import de.hr.appcommonslibrary.sophora.view.documentweb.DocumentWebView
import de.hr.appcommonslibrary.sophora.view.documentweb.DocumentWebViewLinkHandler
import de.hr.appcommonslibrary.sophora.view.documentweb.DocumentWebViewListener
import de.hr.hrradio.MyApplication
import de.hr.hrradio.R
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController
import de.hr.hrradio.commons.tracking.Tracking

/**
 * DocumentWebFragment is a Fragment to open internal HR links inside a [de.hr.appcommonslibrary.sophora.view.documentweb.DocumentWebView] Fragment
 */
class DocumentWebFragment : Fragment() {

    private var audioPlaybackController: AudioPlaybackController? = null
    private var webviewUrl: String? = null
    private var sharingUrl: String? = null
    private var showShareAction: Boolean = false
    private var atiSecondLevel: Int? = null
    private var atiSiteId: Int? = null

    private var documentWebview: DocumentWebView? = null

    /**
     * Domain list handed to DocumentWebView together with the start URL and the tracking settings.
     */
    private val INTERNAL_DOMAINS =
            listOf("portal.example", "station1.example", "station2.example", "station3.example", "station4.example", "station-news.example", "station-youth.example")

    private val SHARE_MENU_ITEM_ID = 1

    companion object {
        fun newInstance(
            webviewUrl: String?,
            sharingUrl: String?,
            atiSiteId: Int?,
            atiSecondLevel: Int?,
            showShareAction: Boolean
        ): DocumentWebFragment {

            val fragment = DocumentWebFragment()
            val args = Bundle()
            args.putString("webviewUrl", webviewUrl)
            args.putString("sharingUrl", sharingUrl)
            args.putBoolean("showShareAction", showShareAction)
            // Null tracking ids are left out of the bundle, and onCreate then reads them back as
            // 0.
            if (atiSiteId != null) {
                args.putInt("atiSiteId", atiSiteId)
            }
            if (atiSecondLevel != null) {
                args.putInt("atiSecondLevel", atiSecondLevel)
            }
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        audioPlaybackController = (activity?.application as? MyApplication)?.audioPlaybackController

        webviewUrl = arguments?.getString("webviewUrl")
        sharingUrl = arguments?.getString("sharingUrl")
        // True when the key is missing, and false only when there are no arguments at all.
        showShareAction = arguments?.getBoolean("showShareAction", true) ?: false
        // getInt yields 0 for a missing key and null only when there are no arguments;
        // createTrackingSettings later asserts that both are non-null, so the fragment must be
        // created through newInstance.
        atiSiteId = arguments?.getInt("atiSiteId")
        atiSecondLevel = arguments?.getInt("atiSecondLevel")


        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        if (context == null) { return null }

        // Runs after onCreate, so the tracking ids are already loaded when createTrackingSettings
        // reads them.
        documentWebview = DocumentWebView(context!!, webviewUrl, INTERNAL_DOMAINS, createTrackingSettings())

        documentWebview?.setInternalLinkHandler(object :DocumentWebViewLinkHandler {
            override fun handleLink(sharingUrl: String?, url: String?) {
                // Links lacking either URL are dropped; openInternalLink takes the page URL first
                // and the sharing URL second.
                if (sharingUrl != null && url !=null) {
                    openInternalLink(url, sharingUrl)
                }
            }
        })

        // hook media-playback callback in webview
        documentWebview?.setDocumentWebViewListener(object :DocumentWebViewListener {
            override fun onMediaPlayback() {
                // Stops the app's stream so that page media does not play over it; this does
                // nothing when the application is not MyApplication.
                audioPlaybackController?.audioServiceUiConnector?.stop()
            }
        })

        return documentWebview
    }

    private fun createTrackingSettings() : DocumentWebView.TrackingSettings {

        val myApp = (activity?.application as? MyApplication)
        val tracking = myApp?.tracking

        val trackingSettings = DocumentWebView.TrackingSettings()

        // Tracking is off when the application or its tracking object is unavailable.
        trackingSettings.tracking = tracking?.isTrackingAllowed ?: false
        trackingSettings.atiSecondLevel = atiSecondLevel!!
        trackingSettings.atiSiteId = atiSiteId!!
        trackingSettings.atiTrackingHost = Tracking.ATI_TRACKING_HOST_SSL

        return trackingSettings
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val item = menu.add(Menu.NONE, SHARE_MENU_ITEM_ID, 0, "Teilen")
        item.setOnMenuItemClickListener {
            sendShareIntent(sharingUrl)
            true
        }
        item.setIcon(R.drawable.ic_share_black_24dp)
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)

        // The item is always added but shown only when sharing was requested and a sharing URL
        // exists.
        val showSharingAction = showShareAction && (sharingUrl != null)

        item.isVisible = showSharingAction
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPause() {
        super.onPause()
        // stop media playback when document web is in background
        documentWebview?.stopMediaPlayback()
    }

    private fun openInternalLink(webviewUrl: String?, sharingUrl: String?) {
        if (context == null) { return }

        val i = DocumentWebActivity.createOpenIntent(
            context = context!!,
            webviewUrl = webviewUrl!!,
            sharingUrl = sharingUrl,
            showShareAction = showShareAction,
            atiSecondLvl = atiSecondLevel,
            atiSiteId = atiSiteId
        )
        context!!.startActivity(i)
    }

    private fun sendShareIntent(textToShare: String?) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare)
        sendIntent.type = "text/plain"

        // The chooser lets the user pick the target app on every share instead of using a
        // remembered default.
        val shareIntent = Intent.createChooser(sendIntent, "Teilen über")
        startActivity(shareIntent)
    }

}
