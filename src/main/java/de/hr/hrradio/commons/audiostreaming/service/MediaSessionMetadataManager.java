/*
 * Keeps the media session's metadata in step with the playing track. For each new track, text-only
 * metadata is set at once. Glide then loads artwork asynchronously, from the track's thumbnail URL
 * or otherwise from an icon resource chosen for the track and station, and its listener sets the
 * metadata again with the bitmap. The remembered last track suppresses repeat updates for an equal
 * track, and the pending load is cancelled before each new one starts.
 */
package de.hr.hrradio.commons.audiostreaming.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.playlist.util.TrackUtil;
import de.hr.hrradio.commons.radiostations.Station;

public class MediaSessionMetadataManager {

    private final Context context;
    private final MediaSessionCompat mediaSession;
    /**
     * Compared with equals, so repeated calls with an equal track do no work and start no new
     * image load.
     */
    private Track lastActiveTrack;
    private FutureTarget<Bitmap> thumbnailFutureTarget;

    public MediaSessionMetadataManager(Context context, MediaSessionCompat mediaSession) {
        this.context = context;
        this.mediaSession = mediaSession;
    }

    public void updateMetadataOnMediaSession(Track activeTrack, Station activeStation) {
        if (activeTrack != null && !activeTrack.equals(lastActiveTrack)) {
            this.lastActiveTrack = activeTrack;
            // set MediaSession metadata without album image
            this.mediaSession.setMetadata(createMediaMetadata(activeTrack, null));
            // load thumbnail image asynchronously
            cancelThumbnailLoadTask();
            RequestBuilder<Bitmap> bitmapRequestBuilder;
            // Without a thumbnail URL the request uses a drawable resource id from TrackUtil
            // instead, so artwork is still requested.
            if (activeTrack.getThumbnailUrl() != null) {
                bitmapRequestBuilder = Glide.with(this.context).asBitmap().load(activeTrack.getThumbnailUrl());
            } else {
                int trackIconResId = TrackUtil.getTrackIconResId(activeTrack, activeStation);
                bitmapRequestBuilder = Glide.with(this.context).asBitmap().load(trackIconResId);
            }

            loadThumbnailAndPutIntoMediaSession(bitmapRequestBuilder, activeTrack);
        }
    }

    /**
     * Stops an unfinished load so that its listener, which is bound to the previous track, cannot
     * put that track's text and artwork back over the new metadata; the reference is cleared
     * whether or not the load had already finished.
     */
    private void cancelThumbnailLoadTask() {
        if (this.thumbnailFutureTarget != null) {
            if (!this.thumbnailFutureTarget.isDone()) {
                this.thumbnailFutureTarget.cancel(true);
            }
            this.thumbnailFutureTarget = null;
        }
    }

    /**
     * submit() returns at once and the bitmap arrives through the listener. Both callbacks return
     * true, which tells Glide the event is handled and is not passed on to the target.
     */
    private FutureTarget loadThumbnailAndPutIntoMediaSession(RequestBuilder<Bitmap> requestBuilder, final Track relevantTrack) {
        try {
            this.thumbnailFutureTarget = requestBuilder
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // nothing to do if image could not be loaded
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // The image is applied only while the session exists and is active,
                            // and the metadata is rebuilt for the track captured when the request
                            // was made.
                            if (mediaSession != null && mediaSession.isActive()) {
                                mediaSession.setMetadata(createMediaMetadata(relevantTrack, resource));
                            }
                            return true;
                        }
                    })
                    .submit();
        } catch (Exception e) {
            // If building or submitting the request throws, the text-only metadata set earlier
            // stays in place.
            Log.e(AudioService.class.getName(), "Thumbnail konnte nicht geladen werden", e);
            return null;
        }

        return null;
    }

    private MediaMetadataCompat createMediaMetadata(Track activeTrack, Bitmap artworkImage) {
        final String EMPTY_TITLE = "Keine Titelinformationen verfügbar";
        final MediaMetadataCompat.Builder mediaMetadataBuilder = new MediaMetadataCompat.Builder();
        if (activeTrack != null) {
            // A null, empty or whitespace-only title such as "  " is replaced by the fallback
            // text; any other title is kept untrimmed, while artist and composer are copied as
            // they are, even if null.
            String title = (activeTrack.getTitle() != null && !activeTrack.getTitle().trim().isEmpty()) ? activeTrack.getTitle() : EMPTY_TITLE;
            mediaMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
            mediaMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, activeTrack.getArtist());
            mediaMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_COMPOSER, activeTrack.getComposer());
            // The first, text-only call from updateMetadataOnMediaSession passes null here, so
            // that version carries no art.
            if (artworkImage != null) {
                mediaMetadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, artworkImage);
            }
        } else {
            mediaMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, EMPTY_TITLE);
        }
        return mediaMetadataBuilder.build();
    }
}
