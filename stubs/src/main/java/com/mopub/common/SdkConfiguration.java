// Stand-in for the MoPub SDK's com.mopub.common.SdkConfiguration and its Builder (the stand-in SDK
// needs none of the settings).
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

import java.util.Map;

public class SdkConfiguration {
    public static class Builder {
        public Builder(String adUnitId) {}

        public Builder withMediatedNetworkConfiguration(String adapterConfigurationClass, Map<String, String> configuration) {
            return this;
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            return this;
        }

        /**
         * Every setting given to the builder is dropped; the real configuration keeps them.
         */
        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
