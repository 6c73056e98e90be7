package com.alnolix.mpos.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alnolix.mpos.sdk.callbacks.ApplicationSelectionCallback;
import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.response.TransactionResponse;
import com.roam.roamreaderunifiedapi.StandInReader;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Waiting for the SDK's answers, which arrive on the main looper. */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    public static Ingenico initializedSdk() {
        Ingenico sdk = Ingenico.getInstance();
        sdk.initialize(RuntimeEnvironment.getApplication(), "http://localhost", "api-key", "7.91");
        return sdk;
    }

    /** Selects an RP750x reader on Bluetooth and connects it, as the app does (IngenicoSdk.connectToBluetoothReader). */
    public static void connectReader(PaymentDevice device) {
        device.setDeviceType(DeviceType.RP750x);
        device.select(StandInReader.readersOfType(DeviceType.RP750x).get(1));
        device.initialize(RuntimeEnvironment.getApplication());
        idleUntil(device::connected);
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The answer of a callback with done(Integer) or done(Integer, T): bind it as answer::done. */
    public static final class Answer<T> {
        public volatile Integer code;
        public volatile T value;

        public void done(Integer responseCode) {
            code = responseCode;
        }

        public void done(Integer responseCode, T answered) {
            value = answered;
            code = responseCode;
        }

        public Answer<T> await() {
            idleUntil(() -> code != null);
            return this;
        }
    }

    /** A transaction's callback: the code and response of its done. */
    public static final class Tx implements TransactionCallback {
        public volatile Integer code;
        public volatile TransactionResponse response;

        @Override
        public void updateProgress(Integer progressCode, String extraMessage) {
        }

        @Override
        public void applicationSelection(List<ApplicationIdentifier> applicationIdentifiers, ApplicationSelectionCallback callback) {
        }

        @Override
        public void done(Integer responseCode, TransactionResponse transactionResponse) {
            response = transactionResponse;
            code = responseCode;
        }

        public Tx await() {
            idleUntil(() -> code != null);
            return this;
        }
    }
}
