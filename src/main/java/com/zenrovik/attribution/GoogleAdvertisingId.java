/*
 * Fetches the advertising ID and its tracking flag by binding to the identifier service in the
 * com.google.android.gms package and talking to it through raw Binder transactions. The
 * constructor does the whole fetch synchronously. A ServiceConnection passes the binder to the
 * waiting thread through a blocking queue, a proxy sends transaction 1 for the ID and 2 for the
 * flag, and the service is then unbound. When no ID comes back, a stored ID or a newly generated
 * one is used, and the result is persisted through WudiPre.
 */
package com.zenrovik.attribution;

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

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
class GoogleAdvertisingId implements AdvertisingId {
    private static final String TAG = "GoogleAdvertisingId";
    private static final String ADVERTISING_ID_SERVICE_NAME = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private String advertisingIdentifier = null;
    private boolean limitedAdvertisingTracking = false;
    /**
     * Must run off the main thread. Connection callbacks are delivered there, and the fetch waits
     * for one inside getBinder.
     */
    GoogleAdvertisingId(Context context) {
        fetchAdvertisingId(context);
    }

    @Override
    public String getAdvertisingTrackingId() {
        return advertisingIdentifier;
    }

    @Override
    public boolean isLimitedAdTracking() {
        return limitedAdvertisingTracking;
    }

    private void fetchAdvertisingId(final Context context) {
        final GoogleAdvertisingServiceConnection serviceConnection = new GoogleAdvertisingServiceConnection();
        final Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        boolean didBindService = false;
        try {
            // A throw from bindService counts as a failed bind, which skips both the query and the
            // unbind.
            didBindService = context.bindService(intent,
                serviceConnection,
                Context.BIND_AUTO_CREATE);
        } catch (Throwable ignore) {
        }
        try {
            if (didBindService) {
                // getBinder waits until onServiceConnected has queued the binder. create then
                // wraps it in a proxy unless the service runs in this process.
                final GoogleAdvertisingInfo googleAdvertisingService = GoogleAdvertisingInfo.GoogleAdvertisingInfoBinder.create(serviceConnection.getBinder());
                this.advertisingIdentifier = googleAdvertisingService.getId();
                // The boolean from transaction 2, sent with honorAppOption true, becomes the
                // limited-tracking flag.
                this.limitedAdvertisingTracking = googleAdvertisingService.getEnabled(true);
            }
        } catch (Throwable ignore) {
        } finally {
            // Unbinds only after a successful bind, and does so even if a remote call threw.
            if (didBindService) {
                context.unbindService(serviceConnection);
            }
            // Fallback order: a non-empty ID from the service is saved; otherwise a stored ID is
            // reused; otherwise a new ID is created and saved so later runs reuse it. For example,
            // with no service and nothing stored, the ID becomes "wudi_" followed by a
            // 36-character random UUID.
            if (!TextUtils.isEmpty(advertisingIdentifier)) {
                WudiPre.setAdvertisingId(advertisingIdentifier);
            } else {
                String advertisingId = WudiPre.getAdvertisingId();
                if (TextUtils.isEmpty(advertisingId)) {
                    this.advertisingIdentifier = "wudi_" + UUID.randomUUID().toString();
                    WudiPre.setAdvertisingId(advertisingIdentifier);
                } else {
                    this.advertisingIdentifier = advertisingId;
                }
            }
        }
    }

    /**
     * Passes the binder from the connection callback to the fetch thread. The queue works whether
     * the callback runs before or after getBinder is called.
     */
    private class GoogleAdvertisingServiceConnection implements ServiceConnection {
        private final BlockingQueue<IBinder> _binderQueue = new LinkedBlockingQueue<>();

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            try {
                this._binderQueue.put(service);
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
        }

        boolean _consumed = false;
        /**
         * One-shot: a second call throws IllegalStateException. take() blocks with no timeout
         * until a binder arrives.
         */
        IBinder getBinder() throws InterruptedException {
            if (this._consumed) {
                throw new IllegalStateException();
            } else {
                this._consumed = true;
                return this._binderQueue.take();
            }
        }
    }

    /**
     * Binder contract of the identifier service. getId is transaction 1, and getEnabled is
     * transaction 2, which sends its flag as an int.
     */
    private interface GoogleAdvertisingInfo extends IInterface {
        String getId() throws RemoteException;
        boolean getEnabled(boolean honorAppOption) throws RemoteException;

        abstract class GoogleAdvertisingInfoBinder extends Binder implements GoogleAdvertisingInfo {
            static GoogleAdvertisingInfo create(final IBinder binder) {
                if (binder == null) {
                    return null;
                }
                // queryLocalInterface returns an object only when the service lives in this
                // process; otherwise calls go through the proxy below.
                final IInterface iInterface = binder.queryLocalInterface(ADVERTISING_ID_SERVICE_NAME);
                return (iInterface instanceof GoogleAdvertisingInfo ? (GoogleAdvertisingInfo) iInterface : new GoogleAdvertisingInfoImplementation(binder));
            }

            /**
             * Service-side dispatch that mirrors the proxy. For each code it checks the interface
             * token, calls the method, then writes no-exception followed by the result. Unknown
             * codes go to the default Binder handling.
             */
            @Override
            public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
                switch (code) {
                    case 1:
                        data.enforceInterface(ADVERTISING_ID_SERVICE_NAME);
                        final String id = this.getId();
                        reply.writeNoException();
                        reply.writeString(id);
                        return true;
                    case 2:
                        data.enforceInterface(ADVERTISING_ID_SERVICE_NAME);
                        // A nonzero int reads as true, matching the 1 or 0 the proxy writes.
                        final boolean enabled = this.getEnabled(0 != data.readInt());
                        reply.writeNoException();
                        reply.writeInt(enabled ? 1 : 0);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }

            private static class GoogleAdvertisingInfoImplementation implements GoogleAdvertisingInfo {
                private final IBinder _binder;

                GoogleAdvertisingInfoImplementation(final IBinder binder) {
                    this._binder = binder;
                }

                @Override
                public IBinder asBinder() {
                    return this._binder;
                }

                @Override
                public String getId() throws RemoteException {
                    // Parcels come from the pool and are recycled in finally, even when transact
                    // or readException throws. readException rethrows any remote exception before
                    // the string is read.
                    final Parcel data = Parcel.obtain();
                    final Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(ADVERTISING_ID_SERVICE_NAME);
                        this._binder.transact(1, data, reply, 0);
                        reply.readException();
                        return reply.readString();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }

                @Override
                public boolean getEnabled(final boolean honorAppOption) throws RemoteException {
                    final Parcel data = Parcel.obtain();
                    final Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(ADVERTISING_ID_SERVICE_NAME);
                        data.writeInt(honorAppOption ? 1 : 0);
                        this._binder.transact(2, data, reply, 0);
                        reply.readException();
                        // Any nonzero reply int means true.
                        return 0 != reply.readInt();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
        }
    }
}
