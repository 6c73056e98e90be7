/*
 * Shows a card-entry web page inside a WebView and hands the entered card data to native
 * processing calls. The fragment reads one of three request kinds from its arguments, derives
 * amount, type and locale from it, fetches the page HTML through NativeHelper and loads it with a
 * base URL. The page's script calls back through a bridge named "Android", whose chargeNow
 * registers the host's TransactionCallback under the page's key id and starts the matching native
 * transaction. Requests, key id, progress and page state are saved in the instance bundle so a
 * recreated fragment resumes without refetching. The host activity must implement
 * TransactionCallback, because onAttach stores it and later steps use it.
 */
package com.alnolix.mpos.sdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.jni.GetSecureCardEntryPageCallback;
import com.alnolix.mpos.sdk.jni.NativeHelper;
import com.alnolix.mpos.sdk.request.SCECreditRefundTransactionRequest;
import com.alnolix.mpos.sdk.request.SCECreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.SCETransactionRequest;

import java.util.Locale;

public class SCEFragment extends Fragment {
    /**
     * When built from arguments, only one of these three is set. After a restore, all three are
     * read back and the unused ones are null.
     */
    private SCETransactionRequest transactionRequest;
    private SCECreditSaleTransactionRequest creditSaleRequest;
    private SCECreditRefundTransactionRequest creditRefundRequest;
    /**
     * Filled by applyRequest from whichever request is present. Locale is only taken from a credit
     * sale request, so it stays null for the other two kinds.
     */
    private Amount amount;
    private TransactionType type;
    private Locale locale;
    /**
     * Set by chargeNow from the page's public key id. It keys the callback registration and the
     * CallbackRelay, and it is saved so that onStart can register again after recreation.
     */
    private String keyRefId;

    private WebView webView;
    private View progressView;
    private TextView progressText;

    /**
     * Becomes true in onPageFinished and false in onReceivedError. onCreateView fetches the page
     * only while it is false.
     */
    boolean pageLoaded;

    private boolean progressShown;
    private String progressMessage;
    /**
     * Becomes true once chargeNow has run. onDetach then aborts the transaction instead of
     * reporting a result code.
     */
    private boolean transactionAbortable;

    /**
     * Computed in onSaveInstanceState and read in onDetach. It stays false if no save happened, so
     * a plain removal counts as final.
     */
    private boolean destroyedOnOrientationChange;
    /**
     * Read back from the saved bundle and exposed to the page through shouldRestoreState.
     */
    private boolean restoredOnOrientationChange;

    /**
     * Set to the host activity in onAttach and cleared in onDetach. onCreateView uses it without a
     * null check, which relies on onAttach running first.
     */
    TransactionCallback transactionCallback;

    /**
     * Each factory stores its request under its own key. onCreateView checks the keys in the same
     * order as these factories.
     */
    public static SCEFragment newInstance(SCETransactionRequest transactionRequest) {
        SCEFragment instance = new SCEFragment();

        if (transactionRequest == null) {
            throw new IllegalArgumentException("Transaction request cannot be null");
        }

        Bundle args = new Bundle();
        args.putParcelable("ARGKEY_SCE_TRANSACTION_REQUEST", transactionRequest);
        // Set arguments
        instance.setArguments(args);
        return instance;
    }

    public static SCEFragment newInstance(SCECreditSaleTransactionRequest transactionRequest) {
        SCEFragment instance = new SCEFragment();

        if (transactionRequest == null) {
            throw new IllegalArgumentException("Transaction request cannot be null");
        }

        Bundle args = new Bundle();
        args.putParcelable("ARGKEY_SCE_CREDIT_SALE_TRANSACTION_REQUEST", transactionRequest);
        // Set arguments
        instance.setArguments(args);
        return instance;
    }

    public static SCEFragment newInstance(SCECreditRefundTransactionRequest transactionRequest) {
        SCEFragment instance = new SCEFragment();

        if (transactionRequest == null) {
            throw new IllegalArgumentException("Transaction request cannot be null");
        }

        Bundle args = new Bundle();
        args.putParcelable("ARGKEY_SCE_CREDIT_REFUND_TRANSACTION_REQUEST", transactionRequest);
        // Set arguments
        instance.setArguments(args);
        return instance;
    }

