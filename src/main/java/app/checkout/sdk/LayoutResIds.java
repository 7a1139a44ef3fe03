package app.checkout.sdk;

/**
 * Exposes the checkout layout resource ID as a constant.
 */
public final class LayoutResIds {
    public static final int checkoutLayout = R.layout.checkout;
}
