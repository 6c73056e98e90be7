package com.alnolix.mpos.sdk;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alnolix.mpos.sdk.request.SCECreditRefundTransactionRequest;
import com.alnolix.mpos.sdk.request.SCECreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.SCETransactionRequest;

/**
 * A fragment helper that can be used to easily show an {@link SCEFragment} in a dialog.
 */
public class SCEDialogFragment extends DialogFragment {

	/**
	 * Set only on first creation in onCreateView and never saved, so these stay null after the
	 * dialog is recreated from saved state.
	 */
	private SCETransactionRequest transactionRequest;
	private SCECreditSaleTransactionRequest creditSaleRequest;
	private SCECreditRefundTransactionRequest creditRefundRequest;

	/**
	 * Creates a new instance of {@link SCEDialogFragment}. Use this to create the view to be shown as a dialog.
	 * 
	 * @see SCEFragment
	 * @see DialogFragment
	 * @param transactionRequest the request for this transaction. It and its amount cannot be null
	 * @return the instance
	 */
	public static SCEDialogFragment newInstance(SCETransactionRequest transactionRequest) {
		SCEDialogFragment instance = new SCEDialogFragment();

		if(transactionRequest == null)
			throw new IllegalArgumentException("Transaction request cannot be null");

		Bundle args = new Bundle();
		// The key must match the one onCreateView checks. Each factory uses its own key, so the
		// arguments hold exactly one request.
		args.putParcelable("ARGKEY_SCE_TRANSACTION_REQUEST", transactionRequest);

		// Set arguments
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Creates a new instance of {@link SCEDialogFragment}. Use this to create the view to be shown as a dialog.
	 * 
	 * @see SCEFragment
	 * @see DialogFragment
	 * @param creditSaleTransactionRequest the request for this transaction. It and its amount cannot be null
	 * @return the instance
	 */
	public static SCEDialogFragment newInstance(SCECreditSaleTransactionRequest creditSaleTransactionRequest) {
		SCEDialogFragment instance = new SCEDialogFragment();

		if(creditSaleTransactionRequest == null)
			throw new IllegalArgumentException("Transaction request cannot be null");

		Bundle args = new Bundle();
		args.putParcelable("ARGKEY_SCE_CREDIT_SALE_TRANSACTION_REQUEST", creditSaleTransactionRequest);

		// Set arguments
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Creates a new instance of {@link SCEDialogFragment}. Use this to create the view to be shown as a dialog.
	 * 
	 * @see SCEFragment
	 * @see DialogFragment
	 * @param creditRefundTransactionRequest the request for this transaction. It and its amount cannot be null
	 * @return the instance
	 */
	public static SCEDialogFragment newInstance(SCECreditRefundTransactionRequest creditRefundTransactionRequest) {
		SCEDialogFragment instance = new SCEDialogFragment();

		if(creditRefundTransactionRequest == null)
			throw new IllegalArgumentException("Transaction request cannot be null");

		Bundle args = new Bundle();
		args.putParcelable("ARGKEY_SCE_CREDIT_REFUND_TRANSACTION_REQUEST", creditRefundTransactionRequest);

		// Set arguments
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle must run before the dialog is built in onCreateDialog, so the style hook is
		// called from onCreate. Subclasses override changeStyle to use another style.
		changeStyle();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflateLayout(inflater, container);

		FragmentManager cfm = getChildFragmentManager();
		SCEFragment sceFragment;

		// First time
		if (savedInstanceState == null) {

			// Make sure there is a placeholder for the fragment in the layout
			if (v.findViewById(R.id.sce_dialog) == null)
				throw new IllegalArgumentException("Layout must include com.alnolix.mpos.sdk.R.layout.dialog_fragment_sce");

			// Keys are checked in the same order SCEFragment uses: plain request, then credit
			// sale, then credit refund.
			if(getArguments().containsKey("ARGKEY_SCE_TRANSACTION_REQUEST")) {

				// Create the payment fragment
				transactionRequest = getArguments().getParcelable("ARGKEY_SCE_TRANSACTION_REQUEST");
				sceFragment = SCEFragment.newInstance(transactionRequest);

			}else if(getArguments().containsKey("ARGKEY_SCE_CREDIT_SALE_TRANSACTION_REQUEST")) {

				// Create the payment fragment
				creditSaleRequest = getArguments().getParcelable("ARGKEY_SCE_CREDIT_SALE_TRANSACTION_REQUEST");
				sceFragment = SCEFragment.newInstance(creditSaleRequest);

			}else if(getArguments().containsKey("ARGKEY_SCE_CREDIT_REFUND_TRANSACTION_REQUEST")) {

				// Create the payment fragment
				creditRefundRequest = getArguments().getParcelable("ARGKEY_SCE_CREDIT_REFUND_TRANSACTION_REQUEST");
				sceFragment = SCEFragment.newInstance(creditRefundRequest);

			}else {
				// Arguments holding none of the three keys end here.
				throw new IllegalArgumentException("Transaction request cannot be null");
			}

			// Every branch above either assigns the fragment or throws, since
			// SCEFragment.newInstance throws rather than returning null.
			if (sceFragment != null) {
				FragmentTransaction ft = cfm.beginTransaction();

				// Replace the placeholder with the actual payment fragment
				ft.replace(R.id.sce_dialog, sceFragment);
				ft.commit();
			}
		}

		return v;
	}

    /* Inflate the layout. Override this if necessary */
    protected View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        // An overriding layout must still contain R.id.sce_dialog, or the first onCreateView
        // throws.
        return inflater.inflate(R.layout.dialog_fragment_sce, container, false);
    }

    protected void changeStyle() {
        setStyle(STYLE_NO_TITLE, R.style.sce_dialog_theme);
    }
}
