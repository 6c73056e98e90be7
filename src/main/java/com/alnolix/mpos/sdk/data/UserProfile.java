/*
 * Holds one user name, fixed at construction; toString wraps it in quotes, so a null name prints
 * as 'null'.
 */
package com.alnolix.mpos.sdk.data;

/**
 * Java Bean with the logged in user.
 */
public class UserProfile {

    private final String userName;

    public UserProfile(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String toString() {
        return "UserProfile{" +
                "userName='" + userName + '\'' +
                '}';
    }
}
