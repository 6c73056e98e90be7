package com.allavik.android.roampayapi4x.library;

import com.allavik.android.roampayapi4x.utils.RoamPayApiAction;

import java.util.HashMap;

/**
 * Checks the caller's parameters before anything is sent or stored.
 */
public class InputParam {
	/** A required parameter is missing. */
	public static final String MISSING_PARAMETER = "4102";
	/** A parameter has the wrong form. */
	public static final String INVALID_PARAMETER = "4103";

	/**
	 * Null when the parameters are valid, else the error response (DF48, DF39). A login needs the
	 * user (DF11) and password (DF12); ChangePassword needs the new password (DF65); a card expiry
	 * (DF2B) has the form MM/YY.
	 */
	public static HashMap<String, String> doValidate(HashMap<String, String> inputParameters, boolean loginCall) {
		String code = null;
		String expiry = inputParameters.get("DF2B");
		if (loginCall) {
			if (isEmpty(inputParameters.get("DF11")) || isEmpty(inputParameters.get("DF12"))) {
				code = MISSING_PARAMETER;
			}
		} else if (RoamPayApiAction.ChangePassword.toString().equals(inputParameters.get("DF48")) && isEmpty(inputParameters.get("DF65"))) {
			code = MISSING_PARAMETER;
		} else if (expiry != null && !expiry.matches("\\d\\d.\\d\\d")) {
			code = INVALID_PARAMETER;
		}
		if (code == null) {
			return null;
		}
		HashMap<String, String> error = new HashMap<String, String>();
		error.put("DF48", inputParameters.get("DF48"));
		error.put("DF39", code);
		return error;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
