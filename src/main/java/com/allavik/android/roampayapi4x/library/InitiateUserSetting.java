/*
 * Restores a logged-in state synchronously from settings saved on the device, without any network
 * call. getInitiateUserSettingResult validates the input and derives the database path and Crypto
 * from DF11, with DF16 and DF31. It returns a url-style result string and sets
 * CommonFunction.isLogin and the shared download settings as side effects.
 */
package com.allavik.android.roampayapi4x.library;

import android.content.Context;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class InitiateUserSetting {
	private Context context;
	private RoamPayApiDatabase roamPayApiDatabase;
	private Crypto crypto;
	
	public InitiateUserSetting(Context context) {
		this.context = context;
	}
	
	/**
	 * Adds DF48 to the caller's map before validating it. Only the listed crypto exceptions are
	 * caught and mapped to 4002; any other exception reaches the caller.
	 */
	public String getInitiateUserSettingResult(
			HashMap<String, String> inputParameters) {
		try {
			inputParameters.put("DF48", RoamPayApiInternalParams.RoamPayApiInternalAction.InitiateUserSetting.toString());

			HashMap<String, String> errorList = InputParam.doValidate(inputParameters, true);
			if ( errorList != null ) {
				return CommonFunction.errorResponseCodeString(null, errorList.get("DF39"));
			}
			
			CommonFunction.setDatabasePath(Crypto.hashDbString(inputParameters.get("DF11")));
			String random1 = inputParameters.get("DF16");
			String random2 = inputParameters.get("DF31");
	    	crypto = CommonFunction.setCrypto(new Crypto(context, inputParameters.get("DF11"), random1, random2));
	    	roamPayApiDatabase = new RoamPayApiDatabase(context, CommonFunction.getDatabasePath());
			byte[] queryResult = roamPayApiDatabase.queryDownloadSetting("select * from download_setting");
	    	String downloadSetting = null; 
	    	// Nothing is compared against the stored DF12 here, so a stored row that decrypts is
	    	// enough to return 0000 and mark the user logged in.
	    	if (queryResult != null) {
	    		queryResult = crypto.decryptAesData(queryResult);
	    		downloadSetting = new String(queryResult);
	    		CommonFunction.setDownloadSetting(UrlConverter.getUrlReturnData(downloadSetting));
	    		CommonFunction.isLogin = true;
	    		return CommonFunction.errorResponseCodeString(null, "0000");
	    	}
	    	// With no stored settings the user is marked logged out and 4002 is returned.
	    	CommonFunction.isLogin = false;
	    	return CommonFunction.errorResponseCodeString(null, "4002");
			
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return CommonFunction.errorResponseCodeString(null, "4002");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return CommonFunction.errorResponseCodeString(null, "4002");
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			return CommonFunction.errorResponseCodeString(null, "4002");
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			return CommonFunction.errorResponseCodeString(null, "4002");
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			return CommonFunction.errorResponseCodeString(null, "4002");
		} catch (BadPaddingException e) {
			e.printStackTrace();
			return CommonFunction.errorResponseCodeString(null, "4002");
		}
	}
	
}
