/*
 * Defines a one-way Binder contract for sending install events, a missing-GMS notice and video
 * share or reload events to an object that may live in another process. A caller wraps an IBinder
 * with Stub.asInterface and gets a Proxy. The Proxy writes the interface token and the arguments
 * into a Parcel and sends them under a fixed transaction code. On the receiving side,
 * Stub.onTransact checks the token, reads the arguments back in the same order and calls its own
 * implementation. Every Proxy call is oneway and returns nothing. A static default implementation,
 * which can be set only once, receives calls that the remote side reports as unhandled.
 */
package com.velvidex.raybox.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Each method matches one transaction code in Stub. Map arguments cross the process boundary
 * through Parcel.writeMap and readHashMap, so their keys and values must be types that
 * Parcel.writeValue can write.
 */
public interface IAppRequestService extends IInterface
{
 
    /**
     * Either string may be null, because Parcel.writeString and readString carry null through
     * unchanged.
     */
    void onRequestInstall(String packageName, String path) throws RemoteException;
 
    void onRequestInstallSuccess(Map params) throws RemoteException;
 
    void onRequestGmsSupportNotInstalled() throws RemoteException;
 
    void onRequestShareVideoInfo(Map params) throws RemoteException;
 
    void onRequestShareVideoInfoFail(Map params) throws RemoteException;
 
    void onRequestReloadVideoUrl(Map params) throws RemoteException;
 
    public abstract static class Stub extends Binder implements IAppRequestService
    {
 
        /**
         * Each Proxy call writes this string as its interface token, and enforceInterface checks
         * it in onTransact. Both sides must use the same text, or the receiver throws a
         * SecurityException. It is also the key that asInterface looks up locally.
         */
        public static final String DESCRIPTOR = "com.velvidex.raybox.utils.IAppRequestService";
 
        /**
         * Proxy and onTransact must agree on each number. Renumbering only one side would route
         * calls to the wrong method. Code 1 equals IBinder.FIRST_CALL_TRANSACTION.
         */
        public static final int TRANSACTION_onRequestInstall = 1;
 
        public static final int TRANSACTION_onRequestInstallSuccess = 2;
 
        public static final int TRANSACTION_onRequestGmsSupportNotInstalled = 3;
 
        public static final int TRANSACTION_onRequestShareVideoInfo = 4;
 
        public static final int TRANSACTION_onRequestShareVideoInfoFail = 5;
 
        public static final int TRANSACTION_onRequestReloadVideoUrl = 6;
 
        public Stub()
        {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this
            // object when the caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }
 
        /**
         * Returns null for a null binder. For a same-process Stub the local object is returned, so
         * calls run directly with no parceling. Otherwise each call creates a new Proxy around the
         * binder.
         */
        public static IAppRequestService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && queryLocalInterface instanceof IAppRequestService) {
                return (IAppRequestService)queryLocalInterface;
            }
            return new Proxy(binder);
        }
 
        public static IAppRequestService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
 
        /**
         * Only the first non-null value is kept. For example, setting A returns true, then setting
         * B returns false and A stays. Passing null always returns false.
         */
        public static boolean setDefaultImpl(final IAppRequestService sDefaultImpl) {
            if (Proxy.sDefaultImpl == null && sDefaultImpl != null) {
                Proxy.sDefaultImpl = sDefaultImpl;
                return true;
            }
            return false;
        }
 
