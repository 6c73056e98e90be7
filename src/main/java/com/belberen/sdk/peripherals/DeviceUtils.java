package com.belberen.sdk.peripherals;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.belberen.sdk.Transaction;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Vector;

/**
 * DeviceUtils class. 
 * The class is used for communication with connected peripheral devices
 * such as Bluetooth printers, card swipers, taxi meters and the
 * UniMag audio jack reader.
 */
public class DeviceUtils {
    /**
     * The static pixel width value for the printable portion of the paper
     */
    public static final int PRINTABLE_WIDTH_IN_PIXELS = 405;

    /**
     * Shared by the whole process. The connect methods empty this vector before they add a device,
     * so after them it holds one device. The newest entry is treated as the current device.
     */
    static Vector<PeripheralDevice> peripheralDevices = new Vector<PeripheralDevice>();
    /**
     * Null until initBluetooth runs. Methods that use it throw NullPointerException before then.
     */
    static VersionedBluetoothAdapter btAdapter = null;
    static BluetoothReceiver bluetoothReceiver = null;
    static final int BTTYPE_NONE = -1;
    static int bluetoothStatus = BTTYPE_NONE;
    
    DeviceUtils() {}
    
    // -------------------------------------------------------------------------
    // Initialization
    // -------------------------------------------------------------------------
    
