package app.dialog;

@SuppressWarnings("all")
public abstract class PlayServicesMessages {

    //---- String Resources ----

    /**
     * Resource id of the message for an unknown Google Play services issue.
     */
    public static final int common_google_play_services_unknown_issue;

    static {
        // Assigning in a static block keeps this from being a compile-time constant inlined into
        // callers.
        common_google_play_services_unknown_issue = 2131820853;
    }

}
