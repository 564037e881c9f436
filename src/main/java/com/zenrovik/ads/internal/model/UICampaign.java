/*
 * Parcelable read-only view of a campaign for display code: texts, icon, play URL and play time,
 * end card details, and a type matching the constants below.
 */
package com.zenrovik.ads.internal.model;

import android.os.Parcelable;

public interface UICampaign extends Parcelable {
    int TYPE_REWARDED_VIDEO = 1;
    int TYPE_INTERSTITIAL = 2;

    String getUIButtonText();

    String getUIDescription();

    String getUIEndCard();

    int getUIEndType();

    String getUIIcon();

    long getUIPlayTime();

    String getUIPlayUrl();

    String getUITitle();

    int getUIType();

    boolean isHtmlEndCard();

    boolean isPlayable();
}
