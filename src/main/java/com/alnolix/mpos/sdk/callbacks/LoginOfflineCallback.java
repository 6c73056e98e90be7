package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.data.UserProfile;

/**
 * Receives the result of an offline login, with the user's profile.
 */
public interface LoginOfflineCallback {
    void done(Integer responseCode, UserProfile userProfile);
}
