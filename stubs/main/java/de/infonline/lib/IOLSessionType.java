/*
 * Stand-in: the session types of the INFOnline measurement library (de.infonline.lib), which is not served by any
 * registry and reports to INFOnline's servers. See IOLSession and README, "Stand-ins".
 */
package de.infonline.lib;

public enum IOLSessionType {
    SZM
}