    /**
     * Takes Object so that one helper serves all three request kinds. A null argument leaves
     * amount, type and locale unchanged, which lets the restore path call it for every saved
     * request: only the non-null one has an effect.
     */
    private void applyRequest(Object transactionRequest) {
        if (transactionRequest != null) {
            if (transactionRequest instanceof SCETransactionRequest) {
                SCETransactionRequest request = (SCETransactionRequest) transactionRequest;
                amount = request.getAmount();
                type = request.getType();
            }
            if (transactionRequest instanceof SCECreditSaleTransactionRequest) {
                SCECreditSaleTransactionRequest request =
                        (SCECreditSaleTransactionRequest) transactionRequest;
                amount = request.getAmount();
                type = request.getType();
                locale = request.getLocale();
            }
            if (transactionRequest instanceof SCECreditRefundTransactionRequest) {
                SCECreditRefundTransactionRequest request =
                        (SCECreditRefundTransactionRequest) transactionRequest;
                amount = request.getAmount();
                type = request.getType();
            }
        }
    }

    /**
     * Bridge object that the page's JavaScript reaches as "Android". Only the constructor that was
     * used stores a request. The two flags pick the branch in chargeNow, and the plain request is
     * the fallback when neither flag is set.
     */
    public class WebAppInterface {
        private boolean creditSaleEnabled = false;
        private boolean creditRefundEnabled = false;

        SCETransactionRequest transactionRequest;
        SCECreditSaleTransactionRequest creditSaleRequest;
        SCECreditRefundTransactionRequest creditRefundRequest;

        /** Instantiate the interface with the request to process */
        WebAppInterface(final SCECreditRefundTransactionRequest transactionRequest) {
            creditRefundRequest = transactionRequest;
            creditRefundEnabled = true;
        }

        WebAppInterface(final SCECreditSaleTransactionRequest transactionRequest) {
            creditSaleRequest = transactionRequest;
            creditSaleEnabled = true;
        }

        WebAppInterface(final SCETransactionRequest transactionRequest) {
            this.transactionRequest = transactionRequest;
        }

        @JavascriptInterface
        public boolean shouldRestoreState() {
            // Tells the page whether the fragment was recreated on an orientation change.
            Log.d("SecureCardEntry", "shouldRestoreState::" + restoredOnOrientationChange);
            return restoredOnOrientationChange;
        }

        @JavascriptInterface
        public void showToast(String toast) {
        }

