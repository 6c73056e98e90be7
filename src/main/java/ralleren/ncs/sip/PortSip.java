/*
 * Turns the dispatch app's configured IDs into a SIP extension and password, registers them with
 * the VoIP SDK held in CabDispatch.portSipSdk, and places or hangs up calls to customers and the
 * dispatcher. Construction starts registration at once: registerAbToSipExtension derives the
 * credentials, setupSipExtension calls setUserInfo to initialize the SDK and set the user, then
 * asks the SDK to register. The registration outcome is reported through onRegisterSuccess and
 * onRegisterFailure. driverToCustomerCall and pttCall share isCalling, currentLine and
 * _CurrentlyLine, so a second press hangs up what the first one dialed. A placed call hands off to
 * StartAVActivityService through startAV.
 */
package ralleren.ncs.sip;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import ralleren.ncs.AVL_Service;
import ralleren.ncs.CabDispatch;
import ralleren.ncs.voip.StartAVActivityService;
import ralleren.regencycab.R;

import java.util.Random;

@SuppressWarnings("unused")
public class PortSip 
{
	/**
	 * True from the moment a call is placed until it is hung up (the toggle branch) or closed.
	 */
	public boolean isCalling=false;
	/**
	 * Call type codes sent to StartAVActivityService as the callType extra by startAV.
	 */
	public static int PTT_CALL 			= 1;
	public static int D2C_CALL 			= 2;	
	public static int INCOMING_CALL 	= 3;	
	
	public static PortSip portSipInstance = null;
	String LogPath = null;//log save folder
	/**
	 * Index used both for cabDispatch.findSessionByIndex and for the lines array, so the session
	 * and its Line entry stay paired; it starts at 0.
	 */
	int _CurrentlyLine = 0; //initialize is line 1
	public static String remoteContact;
	
	private long accId;
	/**
	 * Taken from CabDispatch in the constructor and indexed with _CurrentlyLine when a call is
	 * placed or hung up.
	 */
	Line[] lines=null;
	/**
	 * Session looked up when a call is dialed and kept so a later hang-up press acts on that same
	 * session; it stays null until the first dial attempt gets past the empty-number check.
	 */
	private Session currentLine;
	
	String TSPID;
	String DriverID;
	String VehicleID;
	String sipExtPattern;
	String sipPwdPattern;
	/**
	 * Extension and password derived in registerAbToSipExtension and passed to the SDK as user
	 * name and password by setUserInfo.
	 */
	private String SDAsteriskExt;
	private String SDAsteriskPwd;
	String SDAsteriskServer;
	/**
	 * Last registration or setup status text, overwritten by each failure path and by both
	 * registration callbacks.
	 */
	String statusString;
	private String activeRemoteContact; //remote sip call extension
	private String domain; //SIP server
	/**
	 * Sent as the custName extra for customer calls.
	 */
	private String customerName;
	
	private Context context;
	
	/**
	 * Dismissed by both registration callbacks.
	 */
	private ProgressDialog registrationWaiting;
	
	/**
	 * Field initializers run before the constructor body, so this is already set when the
	 * constructor reads the lines and starts registration.
	 */
	CabDispatch cabDispatch = (CabDispatch)CabDispatch.getContext();
	
	
	/**
	 * Sets context before registering because every failure path in registration shows a Toast
	 * through it.
	 */
	public PortSip(Context cntx)
	{
		context=cntx;
		registrationWaiting = new ProgressDialog(context);
		registrationWaiting.setMessage(context.getResources().getString(R.string.Registering_Extension));
		registrationWaiting.setCancelable(true);
		
		lines  = cabDispatch.getLines();
		registerAbToSipExtension();
	}
	
	
	/**
	 * Parses the string as an integer and left-pads it with zeros to the given width, for example
	 * "7" with width 3 gives "007". Longer numbers are not cut, so "1234" with width 2 stays
	 * "1234". Non-numeric input such as the "Unknown" preference default throws
	 * NumberFormatException.
	 */
	public String fixedLengthString(String string, int length) {

	    return String.format("%0"+length+"d", Integer.parseInt(string));

	}
	
