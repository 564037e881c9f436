// Stand-in for Google Play services' advertising-id service binder: transaction 1 answers the id,
// 2 the limit-tracking flag. Tests and the start program register it with Robolectric for
// intent "com.google.android.gms.ads.identifier.service.START" (package "com.google.android.gms").
package com.google.android.gms.ads.identifier;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public class AdvertisingIdBinder extends Binder {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private final String id;
    private final boolean limitTracking;

    public AdvertisingIdBinder(String id, boolean limitTracking) {
        this.id = id;
        this.limitTracking = limitTracking;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1) {
            data.enforceInterface(DESCRIPTOR);
            reply.writeNoException();
            reply.writeString(id);
            return true;
        }
        if (code == 2) {
            data.enforceInterface(DESCRIPTOR);
            reply.writeNoException();
            reply.writeInt(limitTracking ? 1 : 0);
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