        @Override
        public IBinder asBinder() {
            return this;
        }
 
        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Codes not listed here go to Binder.onTransact. No handled case writes to reply
            // except the interface query, which matches the oneway Proxy calls that pass no reply
            // parcel.
            switch (code) {
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query, which Binder uses to report the
                    // interface name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onRequestReloadVideoUrl:
                    // enforceInterface consumes the token that the Proxy wrote first, so it must
                    // run before any argument is read. The map is read with this class's loader so
                    // that custom value classes can be resolved.
                    data.enforceInterface(DESCRIPTOR);
                    this.onRequestReloadVideoUrl(data.readHashMap(Stub.class.getClassLoader()));
                    return true;
                case TRANSACTION_onRequestShareVideoInfoFail:
                    data.enforceInterface(DESCRIPTOR);
                    this.onRequestShareVideoInfoFail(data.readHashMap(Stub.class.getClassLoader()));
                    return true;
                case TRANSACTION_onRequestShareVideoInfo:
                    data.enforceInterface(DESCRIPTOR);
                    this.onRequestShareVideoInfo(data.readHashMap(Stub.class.getClassLoader()));
                    return true;
                // This call carries no arguments, so the token is the only thing read.
                case TRANSACTION_onRequestGmsSupportNotInstalled:
                    data.enforceInterface(DESCRIPTOR);
                    this.onRequestGmsSupportNotInstalled();
                    return true;
                case TRANSACTION_onRequestInstallSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    this.onRequestInstallSuccess(data.readHashMap(Stub.class.getClassLoader()));
                    return true;
                case TRANSACTION_onRequestInstall:
                    data.enforceInterface(DESCRIPTOR);
                    // The first string read is the Proxy's first argument, packageName, and the
                    // second is path. Swapping either side would swap the values.
                    this.onRequestInstall(data.readString(), data.readString());
                    return true;
            }
        }
 
        public static class Proxy implements IAppRequestService
        {
            /**
             * Static, so every Proxy in the process shares it. It is filled only through
             * Stub.setDefaultImpl.
             */
            public static IAppRequestService sDefaultImpl;
            /**
             * The binder that all transactions go through. asBinder returns it, so the Proxy
             * stands for the remote object.
             */
            public IBinder mRemote;
 
            public Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }
 
            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }
 
            @Override
            public void onRequestGmsSupportNotInstalled() throws RemoteException {
                // Parcel.obtain takes a parcel from a pool. The finally block returns it with
                // recycle, even when transact throws a RemoteException.
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY makes the call return without waiting for the service, so no
                    // reply parcel is passed. The default implementation runs only when
                    // transact reports that the code was not handled.
                    if (!this.mRemote.transact(Stub.TRANSACTION_onRequestGmsSupportNotInstalled, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRequestGmsSupportNotInstalled();
                    }
                }
                finally {
                    data.recycle();
                }
            }
 
            /**
             * Gives the same string that the Stub registers and checks.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
 
            @Override
            public void onRequestInstall(final String packageName, final String path) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token and before path, in the order onTransact reads them.
                    data.writeString(packageName);
                    data.writeString(path);
                    if (!this.mRemote.transact(Stub.TRANSACTION_onRequestInstall, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRequestInstall(packageName, path);
                    }
                }
                finally {
                    data.recycle();
                }
            }
 
            @Override
            public void onRequestInstallSuccess(final Map map) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeMap writes each entry through writeValue. A null map is written as a
                    // marker and reads back as null from readHashMap.
                    data.writeMap(map);
                    if (!this.mRemote.transact(Stub.TRANSACTION_onRequestInstallSuccess, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        // The default implementation gets the caller's own map object, not the
                        // parceled data.
                        Stub.getDefaultImpl().onRequestInstallSuccess(map);
                    }
                }
                finally {
                    data.recycle();
                }
            }
 
            @Override
            public void onRequestReloadVideoUrl(final Map map) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as the other map calls: token, then the map. Only the
                    // transaction code tells the receiver which method to call.
                    data.writeMap(map);
                    if (!this.mRemote.transact(Stub.TRANSACTION_onRequestReloadVideoUrl, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRequestReloadVideoUrl(map);
                    }
                }
                finally {
                    data.recycle();
                }
            }
 
            @Override
            public void onRequestShareVideoInfo(final Map map) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A value that writeValue cannot handle makes writeMap throw before transact
                    // runs. The finally block still recycles the parcel.
                    data.writeMap(map);
                    if (!this.mRemote.transact(Stub.TRANSACTION_onRequestShareVideoInfo, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRequestShareVideoInfo(map);
                    }
                }
                finally {
                    data.recycle();
                }
            }
 
            @Override
            public void onRequestShareVideoInfoFail(final Map map) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeMap(map);
                    // The default implementation is consulted only when transact returns false. A
                    // call that throws skips it.
                    if (!this.mRemote.transact(Stub.TRANSACTION_onRequestShareVideoInfoFail, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRequestShareVideoInfoFail(map);
                    }
                }
                finally {
                    data.recycle();
                }
            }
        }
    }
 
    /**
     * Each method ignores its arguments and does nothing. Passed to Stub.setDefaultImpl, it makes
     * calls that the remote side did not handle end quietly.
     */
    class Default implements IAppRequestService
    {
 
        @Override
        public void onRequestInstall(String packageName, String path) throws RemoteException
        {
 
        }
 
        @Override
        public void onRequestInstallSuccess(Map map) throws RemoteException {
 
        }
 
        @Override
        public void onRequestGmsSupportNotInstalled() throws RemoteException {
 
        }
 
        @Override
        public void onRequestShareVideoInfo(Map map) throws RemoteException {
 
        }
 
        @Override
        public void onRequestShareVideoInfoFail(Map map) throws RemoteException {
 
        }
 
        @Override
        public void onRequestReloadVideoUrl(Map map) throws RemoteException {
 
        }
 
        @Override
        public IBinder asBinder() {
            // Returns null because this object is not backed by any binder, so it cannot be sent
            // across processes itself.
            return null;
        }
    }
}
