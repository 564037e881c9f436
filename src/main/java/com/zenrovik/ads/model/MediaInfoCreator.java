/*
 * Parcelable.Creator for MediaInfo that rebuilds an instance through its Parcel constructor and
 * allocates typed arrays.
 */
package com.zenrovik.ads.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class MediaInfoCreator implements Parcelable.Creator<MediaInfo> {

    @Override
    public MediaInfo createFromParcel(Parcel source) {
        return new MediaInfo(source);
    }

    @Override
    public MediaInfo[] newArray(int size) {
        return new MediaInfo[size];
    }
}
