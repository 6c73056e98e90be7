package com.alnolix.mpos.sdk.data;

/**
 * Java Bean with the logged in user and the configuration of the user's account.
 */
public class UserProfile {

    private final String userName;
    /**
     * May be null when the account's configuration is not known, as after an offline login.
     */
    private final Configuration configuration;

    public UserProfile(String userName, Configuration configuration) {
        this.userName = userName;
        this.configuration = configuration;
    }

    public String getUserName() {
        return userName;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    public String toString() {
        return "UserProfile{" +
                "userName='" + userName + '\'' +
                ", configuration=" + configuration +
                '}';
    }
}
