package com.bribeno.android.interfaces;

/**
 * Result of a WebMethod call, delivered on the main thread. Java so that implementers may take the
 * model as Any or Any?, and may leave onTokenExpired out (calls that send no token never expire).
 */
public interface InterfaceWebResponse {
    void onSuccess(Object mObject);

    void onFailed(String message, boolean goBack);

    /**
     * Empty by default, so callers that send no token can leave it out.
     */
    default void onTokenExpired(Object mObject) {
    }
}
