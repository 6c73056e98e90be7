package ralleren.ncs.itc.backseat;

import org.json.JSONObject;

/**
 * Listener of BackSeatService (BackSeatBinder.addMessageListener): the state of the link to the
 * backseat tablet (PIM) and each message the tablet sends for this vehicle, by MessageType. The
 * calls come from the service's threads.
 */
public interface BackSeatMessage
{
    /** true once the tablet answers discovery; false after 35 s without an answer */
    void ITCBackseatConnectionStatus(boolean connected);

    /** 3001 */
    void receiveTipFromBackSeat(JSONObject msg);

    /** 3000 */
    void receiveDropOffAddressFromBackSeat(JSONObject msg);

    /** 3002 */
    void receivePaymentMethodSelectionFromBackSeat(JSONObject msg);

    /** 3003 */
    void receivePromoCodeFromBackSeat(JSONObject msg);

    /** 3004 */
    void receivedClosePaymentRequestFromBackseat(JSONObject msg);

    /** 3005 */
    void receiveIngenicoPaymentSuccessfulFromBackSeat(JSONObject msg);

    /** 2009 */
    void receiveCreditCardInfoFromBackSeat(JSONObject msg);

    /** 3006 */
    void receiveBackseatUpdateRequiredFromBackseat(JSONObject msg);

    /** 3007 */
    void receivedDecryptedCardDataFromBackseat(JSONObject msg);

    /** 3011 */
    void receivedSwipeResponseFromBackseat(JSONObject msg);

    /** 3012 */
    void receivedPreAuthResponseFromBackseat(JSONObject msg);

    /** 3013 */
    void receivedPrePaySaleResponseFromBackseat(JSONObject msg);

    /** 3015 */
    void receivedSwipeCancelledResponseFromBackseat(JSONObject msg);

    /** 3008 */
    void receivedIngenicoConnectivityStatusFromBackseat(JSONObject msg);

    /** 3009 */
    void receivedShutDownCallFromBackseat(JSONObject msg);

    /** 3010 */
    void receivedMeterDataFromBackseat(JSONObject msg);

    /** 3016 */
    void receivedBannerMessageFromBackseat(JSONObject msg);

    void logException(String msg);

    void showToast(String msg);
}
