/*
 * Step functions for Ramp: steps() gives the number of steps across the full range, and stepUp and
 * stepDown return the next volume. Linear and LinearFine add or subtract a fixed amount and keep
 * no state. StepsAlgorithm subclasses walk a shared static table from 0.0 to 1.0 and remember
 * their index after the first call.
 */
package de.hr.hrradio.commons.audiostreaming.service;

public interface RampAlgorithm {

    enum style {RECTANGLE, LINEAR, LINEAR_FINE, COS2, COS2_FINE, LOG_60, LOG_60_FINE, LOG_90, LOG_90_FINE}

    int steps();

    float stepUp(float vol);

    float stepDown(float vol);

    /**
     * Ten steps of 0.1. Results are not clamped here; Ramp.On and Ramp.Off clamp them.
     */
    class Linear implements RampAlgorithm {
        @Override
        public int steps() {
            return 10;
        }

        @Override
        public float stepUp(float vol) {
            return vol + 0.1f;
        }

        @Override
        public float stepDown(float vol) {
            return vol - 0.1f;
        }
    }

    /**
     * Fifty steps of 0.02, unclamped as in Linear.
     */
    class LinearFine implements RampAlgorithm {
        @Override
        public int steps() {
            return 50;
        }

        @Override
        public float stepUp(float vol) {
            return vol + 0.02f;
        }

        @Override
        public float stepDown(float vol) {
            return vol - 0.02f;
        }
    }

    class StepsAlgorithm implements RampAlgorithm {

        /**
         * Returns the last index, which is the number of moves from the first entry to the last;
         * an 11-entry table gives 10.
         */
        @Override
        public int steps() { return steps.length-1; }
        /**
         * Null until the first call; afterwards it holds the index last returned, so later calls
         * ignore vol.
         */
        private Integer step = null;
        private float[] steps;

        StepsAlgorithm(float[] steps) {
            this.steps = steps;
        }

        @Override
        public float stepUp(float vol) {
            if (step == null) {
                step = 0;
                // Scans from index 1 for the first entry not below vol, then steps back one. With
                // Cos2 and vol 0.0, index 1 (0.024) stops the scan and step becomes 0, so the
                // first result is 0.0. Later calls return 0.024, 0.095 and so on, staying at 1.0
                // once the last index is reached.
                while (steps[++step] < vol) {}
                --step;
            }
            else {
                ++step;
            }

            if (step > steps()) { step = steps(); }

            return steps[step];
        }

        @Override
        public float stepDown(float vol) {
            if (step == null) {
                step = steps();
                // Mirror image of stepUp: with Cos2 and vol 1.0 the scan stops at index 9 (0.976),
                // step becomes 10 and 1.0 is returned. Later calls return 0.976 and downwards,
                // staying at 0.0.
                while (steps[--step] > vol) {}
                ++step;
            }
            else {
                --step;
            }

            if (step < 0) { step = 0; }

            return steps[step];
        }
    }

    class Cos2 extends StepsAlgorithm {
        private static float[] STEPS_COS2 = {
            0.0f, 0.024f, 0.095f, 0.206f,
            0.345f, 0.5f, 0.655f, 0.794f,
            0.905f, 0.976f, 1.0f
        };

        Cos2() { super(STEPS_COS2); }
    }

    class Cos2Fine extends StepsAlgorithm {
        private static float[] STEPS_COS2_FINE = {
            0.0f, 0.004f, 0.016f, 0.035f,
            0.062f, 0.095f, 0.136f, 0.181f,
            0.232f, 0.287f, 0.345f, 0.406f,
            0.469f, 0.531f, 0.594f, 0.655f,
            0.713f, 0.768f, 0.819f, 0.864f,
            0.905f, 0.938f, 0.965f, 0.984f,
            0.996f, 1.0f
        };

        Cos2Fine() { super(STEPS_COS2_FINE); }
    }

    class Log60dB extends StepsAlgorithm {
        private static float[] STEPS_LOG60 = {
            0.0f, 0.001f, 0.002f, 0.004f,
            0.0079f, 0.0158f, 0.0316f, 0.0631f,
            0.1259f, 0.2512f, 0.5012f, 1.0f
        };

        Log60dB() { super(STEPS_LOG60); }
    }

    class Log60dBFine extends StepsAlgorithm {
        private static float[] STEPS_LOG60_FINE = {
            0.0f, 0.001f, 0.00141f, 0.002f,
            0.00282f, 0.00398f, 0.00562f, 0.00794f,
            0.01122f, 0.01585f, 0.02239f, 0.03162f,
            0.04467f, 0.0631f, 0.08913f, 0.12589f,
            0.17783f, 0.2512f, 0.35481f, 0.50119f,
            0.70795f, 1.0f
        };

        Log60dBFine() { super(STEPS_LOG60_FINE); }
    }

    class Log90dB extends StepsAlgorithm {
        private static float[] STEPS_LOG90 = {
            0.0f, 3e-05f, 9e-05f, 0.00025f,
            0.00071f, 0.002f, 0.00562f, 0.01585f,
            0.04467f, 0.12589f, 0.35481f, 1.0f
        };

        Log90dB() { super(STEPS_LOG90); }
    }

    class Log90dBFine extends StepsAlgorithm {
        private static float[] STEPS_LOG90_FINE = {
            0.0f, 3e-05f, 5e-05f, 9e-05f,
            0.00015f, 0.00025f, 0.00042f, 0.00071f,
            0.00119f, 0.002f, 0.00335f, 0.00562f,
            0.00944f, 0.01585f, 0.02661f, 0.04467f,
            0.07499f, 0.12589f, 0.21135f, 0.35481f,
            0.59566f, 1.0f
        };

        Log90dBFine() { super(STEPS_LOG90_FINE); }
    }
}
