/*
 * Runs one library request on a background thread and delivers the parsed reply to a handler on
 * the main thread. doInBackground first checks the action against login state and the downloaded
 * settings, then validates the input map. It then takes one of four paths: it serves purely local
 * offline actions from the database, stores attachments or updates against a stored offline
 * transaction, sends the request online through networkConnection, or, when offline and allowed,
 * encrypts the request and stores it as a new offline transaction. Each path returns a key/value
 * string. onPostExecute parses that string into a map, updates the stored download settings after
 * a successful ChangePassword, and calls the handler. The settings map, crypto object and database
 * helper are instance state shared by every helper, so hashDownloadSetting must be filled before
 * any network helper runs.
 */
package com.allavik.android.roampayapi4x.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.allavik.android.roampayapi4x.api.RoamPayApi;
import com.allavik.android.roampayapi4x.api.RoamPayApiHandler;
import com.allavik.android.roampayapi4x.utils.RoamPayApiAction;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Each instance carries one request from construction to handler callback; an Android AsyncTask
 * can be executed only once, so every request needs a new instance.
 */
public class RoamPayApiCall extends AsyncTask<String, Long, Object> {

	/**
	 * Request map keyed by tag strings; "DF48" holds the action name that is parsed with
	 * RoamPayApiAction.valueOf. The caller's map is changed in place: doInBackground adds flag and
	 * device keys, and setOfflineTransaction removes signature keys.
	 */
	private HashMap<String, String> inputParameters;
	/**
	 * Copy of CommonFunction.getDownloadSetting() taken at the start of doInBackground. DF80 and
	 * DF81 are read as base64 keys for encryptDesData, DF03, DF83 and DF84 are added to outgoing
	 * requests, and DF82 is the request URL.
	 */
	private HashMap<String, String> hashDownloadSetting;
	private RoamPayApiHandler roamPayApiHandler;
	/**
	 * First set from DF82, but each call to isAllowedActionWithoutLogin with ForgotPassword
	 * replaces it with CommonFunction.getActivationUrl(), so for that action the later value wins.
	 */
	private String activationUrl;
	private Context context;
	/**
	 * Starts as CommonFunction.getCrypto() and is replaced for login-free actions; used for AES on
	 * stored offline records and DES on network payloads.
	 */
	private Crypto crypto;
	private RoamPayApiDatabase roamPayApiDatabase;
	/**
	 * Gates three things: the local-only offline actions, local storage of attachments and updates
	 * keyed by DF70, and storing new transactions when offline.
	 */
	private boolean allowOfflineTransactions;
	/**
	 * allowAvsMismatch and allowPartialAuth are sent as "1" or "0" under DFA1 and DF8F
	 * respectively.
	 */
	private boolean allowAvsMismatch;
	private boolean allowPartialAuth;
	/**
	 * Snapshot taken once in doInBackground to choose the online or offline path; the network
	 * helpers check connectivity again on their own after a failed call.
	 */
	private boolean isConnected;
	
	/**
	 * Runs on the calling thread and only stores references and opens the database helper; the
	 * download settings are read later in doInBackground, not here.
	 */
	public RoamPayApiCall(HashMap<String, String> inputParameters, RoamPayApiHandler roamPayApiHandler, Context context, boolean allowOfflineTransactions, boolean allowAvsMismatch, boolean allowPartialAuth) {
		
		// Constructor to make network call.
		this.inputParameters = inputParameters;
		this.roamPayApiHandler = roamPayApiHandler;
		crypto = CommonFunction.getCrypto();
		this.context = context;
		roamPayApiDatabase = new RoamPayApiDatabase(context, CommonFunction.getDatabasePath());
		this.allowOfflineTransactions = allowOfflineTransactions;
		this.allowAvsMismatch = allowAvsMismatch;
		this.allowPartialAuth= allowPartialAuth;
		// Created empty so that doInBackground can putAll into it; it stays empty until then.
		hashDownloadSetting = new HashMap<String, String>();
       
	}
	
