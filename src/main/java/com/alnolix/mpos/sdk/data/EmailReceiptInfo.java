/*
 * Holds a merchant name and email set once by the constructor and never changed, since both fields
 * are final and there are no setters.
 */
package com.alnolix.mpos.sdk.data;

/**
 * Java Bean with the merchant details shown on email receipts.
 */
public class EmailReceiptInfo {

    private final String merchantName;
    private final String merchantEmail;

    public EmailReceiptInfo(String merchantName, String merchantEmail) {
        this.merchantName = merchantName;
        this.merchantEmail = merchantEmail;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantEmail() {
        return merchantEmail;
    }

    @Override
    public String toString() {
        // Both values are quoted, so a null field shows as 'null' inside the quotes.
        return "EmailReceiptInfo{" +
                "merchantName='" + merchantName + '\'' +
                ", merchantEmail='" + merchantEmail + '\'' +
                '}';
    }
}
