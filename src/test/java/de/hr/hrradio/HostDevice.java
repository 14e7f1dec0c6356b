package de.hr.hrradio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Surface;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaSessionManager;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the host (see Host): what an Android device's media system does for the app and Robolectric
 * leaves out. An AAC decoder, the media session service that joins controllers to sessions, and audio
 * output that plays in time. The shadows are registered for all runs in src/test/resources/robolectric.properties.
 */
public final class HostDevice {

    private HostDevice() {
    }

    /**
     * An AAC decoder in the codec list, which turns each access unit into 1024 samples of silence
     * (the stand-in's stream is silent); Robolectric's media codec runs it.
     */
    public static void addAudioDecoder() {
        MediaFormat aac = new MediaFormat();
        aac.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.host.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac).build()).build());
        ShadowMediaCodec.addDecoder("c2.host.aac.decoder", new ShadowMediaCodec.CodecConfig(64 * 1024, 16 * 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    private int channels = 2;

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }

                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        if (in.hasRemaining()) {
                            out.put(new byte[1024 * 2 * channels]);
                        }
                    }
                }));
        // ExoPlayer keeps the codec list it has read for the process; this test's device is a new one.
        MediaCodecUtil.clearDecoderInfoCache();
    }

    /**
     * The music volume changed outside the app (the volume keys): Android's audio service sets it and
     * announces it under Settings.System, where apps observe it.
     */
    public static void changeMusicVolume(Context context, int index) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        context.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
    }

    /**
     * The media session service. Robolectric gives a session an inert binder; here the session's
     * controller hands each command to the session's callback, as the system service would:
     * play(pkg) becomes onPlay(pkg, pid, uid), sendCustomAction becomes onCustomAction, a media
     * button becomes onMediaButtonFromController. What the session sets (setMetadata, ...) its
     * controllers read back (getMetadata, ...).
     */
    @Implements(MediaSessionManager.class)
    public static class MediaSessions extends ShadowMediaSessionManager {

        @Implementation
        protected ISession createSession(MediaSession.CallbackStub session, String tag, Bundle sessionInfo) {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Map<String, Object> values = Collections.synchronizedMap(new HashMap<>());
            values.put("PackageName", pkg);
            values.put("Tag", tag);
            ISessionController controller = binder(ISessionController.class, (method, args) -> {
                String command = method.getName().replaceFirst("^send", "");
                if (command.startsWith("get")) {
                    return values.get(command.substring(3));
                }
                if (command.equals("MediaButton")) {
                    session.onMediaButtonFromController(pkg, Process.myPid(), Process.myUid(),
                            new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
                    return true;
                }
                for (Method callback : ISessionCallback.class.getMethods()) {
                    if (callback.getName().equalsIgnoreCase("on" + command) && callback.getParameterCount() == args.length + 2) {
                        Object[] callArgs = new Object[args.length + 2];
                        callArgs[0] = pkg;
                        callArgs[1] = Process.myPid();
                        callArgs[2] = Process.myUid();
                        System.arraycopy(args, 1, callArgs, 3, args.length - 1);
                        callback.invoke(session, callArgs);
                    }
                }
                return null;
            });
            return binder(ISession.class, (method, args) -> {
                if (method.getName().startsWith("set") && args.length > 0) {
                    values.put(method.getName().substring(3), args[0]);
                }
                return method.getName().equals("getController") ? controller : null;
            });
        }
    }

    /** Controllers run as on a device, talking to their session's binder (Robolectric's fake is set aside). */
    @Implements(MediaController.class)
    public static class Controllers {
    }

    /**
     * Audio output that plays in time: while playing, the playback head moves with the clock through
     * what was written and waits where the data ends; its volume can be read as a listener hears it.
     */
    @Implements(AudioTrack.class)
    public static class AudioOutput extends ShadowAudioTrack {
        @RealObject
        private AudioTrack track;
        private long head;
        private long playingSince = -1;
        private float volume = 1f;

        public float volume() {
            return volume;
        }

        @Implementation
        protected void native_setVolume(float left, float right) {
            volume = left;
        }

        @Implementation
        protected void native_start() {
            playingSince = SystemClock.elapsedRealtime();
        }

        @Implementation
        protected void native_pause() {
            head = position();
            playingSince = -1;
        }

        @Implementation
        protected void native_stop() {
            native_pause();
        }

        @Implementation
        @Override
        protected void flush() {
            super.flush();
            head = 0;
            playingSince = playingSince < 0 ? -1 : SystemClock.elapsedRealtime();
        }

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            return (int) position();
        }

        private long position() {
            if (playingSince >= 0) {
                long now = SystemClock.elapsedRealtime();
                head = Math.min(super.getPlaybackHeadPosition(), head + (now - playingSince) * track.getSampleRate() / 1000);
                playingSince = now;
            }
            return head;
        }
    }

    private interface Handler {
        Object handle(Method method, Object[] args) throws Exception;
    }

    /** A binder interface answered in this process; what the handler leaves unanswered returns nothing. */
    private static <T> T binder(Class<T> type, Handler handler) {
        Binder binder = new Binder();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "asBinder": return binder;
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return type.getSimpleName() + "@host";
                default:
                    Object result = handler.handle(method, args == null ? new Object[0] : args);
                    Class<?> returns = method.getReturnType();
                    Object none = returns.isPrimitive() && returns != void.class ? Array.get(Array.newInstance(returns, 1), 0) : null;
                    return (none != null ? none.getClass() : returns).isInstance(result) ? result : none;
            }
        }));
    }
}