        /**
         * Runs when the page script submits the card. JavascriptInterface methods are invoked on a
         * WebView background thread, which is why showProgress posts its view changes to the UI
         * thread.
         */
        @JavascriptInterface
        public void chargeNow(final String secureCardData, final String expDate,
                              final String zipCode, final String publicKeyId) {
            Log.d("SecureCardEntry", "Enter ChargeNow");
            // Set before any native call, so a detach from here on aborts the transaction instead
            // of reporting a code.
            transactionAbortable = true;
            keyRefId = publicKeyId;
            showProgress(getString(R.string.progress_processing_secure_card_payment));
            // The callback is registered under keyRefId before the native call starts, and the
            // CallbackRelay built with the same id follows it. This order lets a result delivered
            // for that id find the callback.
            Ingenico.getInstance().payment().registerCallback(keyRefId, transactionCallback);
            Log.d("SecureCardEntry", "Registered for SCE response");
            if (creditSaleEnabled) {
                Log.d("SecureCardEntry", "Entered credit sale");
                Log.d("SecureCardEntry",
                        "Amount Total in request::" + creditSaleRequest.getAmount().getTotal());
                Payment payment = Ingenico.getInstance().payment();
                NativeHelper.processSecureCardEntryCreditSaleTransaction(creditSaleRequest, secureCardData, expDate,
                        zipCode, payment.new CallbackRelay(keyRefId));
            } else if (creditRefundEnabled) {
                Log.d("SecureCardEntry", "Entered credit refund");
                Log.d("SecureCardEntry",
                        "Amount Total in request::" + creditRefundRequest.getAmount().getTotal());
                Payment payment = Ingenico.getInstance().payment();
                NativeHelper.processSecureCardEntryCreditRefundTransaction(creditRefundRequest, secureCardData, expDate,
                        zipCode, payment.new CallbackRelay(keyRefId));
            } else {
                Log.d("SecureCardEntry", "Entered sale");
                Log.d("SecureCardEntry", "Amount Total in request::" + transactionRequest.getAmount().getTotal());
                Payment payment = Ingenico.getInstance().payment();
                NativeHelper.processSecureCardEntryTransaction(transactionRequest, secureCardData, expDate, zipCode, payment.new CallbackRelay(keyRefId));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read before anything else, so that shouldRestoreState answers correctly as soon as the
        // bridge exists.
        if (savedInstanceState != null) {
            restoredOnOrientationChange =
                    savedInstanceState.getBoolean("SAVEKEY_RECREATED_ON_ORIENTATION_CHANGE");
        }

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_sce, container, false);
        progressView = v.findViewById(R.id.sce_progress_view);
        progressText = v.findViewById(R.id.tv_progress_msg);
        webView = v.findViewById(R.id.wv_secure_card_entry);

        // First creation: the request comes from the arguments. If no key matches, amount stays
        // null and the check further down throws.
        if (savedInstanceState == null) {
            // Extract and apply the incoming request
            if (getArguments().containsKey("ARGKEY_SCE_TRANSACTION_REQUEST")) {
                transactionRequest =
                        getArguments().getParcelable("ARGKEY_SCE_TRANSACTION_REQUEST");
                applyRequest(transactionRequest);
            } else if (getArguments().containsKey("ARGKEY_SCE_CREDIT_SALE_TRANSACTION_REQUEST")) {
                creditSaleRequest = getArguments()
                        .getParcelable("ARGKEY_SCE_CREDIT_SALE_TRANSACTION_REQUEST");
                applyRequest(creditSaleRequest);
            } else if (getArguments().containsKey("ARGKEY_SCE_CREDIT_REFUND_TRANSACTION_REQUEST")) {
                creditRefundRequest = getArguments()
                        .getParcelable("ARGKEY_SCE_CREDIT_REFUND_TRANSACTION_REQUEST");
                applyRequest(creditRefundRequest);
            }
        } else {
            // Restore the state of the web view once the fragment is restored
            webView.restoreState(savedInstanceState);

            // Restore the incoming and outgoing requests
            transactionRequest = savedInstanceState.getParcelable("SAVEKEY_SCE_TRANSACTION_REQUEST");
            applyRequest(transactionRequest);

            creditSaleRequest = savedInstanceState
                    .getParcelable("SAVEKEY_SCE_CREDIT_SALE_TRANSACTION_REQUEST");
            applyRequest(creditSaleRequest);

            creditRefundRequest = savedInstanceState
                    .getParcelable("SAVEKEY_SCE_CREDIT_REFUND_TRANSACTION_REQUEST");
            applyRequest(creditRefundRequest);

            keyRefId = savedInstanceState.getString("SAVEKEY_SCE_KEY_REF_ID");

            pageLoaded = savedInstanceState.getBoolean("SAVEKEY_IS_PAGE_LOADED");
            progressShown = savedInstanceState.getBoolean("SAVEKEY_IS_PROGRESS_SHOWN");
            progressMessage = savedInstanceState.getString("SAVEKEY_PROGRESS_MESSAGE");
            transactionAbortable =
                    savedInstanceState.getBoolean("SAVEKEY_TRANSACTION_CAN_BE_ABORTED");
        }

        // JavaScript must be on for both the page and the "Android" bridge. DOM storage is
        // enabled, and cached content is preferred over the network.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setWebViewClient(new WebViewClient() {

            // Returning false lets the WebView open navigations itself instead of handing them to
            // another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("SecureCardEntry", "onPageStarted");
                // isAdded guards getResources, which needs the fragment to be attached.
                if (isAdded())
                    showProgress(getResources()
                            .getString(R.string.progress_loading_secure_web_page));
                // Reports progress code 1406 when loading starts. Code 1405 is reported earlier,
                // just before the page is fetched.
                if (transactionCallback != null)
                    transactionCallback.updateProgress(1406, null);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();
                pageLoaded = true;
                Log.d("SecureCardEntry", "onPageFinished");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Clearing pageLoaded makes the next recreation fetch the page again.
                super.onReceivedError(view, request, error);
                hideProgress();
                pageLoaded = false;
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
        });

        // Detect the type of request and then pass it to the javascript injector
        if (transactionRequest != null) {
            webView.addJavascriptInterface(new WebAppInterface(transactionRequest), "Android");
        } else if (creditSaleRequest != null) {
            webView.addJavascriptInterface(new WebAppInterface(creditSaleRequest), "Android");
        } else if (creditRefundRequest != null) {
            webView.addJavascriptInterface(new WebAppInterface(creditRefundRequest), "Android");
        }

