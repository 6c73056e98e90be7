package com.alnolix.mpos.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.alnolix.mpos.sdk.callbacks.CheckDeviceSetupCallback;
import com.alnolix.mpos.sdk.callbacks.CheckFirmwareUpdateCallback;
import com.alnolix.mpos.sdk.callbacks.ConfigureBeepCallback;
import com.alnolix.mpos.sdk.callbacks.ConfigureIdleShutdownTimeoutCallback;
import com.alnolix.mpos.sdk.callbacks.DeviceSetupCallback;
import com.alnolix.mpos.sdk.callbacks.DeviceSetupWithProgressCallback;
import com.alnolix.mpos.sdk.callbacks.GetBatteryLevelCallback;
import com.alnolix.mpos.sdk.callbacks.GetSerialNumberCallback;
import com.alnolix.mpos.sdk.callbacks.ReadMagneticCardDataCallback;
import com.alnolix.mpos.sdk.callbacks.UpdateFirmwareCallback;
import com.alnolix.mpos.sdk.callbacks.WaitForCardRemovalCallback;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.jni.NativeHelper;
import com.alnolix.mpos.sdk.utils.InputParameterValidation;
import com.roam.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.roam.roamreaderunifiedapi.callback.AudioJackPairingListenerWithDevice;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandlerWithAudioJackDetection;
import com.roam.roamreaderunifiedapi.callback.ReleaseHandler;
import com.roam.roamreaderunifiedapi.callback.SearchListener;
import com.roam.roamreaderunifiedapi.callback.TurnOnDeviceCallback;
import com.roam.roamreaderunifiedapi.constants.CommunicationType;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.data.Device;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Used to setup, configure, and get information from the card reader.
 */
public class PaymentDevice {
    /**
     * The one dispatcher that initialize hands to the native device manager. It is the only code
     * here that changes deviceConnected, and it passes each native status event on to
     * statusHandlers.
     */
    private final StatusDispatcher statusDispatcher = new StatusDispatcher();

    /**
     * Handlers are kept in registration order. Duplicates are refused on registration, so each
     * handler is notified at most once per event. The list is copied on each change, so the native
     * thread's events walk it while the app registers and unregisters.
     */
    private final List<DeviceStatusHandler> statusHandlers = new CopyOnWriteArrayList<DeviceStatusHandler>();

    /**
     * The accessors and ensure methods read each flag under its own lock below. The writers in
     * this class set it under that same lock.
     */
    private boolean deviceConnected;
    private boolean deviceTypeSet;
    private boolean deviceInitialized;
    private boolean releasing;

    private final Object connectionLock = new Object();
    private final Object deviceTypeLock = new Object();
    private final Object releaseLock = new Object();
    private final Object initLock = new Object();

    /*
     * public methods
     */

    /**
     * Sets a list of {@link DeviceType}s.
     * Only card readers that can communicate via audio jack are accepted.
     *
     * @param deviceTypes List of {@link DeviceType}.
     * @throws IllegalArgumentException If null or an empty list is passed as an argument, or the list
     *                                  contains a card reader that cannot communicate via audio jack
     * @throws IllegalStateException    If device resources are being released
     */
    public void setDeviceTypes(List<DeviceType> deviceTypes) throws IllegalArgumentException
    {
        // Null and empty lists fail with IllegalArgumentException before the releasing check, so
        // argument errors are reported ahead of state errors.
        InputParameterValidation.requiresNonNull(deviceTypes, "deviceTypes cannot be null");
        InputParameterValidation.requiresNonEmpty(deviceTypes);

        ensureNotReleasing();

        // These readers are rejected because, as the message states, they cannot communicate via
        // audio jack. Every check runs before any state changes, so a failed call leaves the
        // previous configuration in place.
        if(deviceTypes.contains(DeviceType.MOBY3000) || deviceTypes.contains(DeviceType.RP45BT) || deviceTypes.contains(DeviceType.MOBY8500)){
            throw new IllegalArgumentException("deviceTypes should contain only card readers that can communicate via audio jack");
        }

        // Nothing in this class ever clears this flag, not even release. Once a type is set, the
        // type checks pass for the rest of the object's life.
        synchronized (deviceTypeLock) {
            deviceTypeSet = true;
        }

        NativeHelper.setDeviceTypes(deviceTypes);
    }

