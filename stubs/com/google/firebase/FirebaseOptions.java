// Stand-in for Firebase (not served here): the options a Firebase app is initialized with.
package com.google.firebase;

public final class FirebaseOptions {
    private final Builder values;

    private FirebaseOptions(Builder values) {
        this.values = values;
    }

    public static final class Builder {
        private String applicationId;
        private String apiKey;
        private String databaseUrl;
        private String projectId;
        private String storageBucket;
        private String gcmSenderId;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            this.storageBucket = storageBucket;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        public FirebaseOptions build() {
            // This builds even without an application id here, while the real build throws until
            // one is set.
            return new FirebaseOptions(this);
        }
    }
}
