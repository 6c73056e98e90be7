/*
 * Logs a user in asynchronously. doInBackground validates the input map, opens the encrypted
 * database for DF11, loads or downloads the download settings, and then either sends an encrypted
 * session request or falls back to an offline password check. onPostExecute parses the returned
 * url-style string on the UI thread. It then updates the shared CommonFunction state (isLogin and
 * the download settings), saves the settings on success and passes one result map to the
 * RoamPayApiHandler. The crypto and roamPayApiDatabase fields are assigned only in doInBackground,
 * so the success branch of onPostExecute depends on that run having reached them.
 */
package com.allavik.android.roampayapi4x.library;

import android.content.Context;
import android.os.AsyncTask;

import com.allavik.android.roampayapi4x.api.RoamPayApiHandler;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class InitiateSession extends AsyncTask<String, Long, Object> {
	private HashMap<String, String> inputParameters;
	private RoamPayApiHandler roamPayApiHandler;
	private Context context;
	private String activationUrl;
	private RoamPayApiDatabase roamPayApiDatabase;
	private Crypto crypto;
	/**
	 * Local copy of the download settings, filled from the database or from a fresh download. DF80
	 * here is the key used to decrypt the session reply, and DF12 is the stored hash checked by
	 * offline login.
	 */
	private HashMap<String, String> hashDownloadSetting;
	/**
	 * When false, the offline path answers 4407 without checking any password hash.
	 */
	private boolean allowOfflineLogin;
	
	public InitiateSession(HashMap<String, String> inputparameters, RoamPayApiHandler roamPayApiHandler, String activationUrl, Context context, boolean allowOfflineLogin) {
		this.inputParameters = inputparameters;
		this.roamPayApiHandler = roamPayApiHandler;
		this.context = context;
		this.activationUrl = activationUrl;
		hashDownloadSetting = new HashMap<String, String>();
		this.allowOfflineLogin = allowOfflineLogin;
	}
	
	@Override
    protected void onPostExecute(Object message) {
        super.onPostExecute(message);          
    	String returnMessage = (String) message;
    	try{
    		HashMap<String, String> result = UrlConverter.getUrlReturnData(returnMessage);
    		result = CommonFunction.returnHashMapData(result);
    		HashMap<String, String> tempResult = new HashMap<String, String>();
    		// On success the handler receives only DF39, plus DFC6 and DF5C when they are present,
    		// never the raw server reply.
    		if ( result.get("DF39").compareTo("0000") == 0) {
    			CommonFunction.isLogin = true;
    			CommonFunction.putDownloadSetting("DF03", result.get("DF03"));
    			// Without DF84 the login is undone and reported as 4002, and nothing is written to
    			// the database.
    			if ( result.get("DF84")==null){
    				CommonFunction.isLogin = false;
    				tempResult.put("DF39", "4002");
    			}else{ 
    				CommonFunction.putDownloadSetting("DF84", result.get("DF84"));
    				tempResult.put("DF39", "0000");
    				if ( result.get("DFC6") != null) {
    					tempResult.put("DFC6", result.get("DFC6"));
    				}
    				if ( result.get("DF5C") != null) {
    					tempResult.put("DF5C", result.get("DF5C"));
    				}
        			// Saves the merged settings, which now include DF03 and DF84, together with
        			// the entered DF12 so a later start can load them.
        			roamPayApiDatabase.updateDownloadSetting(crypto, inputParameters.get("DF12"), CommonFunction.getDownloadSetting());
    			}
    			roamPayApiHandler.onInitiateSessionResponse(tempResult);
    		}else{
    			if (result.get("DF39").compareTo("4900") == 0){
    				// Timeout: fall back to the offline login check
    				CommonFunction.log("TestTimeoutOfflineLogin", "");
    				// The offline check replaces the whole server reply, so removeResult below
    				// works on that offline result instead.
    				result = UrlConverter.getUrlReturnData(offlineLoginResponse());
    			}
    			// Only an accepted offline login keeps the user logged in
    			if (result.get("DF39").compareTo("4411") != 0) {
    				CommonFunction.isLogin = false;
    				resetLoginInternalParameters();
    			}else{
    				CommonFunction.isLogin = true;
    			}
    			// Server replies and offline results both pass through removeResult, so keys such
    			// as DF03 and DF84 do not reach the handler on this path.
    			roamPayApiHandler.onInitiateSessionResponse(removeResult(result));
	    	}
    	}catch (Exception e) {
    		e.printStackTrace();
    		HashMap<String, String> result = UrlConverter.getUrlReturnData(CommonFunction.errorResponseCodeString(null, "4999"));
    		roamPayApiHandler.onInitiateSessionResponse(result);
    	}
    }
	
	@Override
	protected Object doInBackground(String... params) {
		byte[] returnMessage;
		try {
			// The action tag is put into the caller's input map itself, so it travels inside the
			// request built from that map below.
			inputParameters.put("DF48", RoamPayApiInternalParams.RoamPayApiInternalAction.InitiateSession.toString());
			
			HashMap<String, String> errorList = InputParam.doValidate(inputParameters, true);
			if ( errorList != null ){
				return CommonFunction.errorResponseCodeString(null, errorList.get("DF39"));
			}
			 
			// The database path and the Crypto are both derived from DF11, with DF16 and DF31 as
			// extra inputs. The Crypto is also handed to CommonFunction.
			CommonFunction.setDatabasePath(Crypto.hashDbString(this.inputParameters.get("DF11")));
			String random1 =this.inputParameters.get("DF16");
			String random2 =this.inputParameters.get("DF31");
	    	crypto = CommonFunction.setCrypto(new Crypto(context, this.inputParameters.get("DF11"), random1, random2));
	    	roamPayApiDatabase = new RoamPayApiDatabase(context, CommonFunction.getDatabasePath());
	    	byte[] queryResult = roamPayApiDatabase.queryDownloadSetting("select * from download_setting");
	    	String downloadSetting = null;
	    	UrlConverter inputUrlConverter = new UrlConverter();
	    	// The request holds every input parameter plus the date, the time zone id and DF01,
	    	// followed by a HASH over that string. It is encrypted with the global key because no
	    	// downloaded key is available yet.
	    	inputUrlConverter.hashUrlData(this.inputParameters);
			Calendar cal = Calendar.getInstance();
			inputUrlConverter.hashUrlData("DF85", CommonFunction.dateFormatYymmdd.format(cal.getTime()));
			inputUrlConverter.hashUrlData("DFC9", cal.getTimeZone().getID());
			inputUrlConverter.hashUrlData("DF01", "RP40");  
			inputUrlConverter.hashUrlData("HASH", Crypto.hashString(inputUrlConverter.getUrlString()));
			byte[] hashUrlByte = crypto.encryptDesData(inputUrlConverter.getUrlString().getBytes(), CommonFunction.GLOBAL_DES3_KEY);
			
	    	// A stored copy is AES-decrypted and becomes both the shared and the local settings;
	    	// its presence decides below whether a download is needed.
	    	if (queryResult != null) {
	    		queryResult = crypto.decryptAesData(queryResult);
	    		downloadSetting = new String(queryResult);
	    		CommonFunction.setDownloadSetting(UrlConverter.getUrlReturnData(downloadSetting));
	    		this.hashDownloadSetting.putAll(CommonFunction.getDownloadSetting());
	    	}
	    	NetworkConnectivity networkConnectivity = new NetworkConnectivity(this.context); 
			boolean connectionStatus = networkConnectivity.isConnected();
			
	    	// A missing DFA8 counts as 0, and only the exact value 1 forces the offline path while
	    	// a connection is available.
	    	String forceOffline = this.inputParameters.get("DFA8");
	    	if(forceOffline == null){
	    		forceOffline = "0";
	    	}
			if(connectionStatus && ! forceOffline.equals("1")){
				// No stored settings yet, so they are fetched first; an error string from the
				// download is returned unchanged.
				if (queryResult == null) {
					downloadSetting = downloadSetting(hashUrlByte);
					if (downloadSetting.contains("DF39")){
						return downloadSetting;
					}
				}
				// Download the settings again if any key is missing, and log in with the new ones
				if(hashDownloadSetting.get("DF80") == null || hashDownloadSetting.get("DF81") == null || hashDownloadSetting.get("DF83") == null || hashDownloadSetting.get("DF82") == null){
					String redoDownloadSetting = downloadSetting(hashUrlByte);
					if (redoDownloadSetting.contains("DF39")){
						return redoDownloadSetting;
					}
					downloadSetting = redoDownloadSetting;
				}
				returnMessage = initiateSession(inputUrlConverter, downloadSetting);
				
				if ((new String(returnMessage)).contains("DF39")){
					return new String(returnMessage);
				}
				
				// The reply carries no DF39, so it is DES-decrypted with the base64-decoded DF80
				// key from the current settings.
				return new String(crypto.decryptDesData(returnMessage, StringConverter.base64StringToByteArray(this.hashDownloadSetting.get("DF80").getBytes())));
			}else{
				return offlineLoginResponse();
			}
			
			
		}catch(InvalidKeyException e){	
			// Crypto failures and null pointers map to 4002; any other exception maps to 4999.
			e.printStackTrace();
			return CommonFunction.errorResponseCodeString(null, "4002");
		}catch(IllegalBlockSizeException e){
			e.printStackTrace();
			return CommonFunction.errorResponseCodeString(null, "4002");
		}catch(BadPaddingException e){
			e.printStackTrace();
			return CommonFunction.errorResponseCodeString(null, "4002");
		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
			return CommonFunction.errorResponseCodeString(null, "4002");
		}catch(NoSuchPaddingException e){
			e.printStackTrace();
			return CommonFunction.errorResponseCodeString(null, "4002");
		}catch(InvalidAlgorithmParameterException e){
			e.printStackTrace();
			return CommonFunction.errorResponseCodeString(null, "4002");
		}catch(NullPointerException e){
			e.printStackTrace();
			return CommonFunction.errorResponseCodeString(null, "4002");
		}catch(Exception e){
			e.printStackTrace();
			return CommonFunction.errorResponseCodeString(null, "4999");
		}
	}
	
	/**
	 * Reuses the first request and adds DF83. The old HASH is removed before recomputing, so the
	 * new hash is taken over the url string without the stale one. The request is then encrypted
	 * with the downloaded DF80 key instead of the global key, and DF83 is also sent as separate
	 * provision data next to the encrypted body.
	 */
	private byte[] initiateSession(UrlConverter oriInputUrlConverter,  String downloadSetting) throws NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		byte[] hashUrlByte;
		HashMap<String, String> downloadSettingUrlReturnData = UrlConverter.getUrlReturnData(downloadSetting);
		oriInputUrlConverter.hashUrlData("DF83", downloadSettingUrlReturnData.get("DF83"));
		oriInputUrlConverter.removeHashUrlData("HASH");
		oriInputUrlConverter.hashUrlData("HASH", Crypto.hashString(oriInputUrlConverter.getUrlString())); 
		hashUrlByte = crypto.encryptDesData(oriInputUrlConverter.getUrlString().getBytes(), StringConverter.base64StringToByteArray(downloadSettingUrlReturnData.get("DF80").getBytes()));
		Network network = new Network(hashUrlByte, this.activationUrl);
		network.hashProvisionData("DF48", RoamPayApiInternalParams.RoamPayApiInternalAction.InitiateSession.toString());
		network.hashProvisionData("DF83", downloadSettingUrlReturnData.get("DF83"));
		return network.connect();
	}
	
	/**
	 * Sends the globally encrypted request with the DownloadSettings action. An unencrypted reply
	 * containing DF39, or a decrypted reply whose DF39 is not 0000, is returned as the result.
	 * Otherwise only DF80 to DF83 are decrypted with the global key and kept, and every other
	 * entry is dropped.
	 */
	private String downloadSetting(byte[] hashUrlByte) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NullPointerException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {
		byte[] tempMessage;
		Network network = new Network(hashUrlByte, this.activationUrl);
		network.hashProvisionData("DF48", RoamPayApiInternalParams.RoamPayApiInternalAction.DownloadSettings.toString());
		byte[] message = network.connect();
		if((new String(message)).contains("DF39")){
			return new String(message);
		}
		
		String responseMessage = new String(crypto.decryptDesData(message, CommonFunction.GLOBAL_DES3_KEY));
		HashMap<String, String> settings = UrlConverter.getUrlReturnData(responseMessage);
		if ( settings.get("DF39") != null && !settings.get("DF39").equals("0000") ) {
			return responseMessage;
		}
		Set<Map.Entry<String, String>> set = settings.entrySet();
		Iterator<Map.Entry<String, String>> iterator = set.iterator();
		UrlConverter settingConverter = new UrlConverter();
		
		while ( iterator.hasNext() ){
			Map.Entry<String, String> entry = iterator.next();
			// After decryption, DF80 and DF81 are base64-encoded again before storing, while DF82
			// and DF83 are kept as decrypted text.
			if (entry.getKey().compareTo("DF80") == 0 || entry.getKey().compareTo("DF81") == 0) {
				tempMessage = StringConverter.base64StringToByteArray(entry.getValue().getBytes());
				CommonFunction.log("test", entry.getKey());
				tempMessage = StringConverter.stringToBase64String(crypto.decryptDesData(tempMessage, CommonFunction.GLOBAL_DES3_KEY)).getBytes();
				if ( entry.getKey().compareTo("DF80") == 0) { 
					settingConverter.hashUrlData("DF80", new String(tempMessage));
					CommonFunction.putDownloadSetting("DF80", new String(tempMessage));
				}else if ( entry.getKey().compareTo("DF81") == 0 ) {
					settingConverter.hashUrlData("DF81", new String(tempMessage));
					CommonFunction.putDownloadSetting("DF81", new String(tempMessage));
				}
			} else if ( entry.getKey().compareTo("DF83") == 0 || entry.getKey().compareTo("DF82") == 0) {
					tempMessage = StringConverter.base64StringToByteArray(entry.getValue().getBytes());
					tempMessage = crypto.decryptDesData(tempMessage, CommonFunction.GLOBAL_DES3_KEY);
					if ( entry.getKey().compareTo("DF83") == 0) {
						settingConverter.hashUrlData("DF83", new String(tempMessage));
						CommonFunction.putDownloadSetting("DF83", new String(tempMessage));
					}else if ( entry.getKey().compareTo("DF82") == 0) {
						settingConverter.hashUrlData("DF82", new String(tempMessage));
						CommonFunction.putDownloadSetting("DF82", new String(tempMessage));
					}
			}
		}
		
		// Adds a freshly salted bcrypt hash of DF12 so offlineLoginResponse can check the password
		// later without the server. The whole settings string is AES-encrypted before it is
		// inserted.
		settingConverter.hashUrlData("DF12", Crypto.bCryptHash(this.inputParameters.get("DF12"), Crypto.bCryptGensalt(10)));
		String downloadSetting = settingConverter.getUrlString();
		roamPayApiDatabase.insertDownloadSetting(crypto.encryptAesData(downloadSetting.getBytes()));
		// Refreshes the local map so that the DF80 to DF83 check and the DF80 decryption in
		// doInBackground see the new values.
		this.hashDownloadSetting.putAll(CommonFunction.getDownloadSetting());
		return downloadSetting;
	}
	
	/**
	 * Removes these keys in place from the given map, and that same map is then handed to the
	 * handler.
	 */
	private HashMap<String, String> removeResult(HashMap<String, String> result) {
		result.remove("DF48");
		result.remove("DF5C");
		result.remove("DF73");
		result.remove("DF03");
		result.remove("DF84");
		result.remove("DF79");
		return result;
	}
	
	/**
	 * Hashes the entered DF12 using the stored bcrypt hash as salt. A match gives 4411, a mismatch
	 * or a missing stored hash gives 4412, and offline login being disabled gives 4407.
	 */
	private String offlineLoginResponse() {
		if (this.allowOfflineLogin) {
			if (this.hashDownloadSetting.get("DF12") != null) {
				 String privateHash = Crypto.bCryptHash(this.inputParameters.get("DF12"), this.hashDownloadSetting.get("DF12"));
				 if ( privateHash.compareTo(this.hashDownloadSetting.get("DF12")) == 0 ) {
					return CommonFunction.errorResponseCodeString(null, "4411");
				}
			}
			return CommonFunction.errorResponseCodeString(null, "4412");
		}
		return CommonFunction.errorResponseCodeString(null, "4407");
	}
	
	private void resetLoginInternalParameters() {
		CommonFunction.resetDownloadSetting();
	}
}
