// Stand-in for MoPub's Facebook mediation adapter configuration (only its class name is used).
package com.mopub.mobileads;

public class FacebookAdapterConfiguration {
}