    /**
     * The DeviceUtils initialization method.
     * The context passed in is used to register the Bluetooth Intent Receiver.
     * 
     * @param context This indicates the application context
     * for bluetooth communication
     * 
     */
	public static void initBluetooth(Context context) {
		// Any failure here is only printed, so the caller gets no signal. btAdapter may then be
		// set while the receiver is not registered.
		try {
			// create the bluetooth adapter
			btAdapter = VersionedBluetoothAdapter.newInstance();

			// BroadcastReceiver for bluetooth changes
			bluetoothReceiver = new BluetoothReceiver();

			// Register for broadcasts on BluetoothAdapter state change
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			filter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
			filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

			// perform the registration
			context.registerReceiver(bluetoothReceiver, filter);

			// Enabling is only requested when the radio is off. enable returns before the radio is
			// on; state changes arrive through the receiver registered above.
			if (!btAdapter.isEnabled()) {
				btAdapter.enable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

	}

	/**
	 * Closes the bluetooth peripheralDevices and cleans up for their termination.
	 * It should be called during the applications onDestroy process
	 * @param context This indicates the application context for bluetooth communication
	 */
	public static void cleanupBluetooth(Context context) {
		// Devices are disconnected before the receiver is dropped. If initBluetooth never ran,
		// clearAll throws, the exception is caught, and unregisterReceiver is skipped.
		try {
			
			// disconnect each peripheralDevice
			disconnectPeripheralDevice();
			// Released the bluetooth receiver references
			bluetoothReceiver.clearAll();
			// Unregister the broadcast receiver (important)
			context.unregisterReceiver(bluetoothReceiver);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Convenience function to determine if any of the possible 
	 * bluetooth peripheralDevices are connected
	 * @return boolean True if any bluetooth device is connected. False otherwise.
	 */
	public static boolean isDeviceConnected() {
		// The audio jack reader counts here too, since it holds the swiper role.
		return (isPrinterConnected() || isSwiperConnected() || isTaxiMeterConnected());
	}
    
	/**
	 * Disconnects the all Peripheral Devices (if available)
	 */
	public static void disconnectPeripheralDevice() {
		// disconnect from any device
		if (getPeripheralDevice() != null) {
			// Roles are cleared first so getPrinter and getSwiper stop returning the device. Only
			// the newest device is disconnected; any older entries are just removed from the
			// vector below.
			getPeripheralDevice().setAsPrinter(false);
			getPeripheralDevice().setAsSwiper(false);
			getPeripheralDevice().disconnect();
			
			peripheralDevices.removeAllElements();
		}
	}

	/**
     * Gets List of Bonded Devices. 
     * 
     * @return array list of bonded device names
     */
	public static ArrayList<String> getBondedDeviceNames() {

		// Entries are used as addresses and looked up one by one. A failed lookup or a null name
		// is printed and skipped, so this list can be shorter than getBondedDeviceAddresses and
		// the indexes need not line up.
		ArrayList<String> list = btAdapter.getBondedDeviceNames();
		ArrayList<String> maskedNames = new ArrayList<String>();

		int N = list.size();

		for (int i = 0; i < N; i++) {
			// look up each bonded address and mask its name
			try {
				VersionedBluetoothDevice device = VersionedBluetoothDevice
						.newInstance(list.get(i));
				String name = device.getName();

				maskedNames.add(getMaskedDeviceName(name));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return maskedNames;
	}
	
	/**
	 * Gets a List of Bonded Devices.
	 * @return  ArrayList<String>  String ArrayList of the bonded device addresses
	 */
	public static ArrayList<String> getBondedDeviceAddresses() {
		// Returns the addresses of the bonded devices without masking their names
		return btAdapter.getBondedDeviceNames();
	}


	/**
	 * Assigns a PeripheralDeviceListener and builds a 
	 * connection thread with the associated Peripheral Device (if available).
	 * 
	 * @param pdl This is a reference to a PeripheralDeviceListener object.
	 * @throws DeviceException 
	 */
	public static void setSwipeListener(PeripheralDeviceListener pdl) throws DeviceException {
		
		// check for available Peripheral Device
		PeripheralDevice pd = getSwiper();
		
		// Throws unless a connected device holds the swiper role, not only when nothing is paired.
		if (pd == null) {
			throw new DeviceException("No Device Connected!");
		}
		else {
			// When a listener thread already exists, it is stopped, the thread reference is
			// dropped, and 100 ms pass before the new listener is attached and listening starts
			// again.
			if (pd._dataListenerThread != null) {
				// reset the existing listener thread
				pd.stopListeningForData();
				pd._dataListenerThread = null;
				
				try {
					// wait a small interval
					Sleep(100);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// assign the listener & start listening for data
			pd.setPeripheralDeviceListener(pdl);
			pd.startListeningForData();
		}
	}
	
	/**
	 * Stops the connection thread and removes the associated Listener
	 * @throws DeviceException
	 */
	public static void cancelSwipeListener() throws DeviceException {
		
		// check for available Peripheral Device
		PeripheralDevice pd = getSwiper();
		
		if (pd == null) {
			throw new DeviceException("No Device Connected!");
		}
		else {
			// remove the listener & stop listening for data
			pd.setPeripheralDeviceListener(null);
			pd.stopListeningForData();
		}
	}
	
	/**
	 * Sends to the newest device whatever its roles, not to getPrinter, so the call reaches it
	 * even when it is not set as printer.
	 */
	public static void print(String data) throws DeviceException {
		if (getPeripheralDevice() == null) {
			throw new DeviceException("No Connected Devices!");
		}
		else {
			getPeripheralDevice().print(data);
		}
	}
	
	/**
	 * Same target rule as print. Width and height are passed through unchecked.
	 */
	public static void printGraphic(byte[] data, int width, int height) throws DeviceException {
		if (getPeripheralDevice() == null) {
			throw new DeviceException("No Connected Devices!");
		}
		else {
			getPeripheralDevice().printGraphic(data, width, height);
		}
	}
    
	/**
	 * Connects a new Paired Device.
	 * @param btAddress this is the address of the device to connect
	 * @param pdl this is a PeripheralDeviceListener object
	 * @return boolean If connection is successful,this returns TRUE; otherwise,
	 *         FALSE.
	 * @throws DeviceException 
	 */
	public static boolean connectPeripheralDevice(Context context, String btAddress, PeripheralDeviceListener pdl) throws DeviceException {
		// disconnect from any other possibly connected device first
		disconnectPeripheralDevice();
		
		// True here means a new device was appended, so lastElement is that device.
		if (getNewPeripheralDevice(context, btAddress, pdl)) {

			PeripheralDevice tempDevice =  peripheralDevices.lastElement();
			
			// assign member variables
			tempDevice._context = context;
			tempDevice.setPeripheralDeviceListener(pdl);

			// attempt to connect
			if (!tempDevice.connect()) {
				// A failed connect removes the new entry, so a failed attempt leaves nothing
				// behind.
				peripheralDevices.removeElement(tempDevice);
				return false;
			}

			// Roles are set only after a successful connect. getPrinter and getSwiper need both a
			// role and isConnected, so they cannot return the device before this.
			tempDevice.setAsPrinter(true);
			tempDevice.setAsSwiper(true);

			return true;

		} else {
			return false;
		}
	}
	
	/**
	 * Connect to an auto detected Unimag Swipe Reader Device.
	 * @param context
	 *          this is the application Context
	 * @param pdl
	 *          this is a PeripheralDeviceListener object
	 * @return boolean If connection is successful,this returns TRUE; otherwise,
	 *         FALSE.
	 * @throws DeviceException
	 */
	public static boolean connectAJRPeripheralDevice(Context context, PeripheralDeviceListener pdl) throws DeviceException {
		// disconnect from any other possibly connected device first
		disconnectPeripheralDevice();
		
		// The audio jack reader has no Bluetooth address. The literal "unimag" selects it in
		// getNewPeripheralDevice.
		if (getNewPeripheralDevice(context, "unimag", pdl)) {

			PeripheralDevice tempDevice = peripheralDevices.lastElement();
			
			// assign member variables
			tempDevice._context = context;
			tempDevice.setPeripheralDeviceListener(pdl);

			// attempt to connect
			if (!tempDevice.connect()) {
				peripheralDevices.removeElement(tempDevice);
				return false;
			}

			// The audio jack reader gets the swiper role only, never the printer role.
			tempDevice.setAsPrinter(false);
			tempDevice.setAsSwiper(true);


			return true;

		} else {
			return false;
		}
	}
	
	/**
	 * Creates a new PeripheralDevice object, based on the specified device name.
	 * If this method returns TRUE, the respective peripheral device is always
	 * found in the last index for protected vector peripheralDevices.
	 * 
	 * 
	 * @param btAddress
	 *          this indicates the address of the device, or "unimag"
	 *          for the audio jack reader.
	 *          
	 * @return boolean If the device is found is registered in the vector, this 
	 * 				   returns TRUE; otherwise, FALSE.
	 * @throws DeviceException 
	 */
	static boolean getNewPeripheralDevice(Context context, String btAddress, PeripheralDeviceListener pdl) throws DeviceException {
		int i, N;
		
		String fullName;
		// modified for UniMag check
		if(btAddress.equalsIgnoreCase("unimag")){
			// Case is ignored when the literal is checked. The lowercased name is what gets
			// matched against InternalNames.
			fullName= "unimag";
		}else{
			// retrieve fullName. Can only do this once the device is paired 
			// Paired Devices only!
			fullName = btAdapter.getRemoteDeviceName(btAddress);
		}
		

		// check if the device is already connected
		for (i = 0; i < peripheralDevices.size(); i++) {
			PeripheralDevice tempDevice = peripheralDevices
					.elementAt(i);

			// A device already in the vector with this address is reused. If it is connected, this
			// throws; otherwise it is reconnected and dropped on failure. Either way false is
			// returned, because nothing new was appended and callers read lastElement only on
			// true.
			if (btAddress.equals(tempDevice.getDeviceAddress())) {
				if (tempDevice.isConnected()) {
					throw new DeviceException("Device already connected!");
				}
				else {
					tempDevice.setPeripheralDeviceListener(pdl);
					if (!tempDevice.connect()) {
						peripheralDevices.removeElement(tempDevice);
					}
					return false;
				}
			}

		}

		// The remote name can be null, for example when it is not yet known. No device can be
		// chosen then.
		if (fullName == null) {
			return false;
		}
		
		// loop through the internal names to find a match
		N = PeripheralDevice.InternalNames.length;
		// Index 0 is never matched. Each entry is searched for as a substring of the lowercased
		// name, so entries must be lowercase to match. The first matching index decides; an index
		// without a case below ends the search with false.
		for (i = 1; i < N; i++) {
			// if matched add the corresponding peripheral device
			if (fullName.toLowerCase().indexOf(PeripheralDevice.InternalNames[i]) >= 0) {
				// Case numbers are positions in PeripheralDevice.InternalNames and must move with
				// that array.
				switch (i) {
				// Only this device is built without an address or listener.
				case PeripheralDevice.UNIMAG_AUDIO_SWIPER:
					// For the Audio Jack Device, we need to pass Context
					// Check the Device Constructor
					peripheralDevices.addElement(new UnimagAudiojackReader(context));
					return true;
				case PeripheralDevice.SMS200:
					peripheralDevices.addElement(new SMS200Manager(context, btAddress, pdl, false, 0));
					return true;
				case PeripheralDevice.ZR60SP:
				case PeripheralDevice.AB320M:
					peripheralDevices.addElement(new AB320MManager(context, btAddress, pdl, false, 0));
					return true;
				case PeripheralDevice.SH2000:
				case PeripheralDevice.CHARGE:
				case PeripheralDevice.CJ50SP:
					peripheralDevices.addElement(new SH2000Manager(context, btAddress, pdl, false, 0));
					return true;
				// Indexes 5 and 6 build the same meter manager.
				case PeripheralDevice.DESKTOP_METER:
	                peripheralDevices.addElement(new PulsarMeterManager(context,btAddress,pdl,false, 0));
					return true;
				case PeripheralDevice.PULSAR_METER:
	                peripheralDevices.addElement(new PulsarMeterManager(context,btAddress,pdl,false, 0));
					return true;
				case PeripheralDevice.BLUEBAMBOO_P25M:
					peripheralDevices.addElement(new BlueBambooP25Manager(context, btAddress, pdl, false, 0));
					return true;
				case PeripheralDevice.WOOSIM_PORTi_SC30:
					peripheralDevices.addElement(new WooSimManager(context, btAddress, pdl, false, 0));
					return true;
				case PeripheralDevice.POCKET_SPECTRUM:
					peripheralDevices.addElement(new PocketSpectrumManager(context, btAddress, pdl, false, 0));
					return true;
				default:
					break;
				}
				break;
			}
		}

		return false;
	}

	/**
	 * Returns the last peripheral device in the vector peripheralDevices.
	 * 
	 * @return PeripheralDevice If successful, this returns a reference to the PeripheralDevice object 
	 * peripheralDevices vector; otherwise, this returns NULL.
	 */
	static PeripheralDevice getPeripheralDevice() {
		// Returns the newest entry whatever its role or connection state.
		if (peripheralDevices != null && peripheralDevices.size() != 0) {
			return (peripheralDevices.lastElement());
		} else {
			return null;
		}
	}

	/**
	 * Returns the first connected peripheral device in the vector
	 * peripheralDevices set as the provided device type.
	 * 
	 * @param PeripheralDeviceType
	 *            This parameter should be 1 (printer), 2 (swiper)
	 *            or 4 (taxi meter).
	 * @return Device If successful, this returns a reference to the Device
	 *         object in the peripheralDevices vector; otherwise, this returns
	 *         NULL.
	 *         This method overloads
	 *         <link>getPeripheralDevice()</link>
	 */			
	static PeripheralDevice getPeripheralDevice(int PeripheralDeviceType) {
		PeripheralDevice tempDevice;
		int index;

		// Vector order decides which of several matching devices is returned. Devices that are not
		// connected are passed over.
		for (index = 0; index < peripheralDevices.size(); index++) {
			tempDevice = peripheralDevices.elementAt(index);

			if (tempDevice.isSetAsType(PeripheralDeviceType)
					&& tempDevice.isConnected()) {
				return tempDevice;
			}
		}
		return null;
	}

	/**
	 * Returns the first connected peripheral device in the vector
	 * peripheralDevices set as a printer.
	 * 
	 * @return If successful, this returns a reference to the PeripheralDevice
	 *         object; otherwise, this returns NULL.
	 */
	static PeripheralDevice getPrinter() {
		return getPeripheralDevice(PeripheralDevice.PRINTER);
	}

	/**
	 * Returns the first connected PeripheralDevice in the vector
	 * peripheralDevices set as a credit card (MSR) reader.
	 * 
	 * @return If successful, this returns a reference to the PeripheralDevice
	 *         object; otherwise, this returns NULL.
	 */
	static PeripheralDevice getSwiper() {
		return getPeripheralDevice(PeripheralDevice.MSR);
	}

	/**
	 * Gives boolean value to determine if msr is connect 
	 * 
	 * @return boolean this returns true if a Swiper is Connected
	 */
	public static boolean isMSRConnect() {
		return isSwiperConnected();
	}

	/**
	 * Gives the serial number
	 * 
	 * @return String this returns the serial number.
	 */
	public static String getSerialNumber() {
		return "";
	}

	/**
	 * Returns the connected PeripheralDevice in the vector peripheralDevices set as a
	 * taximeter.
	 * 
	 * @return If successful, this returns a reference to the PeripheralDevice
	 *         object; otherwise, this returns NULL.
	 */
	static PeripheralDevice getTaxiMeter() {
		return getPeripheralDevice(PeripheralDevice.TAXIMETER);
	}

	/**
	 * Convenience function to determine if the associated printer is connected.
	 * 
	 * @return boolean True if the printer is connected. False otherwise.
	 */
	static boolean isPrinterConnected() {
		PeripheralDevice device = getPrinter();
		if (device == null) {
			return false;
		}
		return device.isConnected();
	}

	/**
	 * Convenience function to determine if any of the possible associated
	 * Wireless Card Swipers are connected.
	 * 
	 * @return boolean True if any type of swiper is connected. False otherwise.
	 */
	static boolean isSwiperConnected() {
		PeripheralDevice device = getSwiper();
		if (device == null) {
			return false;
		}
		return device.isConnected();
	}

	/**
	 * Convenience function to determine if any of the possible associated
	 * Bluetooth Meter Devices are connected.
	 * 
	 * @return boolean True if any type of taximeter is connected. False
	 *         otherwise.
	 */
	static boolean isTaxiMeterConnected() {
		PeripheralDevice device = getTaxiMeter();
		if (device == null) {
			return false;
		}
		return device.isConnected();
	}
	
	/**
	 * Returns the device type as a string. 
	 * @param device is the peripheral device
	 * @return String this indicates the type of device
	 * Possible values are: Printer, Swiper, Meter
	 */
	static String getPeripheralDeviceTypeString(PeripheralDevice device){
		// Example: printer and swiper roles give "Printer/Swiper"; no role gives "".
		String typeString = "";
		
		// Check device status
		if (device.isSetAsPrinter()) {
			typeString += "Printer";
		}
		if (device.isSetAsSwiper()) {
			if (!typeString.equals("")) {
				typeString += "/";
			}
			typeString += "Swiper";
		}
		if (device.isSetAsTaxiMeter()) {
			if (!typeString.equals("")) {
				typeString += "/";
			}
			typeString += "Meter";
		}
		return typeString;
	}
	
	/**
	 * Returns a reference to the specified peripheralDevices object in the protected
	 * vector peripheralDevices.
	 * 
	 * @param deviceName
	 *            this is the internal device name
	 * @return PeripheralDevice this indicates the reference to the specified
	 *         peripheralDevice object in the vector peripheralDevices. If the device
	 *         name is not found, this method returns NULL.
	 */
	static PeripheralDevice getPeripheralDeviceByName(
			String deviceName) {
		PeripheralDevice tempDevice;
		int i;
		for (i = 0; i < peripheralDevices.size(); i++) {
			tempDevice = peripheralDevices.elementAt(i);

			// Exact, case-sensitive match on the device's own name.
			if (tempDevice.getDeviceName().equals(deviceName)) {
				return tempDevice;
			}
		}
		return null;
	}

	/**
	 * Assigns an external PeripheralDeviceListener, to associate with the connected 
	 * Taxi Meter Device.
	 * @param pdl this is a PeripheralDeviceListener object
	 */
	static void setExternalListener(PeripheralDeviceListener pdl) {
		// Does nothing, and reports nothing, when no connected meter exists.
		PeripheralDevice device = getTaxiMeter();
		if (device != null) {
			device.setPeripheralDeviceListener(pdl);
			device.startListeningForData();
		}
	}

	/**
	 * Cancels the external PeripheralDeviceListener for the PeripheralDevice
	 * object, which is an external Taxi Meter.
	 */
	static void cancelExternalListener() {
		PeripheralDevice device = getTaxiMeter();
		if (device != null) {
			device.setPeripheralDeviceListener(null);
			device.stopListeningForData();
		}
	}
		
	/**
	 * Maps known device names to their CHARGE Anywhere product names.
	 * @param name the reported device name
	 * @return the masked name, or the given name if it is not a known device
	 */
	static String getMaskedDeviceName(String name) {
		// Checks run in order, so a name containing both "charge" and "p25" maps to CJ50SP. A null
		// name throws NullPointerException.
		String lowerName = name.toLowerCase();
		if (lowerName.indexOf("sh2000") != -1 || lowerName.indexOf("charge") != -1 || lowerName.indexOf("cj50sp") != -1) {
			return "CHARGE Anywhere CJ50SP";
		}
		else if (lowerName.indexOf("ab320m") != -1 || lowerName.indexOf("zr60sp") != -1) {
			return "CHARGE Anywhere ZR60SP";
		}
		else if (lowerName.indexOf("p25") != -1) {
			return "CHARGE Anywhere BX10SP";
		}
		else if (lowerName.indexOf("woosim") != -1) {
			return "CHARGE Anywhere WX40SP";
		}
		else {
			return name;
		}
	}

	static String getManufacturer() { 
		String manuf = ""; 
		try { 
		    // Read by reflection. Any failure, including a null value, leaves "". The result is
		    // lowercase.
		    Field field=Build.class.getDeclaredField("MANUFACTURER"); 
		    field.setAccessible(true); 
		    manuf = field.get(Build.class).toString().toLowerCase(); 
		    System.out.println("manufacturerName: " + manuf);
		} catch (Exception ex) { 
		    System.err.println("getManufacturerName, got an exception during getting Field : " + ex.toString()); 
		} 
		return manuf; 
	}

	static boolean isUnimagCompatible() {
		return true;
	}
	
	static void checkE2EMode(Context c) {
		// Only the exact string "1" turns the mode on. A missing preference defaults to "0", and
		// any other value counts as off.
		String e2e = Transaction.getSharedPref(c, "E2EMode", "0");
		boolean secure = e2e.equals("1");
		if( secure){
			throw new IllegalArgumentException("Encrypted Swiper Required");
		}
	}
	
	static boolean checkE2EMode() {
		// Needs a connected swiper; with none, getSwiper returns null and this throws
		// NullPointerException.
		Context c = DeviceUtils.getSwiper()._context;
		String e2e = Transaction.getSharedPref(c, "E2EMode", "0");
		boolean secure = e2e.equals("1");
		return secure;
	}

	static String byteArrayToHexString(byte[] data){
		StringBuffer str = new StringBuffer();
		for (byte b : data ) {
			// %X formats a negative byte as unsigned, so (byte)-1 gives "FF". Each call also
			// writes the full hex string to the debug log under tag DUMP.
			str.append(String.format("%02X", b));
		}
		Log.d("DUMP", str.toString());
		return str.toString();
	}
	
	static String byteArrayToString(byte[] byteArray) {
		// Null gives "" rather than an exception.
		if(byteArray==null) return "";
		char hexDigits[] = { '0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		StringBuffer sb = new StringBuffer();
		 
		for (int count = 0; count < byteArray.length; count++) {
			// Masking before the shift keeps the sign bits out, so (byte)0xA5 gives 'A' then '5'.
			sb.append(hexDigits[(byteArray[count] & 0xf0) >> 4]);
			sb.append(hexDigits[byteArray[count] & 0x0f]);
		}
		
		return sb.toString();
	}
	
	static byte[] concatByteArrays(byte[] a, byte[] b) {
		byte ret[] = null;
		// Example: {1,2} and {3} give {1,2,3}. When only one array is non-empty, that same array
		// is returned, not a copy. When both are null or empty, null is returned.
		if (a != null && b != null && a.length > 0 && b.length > 0) {
			ret = new byte[a.length + b.length];
			System.arraycopy(a, 0, ret, 0, a.length);
			System.arraycopy(b, 0, ret, a.length, b.length);
		} else if (a != null && a.length > 0) {
			ret = a;
		} else if (b != null && b.length > 0) {
			ret = b;
		}
		return ret;
	}

	/**
	 * Convenience function to sleep while ignoring interruptions
	 * @param milliseconds
	 */
	static void Sleep(int milliseconds) {
		try {
			// An interrupt ends the sleep early and is swallowed. The thread's interrupt status
			// stays cleared.
			Thread.sleep(milliseconds);
		} catch (Exception ex) {
			// Do nothing
		}
	}

	public static String removeChar(String s, char c) {
		int length = s.length();
		StringBuffer sb = new StringBuffer(length);
		// Example: removeChar("12:34", ':') gives "1234". A null string throws
		// NullPointerException.
		for (int i = 0; i < length; i++) {
			if (s.charAt(i) != c)
				sb.append(s.charAt(i));
		}
		return sb.toString();
	}

    /**
     * Get some device information to assist with customer support
     * @param ctx
     */
	public static String getSupportInformation(Context ctx) {
		StringBuffer buff = new StringBuffer();
		buff.append("\n CA SDK Ver: " +  Transaction.getSDKVersion());
		buff.append("\nAndroid OS: " + Build.VERSION.RELEASE);
		buff.append("\nMAKE: " + Build.MANUFACTURER);
		buff.append("\nMODEL: " + Build.MODEL);
		buff.append("\nDevice: " + Build.DEVICE);
		buff.append("\nID: " + Build.ID);
		buff.append("\nProduct: " + Build.PRODUCT);
		buff.append("\nBrand: " + Build.BRAND);
		buff.append("\nHardware: " + Build.HARDWARE);
		try {
			// The serial line is left out when the value is null or empty.
			String temp = Build.SERIAL;
			if (temp != null && !temp.equals("")) {
				buff.append("\nSerial: " + temp);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}

		buff.append("\nIdentification:   " + getRegIdentificationForSupport(ctx));
		// Swiper details appear only for a connected device holding the swiper role. The audio
		// jack reader adds its own support info.
		PeripheralDevice swiper = getSwiper();
		if(swiper != null){
			buff.append("\nSwiper: " + swiper.getDeviceName());
			if(swiper instanceof UnimagAudiojackReader){
				buff.append(((UnimagAudiojackReader) swiper).getUniMagSupportInfo());
			}
			
		}
		return buff.toString();
	}

	private static String getRegIdentificationForSupport(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("BelbeRenSDKSharedPreferences",
				Activity.MODE_PRIVATE);
		// Returns "" when the id was never stored.
		String value = sp.getString("PosDevId", "");
		return value;
	}

}
