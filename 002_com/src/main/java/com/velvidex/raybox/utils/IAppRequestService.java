package com.velvidex.raybox.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IAppRequestService extends IInterface
{
 
    void onRequestInstall(String param1, String param2) throws RemoteException;
 
    void onRequestInstallSuccess(Map param1) throws RemoteException;
 
    void onRequestGmsSupportNotInstalled() throws RemoteException;
 
    void onRequestShareVideoInfo(Map param1) throws RemoteException;
 
    void onRequestShareVideoInfoFail(Map param1) throws RemoteException;
 
    void onRequestReloadVideoUrl(Map param1) throws RemoteException;
 
    public abstract static class Stub extends Binder implements IAppRequestService
    {
 
        public static final String DESCRIPTOR = "com.velvidex.raybox.utils.IAppRequestService";
 
        public static final int TRANSACTION_onRequestInstall = 1;
 
        public static final int TRANSACTION_onRequestInstallSuccess = 2;
 
        public static final int TRANSACTION_onRequestGmsSupportNotInstalled = 3;
 
        public static final int TRANSACTION_onRequestShareVideoInfo = 4;
 
        public static final int TRANSACTION_onRequestShareVideoInfoFail = 5;
 
        public static final int TRANSACTION_onRequestReloadVideoUrl = 6;
 
        public Stub()
        {
            // Registering the descriptor lets queryLocalInterface find this object in the same
            // process.
            this.attachInterface(this, "com.velvidex.raybox.utils.IAppRequestService");
        }
 
        public static IAppRequestService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            // When the binder lives in this process, the local object is returned and calls bypass
            // parceling, so maps are passed by reference rather than copied.
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.velvidex.raybox.utils.IAppRequestService");
            if (queryLocalInterface != null && queryLocalInterface instanceof IAppRequestService) {
                return (IAppRequestService)queryLocalInterface;
            }
            // A binder from another process is wrapped, and each call is marshalled through
            // transact.
            return new Proxy(binder);
        }
 
        public static IAppRequestService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
 
        /**
         * The first non-null implementation wins. Later calls, or null, return false and leave it
         * unchanged.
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
        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            switch (n) {
                default: {
                    return super.onTransact(n, parcel, parcel2, n2);
                }
                // interface descriptor query
                case 1598968902:
                    parcel2.writeString("com.velvidex.raybox.utils.IAppRequestService");
                    return true;
                case 6:
                    // enforceInterface throws unless the caller wrote this interface's token
                    // first, so a parcel meant for another interface is rejected before it is
                    // read.
                    parcel.enforceInterface("com.velvidex.raybox.utils.IAppRequestService");
                    // The map is rebuilt with this class's loader, so any Parcelable values it
                    // carries must be loadable from it. A null map sent by the Proxy arrives as
                    // null.
                    this.onRequestReloadVideoUrl(parcel.readHashMap(Stub.class.getClassLoader()));
                    return true;
                case 5:
                    parcel.enforceInterface("com.velvidex.raybox.utils.IAppRequestService");
                    this.onRequestShareVideoInfoFail(parcel.readHashMap(Stub.class.getClassLoader()));
                    return true;
                case 4:
                    parcel.enforceInterface("com.velvidex.raybox.utils.IAppRequestService");
                    this.onRequestShareVideoInfo(parcel.readHashMap(Stub.class.getClassLoader()));
                    return true;
                case 3:
                    parcel.enforceInterface("com.velvidex.raybox.utils.IAppRequestService");
                    this.onRequestGmsSupportNotInstalled();
                    return true;
                case 2:
                    parcel.enforceInterface("com.velvidex.raybox.utils.IAppRequestService");
                    this.onRequestInstallSuccess(parcel.readHashMap(Stub.class.getClassLoader()));
                    return true;
                case 1:
                    parcel.enforceInterface("com.velvidex.raybox.utils.IAppRequestService");
                    // The first string read is the Proxy's first argument, s, and the second is
                    // s2. Swapping either side would swap the values.
                    this.onRequestInstall(parcel.readString(), parcel.readString());
                    return true;
            }
        }
 
        public static class Proxy implements IAppRequestService
        {
            /**
             * This is shared by all Proxy instances and is set only through Stub.setDefaultImpl.
             */
            public static IAppRequestService sDefaultImpl;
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
                final Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.velvidex.raybox.utils.IAppRequestService");
                    // Flag 1 is FLAG_ONEWAY, so the call returns without waiting for the service
                    // and no reply parcel is passed. The default implementation runs only when
                    // transact reports that the code was not handled.
                    if (!this.mRemote.transact(3, obtain, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRequestGmsSupportNotInstalled();
                    }
                }
                finally {
                    // The pooled parcel is returned even when writing or transact throws.
                    obtain.recycle();
                }
            }
 
            public String getInterfaceDescriptor() {
                return "com.velvidex.raybox.utils.IAppRequestService";
            }
 
            @Override
            public void onRequestInstall(final String s, final String s2) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.velvidex.raybox.utils.IAppRequestService");
                    // The write order here must match the two readString calls in onTransact.
                    obtain.writeString(s);
                    obtain.writeString(s2);
                    if (!this.mRemote.transact(1, obtain, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRequestInstall(s, s2);
                    }
                }
                finally {
                    obtain.recycle();
                }
            }
 
            @Override
            public void onRequestInstallSuccess(final Map map) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.velvidex.raybox.utils.IAppRequestService");
                    // writeMap accepts only values Parcel can flatten; any other value type makes
                    // it throw before transact runs.
                    obtain.writeMap(map);
                    if (!this.mRemote.transact(2, obtain, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRequestInstallSuccess(map);
                    }
                }
                finally {
                    obtain.recycle();
                }
            }
 
            @Override
            public void onRequestReloadVideoUrl(final Map map) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.velvidex.raybox.utils.IAppRequestService");
                    obtain.writeMap(map);
                    if (!this.mRemote.transact(6, obtain, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRequestReloadVideoUrl(map);
                    }
                }
                finally {
                    obtain.recycle();
                }
            }
 
            @Override
            public void onRequestShareVideoInfo(final Map map) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.velvidex.raybox.utils.IAppRequestService");
                    obtain.writeMap(map);
                    if (!this.mRemote.transact(4, obtain, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRequestShareVideoInfo(map);
                    }
                }
                finally {
                    obtain.recycle();
                }
            }
 
            @Override
            public void onRequestShareVideoInfoFail(final Map map) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.velvidex.raybox.utils.IAppRequestService");
                    obtain.writeMap(map);
                    if (!this.mRemote.transact(5, obtain, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRequestShareVideoInfoFail(map);
                    }
                }
                finally {
                    obtain.recycle();
                }
            }
        }
    }
 
    /**
     * Every callback is a no-op. asBinder returns null because there is no binder behind this
     * object.
     */
    class Default implements IAppRequestService
    {
 
        @Override
        public void onRequestInstall(String s, String s1) throws RemoteException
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
            return null;
        }
    }
}
