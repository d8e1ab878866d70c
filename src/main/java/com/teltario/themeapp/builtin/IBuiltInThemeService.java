/*
 * Declares the four binder calls of the built-in theme service and, in Stub, the server side that
 * turns incoming Parcels into calls on them. Stub registers itself under DESCRIPTOR and checks the
 * interface token on every call transaction. It then reads at most one string argument, invokes
 * the matching method, and writes a no-exception header followed by any result. Each code is an
 * offset from FIRST_CALL_TRANSACTION, so a client must use the same numbering.
 */
package com.teltario.themeapp.builtin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of the built-in theme service.
 */
public interface IBuiltInThemeService extends IInterface {
    /**
     * Interface token that a client writes first in each call parcel; enforceInterface rejects any
     * parcel that carries a different token.
     */
    String DESCRIPTOR = "com.teltario.themeapp.builtin.IBuiltInThemeService";

    String getDefaultTheme() throws RemoteException;

    List<String> getActivatedThemes() throws RemoteException;

    String getThemeKey(String packageName) throws RemoteException;

    void applyIcon(String theme) throws RemoteException;

    abstract class Stub extends Binder implements IBuiltInThemeService {

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface return this object to callers
            // in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Enforces the interface token for call transactions, then dispatches by code.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the call range carry a token; system codes such as
            // INTERFACE_TRANSACTION are handled without one.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getDefaultTheme: {
                    String result = getDefaultTheme();
                    // The no-exception header must come before the result, because a proxy reads
                    // the reply in that order.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getActivatedThemes: {
                    List<String> result = getActivatedThemes();
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_getThemeKey: {
                    String _arg2 = data.readString();
                    String result = getThemeKey(_arg2);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_applyIcon: {
                    String _arg2 = data.readString();
                    applyIcon(_arg2);
                    reply.writeNoException();
                    return true;
                }
            }

            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        // Unique transaction code
        static final int TRANSACTION_getDefaultTheme = FIRST_CALL_TRANSACTION;
        /**
         * The codes run default theme, key, activated themes, then apply icon, which differs from
         * the declaration order; a client must use these exact values.
         */
        static final int TRANSACTION_getThemeKey = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getActivatedThemes = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_applyIcon = FIRST_CALL_TRANSACTION + 3;
    }
}
