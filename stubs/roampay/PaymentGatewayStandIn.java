/*
 * STAND-IN for the payment gateway of the payment-API library (com.allavik.android.roampayapi4x).
 * Not the real gateway: a small HTTP server on this machine that speaks the library's protocol, for
 * tests. A request is "POST <url>?DF48=<action>&DF83|DF03=..." with a body of 3DES ciphertext (the
 * global key for DownloadSettings and ForgotPassword, else the terminal's DF80 key) of URL-encoded
 * fields ending in HASH (hex SHA-256 of the fields before it). A reply is the same under the same
 * key, or a plain "DF48=..&DF39=.." error. It issues its own terminal keys and session tokens,
 * approves sales and refunds, reverses them by client transaction id (2108 when not found), and
 * accepts every user; it can be made to drop its replies to an action (the caller sees a timeout)
 * or to send a wrong HASH.
 */
package roampay;

import com.allavik.android.roampayapi4x.library.CommonFunction;
import com.allavik.android.roampayapi4x.library.Crypto;
import com.allavik.android.roampayapi4x.library.UrlConverter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PaymentGatewayStandIn {
    /** The stand-in's own error codes (besides 2108, original transaction not found). */
    public static final String UNKNOWN_TERMINAL_OR_SESSION = "2001";
    public static final String BAD_REQUEST = "2002";
    public static final String UNKNOWN_ACTION = "2004";
    public static final String ORIGINAL_NOT_FOUND = "2108";

    private static final String PATH = "/roampay";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextTransactionId = new AtomicLong(1000);
    /** DF83 terminal id -> {DF80 data key, DF81 card key}. */
    private final Map<String, byte[][]> terminals = new ConcurrentHashMap<>();
    /** DF03 session token -> DF83 terminal id. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** DF13 client transaction id -> DF3C gateway transaction id, of the transactions not reversed. */
    private final Map<String, String> transactions = new ConcurrentHashMap<>();
    private final Set<String> droppedActions = ConcurrentHashMap.newKeySet();
    private volatile boolean wrongReplyHash;

    public PaymentGatewayStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** The URL to pass to the library (also sent back as DF82). */
    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + PATH;
    }

    /** Handles requests for this action, then closes the connection without a reply. */
    public void dropRepliesTo(String action) {
        droppedActions.add(action);
    }

    public void sendWrongReplyHash(boolean wrong) {
        wrongReplyHash = wrong;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = UrlConverter.getUrlReturnData(exchange.getRequestURI().getRawQuery());
        String action = query.get("DF48");
        byte[] body = exchange.getRequestBody().readAllBytes();
        boolean global = "DownloadSettings".equals(action) || "ForgotPassword".equals(action);
        String terminalId = query.containsKey("DF83") ? query.get("DF83") : sessions.get(String.valueOf(query.get("DF03")));
        byte[][] terminal = terminalId == null ? null : terminals.get(terminalId);
        if (!global && terminal == null) {
            reply(exchange, plain(action, UNKNOWN_TERMINAL_OR_SESSION));
            return;
        }
        byte[] key = global ? CommonFunction.GLOBAL_DES3_KEY : terminal[0];
        try {
            String text = new String(des(Cipher.DECRYPT_MODE, key, body), StandardCharsets.UTF_8);
            int hashAt = text.lastIndexOf("&HASH=");
            if (hashAt < 0 || !Crypto.hashString(text.substring(0, hashAt)).equals(text.substring(hashAt + 6))) {
                reply(exchange, plain(action, BAD_REQUEST));
                return;
            }
            HashMap<String, String> answer = answer(action, UrlConverter.getUrlReturnData(text.substring(0, hashAt)), terminalId, terminal);
            if (droppedActions.contains(action)) {
                exchange.close();
                return;
            }
            UrlConverter converter = new UrlConverter();
            converter.hashUrlData(answer);
            String fields = converter.getUrlString();
            String hash = Crypto.hashString(wrongReplyHash ? fields + "&" : fields);
            reply(exchange, des(Cipher.ENCRYPT_MODE, key, (fields + "&HASH=" + hash).getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            reply(exchange, plain(action, BAD_REQUEST));
        }
    }

    private HashMap<String, String> answer(String action, Map<String, String> request, String terminalId, byte[][] terminal) throws GeneralSecurityException {
        HashMap<String, String> answer = new LinkedHashMap<>();
        answer.put("DF48", action);
        answer.put("DF39", "0000");
        switch (String.valueOf(action)) {
            case "DownloadSettings":
                byte[][] keys = {randomBytes(24), randomBytes(24)};
                String newTerminalId = "T" + hex(randomBytes(4));
                terminals.put(newTerminalId, keys);
                answer.put("DF80", wrapGlobal(keys[0]));
                answer.put("DF81", wrapGlobal(keys[1]));
                answer.put("DF82", wrapGlobal(getUrl().getBytes(StandardCharsets.UTF_8)));
                answer.put("DF83", wrapGlobal(newTerminalId.getBytes(StandardCharsets.UTF_8)));
                break;
            case "InitiateSession":
                String token = hex(randomBytes(16));
                sessions.put(token, terminalId);
                answer.put("DF03", token);
                answer.put("DF84", terminalId);
                break;
            case "CreditSale":
            case "CreditRefund":
            case "CreditRefundAgainstTransaction":
            case "CashSale":
            case "CashRefund":
                String transactionId = Long.toString(nextTransactionId.incrementAndGet());
                answer.put("DF3C", transactionId);
                if (request.containsKey("DF13")) {
                    transactions.put(request.get("DF13"), transactionId);
                    answer.put("DF13", request.get("DF13"));
                }
                if (request.containsKey("DF2A")) {
                    String cardNumber = new String(des(Cipher.DECRYPT_MODE, terminal[1], Base64.getDecoder().decode(request.get("DF2A"))), StandardCharsets.UTF_8);
                    answer.put("DF2A", "*".repeat(Math.max(0, cardNumber.length() - 4)) + cardNumber.substring(Math.max(0, cardNumber.length() - 4)));
                }
                break;
            case "CreditVoid":
                String reversed = transactions.remove(String.valueOf(request.get("DF42")));
                if (reversed == null) {
                    answer.put("DF39", ORIGINAL_NOT_FOUND);
                } else {
                    answer.put("DF3C", reversed);
                }
                break;
            case "UploadSignatureImage":
            case "UploadProductInfo":
            case "UpdateTransaction":
            case "SystemInfo":
            case "ChangePassword":
            case "ForgotPassword":
                break;
            default:
                answer.put("DF39", UNKNOWN_ACTION);
        }
        return answer;
    }

    private String wrapGlobal(byte[] value) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, CommonFunction.GLOBAL_DES3_KEY, value));
    }

    private static byte[] des(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "DESede"));
        return cipher.doFinal(data);
    }

    private byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    private static byte[] plain(String action, String code) {
        return CommonFunction.errorResponseCodeString(String.valueOf(action), code).getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
