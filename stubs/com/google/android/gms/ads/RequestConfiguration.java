package com.google.android.gms.ads;

import java.util.List;

/** Stand-in for Google Mobile Ads' request configuration (ads SDK, not served). */
public final class RequestConfiguration {

    public static final class Builder {
        public Builder setTestDeviceIds(List<String> ids) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
