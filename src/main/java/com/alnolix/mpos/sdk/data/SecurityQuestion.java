package com.alnolix.mpos.sdk.data;

/**
 * Java Bean with one of the user's security questions and its answer.
 */
public class SecurityQuestion {

    private final String question;
    private final String answer;

    public SecurityQuestion(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    @Override
    public String toString() {
        // The answer is left out, so it does not reach the logs.
        return "SecurityQuestion{" +
                "question='" + question + '\'' +
                '}';
    }
}
