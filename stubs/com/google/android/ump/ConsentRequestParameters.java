package com.google.android.ump;

/** Stand-in for the consent-form service's request parameters (Google UMP, not served). */
public final class ConsentRequestParameters {

    public static final class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean value) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
