/*
 * Binds to an Android service and gives callers a typed interface to it, waiting for the
 * connection when needed. Subclasses supply the intent, the conversion from binder to interface, a
 * name and log tags. getInterfaceBlocking returns the cached interface if its binder still answers
 * a ping. Otherwise it stores a one-shot callback in pendingCallback, calls bindService and waits
 * on a latch; onServiceConnected releases that latch after the callback saves the interface in
 * serviceRef. onServiceDisconnected and unbindService clear serviceRef, and the bound flag makes
 * each successful bind unbind at most once.
 */
package com.teltario.themeapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.support.AppLog;

public abstract class ServiceConnector implements ServiceConnection {
    public static final ServiceConnectorCompanion Companion = new ServiceConnectorCompanion(null);
    private final Context context;
    /**
     * Holds at most one waiting callback; a later getInterfaceBlocking call replaces an earlier
     * callback that has not yet been used.
     */
    private final AtomicReference pendingCallback;
    /**
     * Cached interface. It is filled only through the pending callback and cleared on disconnect,
     * on unbind, or when a ping fails.
     */
    private final AtomicReference serviceRef;
    private final AtomicBoolean bound = new AtomicBoolean();

    public static final class ServiceConnectorCompanion {
        public ServiceConnectorCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private ServiceConnectorCompanion() {
        }
    }

    public ServiceConnector(Context context) {
        this.context = context;
        this.serviceRef = new AtomicReference();
        this.pendingCallback = new AtomicReference();
    }

    /**
     * Builds a log label from this connector's hash and, while an interface is cached, that
     * interface's hash joined with a dash.
     */
    private final String describeConnection() {
        StringBuilder sb = new StringBuilder();
        AppLog appLog = AppLog.INSTANCE;
        StringBuilder append = sb.append(appLog.hashHex(this));
        IInterface iInterface = (IInterface) this.serviceRef.get();
        String suffix = "";
        if (iInterface != null) {
            String interfaceSuffix = "-" + appLog.hashHex(iInterface);
            if (interfaceSuffix != null) {
                suffix = interfaceSuffix;
            }
        }
        return append.append(suffix).toString();
    }

    protected abstract IInterface toInterface(IBinder binder);

    protected void onInterfaceConnected(IInterface iInterface) throws RemoteException {
    }

    protected abstract Intent getServiceIntent();

    protected abstract String getServiceName();

    protected abstract AppLog.LogTag getDebugLogger();

    protected abstract AppLog.LogTag getErrorLogger();

    protected final AtomicReference getServiceRef() {
        return this.serviceRef;
    }

    protected void bindService() {
        try {
            AppLog.debug(getDebugLogger(), "Bind " + getServiceName() + ' ' + describeConnection());
            Context context = this.context;
            if (context != null) {
                // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if needed; bound
                // is set only when this call returns without throwing.
                context.bindService(getServiceIntent(), this, 1);
                this.bound.set(true);
            }
        } catch (Exception e) {
            // A bind failure is only logged, so a caller waiting in getInterfaceBlocking gets null
            // once its wait ends.
            AppLog.error(getErrorLogger(), "Fail to bind " + getServiceName() + ' ' + describeConnection() + ". " + e.getMessage());
        }
    }

    public void unbindService() {
        // Taking the bound flag with getAndSet means only one of several concurrent calls unbinds.
        // The cached interface is always cleared.
        IInterface iInterface = (IInterface) this.serviceRef.getAndSet(null);
        if (this.bound.getAndSet(false)) {
            AppLog.debug(getDebugLogger(), "Unbind " + getServiceName() + ' ' + describeConnection());
            final Context context = this.context;
            if (context != null) {
                Throwable thExceptionOf = null;
                try {
                    context.unbindService(this);
                } catch (Throwable th) {
                    thExceptionOf = th;
                }
                if (thExceptionOf != null) {
                    AppLog.error(getErrorLogger(), "Fail to unbind " + getServiceName() + ' ' + describeConnection() + ". " + thExceptionOf.getMessage());
                }
            }
        }
    }

    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // getAndSet uses up the callback, so a later reconnect with no caller waiting does not
            // refill serviceRef.
            Function1 callback = (Function1) this.pendingCallback.getAndSet(null);
            if (callback != null) {
                IInterface intf = toInterface(iBinder);
                // If this hook throws, the callback never runs and the latch stays closed, so the
                // waiting caller returns only when its timeout ends.
                onInterfaceConnected(intf);
                callback.invoke(intf);
            }
            AppLog.debug(getErrorLogger(), getServiceName() + ' ' + describeConnection() + " connected");
        } catch (Exception e) {
            AppLog.error(getErrorLogger(), "Fail to access " + getServiceName() + ' ' + describeConnection() + ". " + e.getMessage());
        }
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName componentName) {
        AppLog.debug(getErrorLogger(), getServiceName() + ' ' + describeConnection() + " disconnected");
        this.serviceRef.set(null);
    }

    // Returns the live interface, or binds and waits up to five seconds for the connection.
    public final IInterface getInterfaceBlocking() {
        try {
            IInterface iInterface = (IInterface) this.serviceRef.get();
            if (iInterface != null) {
                IBinder binder = iInterface.asBinder();
                // isBinderAlive alone can miss a remote process that no longer responds;
                // pingBinder checks that the binder still answers.
                boolean alive = binder.isBinderAlive() && binder.pingBinder();
                if (!alive) {
                    this.serviceRef.set(null);
                    iInterface = null;
                }
                if (iInterface != null) {
                    return iInterface;
                }
            }
            CountDownLatch latch = new CountDownLatch(1);
            // Connection callbacks arrive on the main thread, so a call made on the main thread
            // cannot be released by the connection and waits the full five seconds.
            this.pendingCallback.set((Function1<IInterface, Unit>) connected -> {
                getServiceRef().set(connected);
                latch.countDown();
                return Unit.INSTANCE;
            });
            bindService();
            // The await result is ignored. After 5000 ms, or sooner once connected, whatever
            // serviceRef holds is returned, which is null if no connection arrived.
            latch.await(5000L, TimeUnit.MILLISECONDS);
            return (IInterface) this.serviceRef.get();
        } catch (Throwable th) {
            // An InterruptedException from the wait, like any other error, leaves through
            // sneakyThrow without being wrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
