/*
 * Stand-in for Play services' SMS consent client under its obfuscated name. The consent request
 * is a device service: here it only records that one was made. On a device the service then
 * broadcasts SMS_RETRIEVED with a consent intent.
 */
package d.b.a.e.b.a.d;

import android.app.Activity;

public class a_2 {
    public static int requests;

    public static a_2 a(Activity activity) {
        return new a_2();
    }

    /** Starts listening for one SMS, from the given sender or (null) any. */
    public void q(String senderPhoneNumber) {
        requests++;
    }
}
