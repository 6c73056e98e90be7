package com.alnolix.mpos.sdk.utils;

/**
 * Collects the status code and body of a finished HTTP request for an {@link MCMResponse}.
 */
public class MCMResponseBuilder {

    private int responseCode;
    private String response;

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * @return the response with the code and body set so far (a body never set stays null)
     */
    public MCMResponse createServerResponse() {
        return new MCMResponse(responseCode, response);
    }
}
