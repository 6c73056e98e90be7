package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of setting the user's security questions.
 */
public interface SetSecurityQuestionsCallback {
    void done(Integer responseCode);
}
