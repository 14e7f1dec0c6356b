/*
 * Stand-in: the Cast options of the Google Cast framework, which needs Google Play services and a receiver device.
 * They hold the receiver application id that the app's OptionsProvider gives. See README, "Stand-ins".
 */
package com.google.android.gms.cast.framework;

public class CastOptions {

    private final String receiverApplicationId;

    private CastOptions(String receiverApplicationId) {
        this.receiverApplicationId = receiverApplicationId;
    }

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public static class Builder {

        private String receiverApplicationId;

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            this.receiverApplicationId = receiverApplicationId;
            return this;
        }

        public CastOptions build() {
            return new CastOptions(receiverApplicationId);
        }
    }
}
