package com.allavik.android.roampayapi4x.api;

import java.util.HashMap;

/**
 * Receives the results of the library's calls, on the main thread, as maps of DF tags
 * (DF39 = response code, "0000" = OK).
 */
public interface RoamPayApiHandler {

	/** The result of an InitiateSession (login). */
	void onInitiateSessionResponse(HashMap<String, String> response);

	/** The result of a RoamPayApiCall. */
	void onRoamPayApiResponse(HashMap<String, String> response);
}
