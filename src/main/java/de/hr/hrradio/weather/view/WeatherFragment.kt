/*
 * Hosts a WeatherOverview view inside a fragment: it inflates the layout, finds the overview once
 * the view exists, and forwards jump-to-top and reload requests to it. On each resume it reloads
 * stale data and records a page impression that names the selected city.
 */
package de.hr.hrradio.weather.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.hr.hrradio.MyApplication
import de.hr.hrradio.R
import de.hr.hrradio.base.view.Reloadable
import de.hr.hrradio.base.view.RootActivity
import de.hr.hrradio.base.view.RootFragment
import de.hr.hrradio.base.view.Scrollable
import de.hr.hrradio.commons.constants.ViewConstants
import de.hr.hrradio.commons.tracking.WandaLevel2
import de.hr.hrradio.weather.view.forecast.WeatherOverview

class WeatherFragment : Fragment(), RootFragment, Scrollable, Reloadable {
    /**
     * Null until onViewCreated runs init, so every use goes through a safe call.
     */
    private var weatherOverview: WeatherOverview? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        activity?.setTitle("Wetter")
        return inflater.inflate(R.layout.fragment_weather, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()
    }

    override fun onResume() {
        super.onResume()
        weatherOverview?.dataLoadingManager?.apply {
            // Reload only when the manager reports data older than the shared staleness limit; a
            // missing overview or manager skips both the check and the reload.
            if (isDataStale(ViewConstants.DATA_STALE_LIMIT_IN_MIN)) {
                weatherOverview?.reload()
            }
        }
        trackPI()
    }

    private fun trackPI() {
        (activity?.application as? MyApplication)?.tracking?.apply {
            val cityName = weatherOverview?.selectedCity?.name
            trackPageImpression(WandaLevel2.WEATHER.level2Value, "Forecast",
                    cityName, "index")
        }
    }

    /**
     * The Elvis to Unit keeps the return type Unit when no overview is attached.
     */
    override fun jumpToTop() = weatherOverview?.jumpToTop() ?: Unit

    override fun reload() = weatherOverview?.reload() ?: Unit

    private fun init() {
        weatherOverview = view?.findViewById(R.id.weatherOverview)
        (context as? RootActivity)?.setProgramDialWidth(-1)
        (context as? RootActivity)?.setToolbarWidth(-1)
    }

    override fun needsRootTabLayout(): Boolean = false
}
