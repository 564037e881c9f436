package com.zenrovik.ads;

import androidx.core.content.FileProvider;

/**
 * The file provider of the SDK.
 */
public class WudiAdsFileProvider extends FileProvider {

}
