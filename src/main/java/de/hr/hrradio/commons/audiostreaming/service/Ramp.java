/*
 * A thread that moves a volume value in steps up to 1.0 (On) or down to 0.0 (Off), reporting each
 * value to a RampListener and sleeping between steps. The RampAlgorithm, built from the static
 * algorithm setting, supplies the step values and the step count, and the pause is the ramp
 * duration divided by that count. The start volume is reported in the constructor on the caller's
 * thread, and after start() the end is reported once through rampCompleted.
 */
package de.hr.hrradio.commons.audiostreaming.service;

import android.util.Log;

/**
 * Basisklasse für eine Audio-Rampe
 */
public abstract class Ramp extends Thread {

    public interface RampListener {
        void changeVolume(float volume);
        void rampCompleted(Class<? extends Ramp> ramp, boolean wasInterrupted);
    }

    private static final String LOG_TAG = Ramp.class.getSimpleName();

    protected RampAlgorithm algo;
    protected float volume;
    protected float endVolume;

    private final RampListener listener;
    private final Long stepMillies;
    private final String description;

    /**
     * These are read when a ramp is built, so changes affect only ramps created afterwards.
     */
    public static long rampDurationOn = 160;
    public static long rampDurationOff = 180;
    public static RampAlgorithm.style algorithm = RampAlgorithm.style.COS2_FINE;

    private Ramp(float fromVolume, Long rampDurationMs, RampListener rampListener) {
        this.volume = fromVolume;
        this.algo = RampAlgorithmFactory.create(Ramp.algorithm);
        // Uses long division per step: with an algorithm reporting 25 steps, 180 ms gives 7 ms and
        // 160 ms gives 6 ms.
        this.stepMillies = rampDurationMs / algo.steps();
        description = getClass().getSimpleName()+", "+rampDurationMs+" ms "+algo.getClass().getSimpleName();
        this.listener = rampListener;
        this.listener.changeVolume(fromVolume);
    }

    public abstract boolean traverse() throws InterruptedException;

    @Override
    public void run() {
        // endVolume is set by the subclass constructor after this constructor returns, so it can
        // be logged here but is not part of the description.
        Log.i(LOG_TAG, description+String.format(" (%.2f -> %.2f)", volume, endVolume));
        try {
            boolean interrupted = traverse();
            // traverse returns true when the end volume was reached, so the flag passed on is
            // false in that case.
            listener.rampCompleted(this.getClass(), !interrupted);
        }
        catch(InterruptedException e) {
            Log.w(LOG_TAG,
                String.format("Unerwarteter Abbruch von %s bei vol=%.4f", description, volume),
                e
            );
            listener.rampCompleted(this.getClass(), true);
        }
    }

    public static class On extends Ramp {
        public On(float fromVolume, RampListener rampListener) {
            super(fromVolume, rampDurationOn, rampListener);
            endVolume = 1.0f;
        }

        @Override
        public boolean traverse() throws InterruptedException {
            while (volume < endVolume) {
                volume = algo.stepUp(volume);
                // The clamp keeps fixed-increment algorithms from overshooting, for example when
                // float sums of 0.1 end slightly above 1.0.
                volume = Math.min(volume, endVolume);
                super.listener.changeVolume(volume);
                if (!waitForNextStep()) {
                    return false; // Abbruchflag gesetzt!
                }
            }
            return true;
        }
    }

    public static class Off extends Ramp {
        public Off(float fromVolume, RampListener rampListener) {
            super(fromVolume, rampDurationOff, rampListener);
            endVolume = 0.0f;
        }

        @Override
        public boolean traverse() throws InterruptedException {
            while (volume > endVolume) {
                volume = algo.stepDown(volume);
                volume = Math.max(volume, endVolume);
                super.listener.changeVolume(volume);
                if (!waitForNextStep()) {
                    return false; // Abbruchflag gesetzt!
                }
            }
            return true;
        }
    }

    /**
     * The interrupt flag is checked before sleeping; an interrupt during the sleep throws instead,
     * and run reports that as interrupted. The step that reaches the end volume is also followed
     * by one pause.
     */
    protected boolean waitForNextStep() throws InterruptedException {
        Log.v(LOG_TAG, "waitForNextStep" + getName());
        if (isInterrupted()) {
            return false;
        }
        sleep(stepMillies);
        return true; // Erfolg!
    }
}
