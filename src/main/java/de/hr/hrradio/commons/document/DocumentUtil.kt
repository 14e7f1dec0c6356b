/*
 * Single entry point for opening a teaser's document. It first stops any teaser preview audio,
 * then sends link teasers to the external browser and every other teaser to DocumentWebActivity.
 * The activity gets the teaser's URLs, the share flag, the tracking level value and the site id of
 * the currently selected radio station.
 */
package de.hr.hrradio.commons.document

import android.content.Context

import de.hr.appcommonslibrary.sophora.model.teaser.LinkTeaser
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase
import de.hr.appcommonslibrary.view.util.BrowserUtil
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.teaser.TeaserPreviewPlayUtil
import de.hr.hrradio.commons.tracking.WandaLevel2

class DocumentUtil {
    companion object {
        /** Method to open a new document in the app.
         *
         * Link teasers are opened in the browser, all other documents inside a webview.
         */
        @JvmStatic
        fun openSophoraDocument(
            context: Context,
            teaser: TeaserBase,
            showShareAction: Boolean,
            wandaLevel2: WandaLevel2,
        ) {
            TeaserPreviewPlayUtil.getInstance().stopPlaying()

            if (teaser is LinkTeaser) {
                BrowserUtil.openInBrowser(context, teaser.url)
            } else {
                // The tracking site id comes from whichever station is selected at the moment the
                // document is opened.
                val atiSiteId = RadioStationManager.getInstance()
                    .selectedStation.atInternetSiteId

                context.startActivity(
                    DocumentWebActivity.createOpenIntent(
                        context = context,
                        webviewUrl = teaser.webviewUrl,
                        sharingUrl = teaser.sharingUrl,
                        showShareAction = showShareAction,
                        atiSecondLvl = wandaLevel2.level2Value,
                        atiSiteId = atiSiteId
                    )
                )
            }
        }
    }
}
