package de.hr.hrradio;

import android.app.Application;
import android.content.Context;

import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController;
import de.hr.hrradio.commons.tracking.Tracking;

/**
 * Holds what the whole app shares: the application context, the one Tracking and the current
 * activity's AudioPlaybackController.
 */
public class MyApplication extends Application {

    private static Context appContext;

    private Tracking tracking;
    private AudioPlaybackController audioPlaybackController;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // The config of the last start, until RootActivity has loaded the current one.
        ServiceUrlLoader.getInstance().initFromCache(this);
        tracking = new Tracking(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public Tracking getTracking() {
        return tracking;
    }

    public AudioPlaybackController getAudioPlaybackController() {
        return audioPlaybackController;
    }

    public void setAudioPlaybackController(AudioPlaybackController audioPlaybackController) {
        this.audioPlaybackController = audioPlaybackController;
    }
}
