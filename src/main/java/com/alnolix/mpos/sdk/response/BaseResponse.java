package com.alnolix.mpos.sdk.response;

/**
 * Base class for the responses of the payment service.
 */
public abstract class BaseResponse {

    /**
     * The service's response code, null when the response carries none.
     */
    private Integer responseCode;

    public Integer getResponseCode() {
        return responseCode;
    }
}
