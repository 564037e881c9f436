/*
 * Parcelable.Creator for CampaignWrapper: createFromParcel delegates to the wrapper's Parcel
 * constructor, and newArray allocates a typed array of the requested size.
 */
package com.zenrovik.ads.loader;

import android.os.Parcel;
import android.os.Parcelable;

public final class CampaignWrapperCreator implements Parcelable.Creator<CampaignWrapper> {

    @Override
    public CampaignWrapper createFromParcel(Parcel source) {
        return new CampaignWrapper(source);
    }

    @Override
    public CampaignWrapper[] newArray(int size) {
        return new CampaignWrapper[size];
    }
}
