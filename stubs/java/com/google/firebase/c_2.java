package com.google.firebase;

/**
 * Stand-in for FirebaseOptions and its Builder (not to be had here).
 */
public class c_2 {
    public static class a_2 {
        /** setApiKey(String). */
        public a_2 a(String apiKey) {
            return this;
        }

        /** setApplicationId(String). */
        public a_2 b(String applicationId) {
            return this;
        }

        /** build(). */
        public c_2 a() {
            return new c_2();
        }
    }
}
