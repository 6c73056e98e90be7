/*
 * Sends a byte payload by POST to a provisioning URL and returns the server's response body, or an
 * error response from CommonFunction.errorResponseCodeString when something fails. Callers build
 * the query string first through hashProvisionData, which fills the shared UrlConverter, then call
 * connect. connect picks its HTTPS or plain HTTP path from the URL scheme. The "DF48" entry of the
 * hashed data names the command used in every error response.
 */
package com.allavik.android.roampayapi4x.library;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ConnectTimeoutException;

public class Network {
	/**
	 * Used as the Accept header on both paths, and as Content-Type only on the plain HTTP path.
	 */
	private final String contentType = "application/octet-stream";

	/**
	 * Milliseconds, applied to both connect and read timeouts.
	 */
	private int connectionTimeout = 60000;

	/**
	 * Accumulates key/content pairs through hashProvisionData; connect reads both its query string
	 * and its "DF48" command from it.
	 */
	private UrlConverter urlProvisionData = new UrlConverter();
	/**
	 * Raw POST body; its length is sent as Content-Length.
	 */
	private byte[] urlData;
	private String provisionURL = "";
	private final static String patternHttpsHost = "allavik.com";

	/**
	 * A null or empty activationUrl falls back to CommonFunction.getProvisionUrl().
	 */
	public Network(byte[] urlByte, String activationUrl) {
		this.urlData = urlByte;
		if ((activationUrl == null) || (activationUrl.compareTo("") == 0))
			this.provisionURL = CommonFunction.getProvisionUrl();
		else
			this.provisionURL = activationUrl;
	}

	/**
	 * Converts seconds to milliseconds, e.g. 30 becomes 30000.
	 */
	public void setTimeout(int sec) {
		this.connectionTimeout = sec * 1000;
	}

	public void hashProvisionData(String key, String content) {
		this.urlProvisionData.hashUrlData(key, content);
	}

