/*
 * Builds and refreshes the media-style notification for the audio service. It reads its data from
 * the media session's current playback state, so AudioService has to publish that state before
 * asking for a notification. Titles and artist come from the active track, the subtext from the
 * station and live flag, and the single action is Stop or Play depending on the player state.
 * updateNotification reposts under a fixed id, and from Android M only while that notification is
 * still shown.
 */
package de.hr.hrradio.commons.audiostreaming.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.RequiresApi;
import androidx.media.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

public class AudioStreamNotificationManager {
    /**
     * Shared with AudioService.startForeground so updates replace the foreground notification.
     */
    public static final int NOTIFICATION_ID = 412;
    private Context context;
    private MediaSessionCompat mediaSession;

    public AudioStreamNotificationManager(Context context, MediaSessionCompat mediaSession) {
        this.context = context;
        this.mediaSession = mediaSession;
    }

    /**
     * The small icon and colour always come from the build flavor's station, not from the station
     * passed in.
     */
    public Notification createAudioNotification(Station station) {
        //Station des Build-Flavors
        Station buildFlavorStation = RadioStationManager.getInstance().getStationForBuildFlavor();

        //Wir nutzen den aktuellen PlaybackState der MediaSession um die Notification zu erstellen
        //und positionieren uns damit als Consumer.
        PlaybackStateCompat playbackState = mediaSession.getController().getPlaybackState();
        // The active track and live flag are read back from the playback state extras, not passed
        // in.
        Track titleReference = PlaybackStateUtil.extractActiveTrack(playbackState);
        boolean isLive = PlaybackStateUtil.extractIsLiveState(playbackState);

        // von Android bereitgestelltes androidx.media Bundle
        NotificationCompat.MediaStyle mediaStyle = new NotificationCompat.MediaStyle();
        mediaStyle.setMediaSession(mediaSession.getSessionToken());

        // NotificationCompat aus androidx.core
        androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(context, "radio");
        // Casting the current millis to int gives each call a different request code; the content
        // intent opens RootActivity.
        notificationBuilder
                .setStyle(mediaStyle)
                .setSubText(buildSubtext(isLive, station, buildFlavorStation))
                .setShowWhen(false)
                .setContentTitle(buildContentTitle(titleReference))
                .setContentText(buildContentText(titleReference))
                .setContentIntent(PendingIntent.getActivity(context, (int) System.currentTimeMillis(), new Intent(context, RootActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(buildFlavorStation.getNotificationIconResId())
                .setColor(context.getResources().getColor(buildFlavorStation.getPrimaryLogoColor()))
                .setColorized(true);

        // createAction never returns null in the shown code, so the action is always shown in the
        // compact view at index 0.
        androidx.core.app.NotificationCompat.Action action = createAction(playbackState);
        if (action != null) {
            notificationBuilder.addAction(action);
            mediaStyle
                    .setShowActionsInCompactView(0);
        }

        //Bauen und zurückgeben
        return notificationBuilder.build();
    }

    private String buildSubtext(boolean isLive, Station station, Station buildFlavorStation) {
        StringBuilder sb = new StringBuilder();
        // Another station's title is only prefixed when it differs from the build flavor's
        // station; for example station "X" played time-shifted gives "X zeitversetzt", while the
        // flavor's own station live gives "LIVE".
        if (station.getId() != buildFlavorStation.getId()) {
            sb.append(station.getTitle() + " ");
        }
        if (isLive) {
            sb.append("LIVE");
        } else {
            sb.append("zeitversetzt");
        }
        return sb.toString();
    }

    private String buildContentTitle(Track titleReference) {
        if (titleReference != null && (titleReference.getTitle() != null)) {
            return titleReference.getTitle();
        }
        // Fallback title when there is no track or it has no title.
        return "Keine Titelinfos";
    }

    private String buildContentText(Track titleReference) {
        if (titleReference != null && (titleReference.getArtistDisplayString() != null)) {
            return titleReference.getArtistDisplayString();
        }
        // A null text leaves the second line empty.
        return null;
    }

    private androidx.core.app.NotificationCompat.Action createAction(PlaybackStateCompat currentPlaybackState) {
        PlayerDevice.State state = PlaybackStateUtil.extractPlayerState(currentPlaybackState);
        androidx.core.app.NotificationCompat.Action sanitizedAction = null;
        // Buffering also shows Stop; every other state, including ENDING and INITIAL, shows Play,
        // sent as a media button to the session.
        switch (state) {
            case PLAYING:
            case BUFFERING:
                sanitizedAction = new androidx.core.app.NotificationCompat.Action(R.drawable.ic_media_stop_24dp,
                        "Stop",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP));
                break;
            default:
                sanitizedAction = new androidx.core.app.NotificationCompat.Action(R.drawable.ic_media_play_36dp,
                        "Play",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY));
        }
        return sanitizedAction;
    }

    /**
     * Aktualisiert die Notification für die übergebene Station.
     *
     * @param station Station, für die die Notification erstellt wird
     */
    public void updateNotification(Station station) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //Ab Android M nur aktualisieren, wenn die Notification noch angezeigt wird.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Once the notification has been dismissed or removed, updates do not bring it back.
            if (existNotification(NOTIFICATION_ID)) {
                notificationManager.notify(NOTIFICATION_ID, createAudioNotification(station));
            }
        } else {
            notificationManager.notify(NOTIFICATION_ID, createAudioNotification(station));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean existNotification(int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notifications posted by this app are listed, so a match on the id means this
        // notification is shown.
        StatusBarNotification activeNotifications[] = notificationManager.getActiveNotifications();
        for (StatusBarNotification activeNotification : activeNotifications) {
            if (activeNotification.getId() == notificationId) {
                return true;
            }
        }
        return false;
    }


}
