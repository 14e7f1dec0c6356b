/*
 * Stand-in: the Cast button set-up of the Google Cast framework, which needs Google Play services and a receiver
 * device. The button gets the routes of the app's receiver to look for; no device can be discovered here, so a run
 * or a test starts a session through SessionManager.startSession instead. See README, "Stand-ins".
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        button.setRouteSelector(CastContext.getSharedInstance(context).getMergedSelector());
    }
}
