/*
 * Stand-in for Play services' Status: a status code carried in an intent extra.
 */
package com.google.android.gms.common.api;

import java.io.Serializable;

public class Status implements Serializable {
    public final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
