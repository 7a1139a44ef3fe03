/*
 * Copies view resource IDs from R into int constants. SDK screens such as the web checkout use
 * them to find the WebView, the toolbar parts, the customer ID container and the OTP widgets.
 */
package app.checkout.sdk;

/**
 * Exposes the view resource IDs as constants.
 */
public final class ViewIds {
    public static final int checkoutViewId = R.id.checkoutView;
    public static final int toolbar = R.id.toolbar;
    public static final int toolbarTitle = R.id.toolbarTitle;
    public static final int toolbarSubtitle = R.id.toolbarSubtitle;
    public static final int toolbarLogo = R.id.toolbarLogo;
    /**
     * CFPaymentActivity replaces this container's content with its customer ID fragment.
     */
    public static final int customerIdContainer = R.id.customerIdContainer;
    public static final int appLabel = R.id.appLabel;
    public static final int appIcon = R.id.appIcon;
    public static final int appGrip = R.id.appGrip;
    public static final int otpHeader = R.id.otpHeader;
    public static final int otpText = R.id.otpText;
    public static final int otpStatus = R.id.otpStatus;
    public static final int otpProgress = R.id.otpProgress;
    public static final int rememberCheckBox = R.id.rememberCheckBox;
    public static final int submitButton = R.id.submitButton;
}
