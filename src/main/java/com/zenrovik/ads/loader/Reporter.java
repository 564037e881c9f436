/*
 * Contract for sending session, event and age-answer reports; DefaultReporter implements it with
 * network calls.
 */
package com.zenrovik.ads.loader;

public interface Reporter {
    void reportSession();

    void reportEvent(String event, String eventValue);

    void reportAge(boolean yes);
}
