package app.checkout.sdk;

/**
 * Exposes the checkout view resource ID as a constant.
 */
public final class IdResIds {
    public static final int checkoutViewId = R.id.checkoutView;
}
