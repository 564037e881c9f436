/*
 * Parcelable.Creator for Campaign: createFromParcel calls the Parcel constructor, which reads
 * fields in writeToParcel's order, and newArray allocates typed arrays.
 */
package com.zenrovik.ads.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CampaignCreator implements Parcelable.Creator<Campaign> {

    @Override
    public Campaign createFromParcel(Parcel source) {
        return new Campaign(source);
    }

    @Override
    public Campaign[] newArray(int size) {
        return new Campaign[size];
    }
}
