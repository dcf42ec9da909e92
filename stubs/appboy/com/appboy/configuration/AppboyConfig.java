// Stand-in for the Appboy (Braze) SDK (com.appboy.configuration.AppboyConfig), which no registry
// here serves. The settings handed to Appboy.configure.
package com.appboy.configuration;

/**
 * This stub keeps only three settings, and any left unset stay null; the Braze builder offers many
 * more, such as the API key.
 */
public class AppboyConfig {
    final String defaultNotificationChannelName;
    final Boolean handlePushDeepLinksAutomatically;
    final Boolean firebaseCloudMessagingRegistrationEnabled;

    AppboyConfig(Builder builder) {
        this.defaultNotificationChannelName = builder.defaultNotificationChannelName;
        this.handlePushDeepLinksAutomatically = builder.handlePushDeepLinksAutomatically;
        this.firebaseCloudMessagingRegistrationEnabled = builder.firebaseCloudMessagingRegistrationEnabled;
    }

    public static class Builder {
        private String defaultNotificationChannelName;
        private Boolean handlePushDeepLinksAutomatically;
        private Boolean firebaseCloudMessagingRegistrationEnabled;

        public Builder setDefaultNotificationChannelName(String name) {
            this.defaultNotificationChannelName = name;
            return this;
        }

        public Builder setHandlePushDeepLinksAutomatically(boolean handle) {
            this.handlePushDeepLinksAutomatically = handle;
            return this;
        }

        public Builder setIsFirebaseCloudMessagingRegistrationEnabled(boolean enabled) {
            this.firebaseCloudMessagingRegistrationEnabled = enabled;
            return this;
        }

        public AppboyConfig build() {
            return new AppboyConfig(this);
        }
    }
}
