package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.data.SecurityQuestion;
import java.util.List;

/**
 * Receives the result of a request for the user's security questions.
 */
public interface GetSecurityQuestionsCallback {
    void done(Integer responseCode, List<SecurityQuestion> securityQuestions);
}
