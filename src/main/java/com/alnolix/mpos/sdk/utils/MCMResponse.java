package com.alnolix.mpos.sdk.utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

/**
 * A class to represent an HTTP response code and body, or the error code of a failed request.
 */

public class MCMResponse {

    /**
     * responseCode holds either a real HTTP status or one of the 9994–9999 codes below. Those
     * codes lie outside the 100–599 HTTP range, so they cannot collide with a real status.
     * response is null whenever an exception code is set.
     */
    private final int responseCode;
    private final String response;

    /**
     * Success response code.
     */
    public static final int HTTP_OK = 200;
    /**
     * Http Connection Error code.
     */
    public static final int HTTP_CONNECTION_EXCEPTION = 9994;
    /**
     * Http Input/output Error code.
     */
    public static final int HTTP_IO_EXCEPTION = 9995;

    /**
     * Http Protocol Error code.
     */
    public static final int HTTP_PROTOCOL_EXCEPTION = 9996;

    /**
     * Https Invalid SSLCertificate error code.
     */
    public static final int HTTP_INVALID_SSL_CERTIFICATE = 9997;

    /**
     * Http Malformed Url Error code.
     */
    public static final int HTTP_MALFORMED_URL = 9998;

    /**
     * Http Server Timeout Error code.
     */
    public static final int HTTP_SERVER_TIME_OUT = 9999;

    /**
     * Constructor to get the response code and corresponding response string.
     *
     * @param responseCode Http response code
     * @param response     response string
     */
    public MCMResponse(int responseCode, String response) {
        this.responseCode = responseCode;
        this.response = response;
    }

    /**
     * Constructor to get the exception code.
     *
     * @param ex Exception thrown
     */
    public MCMResponse(Exception ex) {
        // Check order matters. MalformedURLException, SocketTimeoutException,
        // SSLHandshakeException and ProtocolException all extend IOException, so they must be
        // tested before the broader IOException branch or they would map to HTTP_IO_EXCEPTION.
        if (ex instanceof MalformedURLException) {
            responseCode = HTTP_MALFORMED_URL;
        } else if (ex instanceof SocketTimeoutException) {
            responseCode = HTTP_SERVER_TIME_OUT;
        } else if (ex instanceof SSLHandshakeException) {
            responseCode = HTTP_INVALID_SSL_CERTIFICATE;
        } else if (ex instanceof ProtocolException) {
            responseCode = HTTP_PROTOCOL_EXCEPTION;
        } else if (ex instanceof IOException) {
            responseCode = HTTP_IO_EXCEPTION;
        } else {
            // Any other exception, including a null argument (instanceof is false for null), falls
            // through to the connection error code.
            responseCode = HTTP_CONNECTION_EXCEPTION;
        }
        response = null;
    }

    /**
     * Getter to get the response code.
     *
     * @return responseCode Http response code.
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Getter to get the response string.
     *
     * @return response string
     */
    public String getResponse() {
        return response;
    }
}
