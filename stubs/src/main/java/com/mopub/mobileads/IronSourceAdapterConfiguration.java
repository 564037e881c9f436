// Stand-in for MoPub's IronSource mediation adapter configuration (only its class name is used).
package com.mopub.mobileads;

public class IronSourceAdapterConfiguration {
}
