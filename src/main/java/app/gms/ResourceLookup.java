/*
 * Looks up string resources by name inside the package that owns a known resource.
 */
package app.gms;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.internal.Preconditions;

import app.dialog.PlayServicesMessages;

public class ResourceLookup {

    private final String packageName;
    private final Resources resources;

    public ResourceLookup(Context context) {
        Preconditions.checkNotNull(context);
        resources = context.getResources();
        // The package comes from a PlayServicesMessages resource id, so name lookups search the
        // package holding those messages.
        packageName = resources.getResourcePackageName(PlayServicesMessages.common_google_play_services_unknown_issue);
    }

    public String getStringByName(String name) {
        int idx = resources.getIdentifier(name, "string", packageName);

        // getIdentifier returns 0 when no string has that name, which becomes null here.
        if (idx == 0)
            return null;
        else
            return resources.getString(idx);
    }
}
