/*
 * Callback with no arguments that signals the SDK has initialized.
 */
package com.zenrovik.attribution;

public interface SdkInitializedListener {
    void onInitialized();
}
