package com.google.firebase;

/**
 * Stand-in for FirebaseOptions and its Builder (not to be had here).
 */
public class FirebaseOptions {
    /**
     * Values are dropped, unlike Firebase, whose build checks the application ID.
     */
    public static class Builder {
        public Builder setApiKey(String apiKey) {
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions();
        }
    }
}
