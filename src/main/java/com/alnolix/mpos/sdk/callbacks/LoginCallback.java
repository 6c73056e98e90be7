package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.data.UserProfile;

/**
 * Receives the result of an online login, with the logged-in user's profile.
 */
public interface LoginCallback {
    void done(Integer responseCode, UserProfile userProfile);
}
