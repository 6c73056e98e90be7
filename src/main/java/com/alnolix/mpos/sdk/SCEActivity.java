package com.alnolix.mpos.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alnolix.mpos.sdk.callbacks.ApplicationSelectionCallback;
import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.request.SCECreditRefundTransactionRequest;
import com.alnolix.mpos.sdk.request.SCECreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.SCETransactionRequest;
import com.alnolix.mpos.sdk.response.TransactionResponse;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;

import java.util.List;

/**
 * Helper activity class that launches transactions via {@link SCEFragment}.
 */
public class SCEActivity extends AppCompatActivity implements TransactionCallback {
    /**
     * These are the extra keys of the result intent that done builds.
     */
    public static final String PAYMENT_RESPONSE = "PAYMENT_RESPONSE";
    public static final String PAYMENT_RESPONSE_CODE = "PAYMENT_RESPONSE_CODE";

    /**
     * Result code set when a payment has been returned. The transaction response
     * code and the transaction response itself can be retrieved via {@link #PAYMENT_RESPONSE_CODE}
     * and {@link #PAYMENT_RESPONSE}.
     *
     * @see SCEActivity#createIntent(Context, SCETransactionRequest)
     */
    public static final int PAYMENT_RESULT = 99;

    public static final int SECURE_CARD_ENTRY_CODE = 1;

    private SCETransactionRequest transactionRequest;
    private SCECreditSaleTransactionRequest creditSaleRequest;
    private SCECreditRefundTransactionRequest creditRefundRequest;

    /**
     * Creates a new intent carrying the given transaction request.
     *
     * @param context Reference to the originating activity
     * @param transactionRequest Transaction request that will be started
     * @return A configured transaction intent
     * @see #PAYMENT_RESPONSE
     */
    public static Intent createIntent(Context context, SCETransactionRequest transactionRequest) {
        Intent intent = new Intent(context, SCEActivity.class);
        // Each overload uses its own key so onCreate can tell which request type it received. Each
        // key must match the one onCreate checks.
        intent.putExtra("ARGKEY_SCE_TRANSACTION_REQUEST", transactionRequest);
        return intent;
    }

    /**
     * Creates a new intent carrying the given credit sale request.
     *
     * @param context Reference to the originating activity
     * @param creditSaleRequest Credit Sale request that will be started
     * @return A configured transaction intent
     * @see #PAYMENT_RESPONSE
     *
     */
    public static Intent createIntent(Context context, SCECreditSaleTransactionRequest creditSaleRequest) {
        Intent intent = new Intent(context, SCEActivity.class);
        intent.putExtra("ARGKEY_SCE_CREDIT_SALE_TRANSACTION_REQUEST", creditSaleRequest);
        return intent;
    }

    /**
     * Creates a new intent carrying the given credit refund request.
     *
     * @param context Reference to the originating activity
     * @param creditRefundRequest Credit Refund request that will be started
     * @return A configured transaction intent
     * @see #PAYMENT_RESPONSE
     *
     */
    public static Intent createIntent(Context context, SCECreditRefundTransactionRequest creditRefundRequest) {
        Intent intent = new Intent(context, SCEActivity.class);
        intent.putExtra("ARGKEY_SCE_CREDIT_REFUND_TRANSACTION_REQUEST", creditRefundRequest);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sce);
        FragmentManager fragmentManager = getSupportFragmentManager();

        // A new fragment is created only on first creation. After recreation the fragment manager
        // restores the existing fragment, and the request fields stay null.
        if (savedInstanceState == null) {
            SCEFragment sceFragment = null;

            // Keys are checked in this order, and the first key present wins.
            if (getIntent().hasExtra("ARGKEY_SCE_TRANSACTION_REQUEST")) {
                transactionRequest = getIntent().getExtras().getParcelable("ARGKEY_SCE_TRANSACTION_REQUEST");

                sceFragment = SCEFragment.newInstance(transactionRequest);

            } else if (getIntent().hasExtra("ARGKEY_SCE_CREDIT_SALE_TRANSACTION_REQUEST")) {
                creditSaleRequest = getIntent().getExtras().getParcelable("ARGKEY_SCE_CREDIT_SALE_TRANSACTION_REQUEST");

                sceFragment = SCEFragment.newInstance(creditSaleRequest);

            } else if (getIntent().hasExtra("ARGKEY_SCE_CREDIT_REFUND_TRANSACTION_REQUEST")) {
                creditRefundRequest = getIntent().getExtras().getParcelable("ARGKEY_SCE_CREDIT_REFUND_TRANSACTION_REQUEST");

                sceFragment = SCEFragment.newInstance(creditRefundRequest);
            } else {
                // An intent that was not built by createIntent carries none of these keys and
                // fails here.
                throw new IllegalArgumentException("Key missing");
            }

            if (sceFragment != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.sce_activity, sceFragment);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public void updateProgress(Integer progressCode, String progressMessage) {
        // Progress updates are not handled here
    }

    @Override
    public void applicationSelection(List<ApplicationIdentifier> applicationIdentifiers, ApplicationSelectionCallback applicationSelectionCallback) {
        // Application selection is not handled here
    }

    @Override
    public void done(Integer statusCode, TransactionResponse transactionResponse) {
        // Transaction done, return result code to client

        Intent intent = new Intent();
        intent.putExtra(PAYMENT_RESPONSE_CODE, statusCode);
        // A non-null response must implement Parcelable, or this cast throws ClassCastException.
        intent.putExtra(PAYMENT_RESPONSE, (Parcelable) transactionResponse);
        // The result code is PAYMENT_RESULT (99), not RESULT_OK, so callers must compare against
        // it. setResult comes before finish so the result reaches the caller.
        setResult(PAYMENT_RESULT, intent);
        finish();
    }
}
