/*
 * Helpers for payment screens: reading the order ID kept in session storage, and showing a long
 * toast.
 */
package app.checkout.sdk.util;

import android.content.Context;
import android.widget.Toast;

import app.storage.facade.StorageFacade;

public final class OrderIdUtil {
    /**
     * The session's "orderId", or null when it holds none.
     */
    public static String getOrderId(StorageFacade session) {
        return session.get("orderId", null);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