	/**
	 * Builds SDAsteriskExt and SDAsteriskPwd from the pattern digits and the stored IDs, then
	 * registers them. It does nothing when Asterisk extensions are disabled. Any exception,
	 * including a bad number in the IDs, ends in a long Toast and no registration.
	 */
	public void registerAbToSipExtension()
	{
		try
		{
			sipExtPattern = AVL_Service.SIPExtPattern;
			DriverID = AVL_Service.pref.getString("DriverID", "Unknown");
			VehicleID = AVL_Service.pref.getString("VehicleID", "Unknown");
			sipPwdPattern = AVL_Service.SIPPwdPattern;           
			TSPID = AVL_Service.TSPID;
			SDAsteriskServer = AVL_Service.SDAsteriskServer;
			if(AVL_Service.SDEnableAsteriskExtension)
			{
				// The extension pattern must be two or three digits. The first digit is the
				// zero-padded width of TSPID, the second is the width of the ID that follows it.
				if(sipExtPattern.matches("^[0-9]{2,3}$"))
				{
					// Example: pattern "34", TSPID "12", DriverID "56" gives "012" + "0056" =
					// "0120056".
					if(sipExtPattern.length() == 2) {
						SDAsteriskExt = fixedLengthString(TSPID, Integer.valueOf(sipExtPattern.substring(0, 1))) + fixedLengthString(DriverID, Integer.valueOf(sipExtPattern.substring(1, 2)));
					} else if( sipExtPattern.length() == 3) {
						// With three digits, a third digit of 1 appends DriverID and any other
						// value appends VehicleID. So "342" builds the extension from TSPID and
						// VehicleID.
						if( Integer.valueOf(sipExtPattern.substring(2, 3) ) == 1 ) {
							SDAsteriskExt = fixedLengthString(TSPID, Integer.valueOf(sipExtPattern.substring(0, 1))) + fixedLengthString(DriverID, Integer.valueOf(sipExtPattern.substring(1, 2)));
						} else {
							SDAsteriskExt = fixedLengthString(TSPID, Integer.valueOf(sipExtPattern.substring(0, 1))) + fixedLengthString(VehicleID, Integer.valueOf(sipExtPattern.substring(1, 2)));
						}
					}
					// Build sip password using Pattern
					SDAsteriskPwd = "";
					// The password has as many characters as the first two extension-pattern
					// digits add up to, and sipPwdPattern must be at least that long. A digit d
					// copies the d-th character (counting from 1) of the extension, and any other
					// character is copied as it is. Example: extension "0120056" with password
					// pattern "7654321" gives "6500210".
					for (int i = 0; i < Integer.valueOf(sipExtPattern.substring(0, 1)) + Integer.valueOf(sipExtPattern.substring(1, 2)); i++) {
						char pwdString = sipPwdPattern.charAt(i);
					    if (Character.isDigit(pwdString)) {
					    	if( i <= SDAsteriskExt.length() )
					    		SDAsteriskPwd += SDAsteriskExt.substring(Integer.valueOf(sipPwdPattern.substring(i, i + 1)) - 1, Integer.valueOf(sipPwdPattern.substring(i, i + 1)));
					    	else
					    		SDAsteriskPwd += "0";
					    } else
					    	SDAsteriskPwd += pwdString;
					}
					// The int result is not checked here. Failures surface through
					// onRegisterFailure or statusString.
					setupSipExtension();					
				} else {
					Toast.makeText(context, "Invalid Sip Ext.", Toast.LENGTH_LONG).show();
				}
			}
		} catch(Exception e) {
			// Every exception in the derivation lands here, so a malformed pattern or ID leaves
			// the credentials partly built and no SDK setup is done.
			String exception = "[Exception in PortSip:registerAbToSipExtension] \n" + "[" + e.getMessage() + "]";
			Toast.makeText(context, exception, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Called directly by setupSipExtension when setUserInfo fails, with getErrorDesc text. The
	 * Toast is shown only while CabDispatch does not report SIP as online, so a failure report
	 * arriving while already online stays silent.
	 */
	public void onRegisterFailure(String statusText, int statusCode) {
	    statusString = statusText;
	    registrationWaiting.dismiss();
		
		if(!cabDispatch.isSipOnline())
		{
			Toast.makeText(context, "Sip Registration Failed\n"+ statusText, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Mirrors onRegisterFailure: the dialog is always dismissed, but the Toast appears only when
	 * CabDispatch reports SIP online.
	 */
	public void onRegisterSuccess(String statusText, int statusCode) {	    
	    statusString = statusText;
	    registrationWaiting.dismiss();
		if(cabDispatch.isSipOnline())
		{
			Toast.makeText(context, "PortSip Registered: " + statusString, Toast.LENGTH_SHORT).show();		
		}
	}
	
	/**
	 * Returns 0 when SDK setup and the register request both succeed, otherwise the SDK error
	 * code. A setUserInfo failure is reported right away through onRegisterFailure. A
	 * registerServer failure only sets statusString.
	 */
	private int setupSipExtension() {
	    int result = setUserInfo();
	    if ( result == 0) {
	    	result = CabDispatch.portSipSdk.registerServer(90, 0);
	        if (result != 0) {
	            statusString = "register server failed";
	        }
	    } else {
	        onRegisterFailure(getErrorDesc(result), result);
	    }
	    
	    // Runs whatever the result was, so the login state is set to true even when setup failed.
	    cabDispatch.setLoginState(true);
	    return result;
	}
	
	/**
	 * Loads the derived credentials into a UserInfo and brings up the SDK in order: create the
	 * call manager, initialize, set the user, then save the settings and audio/video arguments.
	 * The first nonzero SDK code is returned at once, which skips the later steps. 0 means all
	 * steps ran.
	 */
	int setUserInfo() {
        LogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	    String userName = SDAsteriskExt;
	    String password = SDAsteriskPwd;
	    cabDispatch.getLocalIP(false);
	    String sipServer = SDAsteriskServer;
	    
	    // Random local port from 5060 up to 65059 (nextInt(60000) yields 0 to 59999), while the
	    // server side stays on 5060.
	    int localPort = new Random().nextInt(60000) + 5060;
	    int sipPort = 5060;
	    UserInfo user = new UserInfo();
	    user.setUserName(userName);
	    user.setUserPwd(password);
	    user.setSipServer(sipServer);
	    user.setSipPort(sipPort);
	    
	    if (user.isAvailable()) {

	    	// The call manager is created before initialize. unRegisterSipExtension deletes it
	    	// again after unregistering.
	    	CabDispatch.portSipSdk.CreateCallManager(cabDispatch);
	        int result = CabDispatch.portSipSdk.initialize(user.getTransType(),
	                "0.0.0.0", localPort, -1,
	                "", 1, "PortSIP VoIP SDK for Android", 0, 0, "", "", false, "");
	        if (result != 0) {
	            statusString = "init Sdk Failed";
	            return result;
	        }
	        result = CabDispatch.portSipSdk.setUser(user.getUserName(), "", "", user.getUserPassword(), "",
	                user.getSipServer(), user.getSipPort(), "", 3478, "", 5060);
	        if (result != 0) {
	            statusString = "setUser resource failed";
	            return result;
	        }
	        
	        // Settings are saved only after the SDK accepted the user, so a failed setUser leaves
	        // the stored configuration unchanged.
	        SettingConfig.setUserInfo(context, user);
	        
	        SettingConfig.setAVArguments(context, CabDispatch.portSipSdk);
	        
	    } else {
	    	// An unusable UserInfo returns -1, which getErrorDesc shows as "INVALID_SESSION_ID" in
	    	// the failure Toast.
	    	return -1;
	    }

	    return 0;
	}
	
	/**
	 * Skips all work when the SDK object is null. Unregistering comes before deleting the call
	 * manager, reversing the order used in setUserInfo.
	 */
	public void unRegisterSipExtension()
	{
		try
		{
			if(CabDispatch.portSipSdk != null)
			{
				CabDispatch.portSipSdk.unRegisterServer();
				CabDispatch.portSipSdk.DeleteCallManager();	
			}
		} catch(Exception e) {
			String exception = "[Exception in PortSip:unRegisterSipExtension] \n" + "[" + e.getMessage() + "]";
			Toast.makeText(context, exception, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Fallback used when Asterisk extensions are disabled. It asks the driver to confirm, then
	 * opens the phone's dialer pre-filled with the number. ACTION_DIAL does not place the call
	 * itself.
	 */
	public void makePhoneCall(final String phone)
	{
		try
		{					
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.setPositiveButton("D2C Call", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent call = new Intent(Intent.ACTION_DIAL);
					call.setData(Uri.parse("tel:"+ phone));
					context.startActivity(call);	
				}
			});
			alertDialog.setIcon(context.getResources().getDrawable(R.drawable.alert));
			alertDialog.show();
		} catch(Exception e) {
			String exception = "[Exception in PortSip:makePhoneCall] \n" + "[" + e.getMessage() + "]";
			Toast.makeText(context, exception, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}	
	
	/**
	 * Dials a customer over SIP, or hangs up the current SIP call if one was already placed. When
	 * Asterisk extensions are off, it hands the number to makePhoneCall instead. A null
	 * PhoneNumber or a non-numeric MARSReferenceID throws and ends in the outer catch's Toast.
	 */
	public void driverToCustomerCall(String PhoneNumber, String MARSReferenceID, String custName) 
	{
		try
		{
			String MARS_HelpLine_Number 	= 	AVL_Service.MARS_HelpLine_Number; 
			String ASCS_HelpLine_Number 	= 	AVL_Service.ASCS_HelpLine_Number; 
			customerName = custName;
			// An empty number becomes "00-000-0000", which becomes "000000000" once the dashes are
			// removed.
			String CustNumber = (PhoneNumber.equalsIgnoreCase("")? "00-000-0000" : PhoneNumber).replace("-","");									
			
			// Any number containing nine zeros in a row counts as missing, including the
			// empty-input placeholder above.
			if(CustNumber.contains("000000000"))
			{
				// Example: MARSReferenceID "15" routes to the MARS help line, while "0" or a
				// negative value routes to the ASCS help line.
				if (Integer.valueOf(MARSReferenceID)>0) 
					CustNumber=MARS_HelpLine_Number;
				else
					CustNumber=ASCS_HelpLine_Number;
			}
			
			if(AVL_Service.SDEnableAsteriskExtension)
			{
				// isCalling turns the call action into a toggle. The first press dials, and a later
				// press hangs up the current line and clears the flag.
				if(!isCalling)
				{   
					try
					{
						// This check catches a help line number that is itself empty, since the
						// customer number was already replaced above.
						if (CustNumber == null || CustNumber.length() <= 0) {
							showToast("The phone number is empty.");
							return;
						}
						
						// The session is stored in currentLine before the busy check, so an early
						// return here still leaves it set.
						currentLine = cabDispatch.findSessionByIndex(_CurrentlyLine);
						
						// An active session or one receiving a call both count as busy. Dialing is
						// refused rather than queued.
						if (currentLine.getSessionState() || currentLine.getRecvCallState()) {
							showToast("Current line is busy now, please switch a line.");
							return;
						}
						
						if (CabDispatch.portSipSdk.isAudioCodecEmpty()) {
							showToast("Audio Codec Empty,add audio codec at first");
							return;							
						}
						
						// A sessionId of 0 or less means the SDK did not place the call. Only a
						// positive id sets isCalling and starts the audio service below.
						long sessionId = CabDispatch.portSipSdk.call(CustNumber, false, false);
						
						activeRemoteContact=CustNumber;            
						// A bare number is wrapped with the domain field, for example "5551234"
						// becomes "<sip:5551234@" + domain + ">". An address that already has '@'
						// is only wrapped in "<sip:...>".
						if (!CustNumber.contains("@")) {
							activeRemoteContact = String.format("<sip:%1$s@%2$s>", CustNumber, domain);            	
						} else {
							activeRemoteContact = String.format("<sip:%1$s>", CustNumber);
						}
						
						if(sessionId <= 0) 
						{
							showToast("Call failure");
							return;
						}            
							
						// Only a placed call turns the next press into a hang-up.
						isCalling = true;
						// The session id is saved so the hang-up branch can pass it back to the
						// SDK.
						currentLine.setSessionId(sessionId);
						currentLine.setSessionState(true);
						currentLine.setVideoState(false);
						cabDispatch.setCurrentLine(lines[_CurrentlyLine]);
						showToast("Calling...");
						startAV(D2C_CALL, customerName);
					} catch(Exception e) {
						e.printStackTrace();
					}
				} else {
					// Hangs up only when the stored session is still active. The "Sip is not
					// Registered" Toast after it appears on every press that reaches this branch.
					if(currentLine.getSessionState()) 
					{
						CabDispatch.portSipSdk.hangUp(currentLine.getSessionId());
						currentLine.reset();
						cabDispatch.callConnected = 0;
						isCalling = false;
					}	    	
					
					Toast.makeText(context, "Sip is not Registered", Toast.LENGTH_LONG).show();
				}
			} else {
				// With Asterisk extensions disabled, isCalling is never set, so every press shows
				// the confirm dialog.
				makePhoneCall(CustNumber);
			}
		} catch(Exception e) {
			String exception = "[Exception in PortSip:driverToCustomerCall] \n" + "[" + e.getMessage() + "]";
			Toast.makeText(context, exception, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}		
	}
	
	/**
	 * Push-to-talk call to the dispatcher, toggling like driverToCustomerCall. It does nothing at
	 * all when Asterisk extensions are disabled, since there is no dialer fallback here.
	 */
	public void pttCall()
	{
		try
		{
			String pttNumber = "";
			
			String ASCS_HelpLine_Number 	= 	AVL_Service.ASCS_HelpLine_Number; 
			String dispatcherPTTExt 		= 	AVL_Service.SDAsteriskDispatcherExt; 
			
			// A dispatcher extension of one character or less falls back to the ASCS help line. A
			// null extension throws and is reported by the outer catch.
			if(dispatcherPTTExt.length() > 1)
			{
				pttNumber = dispatcherPTTExt;
			} else {
				pttNumber = ASCS_HelpLine_Number;
			}
			
			// The dial steps match driverToCustomerCall, except there is no "Calling..." Toast and
			// the audio service gets PTT_CALL with the name "Dispatcher".
			if(AVL_Service.SDEnableAsteriskExtension)
			{
				if(!isCalling)
				{   
					try
					{
						if (pttNumber == null || pttNumber.length() <= 0) {
							showToast("The phone number is empty.");
							return;
						}
						
						currentLine = cabDispatch.findSessionByIndex(_CurrentlyLine);
						
						if (currentLine.getSessionState() || currentLine.getRecvCallState()) {
							showToast("Current line is busy now, please switch a line.");
							return;
						}
						
						if (CabDispatch.portSipSdk.isAudioCodecEmpty()) {
							showToast("Audio Codec Empty,add audio codec at first");
							return;							
						}
						
						long sessionId = CabDispatch.portSipSdk.call(pttNumber, false, false);
						
						activeRemoteContact=pttNumber;            
						if (!pttNumber.contains("@")) {
							activeRemoteContact = String.format("<sip:%1$s@%2$s>", pttNumber, domain);            	
						} else {
							activeRemoteContact = String.format("<sip:%1$s>", pttNumber);
						}
						
						if(sessionId <= 0) 
						{
							showToast("Call failure");
							return;
						}            
							
						isCalling = true;
						currentLine.setSessionId(sessionId);
						currentLine.setSessionState(true);
						currentLine.setVideoState(false);
						cabDispatch.setCurrentLine(lines[_CurrentlyLine]);
						startAV(PTT_CALL, "Dispatcher");
					} catch(Exception e) {
						e.printStackTrace();
					}
				} else {
					// Same hang-up steps as the customer call, but it confirms with the line's
					// name instead of a registration Toast.
					if(currentLine.getSessionState()) 
					{
						CabDispatch.portSipSdk.hangUp(currentLine.getSessionId());
						currentLine.reset();
						cabDispatch.callConnected = 0;
						isCalling = false;
						showToast(lines[_CurrentlyLine].getLineName() + ": Hang up");
					}						
				}
			}
		} catch(Exception e) {
			String exception = "[Exception in PortSip:PTTCall] \n" + "[" + e.getMessage() + "]";
			Toast.makeText(context, exception, Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}		
	}
	
	/**
	 * Starts the audio/video service with video sending off. The extra keys "send_video",
	 * "custName" and "callType" must match what StartAVActivityService reads.
	 */
	public  synchronized void startAV(int CallType, String CallName)
	{
		Intent intent = new Intent(context, StartAVActivityService.class); 
		intent.putExtra("send_video", false);
		intent.putExtra("custName", CallName);
		intent.putExtra("callType", CallType);
		context.startService(intent);
	}
	
	void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Maps SDK result codes to readable text: 0 is "Register OK", and the code ranges group core,
	 * IVR, audio, video and device errors.
	 */
	private String getErrorDesc(int errorCode) {

	    switch (errorCode) {
	        case 0: return "Register OK";
	        case -1: return "INVALID_SESSION_ID";
	        case -60000: return "ECore Already Initialized";
	        case -60001: return "ECore Not Initialized";
	        case -60002: return "ECore SDK Object Null";
	        case -60003: return "ECore Argument Null";
	        case -60004: return "ECore Initialize Winsock Failure";
	        case -60005: return "ECore UserName Auth Name Empty";
	        case -60006: return "ECore Initialize Stack Failure";
	        case -60007: return "ECore Port Out Of Range";
	        case -60008: return "ECore Add Tcp Transport Failure";
	        case -60009: return "ECore Add Tls Transport Failure";
	        case -60010: return "ECore Add Udp Transport Failure";
	        case -60011: return "ECore Not Support Media Type";
	        case -60012: return "ECore Not Support DTMF Value";
	        case -60021: return "ECore Already Registered";
	        case -60022: return "ECore SIP Server Empty";
	        case -60023: return "ECore Expires Value Too Small";
	        case -60024: return "ECore CallId Not Found";
	        case -60025: return "ECore Not Registered";
	        case -60026: return "ECore Callee Empty";
	        case -60027: return "ECore Invalid Uri";
	        case -60028: return "ECore Audio Video Codec Empty";
	        case -60029: return "ECore No Free Dialog Session";
	        case -60030: return "ECore Create Audio Channel Failed";
	        case -60040: return "ECore Session Timer Value Too Small";
	        case -60041: return "ECore Audio Handle Null";
	        case -60042: return "ECore Video Handle Null";
	        case -60043: return "ECore Call Is Closed";
	        case -60044: return "ECore Call Already Hold";
	        case -60045: return "ECore Call Not Established";
	        case -60050: return "ECore Call NotHold";
	        case -60051: return "ECore Sip Message Empty";
	        case -60052: return "ECore Sip Header Not Exist";
	        case -60053: return "ECore Sip Header Value Empty";
	        case -60054: return "ECore Sip Header Bad Formed";
	        case -60055: return "ECore Buffer Too Small";
	        case -60056: return "ECore Sip Header Value List Empty";
	        case -60057: return "ECore Sip Header Parser Empty";
	        case -60058: return "ECore Sip Header Value List Null";
	        case -60059: return "ECore Sip Header Name Empty";
	        case -60060: return "ECore Audio Sample Not multiple";
	        case -60061: return "ECore Audio Sample Out Of Range";
	        case -60062: return "ECore Invite Session Not Found";
	        case -60063: return "ECore Stack Exception";
	        case -60064: return "ECore Mime Type Unknown";
	        case -60065: return "ECore Data Size Too Large";
	        case -60066: return "ECore Session Nums Out Of Range";
	        case -60067: return "ECore Not SupportCallbackMode";
	        case -60068: return "ECore Not FoundSubscribeId";
	        case -60069: return "ECore Codec NotSupport";
	        case -60070: return "ECore Codec Parameter Not Supported";
	        case -60071: return "ECore Payload Out of Range";
	        case -60072: return "ECore Payload HasExist";
	        case -60073: return "ECore Fix Payload CantChange";
	        case -60074: return "ECore Codec Type Invalid";
	        case -60075: return "ECore Codec Was Exist";
	        case -60076: return "ECore Payload Type Invalid";
	        case -60077: return "ECore Argument Too Long";
	        case -60078: return "ECore Mini Rtp Port Must Be Even Num";
	        case -60079: return "ECore Call In Hold";
	        case -60080: return "ECore Not Incoming Call";
	        case -60081: return "ECore Create Media Engine Failure";
	        case -60082: return "ECore Audio Codec Empty But Audio Enabled";
	        case -60083: return "ECore Video Codec Empty But Video Enabled";
	        case -60084: return "ECore Network Interface Unavailable";
	        case -60085: return "ECore Wrong DTMF Tone";
	        case -60086: return "ECore Wrong License Key";
	        case -60087: return "ECore Trial Version LicenseKey";
	        case -60088: return "ECore Outgoing Audio Muted";
	        case -60089: return "ECore Outgoing Video Muted";
	        case -60090: return "ECore Failed Create Sdp";
	        case -60091: return "ECore Trial Version Expired";
	        case -60092: return "ECore Stack Failure";
	        case -60093: return "ECore Transport Exists";
	        case -60094: return "ECore Unsupported Transport";
	        case -60095: return "ECore Allow Only One User";
	        case -60096: return "ECore User Not Found";
	        case -60097: return "ECore Transports Incorrect";
	        case -60098: return "ECore Create Transport Failure";
	        case -60099: return "ECore Transport Not Set";
	        case -60100: return "ECore ECreate Signaling Failure";
	        case -60101: return "ECore Argument Incorrect";
	        case -61001: return "ECore IVR Object Null";
	        case -61002: return "ECore IVR Index Out Of Range";
	        case -61003: return "ECore IVR Refer Failure";
	        case -61004: return "ECore IVR Waiting TimeOut";
	        case -70000: return "EAudio File Name Empty";
	        case -70001: return "EAudio Channel Not Found";
	        case -70002: return "EAudio Start Record Failure";
	        case -70003: return "EAudio Register Recoding Failure";
	        case -70004: return "EAudio Register Playback Failure";
	        case -70005: return "EAudio Get Statistics Failure";
	        case -70006: return "EAudio Play File Already Enable";
	        case -70007: return "EAudio Play Object Not Exist";
	        case -70008: return "EAudio Play Steam Not Enabled";
	        case -70009: return "EAudio Register Callback Failure";
	        case -70010: return "EAudio Create Audio Conference Failure";
	        case -70011: return "EAudio Open Play File Failure";
	        case -70012: return "EAudio Play File Mode Not Support";
	        case -70013: return "EAudio Play File Format Not Support";
	        case -70014: return "EAudio Play Steam Already Enabled";
	        case -70015: return "EAudio Create Record File Failure";
	        case -70016: return "EAudio Codec Not Support";
	        case -70017: return "EAudio Play File Not Enabled";
	        case -70018: return "EAudio Play File Unknown Seek Origin";
	        case -70019: return "EAudio Cant Set DeviceId During Call";
	        case -70020: return "EAudio Volume Out Of Range";
	        case -80000: return "EVideo File Name Empty";
	        case -80001: return "EVideo Get Device Name Failure";
	        case -80002: return "EVideo Get DeviceId Failure";
	        case -80003: return "EVideo Start Capture Failure";
	        case -80004: return "EVideo Channel Not Found";
	        case -80005: return "EVideo Start Send Failure";
	        case -80006: return "EVideo Get Statistics Failure";
	        case -80007: return "EVideo Start Play Avi Failure";
	        case -80008: return "EVideo Send Avi File Failure";
	        case -80009: return "EVideo Record Unknown Codec";
	        case -80010: return "EVideo Cant Set DeviceId During Call";
	        case -80011: return "EVideo Unsupported Capture Rotate";
	        case -80012: return "Video Unsupported Capture Resolution";
	        case -80013: return "ECamera Switch Too Often";
	        case -80014: return "EMTU Out Of Range";
	        case -90001: return "EDevice Get Device Name Failure";
	        // Any code not listed, including positive values other than 0, shows as "Unknown
	        // Error".
	        default: return "Unknown Error";
	    }
	}
}
