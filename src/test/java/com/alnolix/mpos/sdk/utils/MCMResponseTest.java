/*
 * Checks that an MCMResponse built from an exception maps the exception's type to its own response
 * code and leaves the body null. Subclasses are told apart: MalformedURLException,
 * SocketTimeoutException, SSLHandshakeException and ProtocolException all extend IOException, yet
 * each gets a code other than the plain IOException's 9995. IllegalStateException, an exception
 * outside IOException, falls to HTTP_CONNECTION_EXCEPTION.
 */
package com.alnolix.mpos.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

public class MCMResponseTest {

    @Test
    public void eachFailureGetsItsOwnCode() {
        assertEquals(MCMResponse.HTTP_MALFORMED_URL, new MCMResponse(new MalformedURLException()).getResponseCode());
        assertEquals(MCMResponse.HTTP_SERVER_TIME_OUT, new MCMResponse(new SocketTimeoutException()).getResponseCode());
        assertEquals(MCMResponse.HTTP_INVALID_SSL_CERTIFICATE, new MCMResponse(new SSLHandshakeException("bad")).getResponseCode());
        assertEquals(9996, new MCMResponse(new ProtocolException()).getResponseCode());
        assertEquals(9995, new MCMResponse(new IOException()).getResponseCode());
        assertEquals(MCMResponse.HTTP_CONNECTION_EXCEPTION, new MCMResponse(new IllegalStateException()).getResponseCode());
        assertNull(new MCMResponse(new IOException()).getResponse());
    }
}
