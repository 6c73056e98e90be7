/*
 * Robolectric tests of the RoamPay library's login, sale, offline store-and-upload and timeout
 * handling against the gateway object whose getUrl() each login targets. Every library call goes
 * through run(), which executes the AsyncTask on the calling thread and idles the main looper, so
 * the handler has stored lastResponse before the helper returns. setUp clears the static login and
 * download state in CommonFunction, so no test depends on another's login, and tearDown stops the
 * gateway. Replies are checked by DF-tagged values, with DF39 holding the result code.
 */
package com.allavik.android.roampayapi4x.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.allavik.android.roampayapi4x.api.RoamPayApiHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;

import roampay.PaymentGatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class RoamPayApiTest {
    private PaymentGatewayStandIn gateway;
    private Context context;
    /**
     * Set by either handler callback. run() clears it first, so a task that never answers yields
     * null rather than an earlier reply.
     */
    private HashMap<String, String> lastResponse;

    private final RoamPayApiHandler handler = new RoamPayApiHandler() {
        @Override
        public void onInitiateSessionResponse(HashMap<String, String> response) {
            lastResponse = response;
        }

        @Override
        public void onRoamPayApiResponse(HashMap<String, String> response) {
            lastResponse = response;
        }
    };

    @Before
    public void setUp() throws Exception {
        gateway = new PaymentGatewayStandIn();
        context = RuntimeEnvironment.getApplication();
        // CommonFunction keeps these as statics that outlive a test in the same JVM, so both must
        // be reset before every test.
        CommonFunction.isLogin = false;
        CommonFunction.resetDownloadSetting();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void logsInOnlineAndRestoresTheLoginFromStoredSettings() {
        assertEquals("0000", login("secret", false).get("DF39"));
        assertTrue(CommonFunction.isLogin);

        // After the static state is cleared, InitiateUserSetting rebuilds the login from what the
        // online login stored and returns the reply as a tag=value string. The restored download
        // settings hold the gateway URL under DF82.
        CommonFunction.isLogin = false;
        CommonFunction.resetDownloadSetting();
        assertEquals("DF39=0000", new InitiateUserSetting(context).getInitiateUserSettingResult(loginParameters("secret")));
        assertTrue(CommonFunction.isLogin);
        assertEquals(gateway.getUrl(), CommonFunction.getDownloadSetting().get("DF82"));
    }

    @Test
    public void logsInOfflineAgainstTheStoredPasswordHash() {
        // The first online login stores what offline login compares against. DFA8=1 then forces
        // offline: the right password gives 4411, and a wrong one gives 4412 and leaves isLogin
        // false.
        login("secret", false);
        assertEquals("4411", login("secret", true).get("DF39"));
        assertEquals("4412", login("wrong", true).get("DF39"));
        assertFalse(CommonFunction.isLogin);

        // With InitiateSession replies dropped, an unforced login ends like the offline one: 4411
        // with isLogin true.
        gateway.dropRepliesTo("InitiateSession");
        assertEquals("4411", login("secret", false).get("DF39"));
        assertTrue(CommonFunction.isLogin);
    }

    @Test
    public void refusesALoginWithoutPassword() {
        // A null DF12 is refused with InputParam.MISSING_PARAMETER, and isLogin stays false.
        assertEquals(InputParam.MISSING_PARAMETER, login(null, false).get("DF39"));
        assertFalse(CommonFunction.isLogin);
    }

    @Test
    public void sendsASaleWithItsCardEncryptedAndReturnsTheReply() {
        login("secret", false);
        // The reply echoes the client transaction id under DF13 and masks DF2A to its last four
        // digits.
        HashMap<String, String> reply = call(sale("T-1"), false);
        assertEquals("0000", reply.get("DF39"));
        assertEquals("T-1", reply.get("DF13"));
        assertEquals("************1111", reply.get("DF2A"));
    }

    @Test
    public void reversesASaleThatTimesOut() {
        login("secret", false);
        // When the gateway drops CreditSale replies, the call still completes, with 4903 rather
        // than no reply.
        gateway.dropRepliesTo("CreditSale");
        assertEquals("4903", call(sale("T-2"), false).get("DF39"));
    }

    @Test
    public void givesUpOnAGatewayThatStallsAfterTheTimeout() throws Exception {
        // Bare HTTP server on an ephemeral loopback port that sleeps 3 s before answering, so its
        // body arrives only after the timeout given to Network.
        HttpServer stalling = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        stalling.createContext("/roampay", exchange -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, 4);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("late".getBytes());
            }
        });
        stalling.start();
        try {
            // Network gets a one-byte array and the server's URL, and hashProvisionData adds
            // DF48=CreditSale. On timeout, connect() returns the request's fields with DF39=4900
            // appended instead of the late body.
            Network network = new Network(new byte[] {1}, "http://localhost:" + stalling.getAddress().getPort() + "/roampay");
            network.setTimeout(1);
            network.hashProvisionData("DF48", "CreditSale");
            assertEquals("DF48=CreditSale&DF39=4900", new String(network.connect()));
        } finally {
            // Stops at once, without waiting for the sleeping exchange, even when the assertion
            // fails.
            stalling.stop(0);
        }
    }

    @Test
    public void refusesAReplyWithAWrongHash() {
        login("secret", false);
        // With a wrong reply hash the call ends with 4003, and DF3C is not passed on to the
        // caller.
        gateway.sendWrongReplyHash(true);
        HashMap<String, String> reply = call(sale("T-3"), false);
        assertEquals("4003", reply.get("DF39"));
        assertNull(reply.get("DF3C"));
    }

    @Test
    public void storesASaleOfflineAndUploadsItWithItsSignature() {
        login("secret", false);
        HashMap<String, String> sale = sale("T-4");
        // DFA8=1 together with allowOffline true stores the sale instead of sending it, giving
        // 4410. DF51 carries the signature that must reach the upload.
        sale.put("DFA8", "1");
        sale.put("DF51", "c2lnbmF0dXJl");
        HashMap<String, String> stored = call(sale, true);
        assertEquals("4410", stored.get("DF39"));

        HashMap<String, String> details = new HashMap<String, String>();
        details.put("DF48", "GetOfflineTransactionDetails");
        // DF70 from the store reply is the handle the detail and upload calls use for that stored
        // sale.
        details.put("DF70", stored.get("DF70"));
        assertEquals("0000", call(details, true).get("DF39"));

        HashMap<String, String> upload = new HashMap<String, String>();
        upload.put("DF48", "UploadOfflineTransaction");
        upload.put("DF70", stored.get("DF70"));
        HashMap<String, String> uploaded = call(upload, true);
        // The upload reply carries the stored type, the masked card and DFB6 of 1. After it, the
        // offline list call gives 4402.
        assertEquals("0000", uploaded.get("DF39"));
        assertEquals("CreditSale", uploaded.get("DF10"));
        assertEquals("************1111", uploaded.get("DF2A"));
        assertEquals("1", uploaded.get("DFB6"));

        HashMap<String, String> list = new HashMap<String, String>();
        list.put("DF48", "GetOfflineTransactions");
        assertEquals("4402", call(list, true).get("DF39"));
        // No log line may contain the full test card number or the DF3F value that the sale sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("4111111111111111") || item.msg.contains("DF3F=123"));
        }
    }

    private HashMap<String, String> loginParameters(String password) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("DF11", "driver7");
        parameters.put("DF12", password);
        parameters.put("DF16", "first key part");
        parameters.put("DF31", "second key part");
        return parameters;
    }

    private HashMap<String, String> login(String password, boolean forceOffline) {
        HashMap<String, String> parameters = loginParameters(password);
        if (forceOffline) {
            parameters.put("DFA8", "1");
        }
        // The login helper passes the handler, the gateway URL, the context and a true flag to
        // InitiateSession. DFA8=1 is added only when offline is forced.
        return run(new InitiateSession(parameters, handler, gateway.getUrl(), context, true));
    }

    private HashMap<String, String> sale(String clientTransactionId) {
        HashMap<String, String> sale = new HashMap<String, String>();
        sale.put("DF48", "CreditSale");
        sale.put("DF13", clientTransactionId);
        sale.put("DF2A", "4111111111111111");
        sale.put("DF2B", "12/29");
        sale.put("DF3F", "123");
        return sale;
    }

    private HashMap<String, String> call(HashMap<String, String> parameters, boolean allowOffline) {
        return run(new RoamPayApiCall(parameters, handler, context, allowOffline, false, false));
    }

    /**
     * executeOnExecutor(Runnable::run) runs doInBackground synchronously on this thread. AsyncTask
     * posts onPostExecute to the main looper, so idling the looper delivers the handler callback
     * before lastResponse is read.
     */
    private HashMap<String, String> run(AsyncTask<String, Long, Object> task) {
        lastResponse = null;
        task.executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        return lastResponse;
    }
}
