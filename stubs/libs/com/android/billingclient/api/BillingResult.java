// Stand-in for Play Billing (not served).
package com.android.billingclient.api;

public class BillingResult {
    private final int code;

    BillingResult(int code) { this.code = code; }

    public int getResponseCode() { return code; }

    /**
     * Always empty here; Play Billing results can carry a message.
     */
    public String getDebugMessage() { return ""; }
}
