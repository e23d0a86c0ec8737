/*
 * Each call makes a fresh client for the given context; nothing is cached between calls.
 */
package app.payment;

import android.content.Context;

import app.paygo.PayGoClient;

/**
 * Builds the client that talks to the PayGo payment app from the given context.
 */
public class SetisPaymentHandler {
    public static PayGoClient create(Context context) {
        return new PayGoClient(context);
    }
}
