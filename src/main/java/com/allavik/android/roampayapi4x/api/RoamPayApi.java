package com.allavik.android.roampayapi4x.api;

import java.util.UUID;

public class RoamPayApi {

	/** A new id for a transaction stored offline (DF70). */
	public static String generateGuid() {
		return UUID.randomUUID().toString();
	}
}
