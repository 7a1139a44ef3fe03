/*
 * Exposes the SDK's primary color resource ID as a constant.
 */
package app.checkout.sdk;

public final class ColorResIds {
    public static final int checkoutColor = R.color.colorPrimary;
}
