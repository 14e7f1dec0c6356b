/*
 * Stand-in: the Cast button set-up of the Google Cast framework, which needs Google Play services and a receiver
 * device. No device can be discovered here, so the button is left as it is; a run or a test starts a session
 * through SessionManager.startSession instead. See README, "Stand-ins".
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    }
}
