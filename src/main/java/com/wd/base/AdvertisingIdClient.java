/*
 * Binds to the advertising-id service in the com.google.android.gms package and waits on a latch
 * until the connection callback stores the binder. It then sends one raw Binder transaction and
 * reads the reply as a string. The binder slot and the latch are the only state shared between the
 * binding thread and the callback.
 */
package com.wd.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Reads the advertising id from Google Play services' advertising-id service by binding to it.
 * Blocks until the service connects, so it must not run on the main thread.
 */
public class AdvertisingIdClient {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static String getGoogleAdId(Context context) throws Exception {
        // A one-element array, since the anonymous callback can only write to effectively final
        // locals.
        final IBinder[] binder = new IBinder[1];
        final CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // Thrown before the try, as there is no binding to undo when bindService fails.
            throw new IOException("Google Play services not available");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // No timeout: the call waits as long as the service takes to connect.
            connected.await();
            if (binder[0] == null) {
                throw new IOException("advertising id service not connected");
            }
            data.writeInterfaceToken(DESCRIPTOR);
            binder[0].transact(1, data, reply, 0);
            // Rethrows an exception the service wrote into the reply before the id string is read.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
            context.unbindService(connection);
        }
    }
}
