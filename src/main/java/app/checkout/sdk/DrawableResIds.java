/*
 * Exposes the checkout spinner border drawable's resource ID as a constant.
 */
package app.checkout.sdk;

public final class DrawableResIds {
    public static final int checkoutDrawable = R.drawable.checkout_spinner_border;
}
