/*
 * Binder interface with one call, printLog, that lets a caller in another process pass a log
 * level, tag and message. Stub is the receiving Binder: it unpacks each incoming transaction and
 * invokes printLog. asInterface hands back the Stub itself when it lives in the same process, or a
 * Proxy that packs the arguments into a Parcel and transacts over the IBinder. Both sides must
 * agree on the descriptor, the transaction code, and the order int, string, string. Default is an
 * implementation that does nothing.
 */
package com.tencent.grobot.api.service;

public interface IMultiProcessService extends android.os.IInterface {
    /**
     * Proxy writes this as the interface token and Stub checks it with enforceInterface, so both
     * ends must carry the same value or the call fails.
     */
    java.lang.String DESCRIPTOR = "com.tencent.grobot.api.service.IMultiProcessService";

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.tencent.grobot.api.service.IMultiProcessService {

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // returns it directly and asInterface needs no Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.tencent.grobot.api.service.IMultiProcessService interface,
         * generating a proxy if needed.
         */
        public static com.tencent.grobot.api.service.IMultiProcessService asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder lives in this process and was attached with this
            // descriptor; calls then reach the object without any parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.tencent.grobot.api.service.IMultiProcessService))) {
                return ((com.tencent.grobot.api.service.IMultiProcessService) iin);
            }
            // Otherwise the binder is remote; every asInterface call wraps it in a new Proxy.
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            // Only the user-defined codes carry an interface token; system codes such as
            // INTERFACE_TRANSACTION do not, so the check is limited to this range.
            if ((code >= android.os.IBinder.FIRST_CALL_TRANSACTION) && (code <= android.os.IBinder.LAST_CALL_TRANSACTION)) {
                data.enforceInterface(descriptor);
            }
            // Answers the framework's descriptor query with this interface's name.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            switch (code) {
                case TRANSACTION_printLog: {
                    // Read in the same order Proxy.printLog writes them: level, then tag, then
                    // message.
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.printLog(_arg0, _arg1, _arg2);
                    // Proxy.printLog reads this marker through readException.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not defined here go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.tencent.grobot.api.service.IMultiProcessService {
            /**
             * Every call from this Proxy is sent through this binder.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void printLog(int level, java.lang.String tag, java.lang.String message) throws android.os.RemoteException {
                // Both Parcels come from a pool and are recycled in finally, even when transact
                // throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(level);
                    _data.writeString(tag);
                    _data.writeString(message);
                    // Flag 0 makes a blocking two-way call: the caller waits until the service has
                    // run printLog and replied.
                    mRemote.transact(Stub.TRANSACTION_printLog, _data, _reply, 0);
                    // Rethrows here any exception the service side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Offset 0 from FIRST_CALL_TRANSACTION; Proxy sends this code and Stub matches on it.
         */
        static final int TRANSACTION_printLog = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    void printLog(int level, java.lang.String tag, java.lang.String message) throws android.os.RemoteException;

    /**
     * Default implementation for IMultiProcessService.
     */
    public static class Default implements com.tencent.grobot.api.service.IMultiProcessService {
        /**
         * Does nothing, and asBinder returns null, so this object has no binder to send to another
         * process.
         */
        @Override
        public void printLog(int level, java.lang.String tag, java.lang.String message) throws android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
