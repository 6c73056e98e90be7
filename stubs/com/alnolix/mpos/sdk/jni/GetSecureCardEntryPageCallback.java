/*
 * Stand-in type of the SDK's native core (see NativeHelper): receives the secure card entry page,
 * or a non-zero error code.
 */
package com.alnolix.mpos.sdk.jni;

public interface GetSecureCardEntryPageCallback {
    void done(String secureCardEntryPageString, Integer error);
}
