/*
 * Stand-in for the UserVoice SDK's client-configuration service (a Retrofit interface).
 * ServiceGenerator only compares its name to give that service a cache; no call of it is in the
 * tree, so it declares none.
 */
package com.uservoice.uservoicesdk.api;

public interface ClientConfigApi {
}
