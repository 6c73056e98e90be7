package belberen;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the card SDK's server at www.payments.example and webtest.payments.example (a
 * licence server and a payment gateway that cannot be had here): an HTTPS server on this
 * machine's port 443, which stubs/hosts points those names at. Its certificate is in
 * payments-standin.p12 beside this file (password "standin"), which the tests trust.
 * - /LicenseRegistration/Default.aspx, the licence server, always refuses: registering and
 *   unregistering get ResponseCode 1 and a text naming the licence number.
 * - /gate.asp, the gateway, answers a transaction from the values it was sent: approved, with an
 *   approval code from the transaction id (the original approval code for a force or void), a
 *   new reference number and the grand total as the authorized amount.
 */
public class PaymentsServerStandIn {

	public static final String KEYSTORE = System.getProperty("basedir", ".") + "/stubs/belberen/payments-standin.p12";

	public static final String PASSWORD = "standin";

	private final HttpsServer server;

	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	private long referenceNumber = 100000000000L;

	private PaymentsServerStandIn() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keyStore.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/LicenseRegistration/Default.aspx", exchange -> {
			String body = receive(exchange);
			String action = field(body, "Action").equals("0") ? "unregistered" : "registered";
			reply(exchange, "<ResponseCode>1</ResponseCode><ResponseText>License number "
					+ field(body, "LicenseKey") + " cannot be " + action + ".</ResponseText>");
		});
		server.createContext("/gate.asp", exchange -> {
			String body = receive(exchange);
			reply(exchange, answerTransaction(URLDecoder.decode(body.substring(body.indexOf('=') + 1), StandardCharsets.ISO_8859_1)));
		});
		server.start();
	}

	public static PaymentsServerStandIn start() throws Exception {
		return new PaymentsServerStandIn();
	}

	/**
	 * @return each request received, as its path, '?' and its body
	 */
	public List<String> received() {
		return new ArrayList<String>(received);
	}

	public void close() {
		server.stop(0);
	}

	private synchronized String answerTransaction(String data) {
		String type = tag(data, "C");
		String approvalCode = tag(data, "AG");
		if (!type.equals("FORCE") && !type.equals("VOID")) {
			String id = tag(data, "A");
			approvalCode = id.substring(Math.max(0, id.length() - 6));
		}
		StringBuilder answer = new StringBuilder("<AB><AC>000</AC><AD>APPROVED</AD>");
		answer.append("<AF>").append(approvalCode).append("</AF>");
		if (!tag(data, "H").isEmpty() || !tag(data, "I").isEmpty()) {
			answer.append("<AE>Y</AE>");
		}
		if (!tag(data, "AU").isEmpty()) {
			answer.append("<AV>M</AV>");
		}
		answer.append("<BI>").append(referenceNumber++).append("</BI>");
		answer.append("<BZ>").append(type.equals("VOID") ? "" : tag(data, "Z")).append("</BZ></AB>");
		return answer.toString();
	}

	private static String tag(String data, String name) {
		int start = data.indexOf("<" + name + ">");
		int end = data.indexOf("</" + name + ">");
		if (start == -1 || end < start) {
			return "";
		}
		return data.substring(start + name.length() + 2, end);
	}

	/**
	 * A field of a form body that is sent without URL encoding.
	 */
	private static String field(String body, String name) {
		for (String pair : body.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	private String receive(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(body);
		String text = body.toString(StandardCharsets.ISO_8859_1);
		received.add(exchange.getRequestURI().getPath() + "?" + text);
		return text;
	}

	private static void reply(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
