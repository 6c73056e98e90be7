package com.alnolix.mpos.sdk.data;

/**
 * Java Bean naming the currency of an account.
 */
public class Currency {

    /**
     * The currency code in ISO 4217 format, for example USD.
     */
    private final String code;

    public Currency(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "Currency{" +
                "code='" + code + '\'' +
                '}';
    }
}
