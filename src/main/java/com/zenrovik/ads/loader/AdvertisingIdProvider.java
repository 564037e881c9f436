/*
 * Obtains the device advertising id and the limit-ad-tracking flag by binding to the Google Play
 * services identifier service during construction, then serves both through the IdProvider
 * getters. fetchAdvertisingId binds with an AdServiceConnection and blocks on its queue until
 * onServiceConnected hands over the binder. It wraps that binder with
 * AdvertisingIdStub.asInterface, makes two binder calls and unbinds. The nested proxy writes the
 * interface token and any argument into a Parcel and sends transaction 1 for the id and 2 for the
 * flag, and the stub's onTransact reads the same layout on the receiving side. When no id comes
 * back, a value kept in SharedPrefs or a newly generated one is used instead and persisted.
 */
package com.zenrovik.ads.loader;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.prefs.SharedPrefs;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AdvertisingIdProvider implements IdProvider {

    /**
     * Interface token written first into every request parcel and checked by enforceInterface on
     * receipt; both sides must use the identical string or the call is rejected.
     */
    public static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    public static final String TAG = "GoogleAdvertisingId";

    /**
     * Stays false unless the service call succeeds; the constructor fills both fields before any
     * getter can run.
     */
    public boolean limitTracking = false;
    public String advertisingId = null;

    /**
     * Runs the whole bind, query and fallback sequence synchronously, so construction lasts until
     * the service answers or binding fails.
     */
    public AdvertisingIdProvider(Context context) {
        fetchAdvertisingId(context);
    }

    @Override
    public boolean isLimitAdTrackingEnabled() {
        return limitTracking;
    }

    @Override
    public String getId() {
        return advertisingId;
    }

    /**
     * Local binder contract for the remote service: getId maps to transaction code 1 and
     * isLimitAdTrackingEnabled to code 2.
     */
    private static interface AdvertisingIdService extends IInterface {
        public String getId() throws RemoteException;

        public boolean isLimitAdTrackingEnabled(boolean honorAppOption) throws RemoteException;

        abstract class AdvertisingIdStub extends Binder implements AdvertisingIdService {

            /**
             * Returns null for a null binder; when the binder lives in this process and already
             * implements the interface it is used directly, otherwise calls go through a
             * parcel-marshalling proxy.
             */
            public static AdvertisingIdService asInterface(IBinder iBinder) {
                if (iBinder == null) {
                    return null;
                }
                IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
                return !(queryLocalInterface instanceof AdvertisingIdService)
                        ? new AdvertisingIdProxy(iBinder)
                        : (AdvertisingIdService) queryLocalInterface;
            }

            @Override
            public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (code == 1) {
                    data.enforceInterface(DESCRIPTOR);
                    String id = getId();
                    reply.writeNoException();
                    reply.writeString(id);
                    return true;
                } else if (code != 2) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isLimitAdTrackingEnabled = isLimitAdTrackingEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(isLimitAdTrackingEnabled ? 1 : 0);
                    return true;
                }
            }

            private static class AdvertisingIdProxy implements AdvertisingIdService {
                public final IBinder remote;

                public AdvertisingIdProxy(IBinder iBinder) {
                    this.remote = iBinder;
                }

                @Override
                public IBinder asBinder() {
                    return this.remote;
                }

                @Override
                public String getId() throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    // Both parcels are recycled in finally, so they return to the pool even when
                    // transact or readException throws; readException rethrows an exception the
                    // service wrote into the reply.
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        this.remote.transact(1, data, reply, 0);
                        reply.readException();
                        return reply.readString();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }

                @Override
                public boolean isLimitAdTrackingEnabled(boolean honorAppOption) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        // The boolean travels as an int because onTransact on the other side reads
                        // it with readInt.
                        data.writeInt(honorAppOption ? 1 : 0);
                        this.remote.transact(2, data, reply, 0);
                        reply.readException();
                        return reply.readInt() != 0;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
        }
    }

    private class AdServiceConnection implements ServiceConnection {
        /**
         * Hands the binder from the connection callback to the thread waiting in
         * fetchAdvertisingId; take blocks until put supplies one.
         */
        public final BlockingQueue<IBinder> binderQueue;
        public boolean connected;

        public AdServiceConnection() {
            this.connected = false;
            this.binderQueue = new LinkedBlockingQueue<>();
        }

        /**
         * Single use: connected is set on the first call before the blocking take, so a second
         * call throws IllegalStateException.
         */
        public IBinder takeBinder() throws InterruptedException {
            if (connected) {
                throw new IllegalStateException();
            }
            connected = true;
            return binderQueue.take();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (InterruptedException e) {
                Log.printStackTrace(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    private void fetchAdvertisingId(Context context) {
        // Lets unbindService run only when bindService reported success; a throwing or false bind
        // skips the query and goes straight to the fallback.
        boolean bindOk = false;
        AdServiceConnection adServiceConnection = new AdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        try {
            bindOk = context.bindService(intent, adServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        try {
            if (bindOk) {
                // Any failure here, including a RemoteException or an interrupted wait, is logged
                // and leaves advertisingId null, so the fallback below applies.
                AdvertisingIdService service = AdvertisingIdService.AdvertisingIdStub.asInterface(adServiceConnection.takeBinder());
                advertisingId = service.getId();
                limitTracking = service.isLimitAdTrackingEnabled(true);
            }
        } catch (Throwable e2) {
            Log.printStackTrace(e2);
        } finally {
            // Unbinding in finally releases the connection whether or not the queries succeeded.
            if (bindOk) {
                context.unbindService(adServiceConnection);
            }
            Log.d(TAG, "google advertising id = " + advertisingId);
            // Without an id from Google Play services, reuse the stored one or generate a new one
            if (TextUtils.isEmpty(advertisingId)) {
                String storedAdId = SharedPrefs.getAdvertisingId();
                if (!TextUtils.isEmpty(storedAdId)) {
                    advertisingId = storedAdId;
                } else {
                    // Example: with no service id and nothing stored, the id becomes the fixed
                    // prefix followed by a random UUID, stored so later instances reuse it; after
                    // this block advertisingId is never empty.
                    advertisingId = "wudi_" + UUID.randomUUID().toString();
                    SharedPrefs.setAdvertisingId(advertisingId);
                }
            } else {
                // A non-empty service id overwrites the stored value, so the stored one follows
                // the latest id received from the service.
                SharedPrefs.setAdvertisingId(advertisingId);
            }
        }
    }
}
