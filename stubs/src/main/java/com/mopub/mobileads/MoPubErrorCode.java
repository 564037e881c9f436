// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubErrorCode (the codes this stand-in gives).
package com.mopub.mobileads;

public enum MoPubErrorCode { MISSING_AD_UNIT_ID, VIDEO_NOT_AVAILABLE }
