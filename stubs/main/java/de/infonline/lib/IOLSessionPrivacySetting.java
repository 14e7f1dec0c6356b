/*
 * Stand-in: the privacy settings of the INFOnline measurement library (de.infonline.lib), which is not served by any
 * registry. The stand-in only logs the setting. See IOLSession and README, "Stand-ins".
 */
package de.infonline.lib;

public enum IOLSessionPrivacySetting {
    PIO
}
