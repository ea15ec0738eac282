/*
 * Defines a two-method binder interface for asking another process to start a download, plus the
 * Stub and Proxy pair that carries those calls across Binder. A caller gets an implementation from
 * Stub.asInterface; each Proxy method writes the interface token and its string arguments into a
 * Parcel and transacts with a method code. On the receiving side Stub.onTransact checks the token,
 * reads the strings in the same order, calls the implementation and replies with no exception and
 * the boolean as an int. Argument order and transaction codes must match on both sides, or values
 * land in the wrong parameters.
 */
package com.selnedor.download;

public interface IChildDownload extends android.os.IInterface {

    public boolean startDownloadWithExtra(String url, String path, String fileName, String type) throws android.os.RemoteException;

    public boolean startDownload(String url, String path, String fileName) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements IChildDownload {
        /**
         * Written first into every request parcel and checked on receipt, so both processes must
         * use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.selnedor.download.IChildDownload";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.selnedor.download.IChildDownload interface,
         * generating a proxy if needed.
         */
        public static IChildDownload asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // When the binder belongs to this process the stub itself is returned and calls skip
            // parceling; otherwise a Proxy wraps the remote binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IChildDownload))) {
                return ((IChildDownload) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers interface descriptor queries from the Binder framework.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_startDownloadWithExtra: {
                    // Rejects a parcel whose token is not this descriptor before any argument is
                    // read.
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0 = data.readString();
                    java.lang.String _arg1 = data.readString();
                    java.lang.String _arg2 = data.readString();
                    java.lang.String _arg3 = data.readString();
                    boolean _result = this.startDownloadWithExtra(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; the proxy treats any
                    // nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_startDownload: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0 = data.readString();
                    java.lang.String _arg1 = data.readString();
                    java.lang.String _arg2 = data.readString();
                    boolean _result = this.startDownload(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IChildDownload {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean startDownloadWithExtra(String url, String path, String fileName, String type) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    // Token first, then the strings in exactly the order onTransact reads them.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeString(path);
                    _data.writeString(fileName);
                    _data.writeString(type);
                    // Flags 0 make this a blocking call that waits for the reply.
                    remote.transact(TRANSACTION_startDownloadWithExtra, _data, _reply, 0);
                    // Rethrows an exception the other side wrote in place of a result.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    // Runs even when transact throws, returning both parcels to the pool.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean startDownload(String url, String path, String fileName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeString(path);
                    _data.writeString(fileName);
                    remote.transact(TRANSACTION_startDownload, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION; both processes must agree on this
         * numbering.
         */
        static final int TRANSACTION_startDownloadWithExtra = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_startDownload = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }
}
