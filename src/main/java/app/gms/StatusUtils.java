package app.gms;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

/**
 * A class containing static utility methods relating to
 * {@link Status} instances.
 *
 */
public abstract class StatusUtils {

    /**
     * Gives a ResolvableApiException when the status has a resolution, otherwise a plain
     * ApiException.
     */
    public static ApiException toResult(Status status) {
        return status.hasResolution() ? new ResolvableApiException(status) : new ApiException(status);
    }
}
