package app.gms;

import com.google.android.gms.common.api.Status;

import app.api.ResolvableStatusException;
import app.api.StatusException;

/**
 * A class containing static utility methods relating to
 * {@link Status} instances.
 *
 */
public abstract class StatusUtils {

    /**
     * Gives a ResolvableStatusException when status.k0() is true, otherwise a plain
     * StatusException.
     */
    public static StatusException toResult(Status status) {
        return status.k0() ? new ResolvableStatusException(status) : new StatusException(status);
    }
}
