/*
 * Copies the checkout, app-list-row, customer-ID and OTP layout resource IDs from R into int
 * constants for SDK code.
 */
package app.checkout.sdk;

/**
 * Exposes the layout resource IDs as constants.
 */
public final class LayoutIds {
    public static final int checkoutLayout = R.layout.checkout;
    public static final int appListItem = R.layout.app_list_item;
    public static final int customerIdFragment = R.layout.customer_id_fragment;
    public static final int otpFragment = R.layout.otp_fragment;
}
