/*
 * Holds as constants the resource IDs of the thank-you title, exit message, invalid-stage error
 * and go-back button strings.
 */
package app.checkout.sdk;

public final class StringResIds {
    public static final int titleStringId = R.string.title_thank_you;
    public static final int messageStringId = R.string.message_thank_you_exit;
    public static final int errorStringId = R.string.enter_valid_stage;
    public static final int buttonStringId = R.string.go_back;
}
