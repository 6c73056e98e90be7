package com.allavik.android.roampayapi4x.library;

public class RoamPayApiInternalParams {

	/** The library's own actions; the name of each is sent as DF48. */
	public enum RoamPayApiInternalAction {
		InitiateSession,
		DownloadSettings,
		InitiateUserSetting
	}
}
