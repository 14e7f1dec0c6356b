/*
 * Stand-in: the options provider of the Google Cast framework, which needs Google Play services and a receiver
 * device. The app implements it and names the class in the manifest meta-data OPTIONS_PROVIDER_CLASS_NAME, which
 * the stand-in CastContext reads. See README, "Stand-ins".
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

public interface OptionsProvider {

    CastOptions getCastOptions(Context context);
}