	/**
	 * Rejects any host that is neither the pattern host nor a subdomain of it, then still requires
	 * the platform's default verifier to accept the session. The leading dot in the suffix test
	 * stops a name that merely ends in the pattern text without a dot separator.
	 */
	private final HostnameVerifier ALWAYS_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			CommonFunction.log("HostnameVerifier", hostname);
			String host = hostname.toLowerCase();
			if (!host.equals(patternHttpsHost)
					&& !host.endsWith("." + patternHttpsHost))
				return false;
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(
					hostname, session);
		}
	};

	/**
	 * Returns response bytes on success, otherwise an error response built from the command and a
	 * code chosen by the failure case.
	 */
	public byte[] connect() {

		byte[] responseData = null;

		HttpsURLConnection httpsURLConnection = null;
		String command = this.urlProvisionData.getUrlHashData().get(
				"DF48");

		try {
			String urlGet = this.urlProvisionData.getUrlString();
			URL url = new URL(this.provisionURL + "?" + urlGet);		

			if (this.provisionURL.toLowerCase().startsWith("https")) {
				// Any HTTPS URL that does not contain the pattern host is refused with "4911"
				// before a connection is opened.
				if (!this.provisionURL.toLowerCase().contains(patternHttpsHost))
					return CommonFunction.errorResponseCodeString(command,
							"4911").getBytes();

				try {
					httpsURLConnection = (HttpsURLConnection) url
							.openConnection();

					// Sets a JVM-wide system property, which affects other connections in the
					// process as well.
					System.setProperty("http.keepAlive", "false");

					// ホスト名が patternHttpsHost のドメインに属し、証明書と一致する場合のみ許可する
					httpsURLConnection.setHostnameVerifier(ALWAYS_VERIFY);

					// 各種パラメータの設定

					httpsURLConnection.setRequestMethod("POST");
					httpsURLConnection.setDoOutput(true); // Body部に書き込む
					httpsURLConnection.setDoInput(true); // 返答を受け取る
					httpsURLConnection.setUseCaches(false);
					httpsURLConnection.setAllowUserInteraction(false);
					httpsURLConnection.setRequestProperty("Content-Type",
							"text/xml");
					httpsURLConnection.setRequestProperty("Accept",
							contentType);
					httpsURLConnection.setRequestProperty("Content-Length", ""
							+ this.urlData.length);

					httpsURLConnection.setConnectTimeout(connectionTimeout);					
					httpsURLConnection.setReadTimeout(connectionTimeout);

					// POSTデータの書き込み
					OutputStream os = httpsURLConnection.getOutputStream();
					os.write(this.urlData);
					os.flush();

					int resCode = httpsURLConnection.getResponseCode();
					CommonFunction
							.log("ServerResponse", "HTTPS Server response code = " + resCode);
					// Each X509 server certificate is checked against the current time after the
					// response arrives. An expired or not-yet-valid certificate throws, and the
					// catches below turn that into "4911".
					Certificate[] server = httpsURLConnection
							.getServerCertificates();
					for (Certificate certificate : server) {
						if (certificate instanceof X509Certificate) {
							X509Certificate x509Certificate = (X509Certificate) certificate;
							x509Certificate.checkValidity();
						}
					}
					// Non-200 HTTPS replies give "4910". The plain HTTP path uses "4901" for the
					// same case.
					if (httpsURLConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
						return CommonFunction.errorResponseCodeString(command,
								"4910").getBytes();
					}
					// レスポンスデータをMAXRESPONSESIZEずつ読み込む
					int MAXRESPONSESIZE = 1024;
					DataInputStream resStream = new DataInputStream(
							httpsURLConnection.getInputStream());
					byte[] resBuffer = new byte[MAXRESPONSESIZE];
					int i; // 読み込んだバイト数
					ByteArrayOutputStream resData = new ByteArrayOutputStream();
					while ((i = resStream.read(resBuffer, 0, MAXRESPONSESIZE)) != -1) {
						resData.write(resBuffer, 0, i);
					}
					resStream.close();
					responseData = resData.toByteArray();
					if (responseData == null) {
						CommonFunction.log("Network", "HTTPS response is null");
						responseData = CommonFunction.errorResponseCodeString(
								command, "4901").getBytes();
					}

				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					responseData = CommonFunction.errorResponseCodeString(
							command, "4900").getBytes();
					// Returning here still runs the finally block, so the connection is
					// disconnected.
					return responseData;

				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					responseData = CommonFunction.errorResponseCodeString(
							command, "4900").getBytes();

				} catch (IOException e) {

					e.printStackTrace();
					responseData = CommonFunction.errorResponseCodeString(
							command, "4911").getBytes();

				} catch (CertificateExpiredException e) {

					e.printStackTrace();
					responseData = CommonFunction.errorResponseCodeString(
							command, "4911").getBytes();

				} catch (CertificateNotYetValidException e) {

					e.printStackTrace();
					responseData = CommonFunction.errorResponseCodeString(
							command, "4911").getBytes();

				} catch (CertificateException e) {

					e.printStackTrace();
					responseData = CommonFunction.errorResponseCodeString(
							command, "4911").getBytes();

				} finally {
					// Runs on every exit from the inner try, including the early returns for the
					// status check.
					if (httpsURLConnection != null)
						httpsURLConnection.disconnect();

				}
			} else {

				try {
					HttpURLConnection httpURLConnection = (HttpURLConnection) url
							.openConnection();
					// 各種パラメータの設定
					httpURLConnection.setConnectTimeout(connectionTimeout);
					httpURLConnection.setReadTimeout(connectionTimeout);
					Log.d("test", httpURLConnection.getURL().toString());
					httpURLConnection.setRequestMethod("POST");
					httpURLConnection.setDoOutput(true); // Body部に書き込む
					httpURLConnection.setDoInput(true); // 返答を受け取る
					httpURLConnection.setUseCaches(false);
					httpURLConnection.setRequestProperty("Content-Type",
							contentType);
					httpURLConnection.setRequestProperty("Accept", contentType);
					httpURLConnection.setRequestProperty("Content-Length", ""
							+ this.urlData.length);

					// POSTデータの書き込み
					OutputStream os = httpURLConnection.getOutputStream();
					os.write(this.urlData);
					os.flush();

					int resCode = httpURLConnection.getResponseCode();
					Log.i("test", "Server response code=" + resCode);

					if (resCode != HttpURLConnection.HTTP_OK) {
						responseData = CommonFunction.errorResponseCodeString(
								command, "4901").getBytes();
					} else {			
						// レスポンスデータをMAXRESPONSESIZEずつ読み込む
						int MAXRESPONSESIZE = 1024;
						DataInputStream resStream = new DataInputStream(
								httpURLConnection.getInputStream());
						byte[] resBuffer = new byte[MAXRESPONSESIZE];
						int i; // 読み込んだバイト数
						ByteArrayOutputStream resData = new ByteArrayOutputStream();
						while ((i = resStream.read(resBuffer, 0,
								MAXRESPONSESIZE)) != -1) {
							resData.write(resBuffer, 0, i);
						}
						resStream.close();
						responseData = resData.toByteArray();

						System.out.println(""
								+ httpURLConnection.getContentLength());
					}

					if (responseData == null) {
						Log.i("test", "Server: HTTP response is null");
						responseData = CommonFunction.errorResponseCodeString(
								command, "4901").getBytes();
					}

					httpURLConnection.disconnect();

				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					responseData = CommonFunction.errorResponseCodeString(
							command, "4900").getBytes();

				} catch (IOException e) {
					e.printStackTrace();
					responseData = CommonFunction.errorResponseCodeString(
							command, "4900").getBytes();

				}				
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			responseData = CommonFunction.errorResponseCodeString(command,
					"4901").getBytes();

		}		
		return responseData;
	}
}
