package com.allavik.android.roampayapi4x.library;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * The library's shared state (login, downloaded settings, the user's database and keys) and helpers.
 */
public class CommonFunction {
	/** Whether a user is logged in, online or offline. */
	public static boolean isLogin = false;

	/** The 3DES key shared with the gateway for the settings download and ForgotPassword (24 bytes). */
	public static final byte[] GLOBAL_DES3_KEY = "RP40 global transport 3D".getBytes(StandardCharsets.US_ASCII);

	/** The request date (DF85) and the offline timestamp (DF72). */
	public static final DateFormat dateFormatYymmdd = new SimpleDateFormat("yyMMdd", Locale.US);

	/** The gateway's address, unless the system property of this name points elsewhere. */
	private static final String PROVISION_URL_PROPERTY = "roampayapi4x.provisionUrl";
	private static final String PROVISION_URL = "https://gateway.allavik.com/roampay/api";

	/** The result code of a reply whose HASH does not match its fields. */
	private static final String INVALID_HASH = "4003";

	private static final byte[] ATTACHMENT_XOR_KEY = "RoamPayApiAttachment".getBytes(StandardCharsets.US_ASCII);

	private static HashMap<String, String> downloadSetting = new HashMap<String, String>();
	private static String databasePath;
	private static Crypto crypto;

	/** "DF48=action&DF39=code" (without DF48 when the action is null). */
	public static String errorResponseCodeString(String action, String code) {
		UrlConverter response = new UrlConverter();
		response.hashUrlData("DF48", action);
		response.hashUrlData("DF39", code);
		return response.getUrlString();
	}

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void putDownloadSetting(String key, String value) {
		downloadSetting.put(key, value);
	}

	public static HashMap<String, String> getDownloadSetting() {
		return downloadSetting;
	}

	public static void setDownloadSetting(HashMap<String, String> setting) {
		downloadSetting = new HashMap<String, String>(setting);
	}

	public static void resetDownloadSetting() {
		downloadSetting.clear();
	}

	public static void setDatabasePath(String path) {
		databasePath = path;
	}

	public static String getDatabasePath() {
		return databasePath;
	}

	public static Crypto setCrypto(Crypto currentCrypto) {
		crypto = currentCrypto;
		return crypto;
	}

	public static Crypto getCrypto() {
		return crypto;
	}

	/** The gateway for the settings download and login when the caller names none. */
	public static String getProvisionUrl() {
		return System.getProperty(PROVISION_URL_PROPERTY, PROVISION_URL);
	}

	/** The gateway for the calls made before login (ForgotPassword). */
	public static String getActivationUrl() {
		return getProvisionUrl();
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getPlatformAndVersion() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public static String getMACAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
		return wifiInfo == null ? null : wifiInfo.getMacAddress();
	}

	/** XOR with a fixed key: applied twice it gives the data back. */
	public static byte[] xorEncryptDecrypt(byte[] data) {
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			result[i] = (byte) (data[i] ^ ATTACHMENT_XOR_KEY[i % ATTACHMENT_XOR_KEY.length]);
		}
		return result;
	}

	/** The fields of a reply, its HASH checked and removed (see returnHashMapData). */
	public static HashMap<String, String> isValidHash(String response) throws NoSuchAlgorithmException {
		return returnHashMapData(UrlConverter.getUrlReturnData(response));
	}

	/**
	 * Checks the HASH of a reply against the digest of its other fields, in their order, and removes
	 * it. A reply without HASH (an error string) passes; a mismatch gives an error map instead.
	 */
	public static HashMap<String, String> returnHashMapData(HashMap<String, String> response) throws NoSuchAlgorithmException {
		String hash = response.remove("HASH");
		if (hash == null) {
			return response;
		}
		UrlConverter fields = new UrlConverter();
		fields.hashUrlData(response);
		if (hash.equals(Crypto.hashString(fields.getUrlString()))) {
			return response;
		}
		log("CommonFunction", "Reply with an invalid HASH");
		return UrlConverter.getUrlReturnData(errorResponseCodeString(response.get("DF48"), INVALID_HASH));
	}
}
