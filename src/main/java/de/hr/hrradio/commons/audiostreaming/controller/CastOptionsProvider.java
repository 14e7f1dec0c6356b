package de.hr.hrradio.commons.audiostreaming.controller;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;

/**
 * Cast options for CastContext, named in the manifest meta-data
 * com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME. CastPlaybackController loads a plain HLS stream
 * URL, so the receiver is the Default Media Receiver.
 */
public class CastOptionsProvider implements OptionsProvider {

    private static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845";

    @Override
    public CastOptions getCastOptions(Context context) {
        return new CastOptions.Builder()
                .setReceiverApplicationId(DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
                .build();
    }
}