    /**
     * Sets the {@link DeviceType} of the payment device.
     *
     * @param deviceType {@link DeviceType} to set for the device
     * @throws IllegalArgumentException If null is passed as an argument
     * @throws IllegalStateException    If device resources are being released
     */
    public void setDeviceType(DeviceType deviceType) throws IllegalArgumentException
    {
        InputParameterValidation.requiresNonNull(deviceType, "deviceType cannot be null");

        ensureNotReleasing();

        synchronized (deviceTypeLock) {
            deviceTypeSet = true;
        }

        NativeHelper.setDeviceType(deviceType);
    }

    /**
     * Initializes the Payment Device with a context.
     * This method initializes the device manager and registers for device status updates.
     *
     * @param context Application context.
     * @throws IllegalArgumentException If null is passed as a parameter
     * @throws IllegalStateException    If the device type is not set or device resources are being released
     */
    public void initialize(Context context) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(context, "context cannot be null");

        // The type is checked before the releasing flag, so calling this before any setDeviceType
        // reports the missing type first.
        ensureDeviceTypeSet();
        ensureNotReleasing();

        // The flag is set before the native manager starts. Release and the initialized checks
        // therefore accept calls as soon as initialization begins.
        synchronized (initLock) {
            deviceInitialized = true;
        }

