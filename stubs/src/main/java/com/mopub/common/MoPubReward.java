// Stand-in for the MoPub SDK's com.mopub.common.MoPubReward (the project reads none of it).
package com.mopub.common;

public class MoPubReward {
}
