/*
 * Parcelable.Creator for ApkEntry that rebuilds an entry from its parceled id and allocates typed
 * arrays.
 */
package com.zenrovik.ads.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class ApkEntryCreator implements Parcelable.Creator<ApkEntry> {

    @Override
    public ApkEntry createFromParcel(Parcel source) {
        return new ApkEntry(source);
    }

    @Override
    public ApkEntry[] newArray(int size) {
        return new ApkEntry[size];
    }
}