        // The page is fetched only when it is not already loaded. After an orientation change with
        // a loaded page, the WebView state restored above is reused.
        if (!pageLoaded) {
            // At this point the amount must be set
            if (amount == null)
                throw new IllegalArgumentException("Amount cannot be null");

            showProgress(getString(R.string.progress_fetching_secure_web_page));

            transactionCallback.updateProgress(1405, null);

            // The locale is sent as its string form, for example Locale.US gives "en_US". A null
            // locale is sent as "".
            NativeHelper.getSecureCardEntryPage("Android", type, "SecureCardEntry", amount.getTotal(),
                    "Note", locale != null ? locale.toString() : "", new GetSecureCardEntryPageCallback() {

                        @Override
                        public void done(String secureCardEntryPageString, Integer error) {

                            // Error 0 loads the returned HTML with base baseUrl +
                            // "/wsapi/Assets/", so that relative asset links in the page resolve
                            // there. Any other code goes to the callback's done with a null
                            // result.
                            if (error == 0) {
                                String base = Ingenico.getInstance().baseUrl;
                                webView.loadDataWithBaseURL(base + "/wsapi/Assets/",
                                        secureCardEntryPageString, "text/html", "utf-8", "");
                            } else {
                                if (transactionCallback != null)
                                    transactionCallback.done(error, null);
                            }
                        }
                    });
        } else {
            // Page is loaded and may be in progress again due to resumption. We can show progress.
            if (progressShown) {
                showProgress(progressMessage);
            } else
                hideProgress();
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // getChangingConfigurations is a bit mask. If it includes CONFIG_ORIENTATION, the AND
        // yields CONFIG_ORIENTATION and the flag is true; for any other change it yields 0 and the
        // flag is false.
        destroyedOnOrientationChange =
                ActivityInfo.CONFIG_ORIENTATION == (getActivity().getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION);

        // Save the incoming and current requests
        outState.putBoolean("SAVEKEY_RECREATED_ON_ORIENTATION_CHANGE",
                destroyedOnOrientationChange);
        outState.putParcelable("SAVEKEY_SCE_TRANSACTION_REQUEST", transactionRequest);
        outState.putParcelable("SAVEKEY_SCE_CREDIT_SALE_TRANSACTION_REQUEST",
                creditSaleRequest);
        outState.putParcelable("SAVEKEY_SCE_CREDIT_REFUND_TRANSACTION_REQUEST",
                creditRefundRequest);
        outState.putString("SAVEKEY_SCE_KEY_REF_ID", keyRefId);

        // Save the current state of the web view so that it can be restored once this fragment is
        // restored
        outState.putBoolean("SAVEKEY_IS_PAGE_LOADED", pageLoaded);
        outState.putBoolean("SAVEKEY_IS_PROGRESS_SHOWN", progressShown);
        outState.putString("SAVEKEY_PROGRESS_MESSAGE", progressMessage);
        outState.putBoolean("SAVEKEY_TRANSACTION_CAN_BE_ABORTED", transactionAbortable);
        // WebView.saveState writes into the same bundle, and onCreateView reads it back with
        // restoreState.
        webView.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register for callbacks if required

        if (keyRefId != null) {
            // After recreation, this registers the new host's callback under the saved key id, so
            // that later results reach the current activity.
            Ingenico.getInstance().payment().registerCallback(keyRefId, transactionCallback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (!(context instanceof TransactionCallback)) {
            throw new RuntimeException(
                    context.toString() + " must implement OnFragmentInteractionListener");
        }
        // Stored here, before onCreateView runs, so that updateProgress(1405) and done can be
        // called during page loading.
        this.transactionCallback = (TransactionCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Log.wtf("SecureCardEntry", "onDetach::mDestroyedOnOrientationChange::"+ destroyedOnOrientationChange);

        // Orientation teardown is skipped. Otherwise an abortable transaction is aborted and its
        // response ignored, and any other case reports code 4945 with a null result.
        if (!destroyedOnOrientationChange) {
            if (transactionAbortable) {
                // Abort the transaction if it is in a state that can be aborted. Ignore the response.
                Ingenico.getInstance().payment().abortTransaction();
            } else {
                transactionCallback.done(4945, null);
            }
        }
        // Cleared so the fragment holds no reference to the detached activity. Later bridge or
        // page callbacks then see null.
        transactionCallback = null;
    }



    /**
     * The state is recorded before the activity check, so it is saved even when no activity is
     * attached. A null message is shown as "Please Wait...". The WebView is made invisible while
     * the overlay is up.
     */
    private void showProgress(final String message) {
        progressShown = true;
        progressMessage = message;

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressText.setText(message == null ? "Please Wait..." : message);
                    progressView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * The inverse of showProgress: it clears the flag and swaps the overlay back to the WebView on
     * the UI thread. Its message is kept but no longer shown.
     */
    final void hideProgress() {
        progressShown = false;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressView.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
