/*
 * Stand-in for Play services' SMS consent client. The consent request is a device service: here
 * it only records that one was made. On a device the service then broadcasts SMS_RETRIEVED with a
 * consent intent.
 */
package com.google.android.gms.auth.api.phone;

public class SmsRetrieverClient {
    public static int requests;

    /** Starts listening for one SMS, from the given sender or (null) any. */
    public void startSmsUserConsent(String senderPhoneNumber) {
        requests++;
    }
}
