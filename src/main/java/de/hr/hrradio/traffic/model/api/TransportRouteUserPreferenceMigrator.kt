package de.hr.hrradio.traffic.model.api

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import de.hr.hrradio.traffic.model.TransportRoute
import de.hr.hrradio.traffic.model.TransportSource
import de.hr.hrradio.traffic.model.TransportType

class TransportRouteUserPreferenceMigrator {

    companion object {
        @JvmStatic
        /**
         * Migrates deprecated transport route ids to new json format and removes these persisted ids.
         */
        fun migrateDeprecatedTransportRouteIDsToJSONFormat(context: Context) {
            // Get deprecated transport route ids
            val transportRoutes = mutableListOf<TransportRoute>()
            // A missing key yields an empty set, so nothing is migrated or removed.
            PreferenceManager.getDefaultSharedPreferences(context).getStringSet("favoriteTransportRouteIds", setOf())?.forEach {
                if (it != null) {
                    convertToObject(it)?.let { route -> transportRoutes.add(route) }
                }
            }
            // The legacy key is removed only if at least one id converted. Otherwise it stays and
            // the scan repeats on the next call.
            if (!transportRoutes.isEmpty()) {
                // Persist new transport routes
                TransportUserPreferenceManager(context).persistFavoriteTransportRoutes(transportRoutes)
                // Remove deprecated ids
                val pref = PreferenceManager.getDefaultSharedPreferences(context).edit()
                pref.remove("favoriteTransportRouteIds")
                pref.apply()
            }
        }

        /**
         * Converts old transport route id to a new transport route object.
         * @param transportRouteId Transport route id used in former versions of this app.
         *
         * @return A new instance of TransportRoute, or null if type or source can't be extracted.
         */
        private fun convertToObject(transportRouteId: String): TransportRoute? {
            val transportType = extractTransportType(transportRouteId)
            if (transportType != null) {
                val transportSource = extractTransportSource(transportRouteId)
                if (transportSource != null) {
                    // Every occurrence of both enum names is stripped. For example, with type name
                    // TYPE and source name SRC, "TYPESRCName" becomes "Name".
                    val targetName = transportRouteId.replace(transportType.name, "")
                            .replace(transportSource.name, "")
                    if (targetName.contains("NVV")) {
                        Log.d("Pref NVV", targetName)
                    }
                    // The legacy id carries only type, source and name, so the remaining fields
                    // get an empty string and null.
                    return TransportRoute(transportType, transportSource, targetName, "", null)
                }
            }
            return null
        }

        private fun extractTransportType(transportRouteId: String): TransportType? {
            // The first constant in declaration order whose name appears anywhere in the id wins.
            // Order matters when one name contains another.
            TransportType.values().forEach {
                if (transportRouteId.contains(it.name)) {
                    return it
                }
            }
            return null
        }

        private fun extractTransportSource(transportRouteId: String): TransportSource? {
            TransportSource.values().forEach {
                if (transportRouteId.contains(it.name)) {
                    return it
                }
            }
            return null
        }


    }
}
