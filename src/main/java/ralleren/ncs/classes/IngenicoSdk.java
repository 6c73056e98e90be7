/*
 * Wraps the card-reader SDK singleton for the taxi app. It selects and initializes a reader over
 * audio jack, Bluetooth or USB, logs in with the static credentials, and then either runs device
 * setup or hands off to TaxiPlexer to start a card sale or a prepaid-card request. Setup, firmware
 * checks, logoff and transaction updates finish in SDK callbacks, which drive one shared progress
 * dialog, toasts and text-to-speech on the TaxiPlexer singleton. Login network errors and failed
 * setups are retried after 4 seconds through Handlers. The steps are coordinated by
 * isIngenicoLogin and by TaxiPlexer flags such as isDeviceSetupCall, isBatteryCheckCall and
 * IS_SESSION_MAINTAINED.
 */
package ralleren.ncs.classes;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.alnolix.mpos.sdk.Ingenico;
import com.alnolix.mpos.sdk.callbacks.CheckDeviceSetupCallback;
import com.alnolix.mpos.sdk.callbacks.CheckFirmwareUpdateCallback;
import com.alnolix.mpos.sdk.callbacks.DeviceSetupCallback;
import com.alnolix.mpos.sdk.callbacks.EmailReceiptCallback;
import com.alnolix.mpos.sdk.callbacks.LoginCallback;
import com.alnolix.mpos.sdk.callbacks.LogoffCallback;
import com.alnolix.mpos.sdk.callbacks.UpdateFirmwareCallback;
import com.alnolix.mpos.sdk.callbacks.UpdateTransactionCallback;
import com.alnolix.mpos.sdk.constants.FirmwareUpdateAction;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.FirmwareInfo;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.UserProfile;
import com.alnolix.mpos.sdk.request.CreditSaleTransactionRequest;
import com.roam.roamreaderunifiedapi.constants.CommunicationType;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.data.Device;

import ralleren.ncs.AVL_Service;
import ralleren.ncs.TaxiPlexer;
import ralleren.regencycab.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound to one Context, which it uses for dialogs, permission checks and preferences. The
 * constructor fixes the audio-jack device list and stores the SDK singleton.
 */
public class IngenicoSdk {
    /**
     * The single progress dialog shared by every step. onLoadingStart reuses it while it is
     * showing, and onLoadingFinish dismisses it, so at most one dialog from this class is up at a
     * time.
     */
    private ProgressDialog progressDialog;
    /**
     * Set to true only by LoginCallbackImpl on response code 0. It is cleared on a failed login or
     * a successful logoff. doDeviceSetup and doFirmwareUpdate do nothing useful until it is true.
     */
    public boolean isIngenicoLogin = false; // Variable to check Weather Ingenico is login
    private Context context;
    /**
     * These are static, so every instance shares them. doLogin reads userName and userPassword, so
     * they must be filled in before login. loginSuccess overwrites userName with the name it is
     * given.
     */
    public static String HOSTNAME = "", API_KEY = "", CLIENT_VERSION = "", userName = "", userPassword = "";
    /**
     * Taken from Ingenico.getInstance() once, at construction. It is used to set Bluetooth device
     * types and to release the SDK on logoff, while the other methods call getInstance() again.
     */
    public final Ingenico ingenico;

    /**
     * Device types, for which line interface will be selected while initialization - HeadPhone
     */
    public List<DeviceType> audioJackDeviceTypes = new ArrayList<>();
    /**
     * Becomes true only after a successful audio-jack initialize. The Bluetooth path never sets
     * it, and nothing here resets it.
     */
    public boolean isSetupRoamSDKCalled=false;

    /**
     * Only these three types are offered to the SDK when it is initialized over the audio jack.
     * The Context is kept for dialogs, permission checks and the connect message.
     */
    public IngenicoSdk(Context context) {
        audioJackDeviceTypes.add(DeviceType.G4x);
        audioJackDeviceTypes.add(DeviceType.RP450c);
        audioJackDeviceTypes.add(DeviceType.RP350x);
        ingenico = Ingenico.getInstance();
        this.context = context;
    }

