package app.checkout.sdk.util;

import app.checkout.sdk.CheckoutSdk;

/**
 * Shared SDK state (the CheckoutSdk instance and the request code of the payment screens) and the
 * names used by the payment flow and its event log.
 */
public final class AnalyticsEvent {
    public static CheckoutSdk instance;
    public static final int requestCode = 9919;

    public enum PaymentMode {NORMAL, UPI, GPAY, PHONE_PAY, AMAZON_PAY}

    public enum TxStatus {SUCCESS, FAILURE, FAILED, CANCELLED, INCOMPLETE, PENDING}

    /**
     * The last six are the TxStatus names, which PaymentActivity.logPaymentEvent logs as events.
     */
    public enum EventType {
        CREATE_ORDER_REQUEST, CREATE_ORDER_SUCCESS, CREATE_ORDER_FAILURE,
        VERIFY_TRANSACTION_REQUEST, VERIFY_TRANSACTION_RETRYING, VERIFY_TRANSACTION_SUCCESS,
        VERIFY_TRANSACTION_FAILURE,
        CANCEL_TRANSACTION_REQUEST, CANCEL_TRANSACTION_SUCCESS, CANCEL_TRANSACTION_FAILURE,
        DLG_EXP_CREATE_ORDER, DLG_EXP_VERIFY, DLG_EXP_CANCEL, NAV_BACK_EXIT,
        OTP_UI_SHOWN, OTP_RECEIVED, OTP_UI_SUBMITTED, OTP_UI_CANCELLED,
        CUST_ID_SAVED, CUST_ID_CLEAR, CUST_ID_RESTORED,
        SUCCESS, FAILURE, FAILED, CANCELLED, INCOMPLETE, PENDING
    }
}
