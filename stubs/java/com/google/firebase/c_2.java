package com.google.firebase;

/**
 * Stand-in for FirebaseOptions and its Builder (not to be had here).
 */
public class c_2 {
    final String apiKey;
    final String applicationId;

    c_2(String apiKey, String applicationId) {
        this.apiKey = apiKey;
        this.applicationId = applicationId;
    }

    public static class a_2 {
        private String apiKey;
        private String applicationId;

        /** setApiKey(String). */
        public a_2 a(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        /** setApplicationId(String). */
        public a_2 b(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        /** build(). */
        public c_2 a() {
            return new c_2(apiKey, applicationId);
        }
    }
}
