/*
 * The constructor stores the activity in a static field that every later startTransaction uses, so
 * a PaymentBridge must be built before the first request. A newer construction replaces the
 * activity for all calls.
 */
package app.payment;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

/**
 * Sends requests to the PayGo payment app from the main activity, which MainActivity hands over at
 * start. The answer comes back as a new intent, like every PayGo answer.
 */
public class PaymentBridge {
    private static Activity activity;

    public PaymentBridge(Activity activity) {
        PaymentBridge.activity = activity;
    }

    /**
     * Requests the given PayGo operation, with every option copied as a string extra.
     */
    public static void startTransaction(String operation, ReadableMap options) {
        Bundle extras = new Bundle();
        ReadableMapKeySetIterator iterator = options.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            // Each value is read with getString; an option named "operacao" is later overwritten
            // by the operation argument.
            extras.putString(key, options.getString(key));
        }
        SetisPaymentHandler.create(activity).startTransaction(operation, extras);
    }
}