        NativeHelper.initializeDeviceManager(context, statusDispatcher);
    }

    /**
     * To search for Payment Device(s) with the device types set, for the given duration.
     *
     * @param context        Application context.
     * @param includeBonded  Whether to include or exclude bonded devices in the search results.
     * @param duration       Duration of the search
     * @param searchListener Search listener
     * @throws IllegalArgumentException If null is passed as a parameter
     * @throws IllegalStateException    If the device type is not set
     */
    public void search(Context context, boolean includeBonded, long duration, SearchListener searchListener) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(context, "context cannot be null");
        InputParameterValidation.requiresNonNull(searchListener, "search listener cannot be null");

        ensureDeviceTypeSet();

        NativeHelper.searchDevicesWithDuration(context, includeBonded, duration, searchListener);
    }

    /**
     * To search for Payment Device(s) with the device types set.
     *
     * @param context        Application context.
     * @param includeBonded  Whether to include or exclude bonded devices in the search results.
     * @param searchListener Search listener
     * @throws IllegalArgumentException If null is passed as a parameter
     * @throws IllegalStateException    If the device type is not set
     */
    public void search(Context context, boolean includeBonded, SearchListener searchListener) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(context, "context cannot be null");
        InputParameterValidation.requiresNonNull(searchListener, "search listener cannot be null");

        ensureDeviceTypeSet();

        NativeHelper.searchDevices(context, includeBonded, searchListener);
    }

    /**
     * To search for Payment Device(s) with the device types set, including bonded devices.
     *
     * @param context        Application context.
     * @param searchListener Search listener
     * @throws IllegalArgumentException If null is passed as a parameter
     */
    public void search(final Context context, final SearchListener searchListener) throws IllegalArgumentException {
        // This overload always includes bonded devices in the results.
        search(context, true, searchListener);
    }

    /**
     * Stops an ongoing search.
     *
     * @throws IllegalStateException If the device type is not set
     */
    public void stopSearch() throws IllegalStateException {
        ensureDeviceTypeSet();

        NativeHelper.stopSearch();
    }

    /**
     * Selects a payment device to be used as the one to which a connection should be established.
     *
     * @param device Selected device from the list of devices returned after search
     * @throws IllegalArgumentException If null is passed as a parameter
     * @throws IllegalStateException    If the device type is not set
     */
    public void select(Device device) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(device, "device cannot be null");

        ensureDeviceTypeSet();

        // This only starts the connection. connected() turns true when the dispatcher later
        // receives onConnected.
        NativeHelper.connectDevice(device);
    }

    /**
     * Sets up the device.
     *
     * @param deviceSetupCallback The callback listener to be called when process completes
     * @throws IllegalArgumentException If null is passed as a parameter
     * @throws IllegalStateException    If the device is not connected
     */
    public void setup(DeviceSetupCallback deviceSetupCallback) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(deviceSetupCallback, "callback cannot be null");

        ensureConnected();

        SetupTask setupTask = new SetupTask(deviceSetupCallback);
        // On Honeycomb and later, execute() runs tasks one at a time on a shared serial executor.
        // This task blocks until the device answers, so the thread pool keeps it from holding up
        // other AsyncTasks.
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            setupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            setupTask.execute();
        }
    }

    /**
     * Sets up the device, reporting the setup progress.
     *
     * @param deviceSetupWithProgressCallback The callback listener to be called on progress and when process completes
     * @throws IllegalArgumentException If null is passed as a parameter
     * @throws IllegalStateException    If the device is not connected
     */
    public void setup(DeviceSetupWithProgressCallback deviceSetupWithProgressCallback) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(deviceSetupWithProgressCallback, "callback cannot be null");

        ensureConnected();

        SetupWithProgressTask setupWithProgressTask = new SetupWithProgressTask(deviceSetupWithProgressCallback);
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            setupWithProgressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            setupWithProgressTask.execute();
        }
    }

    /**
     * The device type of the device.
     *
     * @return the device type of the device
     */
    public DeviceType getType() throws IllegalStateException {
        ensureDeviceTypeSet();

        return NativeHelper.getType();
    }

    /**
     * Requests pairing with the audio jack device.
     *
     * @param audioJackPairingListener Receive pairing information here
     * @throws IllegalArgumentException If null is passed as a parameter
     * @throws IllegalStateException    If the device is not connected
     */
    public void requestPairing(AudioJackPairingListener audioJackPairingListener) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(audioJackPairingListener, "pairing listener cannot be null");

        ensureConnected();

        NativeHelper.requestPairing(audioJackPairingListener);
    }

    /**
     * Requests pairing with the audio jack device.
     *
     * @param audioJackPairingListenerWithDevice Receive pairing information here
     * @throws IllegalArgumentException If null is passed as a parameter
     * @throws IllegalStateException    If the device is not connected
     */
    public void requestPairing(AudioJackPairingListenerWithDevice audioJackPairingListenerWithDevice) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(audioJackPairingListenerWithDevice, "pairing listener cannot be null");

        ensureConnected();

        NativeHelper.requestPairingWithDevice(audioJackPairingListenerWithDevice);
    }

    /**
     * Confirms a pairing to the audio jack device.
     *
     * @param pairingConfirmed <i>true</i> if the user confirms the pairing, <i>false</i> otherwise.
     * @throws IllegalStateException If the device is not connected
     */
    public void confirmPairing(boolean pairingConfirmed) throws IllegalStateException {
        ensureConnected();

        NativeHelper.confirmPairing(pairingConfirmed);
    }

    /**
     * Returns the serial number of the payment device.
     *
     * @param getSerialNumberCallback The callback listener to be called when process completes
     * @throws IllegalArgumentException If null is passed as a parameter
     * @throws IllegalStateException    If the device is not connected
     */
    public void getDeviceSerialNumber(GetSerialNumberCallback getSerialNumberCallback) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(getSerialNumberCallback, "callback cannot be null");

        ensureConnected();

        NativeHelper.getSerialNumber(getSerialNumberCallback);
    }

    /**
     * Returns the battery level of the connected device.
     *
     * @param batteryLevelCallback The callback listener to be called when process completes
     * @throws IllegalArgumentException If null is passed as a parameter
     * @throws IllegalStateException    If the device is not connected
     */
    public void getBatteryLevel(GetBatteryLevelCallback batteryLevelCallback) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(batteryLevelCallback, "callback cannot be null");

        ensureConnected();

        NativeHelper.getBatteryLevel(batteryLevelCallback);
    }

    /**
     * To release resources used by the library.
     *
     * @throws IllegalStateException If the device is not initialized
     */
    public void release() throws IllegalStateException {
        // Unlike release(ReleaseHandler), this never sets the releasing flag. Initialized is
        // cleared before the native release starts, so guarded methods refuse new calls right
        // away.
        ensureInitialized();

        synchronized (initLock) {
            deviceInitialized = false;
        }

        NativeHelper.releaseDevice();
    }

    /**
     * To release resources used by the library.
     * The given ReleaseHandler callback's done method will be invoked once the device manager has released resources
     *
     * @param releaseHandler Will be invoked once the device manager has released resources
     * @throws IllegalArgumentException If null is passed as a parameter
     * @throws IllegalStateException    If the device is not initialized
     */
    public void release(final ReleaseHandler releaseHandler) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(releaseHandler, "release handler cannot be null");

        ensureInitialized();

        // While releasing is true, setDeviceType, setDeviceTypes and initialize throw
        // IllegalStateException. The initialized flag stays true until done, so calls guarded by
        // ensureInitialized or ensureConnected can still pass during the release.
        synchronized (releaseLock) {
            releasing = true;
        }

        NativeHelper.releaseDeviceWithHandler(new ReleaseHandler() {

            @Override
            public void done() {
                // Both flags are cleared before the client's handler runs, so that handler may
                // call initialize again from within done.
                synchronized (initLock) {
                    deviceInitialized = false;
                }
                synchronized (releaseLock) {
                    releasing = false;
                }

                releaseHandler.done();
            }
        });
    }

    /**
     * Checks whether a firmware update is available.
     *
     * @param checkFirmwareUpdateCallback The callback listener to be called when process completes
     * @throws IllegalArgumentException If null is passed as a parameter
     * @throws IllegalStateException    If the device is not connected
     */
    public void checkFirmwareUpdate(final CheckFirmwareUpdateCallback checkFirmwareUpdateCallback) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(checkFirmwareUpdateCallback, "callback cannot be null");

        ensureConnected();

        NativeHelper.checkFirmwareUpdate(checkFirmwareUpdateCallback);
    }

    /**
     * Performs the firmware update, reporting download and update progress.
     *
     * @param updateFirmwareCallback The callback listener to be called on progress and when process completes
     * @throws IllegalArgumentException If null is passed as a parameter
     * @throws IllegalStateException    If the device is not connected
     */
    public void updateFirmware(final UpdateFirmwareCallback updateFirmwareCallback) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(updateFirmwareCallback, "callback cannot be null");

        ensureConnected();

        UpdateFirmwareTask updateFirmwareTask = new UpdateFirmwareTask(updateFirmwareCallback);
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            updateFirmwareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            updateFirmwareTask.execute();
        }
    }

    /**
     * Checks if a device setup is required.
     *
     * @throws IllegalStateException If not connected
     */
    public boolean isSetupRequired() throws IllegalStateException {
        ensureConnected();

        return NativeHelper.isSetupRequired();
    }

    /**
     * Checks the device setup.
     *
     * @param checkDeviceSetupCallback The callback listener to be called when process completes
     * @throws IllegalArgumentException If null is passed as a parameter
     * @throws IllegalStateException    If the device is not connected
     */
    public void checkDeviceSetup(CheckDeviceSetupCallback checkDeviceSetupCallback) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(checkDeviceSetupCallback, "callback cannot be null");

        ensureConnected();

        NativeHelper.checkDeviceSetup(checkDeviceSetupCallback);
    }

    /**
     * To wait for card removal from the card reader within certain amount of time
     *
     * @param cardRemovalDurationInMilliseconds Card removal timeout
     * @param cardRemovalCallback               The callback listener to be called when process completes
     * @throws IllegalArgumentException If null is passed as a parameter
     * @throws IllegalStateException    If the device is not initialized
     */
    public void waitForCardRemoval(Integer cardRemovalDurationInMilliseconds, WaitForCardRemovalCallback cardRemovalCallback) throws IllegalArgumentException, IllegalStateException {
        InputParameterValidation.requiresNonNull(cardRemovalCallback, "card removal callback cannot be null");
        InputParameterValidation.requiresNonNull(cardRemovalDurationInMilliseconds, "cardRemovalTimeout cannot be null");

        // Only initialization is required here, not a connection, unlike most device calls in this
        // class.
        ensureInitialized();

        NativeHelper.waitForCardRemoval(cardRemovalDurationInMilliseconds, cardRemovalCallback);
    }

    /**
     * Registers a handler for connection status updates. If the device is initialized, the handler
     * is immediately told the current connection status.
     *
     * @param statusHandler Handler to be notified of connection status changes
     * @throws IllegalArgumentException If null is passed as a parameter
     */
    public void registerConnectionStatusUpdates(DeviceStatusHandler statusHandler) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(statusHandler, "status handler cannot be null");

        // A handler that is already registered is ignored. It gets no replay of the current state
        // and is never notified twice for one event. Under the connection lock, a connection event
        // comes either before the handler is told the state or after it is in the list.
        synchronized (connectionLock) {
            if (!statusHandlers.contains(statusHandler)) {
                // This immediate notification runs synchronously on the caller's thread, while
                // later events arrive through the main looper. Before initialize, nothing is sent.
                if (initialized()) {
                    if (deviceConnected) {
                        statusHandler.onConnected();
                    } else {
                        statusHandler.onDisconnected();
                    }
                }
                statusHandlers.add(statusHandler);
            }
        }
    }

    /**
     * Unregisters a handler from connection status updates.
     *
     * @param statusHandler Handler to be removed
     * @throws IllegalArgumentException If null is passed as a parameter
     */
    public void unregisterConnectionStatusUpdates(DeviceStatusHandler statusHandler) throws IllegalArgumentException {
        InputParameterValidation.requiresNonNull(statusHandler, "status handler cannot be null");

        // Removing a handler that was never registered does nothing.
        if (statusHandlers.contains(statusHandler)) {
            statusHandlers.remove(statusHandler);
        }
    }

    /**
     * Turns on the device via the audio jack.
     *
     * @param context           Application context
     * @param powerDeviceStatus The callback listener to be called when process completes
     * @throws IllegalArgumentException If null is passed as a parameter
     */
    public void turnOnDeviceViaAudioJack(Context context, TurnOnDeviceCallback powerDeviceStatus) {
        // There is no type, initialization or connection check here, so this can be called before
        // any other setup step.
        InputParameterValidation.requiresNonNull(powerDeviceStatus, "callback cannot be null");
        InputParameterValidation.requiresNonNull(context, "context cannot be null");

        NativeHelper.turnOnDeviceViaAudioJack(context, powerDeviceStatus);
    }

    /**
     * To configure card removal beep and card presentment beep
     *
     * @param disableCardRemovalBeep       - Use true to disable card Removal beep
     * @param disableCardPresentmentBeep   - Use true to disable card Presentment beep
     * @param configureBeepCallback  The callback listener to be called when process completes
     * @throws IllegalArgumentException If null is passed as a parameter
     */
    public void configureBeep(boolean disableCardRemovalBeep, boolean disableCardPresentmentBeep, ConfigureBeepCallback configureBeepCallback) throws IllegalArgumentException{
        InputParameterValidation.requiresNonNull(configureBeepCallback, "callback cannot be null");

        ensureConnected();

        NativeHelper.configureBeep(disableCardRemovalBeep, disableCardPresentmentBeep, configureBeepCallback);
    }

    /**
     * To read the magnetic stripe card data
     *
     * @param magneticCardDataCallback - callback
     * @throws IllegalArgumentException If null is passed as a parameter
     */
    public void readMagneticCardData(ReadMagneticCardDataCallback magneticCardDataCallback) throws IllegalArgumentException{
        InputParameterValidation.requiresNonNull(magneticCardDataCallback, "callback cannot be null");

        ensureConnected();

        NativeHelper.readMagneticCardData(magneticCardDataCallback);
    }

    /**
     * To configure the device idle shutdown timeout
     *
     * @param timeoutInSeconds - Timeout in seconds
     * @param idleShutdownTimeoutCallback - callback
     * @throws IllegalArgumentException If null is passed as a parameter
     */
    public void configureIdleShutdownTimeout(int timeoutInSeconds, ConfigureIdleShutdownTimeoutCallback idleShutdownTimeoutCallback) throws IllegalArgumentException{
        InputParameterValidation.requiresNonNull(timeoutInSeconds, "timeout cannot be null");
        InputParameterValidation.requiresNonNull(idleShutdownTimeoutCallback, "callback cannot be null");

        ensureConnected();

        NativeHelper.configureIdleShutdownTimeout(timeoutInSeconds, idleShutdownTimeoutCallback);
    }

    /**
     * Returns whether the device manager has been initialized
     *
     * @return Whether the device is initialized
     */
    public boolean initialized() {
        synchronized (initLock) {
            return deviceInitialized;
        }
    }

    /**
     * Returns the POS entry modes allowed by the device
     *
     * @return List of POSEntryModes
     */
    public List<POSEntryMode> allowedPOSEntryModes() throws IllegalStateException {
        ensureConnected();

        return NativeHelper.allowedPOSEntryModes();
    }

    /**
     * Returns the active communication type of the device
     *
     * @return the communication type
     */
    public CommunicationType getActiveCommunicationType() throws IllegalStateException {
        ensureConnected();

        return NativeHelper.getActiveCommunicationType();
    }

    /**
     * Returns the connection status of the device
     *
     * @return Whether the device is connected or not
     */
    public boolean connected() {
        synchronized (connectionLock) {
            return deviceConnected;
        }
    }

    /**
     * To check if device type is set or not
     **/
    private boolean isDeviceTypeSet() {
        synchronized (deviceTypeLock) {
            return deviceTypeSet;
        }
    }

    /**
     * To check if device is releasing resources
     */
    private boolean isReleasing() {
        synchronized (releaseLock) {
            return releasing;
        }
    }

    /**
     * Ensure that the device is in a connected state
     */
    private void ensureConnected() throws IllegalStateException {
        // Checks run in setup order: type, then initialization, then connection. The exception
        // therefore names the first step still missing.
        ensureDeviceTypeSet();
        ensureInitialized();

        if (!connected()) {
            throw new IllegalStateException("Device is not connected, see setDeviceType/setDeviceTypes and initialize");
        }
    }

    private void ensureNotReleasing() {
        if (isReleasing()) {
            throw new IllegalStateException("Device resources are being released. Wait for the ReleaseHandler " +
                    "callback's done method to be invoked before initializing again.");
        }
    }

    /**
     * Ensure that the DeviceType has been set
     */
    private void ensureDeviceTypeSet() throws IllegalStateException {
        if (!isDeviceTypeSet()) {
            throw new IllegalStateException("DeviceType not set, see setDeviceType or " +
                    "setDeviceTypes");
        }
    }

    /**
     * Ensure that the device manager is initialized
     */
    private void ensureInitialized() throws IllegalStateException {
        ensureDeviceTypeSet();

        if (!initialized()) {
            throw new IllegalStateException("Device is not yet initialized, see initialize");
        }
    }

    /*
     * Private StatusDispatcher class
     */

    private final class StatusDispatcher implements DeviceStatusHandlerWithAudioJackDetection {

        /**
         * Every status event is posted to the main looper, so registered handlers always run on
         * the UI thread, after the native thread has moved on. The flag is updated first, under
         * the lock connected() reads, so a handler calling connected() sees at least this update.
         */
        @Override
        public void onConnected() {
            synchronized (connectionLock) {
                deviceConnected = true;

                for (final DeviceStatusHandler statusHandler : statusHandlers) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            statusHandler.onConnected();
                        }
                    });
                }
            }
        }

        @Override
        public void onDisconnected() {
            synchronized (connectionLock) {
                deviceConnected = false;

                for (final DeviceStatusHandler statusHandler : statusHandlers) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            statusHandler.onDisconnected();
                        }
                    });
                }
            }
        }

        /**
         * An error counts as a disconnect. The flag is cleared, so every method guarded by
         * ensureConnected throws until onConnected arrives again.
         */
        @Override
        public void onError(final String error) {
            synchronized (connectionLock) {
                deviceConnected = false;

                for (final DeviceStatusHandler statusHandler : statusHandlers) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            statusHandler.onError(error);
                        }
                    });
                }
            }
        }

        /**
         * Detection events leave the connection flag untouched. They reach only handlers that
         * implement the audio jack detection interface; plain DeviceStatusHandlers never see them.
         */
        @Override
        public void onDetectionStarted() {
            for (final DeviceStatusHandler item : statusHandlers) {
                if (item instanceof DeviceStatusHandlerWithAudioJackDetection) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ((DeviceStatusHandlerWithAudioJackDetection) item).onDetectionStarted();
                        }
                    });
                }
            }
        }

        @Override
        public void onDetectionStopped() {
            for (final DeviceStatusHandler item : statusHandlers) {
                if (item instanceof DeviceStatusHandlerWithAudioJackDetection) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ((DeviceStatusHandlerWithAudioJackDetection) item).onDetectionStopped();
                        }
                    });
                }
            }
        }
    }

    /*
     * Private firmware update task class
     */

    final class UpdateFirmwareTask extends AsyncTask {
        /**
         * The worker thread blocks on this latch until the native update calls done. This turns
         * the callback-based native call into one background result, which onPostExecute delivers
         * on the UI thread.
         */
        private final CountDownLatch latch = new CountDownLatch(1);

        private final UpdateFirmwareCallback callback;

        // Result reported if the update never completes with a response code
        private Integer result = 4999;

        /**
         * The tag travels in slot 0 of the progress array, so one Long[] channel can carry both
         * phases.
         */
        private final Long downloadProgressTag = Long.valueOf(-1);
        private final Long updateProgressTag = Long.valueOf(-2);

        UpdateFirmwareTask(UpdateFirmwareCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runFirmwareUpdate();
        }

        @Override
        protected void onPostExecute(Object result) {
            callback.done((Integer) result);
        }

        @Override
        protected void onProgressUpdate(Object[] progress) {
            final Long[] p = (Long[]) progress;
            super.onProgressUpdate(p);
            // Any tag other than the download tag is treated as update progress. For example, {-1,
            // 2048, 8192} becomes downloadProgress(2048, 8192), and {-2, 512, 4096} becomes
            // updateProgress(512, 4096) after narrowing back to int.
            if (downloadProgressTag.equals(p[0])) {
                callback.downloadProgress(p[1], p[2]);
            } else {
                callback.updateProgress(p[1].intValue(), p[2].intValue());
            }
        }

        private Integer runFirmwareUpdate() {
            NativeHelper.doFirmwareUpdate(new UpdateFirmwareCallback() {
                @Override
                public void downloadProgress(Long bytesDownloaded, Long totalNumberOfBytesToDownload) {
                    // This runs on the native callback thread. publishProgress hands the values to
                    // onProgressUpdate on the UI thread.
                    publishProgress(new Long[]{downloadProgressTag, bytesDownloaded, totalNumberOfBytesToDownload});
                }

                @Override
                public void updateProgress(Integer bytesSentForUpdate, Integer totalNumberOfBytesForUpdate) {
                    // Update counts arrive as Integers and are widened to Long only so both phases
                    // can share the Long[] payload.
                    publishProgress(new Long[]{updateProgressTag, Long.valueOf(bytesSentForUpdate), Long.valueOf(totalNumberOfBytesForUpdate)});
                }

                @Override
                public void done(Integer responseCode) {
                    // This is written on the native callback thread and read after await on the
                    // worker thread. The countDown/await pair makes the write visible there.
                    result = responseCode;
                    latch.countDown();
                }
            });
            try {
                // The wait has no timeout, so the task finishes only when done is called or the
                // thread is interrupted. On interruption, whatever result holds at that moment is
                // returned: the default unless done has already run.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /*
     * Private setup with progress task class
     */

    final class SetupWithProgressTask extends AsyncTask {
        /**
         * This blocks its worker thread on the latch the same way UpdateFirmwareTask does, and it
         * relays progress to the UI thread through publishProgress.
         */
        private final CountDownLatch latch = new CountDownLatch(1);

        private final DeviceSetupWithProgressCallback callback;

        // Result reported if the setup never completes with a response code
        private Integer result = 4999;

        SetupWithProgressTask(DeviceSetupWithProgressCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runSetupWithProgress();
        }

        @Override
        protected void onPostExecute(Object result) {
            callback.done((Integer) result);
        }

        @Override
        protected void onProgressUpdate(Object[] progress) {
            Integer[] p = (Integer[]) progress;
            super.onProgressUpdate(p);
            callback.setupProgress(p[0], p[1]);
        }

        private Integer runSetupWithProgress() {
            NativeHelper.setupDeviceWithProgress(new DeviceSetupWithProgressCallback() {

                @Override
                public void setupProgress(int current, int total) {
                    // Current and total are boxed into an Integer[] so onProgressUpdate can unpack
                    // them on the UI thread.
                    publishProgress(new Integer[]{current, total});
                }

                @Override
                public void done(Integer responseCode) {
                    result = responseCode;
                    latch.countDown();
                }
            });
            try {
                // As with the firmware update, there is no timeout, and an interrupted wait
                // returns the default unless done has already run.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /*
     * Private setup task class
     */

    final class SetupTask extends AsyncTask {
        /**
         * This task has no progress channel; it blocks until the native setup calls done.
         */
        private final CountDownLatch latch = new CountDownLatch(1);

        private final DeviceSetupCallback callback;

        // Result reported if the setup never completes with a response code
        private Integer result = 4999;

        SetupTask(DeviceSetupCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runSetup();
        }

        @Override
        protected void onPostExecute(Object result) {
            callback.done((Integer) result);
        }

        private Integer runSetup() {
            NativeHelper.setupDevice(new DeviceSetupCallback() {
                @Override
                public void done(Integer responseCode) {
                    result = responseCode;
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
