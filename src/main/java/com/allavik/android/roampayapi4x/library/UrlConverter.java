package com.allavik.android.roampayapi4x.library;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A list of DF tags and their values, written as a URL query string ("DF48=CreditSale&DF39=0000")
 * in the order the tags were first put, and read back from one.
 */
public class UrlConverter {
	private static final String CHARSET = "UTF-8";
	private HashMap<String, String> urlHashData = new LinkedHashMap<String, String>();

	/** Puts a tag, replacing its earlier value; a null value is left out. */
	public void hashUrlData(String key, String value) {
		if (value != null) {
			urlHashData.put(key, value);
		}
	}

	public void hashUrlData(HashMap<String, String> data) {
		for (Map.Entry<String, String> entry : data.entrySet()) {
			hashUrlData(entry.getKey(), entry.getValue());
		}
	}

	public void removeHashUrlData(String key) {
		urlHashData.remove(key);
	}

	public HashMap<String, String> getUrlHashData() {
		return urlHashData;
	}

	public String getUrlString() {
		return getUrlString("");
	}

	/** The query string with each tag named for the record it belongs to (DF70_0, DF70_1, ...). */
	public String getUrlString(int index) {
		return getUrlString("_" + index);
	}

	private String getUrlString(String keySuffix) {
		StringBuilder urlString = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : urlHashData.entrySet()) {
				if (urlString.length() > 0) {
					urlString.append('&');
				}
				urlString.append(entry.getKey()).append(keySuffix).append('=').append(URLEncoder.encode(entry.getValue(), CHARSET));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return urlString.toString();
	}

	/** The tags of a query string, in its order; an empty or null string gives an empty map. */
	public static HashMap<String, String> getUrlReturnData(String urlString) {
		HashMap<String, String> data = new LinkedHashMap<String, String>();
		if (urlString == null || urlString.length() == 0) {
			return data;
		}
		try {
			for (String field : urlString.split("&")) {
				String[] keyValue = field.split("=", 2);
				data.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], CHARSET) : "");
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return data;
	}
}