	/**
	 * The varargs params are not read; all input comes from inputParameters. Every return value is
	 * a String, which onPostExecute relies on when it casts.
	 */
	@Override
	protected Object doInBackground(String... params) {
		
		// Do all the network calls including Download profile and ChangePassword
		try{
			// HashMap.putAll throws NullPointerException on a null argument, so a null settings
			// map ends in the catch below with code 4003.
			hashDownloadSetting.putAll(CommonFunction.getDownloadSetting());
			activationUrl = hashDownloadSetting.get("DF82");
			// Check if the calling action is valid before login. 
			if(isAllowedActionWithoutLogin(RoamPayApiAction.valueOf(inputParameters.get("DF48")))){
				// Action is allowed without login, so an empty crypto is used.
				crypto = new Crypto(context, "", "", "");
			}else if(isValidActionBeforeLogin(RoamPayApiAction.valueOf(inputParameters.get("DF48")))){
				// Action  is valid but the download profile has not been called.
				if(hashDownloadSetting.get("DF80") == null || hashDownloadSetting.get("DF81") == null || hashDownloadSetting.get("DF82") == null || hashDownloadSetting.get("DF83") == null || crypto == null){
					// A before-login action needs all four settings keys and a crypto object; any
					// one missing gives 4134.
					return (CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4134"));
				}
			}else if(CommonFunction.isLogin){
				// User is logged in; the download profile must be complete.
				if(hashDownloadSetting.get("DF80") == null || hashDownloadSetting.get("DF81") == null || hashDownloadSetting.get("DF82") == null || hashDownloadSetting.get("DF83") == null || crypto == null){
					// Same code 4001 as the never-logged-in branch below, so a caller gets one
					// code for both cases.
					return (CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4001"));
				}
			}else{
				// Action is Valid but the user has never logged in. 
				return (CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4001"));
			}
		}catch(Exception e){
			// Reached when valueOf rejects an unknown action name (IllegalArgumentException) or
			// gets a null DF48 (NullPointerException), among other failures; the raw DF48 value is
			// echoed in the 4003 reply.
			CommonFunction.log("Test","CannotGetValidAction");
			return (CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4003"));
		}

		// Check if the library parameters (inputParameters) are valid.
		HashMap<String, String> errorList = InputParam.doValidate(inputParameters, false);
		// A non-null map means the input failed validation; the error map itself is serialized and
		// returned, so no network or database work happens.
		if(errorList!=null){
			UrlConverter convertedErrorResponse = new UrlConverter();
			convertedErrorResponse.hashUrlData(errorList);
			return convertedErrorResponse.getUrlString();
		}
		CommonFunction.log("test","--" + inputParameters.get("DF13"));
		
		try {
			
			 // Get the current action
			NetworkConnectivity networkConnectivity = new NetworkConnectivity(context);
			// Sampled once here; the result, together with DFA8, decides the online or offline
			// branch below.
			isConnected = networkConnectivity.isConnected();
			RoamPayApiAction action = RoamPayApiAction.valueOf(inputParameters.get("DF48"));
			// Only the exact value "1" forces the offline path; a missing DFA8 is treated as "0",
			// and any other value behaves as not forced.
			String forceOffline = inputParameters.get("DFA8");
			if(forceOffline == null){
				forceOffline = "0";
			}

			//Check if the current action is an Offline action only i.e. GetOfflineTransactions, GetOfflineTransactionsDetails and CancelOfflineTransactions
			if(allowOfflineTransactions && isValidLocalOfflineAction(action)){
				// These three actions return directly from the database and never touch the
				// network. When allowOfflineTransactions is false they are not handled here and
				// continue to the online or offline logic below.
				switch(action){
					case GetOfflineTransactionDetails:
						// The record can be found by offline id DF70 or client id DF13; passing
						// false makes the stored map go through the display filter
						// obtainOfflineTransactionDetail.
						return getOfflineTransactionDetail(inputParameters.get("DF48"), inputParameters.get("DF70"), inputParameters.get("DF13"), false);
					case GetOfflineTransactions:
						return getOfflineTransactions(inputParameters.get("DF48"));
					case CancelOfflineTransaction:
						return removeOfflineTransaction(inputParameters.get("DF48"), inputParameters.get("DF70"), inputParameters.get("DF13"));
					default:
						break;
				}
			}
			
			// Attachments and updates for a stored offline transaction are saved locally.
			// Actions handled here are UploadSignatureImage, UploadProductInfo and UpdateTransaction
			if(allowOfflineTransactions && inputParameters.get("DF70") != null){
				if(action == RoamPayApiAction.UploadSignatureImage){
					return setOfflineUploadImage(inputParameters, "DF51");
				}else if(action == RoamPayApiAction.UploadProductInfo){
					return setOfflineUploadImage(inputParameters, "DF67");
				}else if(action == RoamPayApiAction.UpdateTransaction){
					return updateTransaction(inputParameters, false);
				}
			}
				
			// Online only when connected and not forced offline; otherwise the offline branch
			// decides whether the request can be stored.
			if(isConnected && !forceOffline.equals("1")){
				// <------ ONLINE --------->
				if(isAllowedActionWithoutLogin(RoamPayApiAction.valueOf(inputParameters.get("DF48"))) || hashDownloadSetting.get("DF03") != null && hashDownloadSetting.get("DF84") != null || isValidActionBeforeLogin(RoamPayApiAction.valueOf(inputParameters.get("DF48")))) {
					// SystemInfo and the upload, password and offline-replay cases return from
					// inside the switch. CreditSale and CreditRefund only add flags and break,
					// then share the send below with every other action.
					switch(action){
						case SystemInfo:
							// Add the device details to SystemInfo.
							String deviceModel = CommonFunction.getDeviceModel();
							String deviceOSVersion = CommonFunction.getPlatformAndVersion();
							if(deviceModel != null){
								// Model and OS version are added only when non-null, while the MAC
								// address under DFBF is always put.
								inputParameters.put("DFBB", deviceModel);
							}
							if(deviceOSVersion != null){
								inputParameters.put("DFBD", deviceOSVersion);
							}
							inputParameters.put("DFBF", CommonFunction.getMACAddress(context));
							String onlineResponse = networkConnection(inputParameters, false);
							CommonFunction.log("SystemInfoOnlineResponse", onlineResponse);
							return onlineResponse;
						case UploadSignatureImage: {
							String signatureResponse = networkConnection(inputParameters, false);
							CommonFunction.log("UploadSignatureImage", signatureResponse);
							return signatureResponse;
						}
						case UploadProductInfo: {
							return networkConnection(inputParameters, false);
						}
						case UploadOfflineTransaction: {
							// Replays one stored offline transaction and its attachments; see
							// uploadOfflineTransactions.
							return uploadOfflineTransactions(inputParameters);
						}
						case ChangePassword: {
							// true makes networkConnection send DF83 instead of DF03 as provision
							// data.
							return networkConnection(inputParameters, true);
						}
						case ForgotPassword: {
							// Sent with the global key through networkBeforeLoginConnection;
							// activationUrl was already switched when isAllowedActionWithoutLogin
							// matched this action.
							return networkBeforeLoginConnection(inputParameters);
						}
						case CreditSale:
							// CreditSale sends both the partial-auth and the AVS flag;
							// CreditRefund below sends only the AVS flag.
							inputParameters.put("DF8F", (allowPartialAuth)? "1": "0");
							inputParameters.put("DFA1", (allowAvsMismatch)? "1": "0");
							break;
						case CreditRefund:
							inputParameters.put("DFA1", (allowAvsMismatch)? "1": "0");
							break;
						default:
							break;
					}
					// Shared send for CreditSale, CreditRefund and every action without its own
					// case, with DF03 as provision data.
					String onlineResponse = networkConnection(inputParameters, false);
					CommonFunction.log("onlineResponse",onlineResponse);
					return onlineResponse;
				}else{
					// Action is valid but download profile is not readable.
					return (CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4002"));
				}
			}else{
				// connection is offline
				if(allowOfflineTransactions){
					// Only the four sale and refund actions can be stored offline; any other
					// action gets 4406. Offline credit actions get DFA1, but DF8F is not added on
					// this path.
					switch(action){
						case CreditSale:
							inputParameters.put("DFA1", (allowAvsMismatch)? "1": "0");
							break;
						case CreditRefund:
							inputParameters.put("DFA1", (allowAvsMismatch)? "1": "0");
							break;
						case CashSale:break;
						case CashRefund:break;
						default: return (CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4406"));
					}
					// The new GUID becomes the offline id DF70, the key that later detail, cancel,
					// attachment and upload calls use.
					String offlineTransactionId = RoamPayApi.generateGuid();
					CommonFunction.log("offlineTransactionId", "offlineTransactionId = "+offlineTransactionId);
					return setOfflineTransaction(inputParameters, offlineTransactionId);
				}else{
					// Offline, or forced offline, with offline storage disallowed gives 4405 for
					// every action.
					return (CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4405"));
				}
			}
			
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return (CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4004"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return (CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4003"));
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			return (CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4003"));
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			return (CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4003"));
		} catch (BadPaddingException e) {
			e.printStackTrace();
			return (CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4003"));
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			return (CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4003"));
		} catch (SQLiteException e) {
			e.printStackTrace();
			return (CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4003"));
		} catch (NullPointerException e) {
			e.printStackTrace();
			return (CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4003"));
		} catch (Exception e) {
			e.printStackTrace();
			return (CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4003"));
		}

	}
	
	@Override
	protected void onPostExecute(Object message) {
		// Runs on the main thread, so the handler callback below is called on it.
		super.onPostExecute(message);
		String onlineResponse = (String) message;
	    CommonFunction.log("CALonPostExecute", onlineResponse);
	    try{
	    	// CommonFunction.isValidHash turns the reply string into the map that is passed to the
	    	// handler; the checked exceptions caught below come from this parsing path.
	    	HashMap<String, String> hashOnlineResponse = CommonFunction.isValidHash(onlineResponse);
	    	// Settings are updated only on reply code "0000" for ChangePassword. DF65 from the
	    	// request is stored through the shared crypto and settings map before the handler sees
	    	// the reply.
	    	if(hashOnlineResponse.get("DF39")!=null && hashOnlineResponse.get("DF39").equals("0000") && inputParameters.get("DF48").equals(RoamPayApiAction.ChangePassword.toString())){
	    		roamPayApiDatabase.updateDownloadSetting(crypto, inputParameters.get("DF65"), hashDownloadSetting);
	    	}
	    	
	    	roamPayApiHandler.onRoamPayApiResponse(hashOnlineResponse);
	    }catch ( ArrayIndexOutOfBoundsException e) {
	    	e.printStackTrace();
	    	roamPayApiHandler.onRoamPayApiResponse(UrlConverter.getUrlReturnData(CommonFunction.errorResponseCodeString(null, "4003")));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			roamPayApiHandler.onRoamPayApiResponse(UrlConverter.getUrlReturnData(CommonFunction.errorResponseCodeString(null, "4003")));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			roamPayApiHandler.onRoamPayApiResponse(UrlConverter.getUrlReturnData(CommonFunction.errorResponseCodeString(null, "4003")));
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			roamPayApiHandler.onRoamPayApiResponse(UrlConverter.getUrlReturnData(CommonFunction.errorResponseCodeString(null, "4003")));
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			roamPayApiHandler.onRoamPayApiResponse(UrlConverter.getUrlReturnData(CommonFunction.errorResponseCodeString(null, "4003")));
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			roamPayApiHandler.onRoamPayApiResponse(UrlConverter.getUrlReturnData(CommonFunction.errorResponseCodeString(null, "4003")));
		} catch (BadPaddingException e) {
			e.printStackTrace();
			roamPayApiHandler.onRoamPayApiResponse(UrlConverter.getUrlReturnData(CommonFunction.errorResponseCodeString(null, "4003")));
		}

	}
	
	/**
	 * The order matters. The signature is split out into its own attachment request, and the image
	 * keys are removed from the request so the transaction record does not carry them. The record
	 * is then AES-encrypted and inserted, and the attachment is stored only after that insert
	 * succeeds. DF70 and DF72 are added to the stored string but not to inputParameters.
	 */
	private String setOfflineTransaction(HashMap<String, String> inputParameters, String offlineTransactionId) throws Exception {

		HashMap<String, String> setOfflineImageData = null;

		if (inputParameters.get("DF51") != null) {
			setOfflineImageData = extractSetSignatureImageDataFromOfflineCreditSale(inputParameters, offlineTransactionId);
			inputParameters.remove("DF51");
			inputParameters.remove("DF7B");
			inputParameters.remove("DF7C");
		}

		UrlConverter offlineUrlConverter = new UrlConverter();
		offlineUrlConverter.hashUrlData(inputParameters);
		// Timestamp formatted with CommonFunction.dateFormatYymmdd and stored under DF72.
		String timestamp = CommonFunction.dateFormatYymmdd.format(new Date());
		offlineUrlConverter.hashUrlData("DF70", offlineTransactionId);
		offlineUrlConverter.hashUrlData("DF72", timestamp);

		String offlineQuery = offlineUrlConverter.getUrlString();
		byte[] offlineQueryData = crypto.encryptAesData(offlineQuery.getBytes());

		long response = roamPayApiDatabase.insertOfflineTransaction(offlineTransactionId, inputParameters.get("DF13"), offlineQueryData);

		// The -1 case is handled before getInsertResponse, which would map -1 to 4404. A failed
		// transaction insert therefore reports 4401, while a failed attachment insert reports
		// 4404.
		if (response == -1L) {
			return CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4401");
		}
		// The string returned by the attachment insert is not used; the reply reflects only the
		// transaction insert.
		if (setOfflineImageData != null) {
			setOfflineUploadImage(setOfflineImageData, "DF51");

		}
		UrlConverter urlResponse = getInsertResponse(response);
		urlResponse.hashUrlData("DF48", inputParameters.get("DF48"));
		urlResponse.hashUrlData("DF70", offlineTransactionId);
		return urlResponse.getUrlString();

	}
	
	/**
	 * Replays one stored transaction. It loads the record unfiltered, restores its original
	 * action, and sends it. On a failed upload it returns the failure reply, removing the record
	 * first only if the reply has DF3C. On success it uploads each attachment with the DF3C from
	 * the reply, removes the uploaded attachments and the transaction, and returns the merged
	 * reply with DF10 set to the original action.
	 */
	private String uploadOfflineTransactions(HashMap<String, String> inputParameters) throws Exception {

		// true skips the display filter, so card and name fields stay in the map that is resent.
		String offlineDetail = getOfflineTransactionDetail(inputParameters.get("DF48"), inputParameters.get("DF70"), null, true);
		HashMap<String, String> offlineDetailResponse = UrlConverter.getUrlReturnData(offlineDetail);

		String offlineTransactionType = offlineDetailResponse.get("DF10");

		// getOfflineTransactionDetail moved the stored action name into DF10 and added DF39, so
		// the action goes back into DF48, where networkConnection reads it for provision data, and
		// the two added keys are dropped.
		offlineDetailResponse.put("DF48", offlineTransactionType);
		offlineDetailResponse.remove("DF10");
		offlineDetailResponse.remove("DF39");

		HashMap<String, String> hashMapUploadResponse;
		if (offlineDetailResponse.get("DF48").equals(RoamPayApiAction.None.toString())) {
			// Nothing to upload for action None.
			hashMapUploadResponse = new HashMap<String, String>();
			hashMapUploadResponse.putAll(offlineDetailResponse);
		} else {
			// DF76 is set to "1" on this replayed request and on each attachment upload below.
			offlineDetailResponse.put("DF76", "1");
			String transactionUploadResponse = networkConnection(offlineDetailResponse, false);// uploading the transactions occurring.
			hashMapUploadResponse = UrlConverter.getUrlReturnData(transactionUploadResponse);
			// HASH and DF13 are dropped from the reply before it is merged into the result
			// returned to the caller.
			hashMapUploadResponse.remove("HASH");
			hashMapUploadResponse.remove("DF13");

			String transactionResponseCode = hashMapUploadResponse.get("DF39");
			CommonFunction.log("uploadOfflineTransactions", "" + hashMapUploadResponse);
			// compareTo is non-zero for any code other than "0000". The failure reply keeps the
			// server fields, but DF48 is replaced by the caller's action.
			if (transactionResponseCode.compareTo("0000") != 0){

				if(hashMapUploadResponse.get("DF3C")!=null){
					removeOfflineTransaction(inputParameters.get("DF48"), inputParameters.get("DF70"), null);
				}
				
				UrlConverter convertedUploadFailure = new UrlConverter();
				convertedUploadFailure.hashUrlData(hashMapUploadResponse);
				convertedUploadFailure.hashUrlData("DF48", inputParameters.get("DF48"));
				return convertedUploadFailure.getUrlString();

			}// end of if
		}// end of else

		UrlConverter urlConverter = new UrlConverter();

		// Starts from a copy of the caller's input so DF70 and other keys travel with each
		// attachment upload; DF48 is overwritten for each row.
		HashMap<String, String> imageInputParameters = new HashMap<String, String>();
		imageInputParameters.putAll(inputParameters);
		Cursor cursor = roamPayApiDatabase.queryOfflineAttachment(inputParameters.get("DF70"));
		int uploadImageCount = 0;
		boolean isUploadImageAllSuccess = true;
		
		// Ids of the attachments that were uploaded successfully
		List<String> uploadedImageIds = new ArrayList<String>();
		try {
			// The do/while reads the current row before calling moveToNext, so it relies on
			// queryOfflineAttachment returning a cursor already positioned on its first row; the
			// count check guards the empty case.
			if (cursor.getCount() != 0) {
				do {
					uploadImageCount += 1;
					// The type column "DF51" maps to UploadSignatureImage, and any other type maps
					// to UploadProductInfo.
					String imageType = cursor.getString(cursor.getColumnIndex("type"));
					if (imageType.equals("DF51")) {
						imageInputParameters.put("DF48", RoamPayApiAction.UploadSignatureImage.toString());
					} else {
						imageInputParameters.put("DF48", RoamPayApiAction.UploadProductInfo.toString());
					}
					// Attachment blobs pass through CommonFunction.xorEncryptDecrypt before
					// decryptAesData, whereas transaction records are passed straight to
					// decryptAesData.
					byte[] returnQuery = crypto.decryptAesData(CommonFunction.xorEncryptDecrypt(cursor.getBlob(cursor.getColumnIndex("data"))));

					UrlConverter urlReturnQuery = new UrlConverter();
					// The request is layered in this order: caller input, then the stored
					// attachment fields, then DF3C from the upload reply and DF76.
					urlReturnQuery.hashUrlData(imageInputParameters);
					urlReturnQuery.hashUrlData(UrlConverter.getUrlReturnData(new String(returnQuery)));
					urlReturnQuery.hashUrlData("DF3C", hashMapUploadResponse.get("DF3C"));
					urlReturnQuery.hashUrlData("DF76", "1");

					// Serializing and parsing again turns the UrlConverter into the HashMap that
					// networkConnection takes.
					String imageResponse = networkConnection(UrlConverter.getUrlReturnData(urlReturnQuery.getUrlString()), false); 
					HashMap<String, String> hashMapImageResponse = UrlConverter.getUrlReturnData(imageResponse);
					CommonFunction.log("hashMapImageResponse", "" + hashMapImageResponse);
					// A failed attachment only clears the all-success flag; its id is not
					// collected, so its row is not removed below.
					if (!hashMapImageResponse.get("DF39").equals("0000")) {
						isUploadImageAllSuccess = false;
					} else {
						CommonFunction.log("cursorIndex", String.valueOf(cursor.getInt(cursor.getColumnIndex("id"))));
						String idStr = String.valueOf(cursor.getInt(cursor.getColumnIndex("id")));
						uploadedImageIds.add(idStr);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			// The cursor is closed even if an upload or decryption throws partway through the
			// loop.
			cursor.close();
		}
		roamPayApiDatabase.onDestroy();

		// removing the attachments that were uploaded successfully
		if (uploadImageCount != 0) {
			// Only successful ids are removed. Example: three attachments with one failure give
			// uploadImageCount 3, two ids passed here, and DFB6 "0" below.
			roamPayApiDatabase.removeOfflineAttachment(inputParameters.get("DF70"), uploadedImageIds);
		}

		CommonFunction.log("UploadOfflineTransactions", "" + inputParameters);

		// removing the uploaded transaction
		removeOfflineTransaction(inputParameters.get("DF48"), inputParameters.get("DF70"), null);

		urlConverter.hashUrlData(hashMapUploadResponse);
		urlConverter.hashUrlData("DF48", RoamPayApiAction.UploadOfflineTransaction.toString());
		urlConverter.hashUrlData("DF10", offlineDetailResponse.get("DF48"));
		// DFB6 appears only when at least one attachment existed: "1" when every upload returned
		// "0000", otherwise "0".
		if (uploadImageCount > 0) {
			if (isUploadImageAllSuccess) {
				urlConverter.hashUrlData("DFB6", "1");
			} else {
				urlConverter.hashUrlData("DFB6", "0");
			}
		}

		return urlConverter.getUrlString();
	}
	
	/**
	 * Returns all the stored offline transactions.
	 * @param action
	 * @return
	 * @throws Exception
	 */
	private String getOfflineTransactions(String action) throws Exception {

		// A null result gives 4402. Each record is AES-decrypted in place in the array, has DF48
		// renamed to DF10, and is filtered by obtainOfflineTransaction. The filtered records are
		// merged into one reply, which gets DF48, a count under DF71 and DF39 "0000".
		byte[][] response = roamPayApiDatabase.queryOfflineTransactions();

		if (response == null) {
			return CommonFunction.errorResponseCodeString(action, "4402");
		} 

		UrlConverter resultConverter = new UrlConverter();
		for (int i = 0; i < response.length; i++) {
			UrlConverter converter = new UrlConverter();
			response[i] = crypto.decryptAesData(response[i]);
			String sResponse = new String(response[i]);
			HashMap<String, String> converterData = UrlConverter.getUrlReturnData(sResponse);
			converterData.put("DF10", converterData.get("DF48"));
			converterData.remove("DF48");
			converter.hashUrlData(obtainOfflineTransaction(converterData));
			CommonFunction.log("getOfflineTransactions", "" + converter.getUrlString(i));
			resultConverter.hashUrlData(UrlConverter.getUrlReturnData(converter.getUrlString(i)));

		}

		String returnTransactions = resultConverter.getUrlString();
		HashMap<String, String> urlMultiValueHashMap = UrlConverter.getUrlReturnData(returnTransactions);
		UrlConverter converter = new UrlConverter();
		converter.hashUrlData(urlMultiValueHashMap);
		converter.hashUrlData("DF48", action);
		// The count comes from a separate database query, not from response.length.
		converter.hashUrlData("DF71", Integer.toString(roamPayApiDatabase.queryOfflineTransactionCount()));
		converter.hashUrlData("DF39", "0000");
		return converter.getUrlString();

	}
	
	/**
	 * Looks up one record by offline id or client id; none gives 4402. The stored action is moved
	 * from DF48 to DF10 so that DF48 can carry the caller's action. For
	 * GetOfflineTransactionDetails only, decrypted signature (DF51) and product (DF67) attachments
	 * are appended to the reply.
	 */
	private String getOfflineTransactionDetail(String action, String offlineTransactionId, String clientTransactionId, boolean isUploadAction) throws Exception {

		byte[] response = roamPayApiDatabase.queryOfflineTransactionDetails(offlineTransactionId, clientTransactionId);
		UrlConverter responseCode = new UrlConverter();
		responseCode.hashUrlData("DF48", action);

		int signatureImageCount;
		if (response != null) {
			 response = crypto.decryptAesData(response);
			 HashMap<String, String> responseData = UrlConverter.getUrlReturnData(new String(response));
			 responseData.put("DF10", responseData.get("DF48"));
			 responseData.remove("DF48");
			 CommonFunction.log("test", ""+responseData.keySet());
			 // Upload callers get the raw decrypted map, with card fields intact; other callers
			 // get the display-filtered copy.
			 if(!isUploadAction){
				 responseCode.hashUrlData(obtainOfflineTransactionDetail(responseData));				 
			 } else {
				 responseCode.hashUrlData(responseData);
			 }
			 responseCode.hashUrlData("DF70", offlineTransactionId);
			 responseCode.hashUrlData("DF39", "0000");
		}else {
			return CommonFunction.errorResponseCodeString(action, "4402");
		}

		
		if (action.equals(RoamPayApiAction.GetOfflineTransactionDetails.toString())) {
			// Query for signature image and General Images.

			signatureImageCount = roamPayApiDatabase.queryTypeCount(offlineTransactionId, "DF51");
			// The count query guards the fetch, so an id without attachments skips
			// queryOfflineAttachmentByType.
			if (signatureImageCount > 0) {
				
				byte[][] signatureImageResponse = roamPayApiDatabase.queryOfflineAttachmentByType(offlineTransactionId, "DF51");
				
				HashMap<String, String> signatureImageMap = new HashMap<String, String>();
				for (int i = 0; i < signatureImageResponse.length; i++) {
					UrlConverter signatureUrlconverter = new UrlConverter();
					// Each attachment loses its own DF70 and DF48 before merging, so only the
					// transaction's values for those keys come from the record.
					signatureImageMap = offlineTransactionDetailFilter(UrlConverter.getUrlReturnData(new String(crypto.decryptAesData(signatureImageResponse[i]))), RoamPayApiAction.UploadSignatureImage);
					signatureUrlconverter.hashUrlData(signatureImageMap);
					responseCode.hashUrlData(UrlConverter.getUrlReturnData(signatureUrlconverter.getUrlString()));				
				}
				
			}

			int productImageCount = roamPayApiDatabase.queryTypeCount(offlineTransactionId, "DF67");

			HashMap<String, String> productImageMap = new HashMap<String, String>();
			if (productImageCount > 0) {
				
				byte[][] productImageResponse = roamPayApiDatabase.queryOfflineAttachmentByType(offlineTransactionId, "DF67");
				for (int i = 0; i < productImageResponse.length; i++) {
					UrlConverter productUrlconverter = new UrlConverter();
					productImageMap = offlineTransactionDetailFilter(UrlConverter.getUrlReturnData(new String(crypto.decryptAesData(productImageResponse[i]))), RoamPayApiAction.UploadProductInfo);
					productUrlconverter.hashUrlData(productImageMap);
					responseCode.hashUrlData(UrlConverter.getUrlReturnData(productUrlconverter.getUrlString(i)));
				}
			}
		}

		return responseCode.getUrlString();
	}

	/**
	 * Builds the request: DF2A, DF3F and DF2B are DES-encrypted with the DF81 key and
	 * base64-encoded, other keys are copied as-is, and session and time fields plus HASH are
	 * added. The whole string is then DES-encrypted with the DF80 key. A plaintext reply
	 * containing "DF39" is handled as an error; any other reply is decrypted with the DF80 key.
	 */
	private String networkConnection(HashMap<String, String> inputParameters, boolean isChangePassword) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		
		UrlConverter queryConverter = new UrlConverter();
		Set<Map.Entry<String, String>> set = inputParameters.entrySet(); // Network connection with query passed as inputParameters.
		Iterator<Map.Entry<String, String>> iterator = set.iterator();
        while(iterator.hasNext()) {

			Map.Entry<String, String> entry = iterator.next();
	        if(entry.getKey().compareTo("DF2A")==0 || entry.getKey().compareTo("DF3F")==0 || entry.getKey().compareTo("DF2B")==0){
	        	if (entry.getKey().compareTo("DF2B") == 0) {		
	    			// Characters 0-2 and 3-5 are joined, for example "12/25" becomes "1225". A
	    			// value shorter than five characters throws StringIndexOutOfBoundsException,
	    			// which doInBackground maps to 4003.
	    			String cardExp = entry.getValue().substring(0, 2)+entry.getValue().substring(3, 5);
	    			queryConverter.hashUrlData(entry.getKey(), StringConverter.stringToBase64String(crypto.encryptDesData(cardExp.getBytes(), StringConverter.base64StringToByteArray(hashDownloadSetting.get("DF81").getBytes()))));
	    		}else{
	    			queryConverter.hashUrlData(entry.getKey(), StringConverter.stringToBase64String(crypto.encryptDesData(entry.getValue().getBytes(), StringConverter.base64StringToByteArray(hashDownloadSetting.get("DF81").getBytes()))));
	    		}
	        }else{
	            queryConverter.hashUrlData(entry.getKey(), entry.getValue());
	        }
		}
		queryConverter.hashUrlData("DF03", hashDownloadSetting.get("DF03"));
		queryConverter.hashUrlData("DF84", hashDownloadSetting.get("DF84"));
		queryConverter.hashUrlData("DF83", hashDownloadSetting.get("DF83"));
		queryConverter.hashUrlData("DF01", "RP40");
		
		Calendar cal = Calendar.getInstance();
		queryConverter.hashUrlData("DF85",CommonFunction.dateFormatYymmdd.format(cal.getTime()));
		queryConverter.hashUrlData("DFC9", cal.getTimeZone().getID());
        // HASH is computed over the string built so far, including DF85 and DFC9, and must stay
        // the last field added before encryption; a field added later would not be covered.
        queryConverter.hashUrlData("HASH", Crypto.hashString(queryConverter.getUrlString()));
		byte[] hashUrlByte = crypto.encryptDesData(queryConverter.getUrlString().getBytes(), StringConverter.base64StringToByteArray(hashDownloadSetting.get("DF80").getBytes()));
		
		Network network = new Network(hashUrlByte, activationUrl);
		network.hashProvisionData("DF48", inputParameters.get("DF48"));
		// ChangePassword identifies itself to Network with DF83; every other call uses DF03.
		if (isChangePassword) {
			network.hashProvisionData("DF83", hashDownloadSetting.get("DF83"));
		} else {
			network.hashProvisionData("DF03", hashDownloadSetting.get("DF03"));
		}
		byte[] returnMessage = network.connect();
		// The raw reply bytes are checked for "DF39"; plaintext containing that tag is treated as
		// a library or server error rather than an encrypted payload.
		if (new String(returnMessage).contains("DF39")) {
			NetworkConnectivity networkConnectivity = new NetworkConnectivity(context);
			UrlConverter responseCode = new UrlConverter();
			HashMap<String, String> responseData = UrlConverter.getUrlReturnData(new String(returnMessage));
			// On 4900 connectivity is checked again. Offline gives 4907. Online credit actions get
			// a CreditVoid, with DF42 set to the original DF13, sent through a recursive call:
			// "0000" gives 4903, "2108" gives 4905, and anything else gives 4904. The CreditVoid
			// is not in the credit list, so recursion is at most one level deep.
			if(responseData.get("DF39").equals("4900")){
				CommonFunction.log("TOR", "LIBRARY_NETWORK_TIMEOUT");
				if(!networkConnectivity.isConnected()){
					// When error code 4900 "Network is not connected"
					CommonFunction.log("TOR", "!networkConnectivity.isConnected()");
					return CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4907");
				}else{
					// When error code 4900 "Network Timeout"
					CommonFunction.log("TOR", "networkConnectivity.isConnected() , "+inputParameters.get("DF13"));
					if(inputParameters.get("DF48").equals(RoamPayApiAction.CreditSale.toString()) || inputParameters.get("DF48").equals(RoamPayApiAction.CreditRefund.toString()) || inputParameters.get("DF48").equals(RoamPayApiAction.CreditRefundAgainstTransaction.toString())){
						CommonFunction.log("TOR", "START CreditVoid");
						// A void needs the client transaction id; without DF13 no reversal is sent
						// and 4906 is returned.
						if(inputParameters.get("DF13")==null){
							CommonFunction.log("TOR", "inputParameters.get(RoamPayApiParams.CLIENT_TRANSACTION_ID) == null");
							return CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4906");
						}
						HashMap<String, String> reversalCreditSale  = new HashMap<String, String>();
						reversalCreditSale.put("DF48", RoamPayApiAction.CreditVoid.toString());
						reversalCreditSale.put("DF42", inputParameters.get("DF13"));
						
						String reversalResponse = networkConnection(reversalCreditSale, false);
						reversalCreditSale  = UrlConverter.getUrlReturnData(reversalResponse);

						if(reversalCreditSale.get("DF39").equals("0000")){
							CommonFunction.log("TOR", "CreditSale ISSUER_APPROVED");
							return CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4903");
						}else if(reversalCreditSale.get("DF39").equals("2108")){
							CommonFunction.log("TOR", "CreditSale ROAM_ORIGINAL_CLIENT_TRANSACTION_ID_NOT_FOUND_TO_REVERSE");
							return CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4905");
						}else{
							CommonFunction.log("TOR", "CreditSale LIBRARY_NETWORK_TIMEOUT_TRANSACTION_REVERSAL_FAIL");
							return CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4904");
						}
					}else{
						// Non-credit timeouts return 4900 together with every field of the raw
						// reply, under the caller's action.
						responseCode.hashUrlData("DF48", inputParameters.get("DF48"));
						responseCode.hashUrlData("DF39", "4900");
						responseCode.hashUrlData(UrlConverter.getUrlReturnData(new String(returnMessage)));
						return responseCode.getUrlString();
					}
				}
			}else{
				// Error Code is not 4900 "Network Timeout"
				CommonFunction.log("TOR", "NOT LIBRARY_NETWORK_TIMEOUT");
				CommonFunction.log("TOR", new String(returnMessage));
				// For errors other than 4900, an offline device gets only 4902 with the action,
				// while an online one gets the raw reply fields.
				if(!networkConnectivity.isConnected()){
					// NetworkConnection is not connected
					CommonFunction.log("TOR", "LIBRARY_DEVICE_NOT_ONLINE");
					responseCode.hashUrlData("DF48", inputParameters.get("DF48"));
					responseCode.hashUrlData("DF39", "4902");
					return responseCode.getUrlString();
				}else{
					// NetworkConnectivity is connected
					responseCode.hashUrlData(UrlConverter.getUrlReturnData(new String(returnMessage)));
					return responseCode.getUrlString();
				}
			}
		}else{
			// Non-error replies are decrypted with the same DF80 key used to encrypt the request.
			return new String(crypto.decryptDesData(returnMessage, StringConverter.base64StringToByteArray(hashDownloadSetting.get("DF80").getBytes())));
		}
		
		
	}
	
	/**
	 * Sends the input without encrypting individual fields and without DF03, DF84 or DF83. The
	 * whole string is encrypted with CommonFunction.GLOBAL_DES3_KEY, so no download profile is
	 * needed. A reply containing "DF39" is returned as-is with no timeout or reversal handling;
	 * any other reply is decrypted with the same global key.
	 */
	private String networkBeforeLoginConnection(HashMap<String, String> inputParameters) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		
		UrlConverter inputUrlConverter = new UrlConverter();
		inputUrlConverter.hashUrlData(inputParameters);
		Calendar cal = Calendar.getInstance();
		inputUrlConverter.hashUrlData("DF85", CommonFunction.dateFormatYymmdd.format(cal.getTime()));
		inputUrlConverter.hashUrlData("DFC9", cal.getTimeZone().getID());
		inputUrlConverter.hashUrlData("DF01", "RP40");
		inputUrlConverter.hashUrlData("HASH", Crypto.hashString(inputUrlConverter.getUrlString()));
		// Uses the global key instead of the downloaded one.
		byte[] hashUrlByte = crypto.encryptDesData(inputUrlConverter.getUrlString().getBytes(), CommonFunction.GLOBAL_DES3_KEY);
		Network network = new Network(hashUrlByte, activationUrl);
		network.hashProvisionData("DF48", inputParameters.get("DF48"));
		byte[] message = network.connect();
		if (new String(message).contains("DF39")) {
			return new String(message);
		}
		return new String(crypto.decryptDesData(message, CommonFunction.GLOBAL_DES3_KEY));
	}
	
	/**
	 * Same request building and error handling as networkConnection, except that only DF83 is
	 * added (no DF03 or DF84) and DF83 is always the provision data. The timeout reversal inside
	 * still goes through networkConnection.
	 */
	private String networkOtherConnection(HashMap<String, String> inputParameters) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		
		UrlConverter queryConverter = new UrlConverter();
		Set<Map.Entry<String, String>> set = inputParameters.entrySet(); // Network connection with query passed as inputParameters.
		Iterator<Map.Entry<String, String>> iterator = set.iterator();
        while(iterator.hasNext()) {

			Map.Entry<String, String> entry = iterator.next();
	        if(entry.getKey().compareTo("DF2A")==0 || entry.getKey().compareTo("DF3F")==0 || entry.getKey().compareTo("DF2B")==0){
	        	if (entry.getKey().compareTo("DF2B") == 0) {		
	    			String cardExp = entry.getValue().substring(0, 2)+entry.getValue().substring(3, 5);
	    			queryConverter.hashUrlData(entry.getKey(), StringConverter.stringToBase64String(crypto.encryptDesData(cardExp.getBytes(), StringConverter.base64StringToByteArray(hashDownloadSetting.get("DF81").getBytes()))));
	    		}else{
	    			queryConverter.hashUrlData(entry.getKey(), StringConverter.stringToBase64String(crypto.encryptDesData(entry.getValue().getBytes(), StringConverter.base64StringToByteArray(hashDownloadSetting.get("DF81").getBytes()))));
	    		}
	        }else{
	            queryConverter.hashUrlData(entry.getKey(), entry.getValue());
	        }
		}
		queryConverter.hashUrlData("DF83", hashDownloadSetting.get("DF83"));
		queryConverter.hashUrlData("DF01", "RP40");
		
		Calendar cal = Calendar.getInstance();
		queryConverter.hashUrlData("DF85",CommonFunction.dateFormatYymmdd.format(cal.getTime()));
		queryConverter.hashUrlData("DFC9", cal.getTimeZone().getID());
        queryConverter.hashUrlData("HASH", Crypto.hashString(queryConverter.getUrlString()));
		byte[] hashUrlByte = crypto.encryptDesData(queryConverter.getUrlString().getBytes(), StringConverter.base64StringToByteArray(hashDownloadSetting.get("DF80").getBytes()));
		Network network = new Network(hashUrlByte, activationUrl);
		network.hashProvisionData("DF48", inputParameters.get("DF48"));
		network.hashProvisionData("DF83", hashDownloadSetting.get("DF83"));
		byte[] returnMessage = network.connect();
		if (new String(returnMessage).contains("DF39")) {
			NetworkConnectivity networkConnectivity = new NetworkConnectivity(context);
			UrlConverter responseCode = new UrlConverter();
			HashMap<String, String> responseData = UrlConverter.getUrlReturnData(new String(returnMessage));
			if(responseData.get("DF39").equals("4900")){
				CommonFunction.log("TOR", "LIBRARY_NETWORK_TIMEOUT");
				if(!networkConnectivity.isConnected()){
					// When error code 4900 "Network is not connected"
					CommonFunction.log("TOR", "!networkConnectivity.isConnected()");
					return CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4907");
				}else{
					// When error code 4900 "Network Timeout"
					CommonFunction.log("TOR", "networkConnectivity.isConnected() , "+inputParameters.get("DF13"));
					if(inputParameters.get("DF48").equals(RoamPayApiAction.CreditSale.toString()) || inputParameters.get("DF48").equals(RoamPayApiAction.CreditRefund.toString()) || inputParameters.get("DF48").equals(RoamPayApiAction.CreditRefundAgainstTransaction.toString())){
						CommonFunction.log("TOR", "START CreditVoid");
						if(inputParameters.get("DF13")==null){
							CommonFunction.log("TOR", "inputParameters.get(RoamPayApiParams.CLIENT_TRANSACTION_ID) == null");
							return CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4906");
						}
						HashMap<String, String> reversalCreditSale  = new HashMap<String, String>();
						reversalCreditSale.put("DF48", RoamPayApiAction.CreditVoid.toString());
						reversalCreditSale.put("DF42", inputParameters.get("DF13"));
						
						String reversalResponse = networkConnection(reversalCreditSale, false);
						reversalCreditSale  = UrlConverter.getUrlReturnData(reversalResponse);

						if(reversalCreditSale.get("DF39").equals("0000")){
							CommonFunction.log("TOR", "CreditSale ISSUER_APPROVED");
							return CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4903");
						}else if(reversalCreditSale.get("DF39").equals("2108")){
							CommonFunction.log("TOR", "CreditSale ROAM_ORIGINAL_CLIENT_TRANSACTION_ID_NOT_FOUND_TO_REVERSE");
							return CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4905");
						}else{
							CommonFunction.log("TOR", "CreditSale LIBRARY_NETWORK_TIMEOUT_TRANSACTION_REVERSAL_FAIL");
							return CommonFunction.errorResponseCodeString(inputParameters.get("DF48"), "4904");
						}
					}else{
						responseCode.hashUrlData("DF48", inputParameters.get("DF48"));
						responseCode.hashUrlData("DF39", "4900");
						responseCode.hashUrlData(UrlConverter.getUrlReturnData(new String(returnMessage)));
						return responseCode.getUrlString();
					}
				}
			}else{
				// Error Code is not 4900 "Network Timeout"
				CommonFunction.log("TOR", "NOT LIBRARY_NETWORK_TIMEOUT");
				if(!networkConnectivity.isConnected()){
					// NetworkConnection is not connected
					CommonFunction.log("TOR", "LIBRARY_DEVICE_NOT_ONLINE");
					responseCode.hashUrlData("DF48", inputParameters.get("DF48"));
					responseCode.hashUrlData("DF39", "4902");
					return responseCode.getUrlString();
				}else{
					// NetworkConnectivity is connected
					responseCode.hashUrlData(UrlConverter.getUrlReturnData(new String(returnMessage)));
					return responseCode.getUrlString();
				}
			}
		}else{
			return new String(crypto.decryptDesData(returnMessage, StringConverter.base64StringToByteArray(hashDownloadSetting.get("DF80").getBytes())));
		}
	}
	
	/**
	 * Serializes the whole input map, including DF48 and DF70, AES-encrypts it and stores it as an
	 * attachment under DF70 and DF13 with the given type tag, "DF51" or "DF67". The reply is the
	 * getInsertResponse code plus DF48 and DF70.
	 */
	private String setOfflineUploadImage(HashMap<String, String> inputParameters, String type) throws Exception {
		UrlConverter imageUrlConverter = new UrlConverter();
		imageUrlConverter.hashUrlData(inputParameters);
		String imageQuery = imageUrlConverter.getUrlString();

		byte[] imageQueryData = crypto.encryptAesData(imageQuery.getBytes());

		CommonFunction.log("setOfflineUploadImage", "" + inputParameters.get("DF70") + " , " + inputParameters.get("DF13"));

		long response = roamPayApiDatabase.insertOfflineAttachment(inputParameters.get("DF70"), inputParameters.get("DF13"), type, imageQueryData, crypto);

		UrlConverter urlResponse = getInsertResponse(response);

		urlResponse.hashUrlData("DF48", inputParameters.get("DF48"));
		urlResponse.hashUrlData("DF70", inputParameters.get("DF70"));
		return urlResponse.getUrlString();

	}
	
	/**
	 * With isFailUploadImage false, the UpdateTransaction action name is left out of the stored
	 * update string, though the reply still carries it. The single call in doInBackground passes
	 * false.
	 */
	private String updateTransaction(HashMap<String, String> inputParameters, boolean isFailUploadImage) throws Exception {
		UrlConverter updateUrlConverter = new UrlConverter();
		updateUrlConverter.hashUrlData(inputParameters);
		if(!isFailUploadImage){
			updateUrlConverter.removeHashUrlData("DF48");
		}
		String updateQuery = updateUrlConverter.getUrlString();

		CommonFunction.log("updateTransaction", "update");

		// The row-count result goes through getInsertResponse, so -1 gives 4404, -2 or -3 give
		// 4402, and anything else gives 4410.
		long response = roamPayApiDatabase.updateOfflineTransaction(inputParameters.get("DF70"), updateQuery, crypto,isFailUploadImage);
		updateUrlConverter = getInsertResponse(response);
		if(inputParameters.get("DF48")!=null){
			updateUrlConverter.hashUrlData("DF48", inputParameters.get("DF48"));
		}

		return updateUrlConverter.getUrlString();

	}
	
	/**
	 * Deletes by offline id or client id. A result of 0 gives 4402 and -1 gives 4101; in both
	 * cases the map built above is discarded. Any other count returns the action, the non-null ids
	 * and DF39 "0000".
	 */
	private String removeOfflineTransaction(String action, String offlineTransactionId, String clientTransactionId) {
		int response = roamPayApiDatabase.removeOfflineTransactionDetails(offlineTransactionId, clientTransactionId);

		UrlConverter responseCode = new UrlConverter();
		responseCode.hashUrlData("DF48", action);

		if (offlineTransactionId != null) {
			responseCode.hashUrlData("DF70", offlineTransactionId);
		}
		if (clientTransactionId != null) {
			responseCode.hashUrlData("DF13", clientTransactionId);
		}

		if (response == 0) {
			return CommonFunction.errorResponseCodeString(action, "4402");
		} else if (response == -1) {
			return CommonFunction.errorResponseCodeString(action, "4101");
		}

		responseCode.hashUrlData("DF39", "0000");
		CommonFunction.log("removeOfflineTransaction", "" + UrlConverter.getUrlReturnData(responseCode.getUrlString()));
		return responseCode.getUrlString();
	}
	private boolean isValidLocalOfflineAction(RoamPayApiAction currentAction){
		// Actions valid offline are GetOfflineTransactionDetails, GetOfflineTransactions and CancelOfflineTransaction
		switch(currentAction){
			case GetOfflineTransactionDetails: return true;
			case GetOfflineTransactions: return true;
			case CancelOfflineTransaction: return true;
			default: return false;
		}
	}
	
	/**
	 * Changes the given map and returns the same instance. Callers here pass UploadSignatureImage
	 * or UploadProductInfo, which drop DF70 and DF48.
	 */
	private HashMap<String, String> offlineTransactionDetailFilter(HashMap<String, String> detail, RoamPayApiAction action) {
		switch (action) {
		case CreditSale: {
			// avoid images attached with credit sale
			detail.remove("DF51");
			detail.remove("DF7B");
			detail.remove("DF7C");
			break;
		}
		case UploadSignatureImage: {
			detail.remove("DF70");
			detail.remove("DF48");
			break;
		}
		case UploadProductInfo: {
			detail.remove("DF70");
			detail.remove("DF48");
			break;
		}
		default:
			break;
		}

		return detail;
	}
	
	/**
	 * Builds a separate UploadSignatureImage request with the image keys and the new offline id,
	 * in the shape setOfflineUploadImage stores. DF13 is not copied, so the attachment is inserted
	 * with a null client id.
	 */
	private HashMap<String, String> extractSetSignatureImageDataFromOfflineCreditSale(HashMap<String, String> inputParameters, String offlineTransactionId) {
		HashMap<String, String> outputData = new HashMap<String, String>();
		outputData.put("DF51", inputParameters.get("DF51"));
		if (inputParameters.get("DF7B") != null) {
			outputData.put("DF7B", inputParameters.get("DF7B"));
		}
		if (inputParameters.get("DF7C") != null) {
			outputData.put("DF7C", inputParameters.get("DF7C"));
		}
		outputData.put("DF48", RoamPayApiAction.UploadSignatureImage.toString());
		outputData.put("DF70", offlineTransactionId);

		return outputData;
	}
	
	/**
	 * Works on a copy, so the decrypted map is left unchanged. valueOf on DF10 throws for an
	 * unknown action name, which doInBackground maps to 4003.
	 */
	private HashMap<String, String> obtainOfflineTransactionDetail(HashMap<String, String> offlineTransactionDetail) {

		RoamPayApiAction action = RoamPayApiAction.valueOf(offlineTransactionDetail.get("DF10"));
		HashMap<String, String> returnDetail = new HashMap<String, String>();
		returnDetail.putAll(offlineTransactionDetail);
		
		// The name parts are merged into a single name field.
		String name="";
		switch (action) {
			case CreditSale: {
				returnDetail.remove("DF29");
				name+=offlineTransactionDetail.get("DF4D")==null?"":offlineTransactionDetail.get("DF4D")+" ";
				name+=offlineTransactionDetail.get("DF4F")==null?"":offlineTransactionDetail.get("DF4F")+" ";
				name+=offlineTransactionDetail.get("DF4E")==null?"":offlineTransactionDetail.get("DF4E");
				returnDetail.put("DF2E", name);
				returnDetail.remove("DF4D");
				returnDetail.remove("DF4E");
				returnDetail.remove("DF4F");
				// Credit details drop DF2A, DF2B and DF3F, the same three keys networkConnection
				// encrypts before sending.
				returnDetail.remove("DF20");
				returnDetail.remove("DF23");
				returnDetail.remove("DF2A");
				returnDetail.remove("DF2B");
				returnDetail.remove("DF3F");
				returnDetail.remove("DF7B");
				break;
			}
			case CreditRefund: {
				name+=offlineTransactionDetail.get("DF4D")==null?"":offlineTransactionDetail.get("DF4D")+" ";
				name+=offlineTransactionDetail.get("DF4F")==null?"":offlineTransactionDetail.get("DF4F")+" ";
				name+=offlineTransactionDetail.get("DF4E")==null?"":offlineTransactionDetail.get("DF4E");
				returnDetail.put("DF2E", name);
				returnDetail.remove("DF4D");
				returnDetail.remove("DF4E");
				returnDetail.remove("DF4F");
				returnDetail.remove("DF20");
				returnDetail.remove("DF23");
				returnDetail.remove("DF2A");
				returnDetail.remove("DF2B");
				returnDetail.remove("DF3F");
				break;
			}
			case CashSale: {
				name+=offlineTransactionDetail.get("DF4D")==null?"":offlineTransactionDetail.get("DF4D")+" ";
				name+=offlineTransactionDetail.get("DF4F")==null?"":offlineTransactionDetail.get("DF4F")+" ";
				name+=offlineTransactionDetail.get("DF4E")==null?"":offlineTransactionDetail.get("DF4E");
				returnDetail.put("DF2E", name);
				returnDetail.remove("DF29");
				returnDetail.remove("DF4D");
				returnDetail.remove("DF4E");
				returnDetail.remove("DF4F");
				break;
			}
			case CashRefund: {
				name+=offlineTransactionDetail.get("DF4D")==null?"":offlineTransactionDetail.get("DF4D")+" ";
				name+=offlineTransactionDetail.get("DF4F")==null?"":offlineTransactionDetail.get("DF4F")+" ";
				name+=offlineTransactionDetail.get("DF4E")==null?"":offlineTransactionDetail.get("DF4E");
				returnDetail.put("DF2E", name);
				returnDetail.remove("DF4D");
				returnDetail.remove("DF4E");
				returnDetail.remove("DF4F");
				break;
			}
			default:
				break;
		}

		return returnDetail;
	}
	
	/**
	 * List-view version of obtainOfflineTransactionDetail: it works on a copy, merges the same
	 * name parts into DF2E, and removes a wider set of keys for each action. Credit sales lose the
	 * most keys, including the image keys, and refunds keep some fields that sales drop.
	 */
	private HashMap<String, String> obtainOfflineTransaction(HashMap<String, String> offlineTransactionDetail) {

		RoamPayApiAction action = RoamPayApiAction.valueOf(offlineTransactionDetail.get("DF10"));
		HashMap<String, String> returnDetail = new HashMap<String, String>();
		returnDetail.putAll(offlineTransactionDetail);
		
		String name="";
		switch (action) {
			case CreditSale: {
				returnDetail.remove("DFA7");
				returnDetail.remove("DF26");
				returnDetail.remove("DF27");
				returnDetail.remove("DF49");
				returnDetail.remove("DF87");
				returnDetail.remove("DF4A");
				returnDetail.remove("DF4B");
				returnDetail.remove("DF88");
				returnDetail.remove("DF29");
				returnDetail.remove("DF28");
				returnDetail.remove("DF36");
				name+=offlineTransactionDetail.get("DF4D")==null?"":offlineTransactionDetail.get("DF4D")+" ";
				name+=offlineTransactionDetail.get("DF4F")==null?"":offlineTransactionDetail.get("DF4F")+" ";
				name+=offlineTransactionDetail.get("DF4E")==null?"":offlineTransactionDetail.get("DF4E");
				returnDetail.put("DF2E", name);
				returnDetail.remove("DF32");
				returnDetail.remove("DF2F");
				returnDetail.remove("DF30");
				returnDetail.remove("DF33");
				returnDetail.remove("DF34");
				returnDetail.remove("DF35");
				returnDetail.remove("DF20");
				returnDetail.remove("DF23");
				returnDetail.remove("DF2A");
				returnDetail.remove("DF50");
				returnDetail.remove("DF2B");
				returnDetail.remove("DF3F");
				returnDetail.remove("DF51");
				returnDetail.remove("DF7B");
				returnDetail.remove("DF7C");
				returnDetail.remove("DF52");
				returnDetail.remove("DF53");
				returnDetail.remove("DF54");
				returnDetail.remove("DF55");
				returnDetail.remove("DF56");
				returnDetail.remove("DF57");
				returnDetail.remove("DF58");
				returnDetail.remove("DF59");
				returnDetail.remove("DF5A");
				break;
			}
			case CreditRefund: {
				returnDetail.remove("DF36");
				
				name+=offlineTransactionDetail.get("DF4D")==null?"":offlineTransactionDetail.get("DF4D")+" ";
				name+=offlineTransactionDetail.get("DF4F")==null?"":offlineTransactionDetail.get("DF4F")+" ";
				name+=offlineTransactionDetail.get("DF4E")==null?"":offlineTransactionDetail.get("DF4E");
				returnDetail.put("DF2E", name);
				returnDetail.remove("DF32");
				returnDetail.remove("DF2F");
				returnDetail.remove("DF30");
				returnDetail.remove("DF33");
				returnDetail.remove("DF34");
				returnDetail.remove("DF35");
				returnDetail.remove("DF20");
				returnDetail.remove("DF23");
				returnDetail.remove("DF2A");
				returnDetail.remove("DF50");
				returnDetail.remove("DF2B");
				returnDetail.remove("DF3F");
				returnDetail.remove("DF52");
				returnDetail.remove("DF53");
				returnDetail.remove("DF54");
				returnDetail.remove("DF55");
				returnDetail.remove("DF56");
				returnDetail.remove("DF57");
				returnDetail.remove("DF58");
				returnDetail.remove("DF59");
				returnDetail.remove("DF5A");
				
				break;
			}
			case CashSale: {
				returnDetail.remove("DFA7");
				returnDetail.remove("DF26");
				returnDetail.remove("DF27");
				returnDetail.remove("DF49");
				returnDetail.remove("DF87");
				returnDetail.remove("DF4A");
				returnDetail.remove("DF4B");
				returnDetail.remove("DF88");
				returnDetail.remove("DF29");
				returnDetail.remove("DF36");
				
				name+=offlineTransactionDetail.get("DF4D")==null?"":offlineTransactionDetail.get("DF4D")+" ";
				name+=offlineTransactionDetail.get("DF4F")==null?"":offlineTransactionDetail.get("DF4F")+" ";
				name+=offlineTransactionDetail.get("DF4E")==null?"":offlineTransactionDetail.get("DF4E");
				returnDetail.put("DF2E", name);
				returnDetail.remove("DF32");
				returnDetail.remove("DF2F");
				returnDetail.remove("DF30");
				returnDetail.remove("DF33");
				returnDetail.remove("DF34");
				returnDetail.remove("DF35");
				returnDetail.remove("DF52");
				returnDetail.remove("DF53");
				returnDetail.remove("DF54");
				returnDetail.remove("DF55");
				returnDetail.remove("DF56");
				returnDetail.remove("DF57");
				returnDetail.remove("DF58");
				returnDetail.remove("DF59");
				returnDetail.remove("DF5A");
				
				break;
			}
			case CashRefund: {
				returnDetail.remove("DF36");
				
				name+=offlineTransactionDetail.get("DF4D")==null?"":offlineTransactionDetail.get("DF4D")+" ";
				name+=offlineTransactionDetail.get("DF4F")==null?"":offlineTransactionDetail.get("DF4F")+" ";
				name+=offlineTransactionDetail.get("DF4E")==null?"":offlineTransactionDetail.get("DF4E");
				returnDetail.put("DF2E", name);
				returnDetail.remove("DF32");
				returnDetail.remove("DF2F");
				returnDetail.remove("DF30");
				returnDetail.remove("DF33");
				returnDetail.remove("DF34");
				returnDetail.remove("DF35");
				returnDetail.remove("DF52");
				returnDetail.remove("DF53");
				returnDetail.remove("DF54");
				returnDetail.remove("DF55");
				returnDetail.remove("DF56");
				returnDetail.remove("DF57");
				returnDetail.remove("DF58");
				returnDetail.remove("DF59");
				returnDetail.remove("DF5A");
				
				break;
			}
			default:
				break;
		}

		return returnDetail;
	}
	
	/**
	 * Maps database insert or update results to reply codes: -1 gives 4404, -2 and -3 give 4402,
	 * and any other value, including any non-negative row id such as 7, gives 4410. The code is
	 * built with a null action, so callers add DF48 themselves.
	 */
	private UrlConverter getInsertResponse(long response) {

		UrlConverter urlConverter = new UrlConverter();

		if (response == -1) {
			urlConverter.hashUrlData(UrlConverter.getUrlReturnData(CommonFunction.errorResponseCodeString(null, "4404")));
		} else if (response == -2) {
			urlConverter.hashUrlData(UrlConverter.getUrlReturnData(CommonFunction.errorResponseCodeString(null, "4402")));
		} else if (response == -3) {
			urlConverter.hashUrlData(UrlConverter.getUrlReturnData(CommonFunction.errorResponseCodeString(null, "4402")));
		} else {
			urlConverter.hashUrlData(UrlConverter.getUrlReturnData(CommonFunction.errorResponseCodeString(null, "4410")));
		}
		return urlConverter;
	}
	
	
	// No action is currently allowed before login.
	protected static boolean isValidActionBeforeLogin(RoamPayApiAction currentAction){
		// With this result, the checks on it in doInBackground never succeed, so before-login
		// access rests on isAllowedActionWithoutLogin alone.
		return false;
	}

	/**
	 * Only ForgotPassword returns true, and each such call also resets activationUrl as a side
	 * effect. doInBackground calls this more than once, and every call repeats that reset.
	 */
	private boolean isAllowedActionWithoutLogin(RoamPayApiAction currentAction){
		switch(currentAction){
			case ForgotPassword: CommonFunction.log("isAllowedActionWithoutLogin", currentAction.toString());activationUrl = CommonFunction.getActivationUrl(); return true;
			default: return false;
		}
	}
}
