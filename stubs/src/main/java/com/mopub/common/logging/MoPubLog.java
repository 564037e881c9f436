// Stand-in for the MoPub SDK's com.mopub.common.logging.MoPubLog (its log levels).
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel { DEBUG, INFO }
}