    /**
     * This function is used to setup the ingenico device.
     * For an audio jack connection the SDK is initialized with the audio jack device types,
     * otherwise the device type is set and either the bluetooth device dialog is shown
     * or the selected ingenico device is connected.
     *
     * @param type communication type of the reader
     * @param deviceType type of the reader
     * @param isConnectorDialog whether the bluetooth device dialog should be offered
     */
    public void setupRoamSDK(CommunicationType type, DeviceType deviceType, boolean isConnectorDialog) {
        // Any exception in either branch, including one from a missing selected device, ends in
        // the catch below as a toast.
        try {
            // The audio-jack path passes a list of device types and lets the SDK pick from it. The
            // other path sets exactly one type.
            if (CommunicationType.AudioJack == type) {
                /**
                 * If device is connected from AudioJack, Roam will only initialize using audio SDK,
                 * caller just needs to pass the list of available deviceTypes
                 * Note - G4x and RP450C comes in both Bluetooth and Audio Jack version,
                 * and caller have to make sure that correct deviceType is included in the list
                 */
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.MODIFY_AUDIO_SETTINGS) ==
                        PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                        PackageManager.PERMISSION_GRANTED) {
                    // Device types must be set before initialize, so that initialization knows
                    // which readers to look for.
                    Ingenico.getInstance().device().setDeviceTypes(audioJackDeviceTypes);
                    Ingenico.getInstance().device().initialize(context);
                    isSetupRoamSDKCalled=true;
                } else {
                    // Without both audio permissions the SDK is not initialized, and
                    // isSetupRoamSDKCalled stays false.
                    TaxiPlexer.taxiPlexer.showToast("Audio Permission Required, Please restart app");
                }
                // Runs whether or not the permissions were granted. It drops any remembered
                // Bluetooth or USB reader, so a later doFirmwareUpdate sees a null selection and
                // refuses to update.
                TaxiPlexer.taxiPlexer.selectedBluetoothDevice = null;
                TaxiPlexer.clearIngenicoDeviceInfo(context);
            } else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) ==
                    PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED) {
                /**
                 * Set the device type for which device object will be created
                 */
                switch (deviceType) {
                    // Only RP450c, RP750x and MOBY3000 are handled. Any other deviceType leaves
                    // the SDK's current device type in place, and the code continues to connect.
                    case RP450c:
                        ingenico.device().setDeviceType(DeviceType.RP450c);
                        break;
                    case RP750x:
                        ingenico.device().setDeviceType(DeviceType.RP750x);
                        break;
                    case MOBY3000:
                        ingenico.device().setDeviceType(DeviceType.MOBY3000);
                        break;
                }
                // When true, the user picks a reader from a dialog. When false, the reader already
                // stored in selectedBluetoothDevice is reconnected.
                if (isConnectorDialog) {
                    // Remembers whether an RP450c was chosen, so TaxiPlexer can use it after the
                    // dialog.
                    TaxiPlexer.taxiPlexer.IS_DEVICE_TYPE_450 = deviceType == DeviceType.RP450c;
                    // The picker is shown only when the "Ingenico" preference is true; otherwise
                    // this call does nothing further.
                    if (AVL_Service.pref.getBoolean("Ingenico", false)) {
                        TaxiPlexer.taxiPlexer.showBluetoothDevicesDialog();
                    }
                } else {
                    // Expects selectedBluetoothDevice to be set already. A name containing "usb"
                    // in any case, for example "USB Reader", is connected without a pairing check.
                    // A Bluetooth reader is connected only if paired; otherwise the picker is
                    // shown again.
                    if (TaxiPlexer.taxiPlexer.selectedBluetoothDevice.getName().toLowerCase().contains("usb") || TaxiPlexer.taxiPlexer.isPaired(TaxiPlexer.taxiPlexer.selectedBluetoothDevice)) {
                        connectToBluetoothReader(TaxiPlexer.taxiPlexer.selectedBluetoothDevice);
                    } else {
                        TaxiPlexer.taxiPlexer.showBluetoothDevicesDialog();
                    }
                }
            } else {
                // Any one of the six permissions being missing lands here with this same message.
                TaxiPlexer.taxiPlexer.showToast("Audio Permission Required, Please restart app");
            }
        } catch (Exception e) {
            // The same bracketed format, with the class and method name followed by the exception
            // message, is used by every catch in this class.
            String error = "[Exception in IngenicoSdk:setupRoamSDK] \n[" + e.getMessage() + "]";
            TaxiPlexer.taxiPlexer.showToast(error);

        }
    }


    /**
     * This is used to log off from ingenico.
     */
    public void ingenicoLogOut() {
        try {
            // Every SDK operation here first calls setLoudSpeaker(false). The loudspeaker is
            // turned back on only in the device-setup callback.
            TaxiPlexer.taxiPlexer.setLoudSpeaker(false);
            // The result arrives later in LogoffCallbackImpl, which also releases the SDK.
            Ingenico.getInstance().user().logOff(new LogoffCallbackImpl());
        } catch (Exception e) {
            String error = "[Exception in IngenicoSdk:ingenicoLogOut] \n[" + e.getMessage() + "]";
            TaxiPlexer.taxiPlexer.showToast(error);

        }
    }

    /**
     * This is used to log in  ingenico device
     */
    public void doLogin() {
        try {
            TaxiPlexer.taxiPlexer.setLoudSpeaker(false);
            // The result arrives later in LoginCallbackImpl. On success that calls loginSuccess,
            // which continues with either device setup or a sale.
            Ingenico.getInstance().user().login(userName, userPassword, new LoginCallbackImpl());
        } catch (Exception e) {
            String errorLog = "[Exception in IngenicoSdk:doLogin] \n[" + e.getMessage() + "]";
            TaxiPlexer.taxiPlexer.showToast(errorLog);

        }
    }

    /**
     * This function is called after success login
     *
     * @param userName: It Contains the logged in user name
     */
    public void loginSuccess(String userName) {
        try {
            // Writes the static field, so every instance sees the new name. The name is also saved
            // to preferences under "USER_NAME".
            this.userName = userName;
            PrefHelper.set(context, "USER_NAME", userName);
            // Closes any dialog left open by connectToBluetoothReader or by a login retry.
            onLoadingFinish();
            // If a setup was requested before this login, setup runs now. Otherwise the session
            // counts as live, and the pending card request is started.
            if (TaxiPlexer.taxiPlexer.isDeviceSetupCall) {
                doDeviceSetup();
            } else {
                TaxiPlexer.taxiPlexer.IS_SESSION_MAINTAINED = true;
                // A prepaid-card request reads decrypted track data. Every other request goes
                // straight to a credit sale.
                if (TaxiPlexer.taxiPlexer.IS_PREPAID_CARD_REQUEST) {
                    TaxiPlexer.taxiPlexer.decryptedTrackDataRequest();
                } else {
                    TaxiPlexer.taxiPlexer.ingenicoCardSaleTransRequest();
                }
            }
        } catch (Exception e) {
            String error = "[Exception in IngenicoSdk:loginSuccess] \n[" + e.getMessage() + "]";
            TaxiPlexer.taxiPlexer.showToast(error);

        }
    }

    /**
     * One runnable reference is shared by the three device-setup retry paths. Each new schedule
     * overwrites it, and each run clears it.
     */
    private Runnable retryDeviceSetupRunnable;
    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread. This
     * object must therefore be built on a thread that has one, and retries run on that thread.
     */
    private Handler retryLoginHandler = new Handler(), retryDeviceSetupHandler = new Handler();
    private Runnable retryLoginRunnable;


    /**
     * This is used to setup ingenico device if it is not already setup
     */
    public void doDeviceSetup() {
        try {
            // If the user is not logged in or the reader is not connected, the method silently
            // does nothing: no dialog, no retry.
            if (isIngenicoLogin && Ingenico.getInstance().device().connected()) {
                TaxiPlexer.taxiPlexer.setLoudSpeaker(false);
                // During a battery check, setup is skipped, and a fresh login is scheduled instead
                // (see the else branch below).
                if (!TaxiPlexer.taxiPlexer.isBatteryCheckCall) {
                    // Marks that a setup is in progress, so the next loginSuccess comes back to
                    // doDeviceSetup rather than starting a sale.
                    TaxiPlexer.taxiPlexer.isDeviceSetupCall = true;
                    // The dialog cannot be cancelled, so the user waits for the setup callback to
                    // dismiss it.
                    onLoadingStart("Setting up your card reader...", false);
                    Ingenico.getInstance().device().setup(new DeviceSetupCallback() {
                        @Override
                        public void done(final Integer responseCode) {
                            try {
                                onLoadingFinish();
                                // The loudspeaker is restored whenever no battery check is
                                // running. On success it is set again below regardless of that
                                // flag.
                                if (!TaxiPlexer.taxiPlexer.isBatteryCheckCall) {
                                    TaxiPlexer.taxiPlexer.setLoudSpeaker(true);
                                }
                                // responseCode is an Integer and is unboxed for this comparison.
                                if (responseCode == 0) {
                                    TaxiPlexer.taxiPlexer.setLoudSpeaker(true);
                                    TaxiPlexer.taxiPlexer.showToast("Device Setup Complete");
                                    // Clears the flag so the next loginSuccess goes to the sale
                                    // path.
                                    TaxiPlexer.taxiPlexer.isDeviceSetupCall = false;
                                    // QUEUE_FLUSH drops anything the speech engine was still
                                    // saying, so this announcement plays at once.
                                    TaxiPlexer.taxiPlexer.mTTS.speak("Swiper ready", TextToSpeech.QUEUE_FLUSH, null);
                                } else {
                                    TaxiPlexer.taxiPlexer.mTTS.speak("Retrying swiper initialization", TextToSpeech.QUEUE_FLUSH, null);
                                    // A failed setup is not retried here directly. After 4
                                    // seconds, TaxiPlexer decides how to reconnect or log in
                                    // again.
                                    retryDeviceSetupRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            TaxiPlexer.taxiPlexer.isDeviceSetupCall = true;
                                            // Removes any pending copy and clears the field before
                                            // acting, so the next failure can post a new runnable.
                                            retryDeviceSetupHandler.removeCallbacks(retryDeviceSetupRunnable);
                                            retryDeviceSetupRunnable = null;
                                            // In getResponseCodeString, 6001 is "Payment Device
                                            // Not Available" and 4939 is "Device Setup Error".
                                            // Only these two codes mark the reader as disconnected
                                            // before the issue is handed to TaxiPlexer.
                                            if (responseCode == 6001 || responseCode == 4939) {
                                                TaxiPlexer.taxiPlexer.isIngenicoConnected = false;
                                            }
                                            TaxiPlexer.taxiPlexer.ingenicoConnectionOrLoginIssue();
                                        }
                                    };
                                    retryDeviceSetupHandler.postDelayed(retryDeviceSetupRunnable, 4000);
                                }
                            } catch (Exception e) {
                                // An exception while handling the setup result schedules a new
                                // login after 4 seconds. isDeviceSetupCall is set again, so that
                                // login's success leads back into setup.
                                TaxiPlexer.taxiPlexer.mTTS.speak("Retrying swiper initialization", TextToSpeech.QUEUE_FLUSH, null);
                                retryDeviceSetupRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        TaxiPlexer.taxiPlexer.isDeviceSetupCall = true;
                                        retryDeviceSetupHandler.removeCallbacks(retryDeviceSetupRunnable);
                                        retryDeviceSetupRunnable = null;
                                        doLogin();
                                    }
                                };
                                retryDeviceSetupHandler.postDelayed(retryDeviceSetupRunnable, 4000);
                                String error = "[Exception in IngenicoSdk:doDeviceSetup] \n[" + e.getMessage() + "]";
                                TaxiPlexer.taxiPlexer.showToast(error);

                            }
                        }
                    });
                } else {
                    // While a battery check is running, setup is postponed. A login is scheduled
                    // after 4 seconds with isDeviceSetupCall set, so its success retries setup.
                    retryDeviceSetupRunnable = new Runnable() {
                        @Override
                        public void run() {
                            TaxiPlexer.taxiPlexer.isDeviceSetupCall = true;
                            retryDeviceSetupHandler.removeCallbacks(retryDeviceSetupRunnable);
                            retryDeviceSetupRunnable = null;
                            doLogin();
                        }
                    };
                    // Delays are in milliseconds, so 4000 is 4 seconds. Nothing here limits how
                    // many times this login and setup loop can repeat.
                    retryDeviceSetupHandler.postDelayed(retryDeviceSetupRunnable, 4000);
                }
            }
        } catch (Exception e) {
            String error = "[Exception in IngenicoSdk:doDeviceSetup] \n[" + e.getMessage() + "]";
            TaxiPlexer.taxiPlexer.showToast(error);
        }
    }

    /**
     * This function is called to check if if device setup
     * is required  using
     * "CheckDeviceSetup()" function check if Setup is required or
     * not.
     */
    private void checkDeviceSetup() {
        try {

            // Reached only from checkFirmwareUpdate, when firmware is current or an optional
            // update was declined.
            if (Ingenico.getInstance().device().connected()) {
                // This dialog can be cancelled, and it is closed as soon as the check returns.
                onLoadingStart("Checking if device setup is required", true);
                TaxiPlexer.taxiPlexer.setLoudSpeaker(false);
                Ingenico.getInstance().device().checkDeviceSetup(new CheckDeviceSetupCallback() {
                    @Override
                    public void done(Integer responseCode, Boolean isSetupRequired) {
                        onLoadingFinish();
                        // A setup is offered only when the check itself succeeded and reports that
                        // setup is required. A non-zero code shows the mapped error text instead.
                        if (responseCode == 0) {
                            if (isSetupRequired) {
                                TaxiPlexer.taxiPlexer.showToast("Setup required");
                                AlertDialog.Builder dialogBuilder =
                                        new AlertDialog.Builder(context).setTitle("Setup").setMessage("Setup " +
                                                "Required").setPositiveButton("Setup", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // doDeviceSetup still requires isIngenicoLogin and a
                                                // connected reader. Otherwise pressing Setup has no
                                                // effect.
                                                doDeviceSetup();
                                            }
                                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                dialogBuilder.create().show();
                            }
                        } else {
                            // The code is mapped to readable text; for example, 4920 becomes
                            // "Check For Device Setup Failed".
                            TaxiPlexer.taxiPlexer.showToast("Error,Check device setup failed with" + getResponseCodeString(responseCode));
                        }
                    }
                });
            } else {
                TaxiPlexer.taxiPlexer.showToast("Device is not connected");
            }
        } catch (Exception e) {
            String error = "[Exception in IngenicoSdk:checkDeviceSetup] \n[" + e.getMessage() + "]";
            TaxiPlexer.taxiPlexer.showToast(error);

        }
    }

    /**
     * This function is called to check if if device firmware
     * is required  using
     * "checkFirmwareUpdate()" function check if update is required or
     * not.
     */
    public void checkFirmwareUpdate(final boolean fromSetupDevice) {
        // When fromSetupDevice is true, a firmware check is followed by a device-setup check.
        // Otherwise only the firmware result is reported.
        try {
            if (Ingenico.getInstance().device().connected()) {
                onLoadingStart("Checking if firmware update is required", true);
                TaxiPlexer.taxiPlexer.setLoudSpeaker(false);
                Ingenico.getInstance().device().checkFirmwareUpdate(new CheckFirmwareUpdateCallback() {
                    @Override
                    public void done(Integer responseCode, FirmwareUpdateAction action,
                                     FirmwareInfo firmwareInfo) {
                        onLoadingFinish();
                        if (responseCode == 0) {
                            // Both Required and Optional updates raise a dialog. Any other action
                            // counts as up to date.
                            if (action == FirmwareUpdateAction.Required || action == FirmwareUpdateAction.Optional) {
                                AlertDialog.Builder dialogBuilder =
                                        new AlertDialog.Builder(context).setTitle("Update Firmware")
                                                .setMessage("Update Firmware " + action.toString());
                                // In the setup chain, the user can update now. Cancel goes on to
                                // the setup check only when the update was optional, so declining
                                // a required update ends the chain.
                                if (fromSetupDevice) {
                                    dialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            doFirmwareUpdate();
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            if (action != FirmwareUpdateAction.Required) {
                                                checkDeviceSetup();
                                            } }
                                    });
                                } else {
                                    // Outside the setup chain, the dialog only informs, and it
                                    // offers no update.
                                    dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                }
                                dialogBuilder.create().show();
                            } else {
                                // Firmware is current, so the setup chain continues straight to
                                // the device-setup check.
                                if (fromSetupDevice) {
                                    checkDeviceSetup();
                                } else {
                                    TaxiPlexer.taxiPlexer.showToast("Firmware update not required");
                                }
                            }
                        } else {
                            TaxiPlexer.taxiPlexer.showToast("Error,Check Firmware Update Complete failed with error " + getResponseCodeString(responseCode));
                        }
                    }
                });
            } else {
                // Only the connection is checked here. The login check happens later, in
                // doFirmwareUpdate.
                TaxiPlexer.taxiPlexer.showToast("User not logged in or Device is not connected");
            }
        } catch (Exception e) {
            String error = "[Exception in IngenicoSdk:checkFirmwareUpdate] \n[" + e.getMessage() + "]";
            TaxiPlexer.taxiPlexer.showToast(error);

        }
    }

    /**
     * This function is called to install firmware on ingenico device
     * with updateFirmware() function .
     */

    private void doFirmwareUpdate() {
        try {
            // The checks run in order, and the first failing one shows its toast. An update starts
            // only when logged in, connected, not a G4x or RP350x, and a non-audio-jack reader is
            // selected.
            if (!isIngenicoLogin) {
                TaxiPlexer.taxiPlexer.showToast("User not logged in");
            } else if (!Ingenico.getInstance().device().connected()) {
                TaxiPlexer.taxiPlexer.showToast("Device is not connected.");
            } else if (DeviceType.G4x == Ingenico.getInstance().device().getType() || DeviceType.RP350x == Ingenico.getInstance().device().getType()) {
                TaxiPlexer.taxiPlexer.showToast("Firmware update for the selected device type is not supported.");
            } else if (TaxiPlexer.taxiPlexer.selectedBluetoothDevice == null || CommunicationType.AudioJack == TaxiPlexer.taxiPlexer.selectedBluetoothDevice.getConnectionType()) {
                TaxiPlexer.taxiPlexer.showToast("Firmware update is not supported via Audiojack. Please connect via " + "Bluetooth or USB and try again.");
            } else {

                onLoadingStart("Starting firmware update", true);
                TaxiPlexer.taxiPlexer.setLoudSpeaker(false);

                Ingenico.getInstance().device().updateFirmware(new UpdateFirmwareCallback() {
                    @Override
                    public void downloadProgress(Long progress, Long totalSize) {
                        // Each progress callback calls onLoadingStart. That call only changes the
                        // text of the dialog already showing, so dialogs do not stack up. For
                        // example, 1024 of 4096 shows "Downloading firmware 1024/4096 bytes".
                        onLoadingStart(String.format("Downloading firmware %d/%d bytes", progress, totalSize), true);
                    }

                    @Override
                    public void updateProgress(Integer progress, Integer totalSize) {
                        // The install phase reports progress without a unit, so no "bytes" appears
                        // in this message.
                        onLoadingStart(String.format("Updating firmware %d/%d", progress, totalSize), true);
                    }

                    @Override
                    public void done(Integer responseCode) {
                        onLoadingFinish();
                        // On failure, the raw numeric code is shown, not the text from
                        // getResponseCodeString.
                        TaxiPlexer.taxiPlexer.showToast((responseCode == 0 ? "Firmware update successful" : "Firmware update failed with error " + responseCode));
                    }
                });
            }
        } catch (Exception e) {
            String error = "[Exception in IngenicoSdk:doFirmwareUpdate] \n[" + e.getMessage() + "]";
            TaxiPlexer.taxiPlexer.showToast(error);

        }
    }

    /**
     * This function is called to display progress dialog on screen until
     * onLoadingFinish() method is called.
     */
    public void onLoadingStart(String message, boolean cancelable) {
        try {
            // The "Loading.." fallback for a null or empty message applies when a new dialog is
            // created.
            String msg = TextUtils.isEmpty(message) ? "Loading.." : message;
            // A dialog that is already showing is reused, so repeated progress updates replace its
            // text.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setMessage(message);
            } else {
                // The dialog is indeterminate, with no title. Whether the user can dismiss it
                // depends on cancelable.
                progressDialog = ProgressDialog.show(context, null, msg, true, cancelable);
            }
        } catch (Exception e) {
            String error = "[Exception in IngenicoSdk:onLoadingStart] \n[" + e.getMessage() + "]";
            TaxiPlexer.taxiPlexer.showToast(error);
            e.printStackTrace();
        }
    }

    /**
     * This function is called to close current opened progress dialog.
     */
    public void onLoadingFinish() {
        try {
            // The null check covers calls made before any dialog was ever shown.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        } catch (Exception e) {
            String error = "[Exception in IngenicoSdk: onLoadingFinish] \n[" + e.getMessage() + "]";
            TaxiPlexer.taxiPlexer.showToast(error);
            e.printStackTrace();
        }
    }

    /**
     * This function is called to select bluetooth device as current reader and to connect to it.
     */
    public void connectToBluetoothReader(Device selectedDevice) {
        try {
            TaxiPlexer.taxiPlexer.setLoudSpeaker(false);
            // A null device is ignored, and no dialog is shown.
            if (selectedDevice != null) {
                // The reader is selected before initialize, so that initialization connects to
                // this device.
                Ingenico.getInstance().device().select(selectedDevice);
                Ingenico.getInstance().device().initialize(context);
                // This dialog stays up until a later onLoadingFinish closes it, for example from
                // the login callback or loginSuccess.
                onLoadingStart(context.getResources().getString(R.string.select_bluetooth_device_fragment_bluetooth_connectivity_msg), true);
            }
        } catch (Exception e) {
            String error = "[Exception in IngenicoSdk:connectToBluetoothReader] \n[" + e.getMessage() + "]";
            TaxiPlexer.taxiPlexer.showToast(error);
        }
    }

    /**
     * Builds a credit-sale request from integer amount parts. The fourth Amount field is passed as
     * 0, and the request carries a single taxi-trip product.
     */
    public CreditSaleTransactionRequest getCardSaleTransactionRequest(String currency, Integer totalAmount,
                                                                      Integer subTotal, Integer disc, String disDes, Integer tip) {
        Amount saleAmount = new Amount(currency, totalAmount, subTotal, 0, disc, disDes, tip);
        String clerkID = null;
        // The clerk ID is the last four characters of DriverID. For example, "1234567" gives
        // "4567", "12" stays "12", and a missing preference gives "0".
        if (AVL_Service.pref.getString("DriverID", "0").length() > 4) {
            clerkID = AVL_Service.pref.getString("DriverID", "0").substring(AVL_Service.pref.getString("DriverID", "0").length() - 4);
        } else {
            clerkID = AVL_Service.pref.getString("DriverID", "0");
        }
        // The two "0.00" strings and the trailing null are passed to the SDK exactly as written.
        return new CreditSaleTransactionRequest(saleAmount, getProductList(saleAmount), clerkID, "0.00",
                "0.00", null);
    }

    private List<Product> getProductList(Amount saleAmount) {
        List<Product> products = new ArrayList<>();
        // Priced with the sale's subtotal, not the total, so the product line excludes the tip and
        // discount. The quantity is 1.
        products.add(new Product("Taxi Trip", saleAmount.getSubtotal(), "Pick Up and dropoff address", "", 1));
        return products;
    }

    /**
     * Implementation of LoginCallback function to do something after Login transaction Completion
     * whether it is success or error .
     */
    private class LoginCallbackImpl implements LoginCallback {
        @Override
        public void done(final Integer responseCode, final UserProfile userProfile) {
            // The SDK may call back off the UI thread. The handler shows dialogs and toasts, so it
            // is moved onto the Activity's UI thread.
            TaxiPlexer.taxiPlexer.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String message = "";
                        // Success records the login and continues through loginSuccess, using the
                        // static userName rather than the profile.
                        if (responseCode.intValue() == 0) {
                            onLoadingFinish();
                            isIngenicoLogin = true;
                            message = "Ingenico logged-in as " + userName;
                            loginSuccess(userName);
                        } else {
                            // Every failure clears the login flag and closes the dialog before
                            // choosing how to react.
                            isIngenicoLogin = false;
                            message = "Ingenico login failed: " + getResponseCodeString(responseCode);
                            onLoadingFinish();
                            // Code 4901 (Network Error) keeps retrying every 4 seconds, with a
                            // cancelable progress dialog, until another code comes back.
                            if (responseCode.intValue() == 4901) { // Network Error
                                retryLoginRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        retryLoginHandler.removeCallbacks(retryLoginRunnable);
                                        retryLoginRunnable = null;
                                        onLoadingStart("Network Error\nretrying ingenico login...", true);
                                        doLogin();
                                    }
                                };
                                retryLoginHandler.postDelayed(retryLoginRunnable, 4000);
                            } else if (responseCode.toString().startsWith("2")) {
                                onLoadingStart("Ingenico Error: " + getResponseCodeString(responseCode) + ".\n " +
                                        "Contact back Office", true);
                            } else {
                                // All other failures show a custom toast and hand recovery to
                                // TaxiPlexer.
                                TaxiPlexer.taxiPlexer.ShowCustomToast(message, -1, true);
                                TaxiPlexer.taxiPlexer.ingenicoConnectionOrLoginIssue();
                            }
                        }
                        // This toast appears for every outcome, success or failure, unless an
                        // exception was thrown.
                        TaxiPlexer.taxiPlexer.showToast(message);
                    } catch (Exception e) {
                        onLoadingFinish();
                        String error = "[Exception in IngenicoSdk LoginCallback \n[" + e.getMessage() + "]";
                        TaxiPlexer.taxiPlexer.showToast(error);
                    }
                }
            });
        }
    }

    /**
     * Implementation of LogoffCallback function to do something on Logout from Ingenico device
     * whether success or error Occur.
     */
    public class LogoffCallbackImpl implements LogoffCallback {
        @Override
        public void done(Integer responseCode) {
            try {
                // The SDK is released before the result is checked, so it is released even when
                // logoff fails.
                ingenico.release();
                // The login flag is cleared only on success. After a failed logoff it stays true,
                // even though the SDK was released.
                if (responseCode == 0) { // Success
                    isIngenicoLogin = false;
                    TaxiPlexer.taxiPlexer.showToast("Ingenico Logged off Successfully");
                } else {
                    TaxiPlexer.taxiPlexer.showToast("Ingenico Logoff failed.");
                }
            } catch (Exception e) {
                String error = "[Exception in IngenicoSdk:LogoffCallbackImpl] \n[" + e.getMessage() + "]";
                TaxiPlexer.taxiPlexer.showToast(error);
            }
        }
    }

    /**
     * Convert Integer responseCode to their Message text.
     *
     * @param responseCode integer code Parameter.
     * @return message text
     */
    public String getResponseCodeString(int responseCode) {
        // A pure lookup table with no side effects. Callers pass an Integer, which is unboxed
        // here. Unknown codes fall through to a generic text; for example, 1234 gives "Response
        // Code:1234".
        switch (responseCode) {
            case 0:
                return "Success";
            case 1000:
                return "System Error";
            case 2003:
                return "IP Locked";
            case 2005:
                return "Invalid Request Format";
            case 1001:
                return "Unknown System Error";
            case 2100:
                return "Missing Parameter";
            case 1002:
                return "Connection Error";
            case 2305:
                return "UserName Validation Error";
            case 2004:
                return "Permission Error";
            case 2200:
                return "Parameter Format Error";
            case 2400:
                return "Entity Not Found";
            case 2001:
                return "Request Failure";
            case 2300:
                return "Validation Error";
            case 2002:
                return "Unknown Request Error";
            case 3000:
                return "Internal Administrative Error";
            case 2006:
                return "Account Locked ";
            case 3040:
                return "Entity Locked";
            case 2012:
                return "Invalid Session Token ";
            case 2011:
                return "Invalid App Token ";
            case 3051:
                return "Account Not Setup";
            case 2010:
                return "Invalid Api Version ";
            case 2013:
                return "Invalid Credentials";
            case 4000:
                return "Transaction Error";

            case 4917:
                return "Firmware Update Not Allowed";
            case 4918:
                return "Firmware Download Failed";
            case 4919:
                return "Firmware Update Error";
            case 4981:
                return "Initialization Required";
            case 4901:
                return "Network Error";
            case 4940:
                return "Transaction Declined";
            case 4993:
                return "Invalid Transaction Request";
            case 4938:
                return "Missing Signature";
            case 4990:
                return "Invalid Amount";
            case 4991:
                return "Invalid Card";
            case 4984:
                return "Missing Client Version";
            case 4920:
                return "Check For Device Setup Failed";
            case 4995:
                return "Invalid Session";
            case 4922:
                return "Check For Firmware Update Failed";
            case 4996:
                return "Missing Password";
            case 4926:
                return "Transaction Refused Because Of Transaction With Pending Signature";
            case 4997:
                return "Missing User Name";
            case 4927:
                return "Invalid ClerkID";
            case 4998:
                return "Missing API Key ";
            case 4932:
                return "Transaction Reversal Card Removed Failed";
            case 4999:
                return "Unknown Error";
            case 4933:
                return "Transaction Reversal Card Removed Success";

            case 4962:
                return "Transaction Reversal Failed";
            case 4936:
                return "Transaction Reversal Chip Decline  Failed";

            case 4963:
                return "Transaction Reversal Success";
            case 4937:
                return "Transaction Reversal Chip Decline Success";

            case 4967:
                return "Missing TransactionID";
            case 6009:
                return "Card Not Accepted";
            case 4983:
                return "Invalid Card Application";
            case 5100:
                return "Decryption Error";
            case 6007:
                return "Bad Card Swipe";
            case 4050:
                return "Unsupported SDK Version";
            case 4944:
                return "Login Failed";
            case 4939:
                return "Device Setup Error";
            case 4916:
                return "Invalid MerchantId";
            case 4903:
                return "Read Magnetic Card Data Failed";
            case 4911:
                return "Firmware Update ConnectionError";
            case 4912:
                return "Firmware Update Interrupted";
            case 6001:
                return "Payment Device Not Available";
            case 6002:
                return "Payment Device Timeouts";
            case 6005:
                return "Card Blocked";
            case 6010:
                return "Bad Card Swipe ";
            case 6006:
                return "Card Reader General Error";
            case 6003:
                return "Not Supported by Payment Device";
            case 6008:
                return "Application Blocked";
            case 6004:
                return "Payment Device Not Error";
            case 6011:
                return "P2P EEncrypt Error";
            case 4921:
                return "Transaction Cancel Failed";
            case 4945:
                return "Transaction Cancelled";
            case 4946:
                return "Network Malformed URL";
        }
        return "Response Code:" + responseCode;
    }

    /***
     * to get the message for the progress updates .
     * @param messageCode - the code corresponding to the message
     * @return -  returns the corresponding message from the message code
     */
    public String getProgressMessage(int messageCode) {
        // Maps a progress code to a prompt for the driver. Unknown codes give "Progress Message:"
        // followed by the number, for example "Progress Message:1500".
        switch (messageCode) {
            case 1000:
                return "Please Swipe or Insert Card";
            case 1100:
                return "Waiting for Card Swipe";
            case 1001:
                return "Card Inserted";
            case 1002:
                return "ICC Error Swipe Card";
            case 1003:
                return "Application Selection Started";
            case 1004:
                return "Application Selection Completed";
            case 1005:
                return "First Pin Entry Prompt";
            case 1006:
                return "Last Pin Entry Prompt";
            case 1007:
                return "Pin Entry Failed";
            case 1008:
                return "Pin Entry In Progress";
            case 1009:
                return "Pin Entry Successful";
            case 1010:
                return "Retry Pin Entry";
            case 1011:
                return "Please Remove Card";
            case 1102:
                return "Swipe Error Re-swipe MagStripe";
            case 1101:
                return "Processing transaction..";
            case 1200:
                return "Tap Detected";
            case 1201:
                return "Use Contact Interface Instead Of Contactless";
            case 1202:
                return "Error Reading Contactless Card";
            case 1203:
                return "Restarting Contactless Interface";
            case 1204:
                return "Try Contact Interface";
            case 1205:
                return "Please See Phone";
            case 1300:
                return "Device Busy";

            case 1301:
                return "Card Holder Pressed Cancel Key";
            case 1400:
                return "Recording Transaction";
            case 1401:
                return "Updating Transaction";
            case 1402:
                return "Getting Payment Authorization";
            case 1403:
                return "Sending Reversal";
            case 1404:
                return "Getting Card Verification";
            default:
                return "Progress Message:" + messageCode;
        }
    }

    /***
     * This function updates the transaction and then sends the email receipt
     * @param transactionId transaction id
     * @param confirmNumber the trip's confirmation number
     */
    public void updateTransaction(String transactionId, String confirmNumber) {
        try {
            // A null or empty transaction ID does nothing: no dialog, no update and no receipt.
            if (transactionId != null && !transactionId.isEmpty()) {
                onLoadingStart("updating transaction ...", false);
                TaxiPlexer.taxiPlexer.setLoudSpeaker(false);
                // The confirmation number is attached to the transaction. The null and the two
                // true flags are passed to the SDK exactly as written.
                Ingenico.getInstance().user().updateTransaction(transactionId, null, confirmNumber, true, true, new UpdateTransactionCallback() {
                    @Override
                    public void done(Integer responseCode) {
                        // The receipt is requested whatever code the update returned. The
                        // receipt's own result is ignored.
                        onLoadingFinish();
                        // Sent for the same transaction ID, with null as the first argument.
                        Ingenico.getInstance().user().sendEmailReceipt(null, transactionId, new EmailReceiptCallback() {
                            @Override
                            public void done(Integer responseCode) {

                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            String error = "[Exception in IngenicoSdk:updateTransaction] \n[" + e.getMessage() + "]";
            TaxiPlexer.taxiPlexer.showToast(error);
        }
    }
}
