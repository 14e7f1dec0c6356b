/*
 * Stand-in: the entry point of the Google Cast framework. The real framework needs Google Play services and a
 * receiver device, neither of which this machine has (BUILD-NOTES §9). This plain stand-in works without them: it
 * reads the app's OptionsProvider from the manifest meta-data as the framework does, and its SessionManager has no
 * session until the host starts one (SessionManager.startSession, as when the user picks a device). The session's
 * RemoteMediaClient takes the loaded media and reports it playing. See README, "Stand-ins".
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.mediarouter.media.MediaRouteSelector;

public class CastContext {

    static final String TAG = "Cast";
    static final String OPTIONS_PROVIDER_CLASS_NAME =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance;

    private final Context appContext;
    private final CastOptions options;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context appContext, CastOptions options) {
        this.appContext = appContext;
        this.options = options;
    }

    /** One instance per application (a new Application, as in each Robolectric test, gets a new one). */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sharedInstance == null || sharedInstance.appContext != appContext) {
            CastOptions options = loadOptionsProvider(appContext).getCastOptions(appContext);
            Log.i(TAG, "receiver application " + options.getReceiverApplicationId());
            sharedInstance = new CastContext(appContext, options);
        }
        return sharedInstance;
    }

    private static OptionsProvider loadOptionsProvider(Context context) {
        String className = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            className = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_CLASS_NAME);
            if (className == null) {
                throw new IllegalStateException("No meta-data " + OPTIONS_PROVIDER_CLASS_NAME + " in the manifest");
            }
            return (OptionsProvider) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Cannot create the OptionsProvider " + className, e);
        }
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /** The routes a Cast button offers: devices that run the app's receiver application. */
    public MediaRouteSelector getMergedSelector() {
        return new MediaRouteSelector.Builder()
                .addControlCategory("com.google.android.gms.cast.CATEGORY_CAST/" + options.getReceiverApplicationId()).build();
    }
}
