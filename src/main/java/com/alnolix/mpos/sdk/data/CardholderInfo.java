package com.alnolix.mpos.sdk.data;

/**
 * Java Bean with the cardholder's details attached to a transaction.
 */
public class CardholderInfo {

    private final String firstName;
    private final String lastName;
    private final String email;

    public CardholderInfo(String firstName, String lastName, String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "CardholderInfo{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
